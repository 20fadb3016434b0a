/* Stand-in for Paper's API (org.bukkit.event.Event): something that happened, handed to the
 * listeners of its type. */
package org.bukkit.event;

public abstract class Event {
    public enum Result { DENY, DEFAULT, ALLOW }
}
