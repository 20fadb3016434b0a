/* Stand-in for Paper's API (org.bukkit.configuration.ConfigurationSection): values under dotted
 * paths. */
package org.bukkit.configuration;

import java.util.Set;

public interface ConfigurationSection {
    Set<String> getKeys(boolean deep);

    int getInt(String path);

    boolean getBoolean(String path, boolean def);
}
