/* Stand-in for Paper's API (org.bukkit.plugin.PluginManager): the loaded plug-ins and their
 * event listeners. */
package org.bukkit.plugin;

import org.bukkit.event.Listener;

public interface PluginManager {
    Plugin getPlugin(String name);

    void registerEvents(Listener listener, Plugin plugin);
}
