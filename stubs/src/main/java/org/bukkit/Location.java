/* Stand-in for Paper's API (org.bukkit.Location): a point in a world; the stand-in has no world. */
package org.bukkit;

public class Location {
}
