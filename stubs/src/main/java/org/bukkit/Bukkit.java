/* Stand-in for Paper's API (org.bukkit.Bukkit): the static entry points the plug-in calls,
 * answered by the running stand-in server. */
package org.bukkit;

import java.util.UUID;

import com.destroystokyo.paper.profile.PlayerProfile;
import net.kyori.adventure.text.Component;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;
import standin.StandInServer;

public final class Bukkit {
    private Bukkit() {}

    public static PluginManager getPluginManager() { return StandInServer.current(); }

    public static BukkitScheduler getScheduler() { return StandInServer.current(); }

    public static Player getPlayer(String name) { return StandInServer.current().getPlayer(name); }

    public static OfflinePlayer getOfflinePlayer(String name) { return StandInServer.current().getOfflinePlayer(name); }

    public static ConsoleCommandSender getConsoleSender() { return StandInServer.current().getConsole(); }

    public static boolean dispatchCommand(CommandSender sender, String commandLine) {
        return StandInServer.current().dispatchCommand(sender, commandLine, true);
    }

    public static Inventory createInventory(InventoryHolder owner, int size, Component title) {
        return new StandInServer.StandInInventory(owner, size, title);
    }

    /**
     * The uuid is ignored here, while Paper's createProfile gives a profile that carries it.
     */
    public static PlayerProfile createProfile(UUID uuid) { return new StandInServer.Profile(); }
}
