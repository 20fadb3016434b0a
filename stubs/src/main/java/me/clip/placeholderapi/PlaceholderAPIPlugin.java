/* Stand-in for PlaceholderAPI's plug-in (me.clip.placeholderapi.PlaceholderAPIPlugin): loaded by
 * the stand-in server as an installed plug-in, with its command /papi parse <player> <text>. */
package me.clip.placeholderapi;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.bukkit.Bukkit;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

public class PlaceholderAPIPlugin extends JavaPlugin {
    public static final PluginDescriptionFile DESCRIPTION = new PluginDescriptionFile(new ByteArrayInputStream(
            "name: PlaceholderAPI\nversion: stand-in\nmain: me.clip.placeholderapi.PlaceholderAPIPlugin\ncommands:\n  papi: {}\n"
                    .getBytes(StandardCharsets.UTF_8)));

    @Override
    public void onEnable() {
        getCommand("papi").setExecutor((sender, command, label, args) -> {
            if (args.length < 3 || !args[0].equalsIgnoreCase("parse")) {
                sender.sendMessage("Usage: /papi parse <player> <text>");
            } else {
                String text = String.join(" ", Arrays.copyOfRange(args, 2, args.length));
                // The player is looked up only by name here, while PlaceholderAPI's own parse
                // command also takes "me" for the sender.
                sender.sendMessage(PlaceholderAPI.setPlaceholders(Bukkit.getOfflinePlayer(args[1]), text));
            }
            return true;
        });
    }

    @Override
    public void onDisable() {
        PlaceholderAPI.EXPANSIONS.clear();
    }
}
