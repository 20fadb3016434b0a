/* Stand-in for Paper's API (org.bukkit.entity.Player): an online player. */
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;

public interface Player extends HumanEntity, OfflinePlayer, CommandSender {
    boolean performCommand(String command);

    void updateInventory();

    Location getLocation();

    void playSound(Location location, Sound sound, float volume, float pitch);
}
