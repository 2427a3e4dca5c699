// Stand-in for the Bukkit 1.8 API: a holder of @EventHandler methods.
package org.bukkit.event;

public interface Listener {
}
