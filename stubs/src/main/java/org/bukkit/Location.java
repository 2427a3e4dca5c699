// Stand-in for the Bukkit 1.8 API: a place in a world; the stand-in server needs no coordinates.
package org.bukkit;

public class Location {
}
