/*
 * Turns configured text into an Adventure component for a player: the plugin's own placeholders
 * are filled from the data manager, then PlaceholderAPI placeholders if that plugin is installed,
 * and finally MiniMessage tags are parsed. Null text gives an empty component; a null player skips
 * both placeholder steps. formatLegacy converts the same result to section-sign colour codes for
 * APIs that take plain strings.
 */
package net.raltazo.auricpass.utils;

import java.io.File;

import me.clip.placeholderapi.PlaceholderAPI;

import net.raltazo.auricpass.RaltazoPass;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public class ColorUtil {

    private static final MiniMessage miniMessage = MiniMessage.miniMessage();

    public static Component format(String text, Player player) {
        if (text == null) return Component.empty();

        text = replaceInternalPlaceholders(text, player);

        if (Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null && player != null) {
            text = PlaceholderAPI.setPlaceholders(player, text);
        }

        // Parsing comes last, so MiniMessage tags inside substituted values, such as the premium
        // status text, are rendered too.
        return miniMessage.deserialize(text);
    }

    public static String formatLegacy(String text, Player player) {
        Component component = format(text, player);
        return LegacyComponentSerializer.legacySection().serialize(component);
    }

    private static String replaceInternalPlaceholders(String text, Player player) {
        if (player == null) return text;

        RaltazoPass plugin = RaltazoPass.getInstance();
        int currentLevel = plugin.getDataManager().getLevel(player.getName());
        int currentXp = plugin.getDataManager().getXp(player.getName());
        int requiredXp = plugin.getDataManager().getRequiredXpForLevel(currentLevel);
        // A player counts as premium through either the permission or the stored flag.
        boolean isPremium = player.hasPermission("auricpass.premium") || plugin.getDataManager().isPremium(player.getName());
        
        String lang = plugin.getConfig().getString("language", "en");
        // The language file is read from disk on every call; if it is missing, the built-in
        // default status strings are used.
        File langFile = new File(plugin.getDataFolder(), "languages/" + lang + ".yml");
        YamlConfiguration langConfig = YamlConfiguration.loadConfiguration(langFile);
        
        String premiumStatus = isPremium ? 
            langConfig.getString("status-premium-true", "<gold>Premium</gold>") : 
            langConfig.getString("status-premium-false", "<gray>Free</gray>");

        return text.replace("%auricpass_level%", String.valueOf(currentLevel))
                   .replace("%auricpass_xp%", String.valueOf(currentXp))
                   .replace("%auricpass_required%", String.valueOf(requiredXp))
                   .replace("%auricpass_xp_left%", String.valueOf(Math.max(0, requiredXp - currentXp)))
                   .replace("%auricpass_premium_status%", premiumStatus)
                   .replace("%player%", player.getName());
    }
}
