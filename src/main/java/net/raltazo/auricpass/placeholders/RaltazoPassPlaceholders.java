/*
 * Registers PlaceholderAPI placeholders under the auricpass identifier that report a player's pass
 * level, XP, XP required, XP left and premium state. onRequest splits the parameter into a stat
 * and an optional target player name. It passes both to resolveFor, which reads the values from
 * the data manager. Requests for the requesting player and for a named target end in the same
 * lookup.
 */
package net.raltazo.auricpass.placeholders;

import java.io.File;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import net.raltazo.auricpass.RaltazoPass;
import net.raltazo.auricpass.data.DataManager;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.configuration.file.YamlConfiguration;
import org.jetbrains.annotations.NotNull;

public class RaltazoPassPlaceholders extends PlaceholderExpansion {

    private final RaltazoPass plugin;
    private final DataManager dataManager;

    public RaltazoPassPlaceholders(RaltazoPass plugin, DataManager dataManager) {
        this.plugin = plugin;
        this.dataManager = dataManager;
    }

    @NotNull
    @Override
    public String getIdentifier() {
        return "auricpass";
    }

    @NotNull
    @Override
    public String getAuthor() {
        return "ExampleDev";
    }

    @NotNull
    @Override
    public String getVersion() {
        return plugin.getDescription().getVersion();
    }

    @Override
    public boolean persist() {
        // Keeps the expansion registered when PlaceholderAPI reloads.
        return true;
    }

    @Override
    public String onRequest(OfflinePlayer player, @NotNull String params) {
        if (player == null) return "";

        String lowerParams = params.toLowerCase();

        // Optional-target support: %auricpass_level_PlayerName% etc.
        // Longest prefixes first so e.g. "premium_status_X" doesn't match "premium_X".
        final String[] KNOWN_PREFIXES = {"level_", "xp_left_", "xp_", "required_", "premium_status_", "premium_"};

        // A bare stat name (e.g. "xp_left") is never treated as a shorter prefix plus a target
        for (String prefix : KNOWN_PREFIXES) {
            if (lowerParams.equals(prefix.substring(0, prefix.length() - 1))) {
                return resolveFor(player, lowerParams);
            }
        }

        for (String prefix : KNOWN_PREFIXES) {
            if (lowerParams.startsWith(prefix)) {
                // The target name is cut from the original params, so its case is kept while
                // prefix matching ignores case; %auricpass_xp_left_Name% resolves xp_left for
                // Name.
                String targetName = params.substring(prefix.length());
                // A prefix with nothing after it, such as level_, falls through to the final call
                // and ends as an unknown stat.
                if (!targetName.isEmpty()) {
                    OfflinePlayer target = Bukkit.getOfflinePlayer(targetName);
                    String stat = prefix.substring(0, prefix.length() - 1); // strip trailing underscore
                    return resolveFor(target, stat);
                }
            }
        }

        // No-arg form: resolve for the requesting player
        return resolveFor(player, lowerParams);
    }

    /**
     * Returns an empty string when the player's name is unknown. Level, XP and required XP are
     * looked up by name only and computed before the switch, whichever stat was asked for.
     */
    private String resolveFor(OfflinePlayer player, String stat) {
        String name = player.getName();
        if (name == null) return "";

        int level = dataManager.getLevel(name);
        int xp = dataManager.getXp(name);
        int required = dataManager.getRequiredXpForLevel(level);

        switch (stat) {
            case "level":
                return String.valueOf(level);
            case "xp":
                return String.valueOf(xp);
            case "required":
                return String.valueOf(required);
            case "xp_left":
                return String.valueOf(Math.max(0, required - xp));
            case "premium_status": {
                // Resolve premium via online permission or DB flag for offline players
                boolean isPremium = (player.isOnline() && player.getPlayer() != null && player.getPlayer().hasPermission("auricpass.premium"))
                        || dataManager.isPremium(name);
                String lang = plugin.getConfig().getString("language", "en");
                File langFile = new File(plugin.getDataFolder(), "languages/" + lang + ".yml");
                // The language file is loaded on each premium_status request; missing keys fall
                // back to plain Premium or Free.
                YamlConfiguration langConfig = YamlConfiguration.loadConfiguration(langFile);
                return isPremium
                        ? langConfig.getString("status-premium-true", "Premium")
                        : langConfig.getString("status-premium-false", "Free");
            }
            case "premium": {
                // Same premium check as premium_status, returned as true or false.
                boolean isPremium = (player.isOnline() && player.getPlayer() != null && player.getPlayer().hasPermission("auricpass.premium"))
                        || dataManager.isPremium(name);
                return String.valueOf(isPremium);
            }
            default:
                // Null tells PlaceholderAPI that the placeholder is not recognised.
                return null;
        }
    }
}
