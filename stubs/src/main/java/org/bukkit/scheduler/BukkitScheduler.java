/* Stand-in for Paper's API (org.bukkit.scheduler.BukkitScheduler): tasks counted in server ticks,
 * twenty a second. */
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public interface BukkitScheduler {
    BukkitTask runTask(Plugin plugin, Runnable task);

    BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period);
}
