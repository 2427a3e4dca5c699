// Stand-in for the Bukkit 1.8 API: LimitedPowerTools only casts it to Player.
package org.bukkit.entity;

public interface HumanEntity {
}
