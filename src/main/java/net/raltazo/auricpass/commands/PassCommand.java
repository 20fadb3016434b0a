/*
 * Implements the /auricpass command tree and its tab completion. onCommand routes on the first
 * argument to the premium, open, xp and season handlers or to reload and help, and with no
 * arguments it opens the sender's own pass. Every reply text is looked up through getMessage,
 * which reads the active language YAML, adds its prefix and falls back to a built-in default. The
 * text is then rendered by ColorUtil.formatLegacy, using the sending player for context when there
 * is one. Progress reads and writes go through DataManager by player name, archive work goes
 * through SeasonManager, and the pass GUI is a PassMenu opened at the page holding the target's
 * level.
 */
package net.raltazo.auricpass.commands;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.raltazo.auricpass.RaltazoPass;
import net.raltazo.auricpass.data.DataManager;
import net.raltazo.auricpass.gui.PassMenu;
import net.raltazo.auricpass.season.SeasonManager;
import net.raltazo.auricpass.utils.ColorUtil;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.util.StringUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Registered as both executor and tab completer, so command handling and suggestions share the
 * same permission checks through hasPerm.
 */
public class PassCommand implements CommandExecutor, TabCompleter {

    /**
     * Gives access to config.yml, the data folder for language files, and fullReload.
     */
    private final RaltazoPass plugin;
    /**
     * Holds each player's level, XP and premium flag, looked up by the name string passed in.
     */
    private final DataManager dataManager;
    /**
     * Lists, archives and restores season files by file name.
     */
    private final SeasonManager seasonManager;

    public PassCommand(RaltazoPass plugin, DataManager dataManager, SeasonManager seasonManager) {
        this.plugin = plugin;
        this.dataManager = dataManager;
        this.seasonManager = seasonManager;
    }

    /**
     * Passes if the sender has either the specific node or the umbrella node, so "xp" checks
     * auricpass.commands.xp and then auricpass.commands. The bare auricpass.use node is checked
     * separately where it applies.
     */
    private boolean hasPerm(CommandSender sender, String node) {
        return sender.hasPermission("auricpass.commands." + node) || sender.hasPermission("auricpass.commands");
    }

    /**
     * Loads the language file from disk on every call, so edits to it show up on the next message.
     * When the file is missing, def is returned without any prefix. When only the key is missing,
     * def is used but still gets the file's prefix. The file path is built from the "language"
     * config value, which defaults to "en", as languages/<lang>.yml.
     */
    private String getMessage(String path, String def) {
        String lang = plugin.getConfig().getString("language", "en");
        File langFile = new File(plugin.getDataFolder(), "languages/" + lang + ".yml");
        if (!langFile.exists()) return def;
        
        YamlConfiguration langConfig = YamlConfiguration.loadConfiguration(langFile);
        String prefix = langConfig.getString("prefix", "");
        // The prefix itself must not be prefixed a second time
        if (path.equals("prefix")) return prefix;
        return prefix + langConfig.getString(path, def);
    }

    /**
     * Console senders get null as the formatter's player context, and players get themselves.
     */
    private void sendMsg(CommandSender sender, String path, String def) {
        String msg = getMessage(path, def);
        sender.sendMessage(ColorUtil.formatLegacy(msg, sender instanceof Player ? (Player) sender : null));
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        // Bare /auricpass is player-only and requires auricpass.use rather than a commands node,
        // and the sender is both viewer and target.
        if (args.length == 0) {
            if (!(sender instanceof Player p)) {
                sendMsg(sender, "player-only", "<red>Only players can execute this command.</red>");
                return true;
            }
            if (!p.hasPermission("auricpass.use")) {
                sendMsg(sender, "no-permission", "<red>You do not have permission to use this command.</red>");
                return true;
            }
            openPass(p, p);
            return true;
        }

        // Lowercasing makes subcommands case-insensitive, so "XP" and "xp" reach the same handler.
        String subCommand = args[0].toLowerCase();

        switch (subCommand) {
            // Help needs no permission, and any unknown subcommand also lands on it through the
            // default branch.
            case "help":
                sendHelp(sender);
                return true;
            case "reload":
                if (!hasPerm(sender, "reload")) {
                    sendMsg(sender, "no-permission", "<red>You do not have permission to use this command.</red>");
                    return true;
                }
                // The confirmation is looked up after fullReload, so it already uses any language
                // change made by the reload.
                plugin.fullReload();
                sendMsg(sender, "reloaded", "<green>Configuration, languages and data reloaded.</green>");
                return true;
            case "premium":
                return handlePremium(sender, args);
            case "open":
                return handleOpen(sender, args);
            case "xp":
                return handleXp(sender, args);
            case "season":
                return handleSeason(sender, args);
            default:
                sendHelp(sender);
                return true;
        }
    }

    /**
     * Requires auricpass.commands.premium and an online target, and stores the flag under the
     * resolved player's getName rather than the text typed.
     */
    private boolean handlePremium(CommandSender sender, String[] args) {
        if (!hasPerm(sender, "premium")) {
            sendMsg(sender, "no-permission", "<red>You do not have permission to use this command.</red>");
            return true;
        }
        // Usage lines are not language keys, so the prefix is fetched on its own and joined to a
        // fixed string.
        if (args.length < 3) {
            String prefix = getMessage("prefix", "");
            sender.sendMessage(ColorUtil.formatLegacy(prefix + "<red>Usage: /auricpass premium <give|remove> <player></red>", null));
            return true;
        }
        String action = args[1].toLowerCase();
        // The online lookup happens before the action is checked, so an offline name reports
        // not-found even when the action word is invalid.
        Player target = Bukkit.getPlayer(args[2]);
        if (target == null) {
            sendMsg(sender, "player-not-found", "<red>Player not found or offline.</red>");
            return true;
        }
        
        if (action.equals("give")) {
            dataManager.setPremium(target.getName(), true);
            // The sender's copy is formatted with no player context, while the notice to the
            // target uses the target as context.
            String msg = getMessage("premium-given", "<green>Premium Pass given to <yellow>%player%</yellow>!</green>").replace("%player%", target.getName());
            sender.sendMessage(ColorUtil.formatLegacy(msg, null));
            
            String receivedMsg = getMessage("premium-received", "<gold><bold>You received the Premium Battle Pass!</bold></gold>");
            target.sendMessage(ColorUtil.formatLegacy(receivedMsg, target));
        } else if (action.equals("remove")) {
            dataManager.setPremium(target.getName(), false);
            String msg = getMessage("premium-removed", "<red>Premium Pass removed from <yellow>%player%</yellow>.</red>").replace("%player%", target.getName());
            sender.sendMessage(ColorUtil.formatLegacy(msg, null));
            
            String lostMsg = getMessage("premium-lost", "<red>Your Premium Battle Pass has been removed.</red>");
            target.sendMessage(ColorUtil.formatLegacy(lostMsg, target));
        } else {
            String prefix = getMessage("prefix", "");
            sender.sendMessage(ColorUtil.formatLegacy(prefix + "<red>Usage: /auricpass premium <give|remove> <player></red>", null));
        }
        return true;
    }

    /**
     * A lone "open" behaves like the bare command. A name after it switches to opening another
     * player's pass, which needs auricpass.commands.open instead.
     */
    private boolean handleOpen(CommandSender sender, String[] args) {
        if (args.length == 1) {
            if (sender instanceof Player p) {
                if (!p.hasPermission("auricpass.use")) {
                    sendMsg(sender, "no-permission", "<red>You do not have permission to use this command.</red>");
                    return true;
                }
                openPass(p, p);
            } else {
                sendMsg(sender, "player-only", "<red>Only players can execute this command.</red>");
            }
            return true;
        }
        
        if (!hasPerm(sender, "open")) {
            sendMsg(sender, "no-permission", "<red>You do not have permission to use this command.</red>");
            return true;
        }

        Player target = Bukkit.getPlayer(args[1]);
        if (target != null) {
            // A player sender becomes the viewer of the target's pass. From the console the viewer
            // is null, so openPass shows the menu on the target's own screen. The confirmation is
            // sent in both cases.
            openPass(sender instanceof Player ? (Player) sender : null, target);
            String msg = getMessage("pass-opened", "<green>You opened the pass for <yellow>%player%</yellow>.</green>").replace("%player%", target.getName());
            sender.sendMessage(ColorUtil.formatLegacy(msg, sender instanceof Player ? (Player) sender : null));
        } else {
            sendMsg(sender, "player-not-found", "<red>Player not found or offline.</red>");
        }
        return true;
    }

    /**
     * Unlike premium, the typed name is handed to DataManager as-is with no online lookup. Its
     * spelling and case therefore decide which record is read or written.
     */
    private boolean handleXp(CommandSender sender, String[] args) {
        if (!hasPerm(sender, "xp")) {
            sendMsg(sender, "no-permission", "<red>You do not have permission to use this command.</red>");
            return true;
        }
        if (args.length < 3) {
            String prefix = getMessage("prefix", "");
            sender.sendMessage(ColorUtil.formatLegacy(prefix + "<red>Usage: /auricpass xp <give|remove|reset|check> <player> [amount]</red>", null));
            return true;
        }

        String action = args[1].toLowerCase();
        String playerName = args[2];

        // The required XP shown is the requirement for the player's current level. No amount
        // argument is needed, so this check runs before the length test for amounts.
        if (action.equals("check")) {
            int level = dataManager.getLevel(playerName);
            int xp = dataManager.getXp(playerName);
            int required = dataManager.getRequiredXpForLevel(level);
            boolean premium = dataManager.isPremium(playerName);
            
            String msg = getMessage("xp-check", "<gray>Player <yellow>%player%</yellow> | Level: <aqua>%level%</aqua> | XP: <yellow>%xp%/%required%</yellow> | Premium: <gold>%premium%</gold></gray>")
                    .replace("%player%", playerName)
                    .replace("%level%", String.valueOf(level))
                    .replace("%xp%", String.valueOf(xp))
                    .replace("%required%", String.valueOf(required))
                    .replace("%premium%", String.valueOf(premium));
            
            sender.sendMessage(ColorUtil.formatLegacy(msg, sender instanceof Player ? (Player) sender : null));
            return true;
        }

        // Puts progress back to the starting point, level 1 with 0 XP, and leaves the premium flag
        // unchanged.
        if (action.equals("reset")) {
            dataManager.setLevel(playerName, 1);
            dataManager.setXp(playerName, 0);
            String msg = getMessage("xp-reset", "<green>You have reset the progress of <yellow>%player%</yellow>.</green>").replace("%player%", playerName);
            sender.sendMessage(ColorUtil.formatLegacy(msg, sender instanceof Player ? (Player) sender : null));
            return true;
        }

        // Only give and remove get past this point, and both need a fourth argument.
        if (args.length < 4) {
            sendMsg(sender, "invalid-amount", "<red>Invalid amount provided.</red>");
            return true;
        }

        // An "nvl" suffix switches the amount from XP to levels, so "5nvl" means 5 levels and "5"
        // means 5 XP. Text that still fails to parse after the suffix is removed, or a negative
        // amount, reports invalid-amount.
        String amountStr = args[3].toLowerCase();
        boolean isLevel = amountStr.endsWith("nvl");
        int amount;
        try {
            amount = Integer.parseInt(isLevel ? amountStr.replace("nvl", "") : amountStr);
            if (amount < 0) throw new NumberFormatException(amountStr);
        } catch (NumberFormatException e) {
            sendMsg(sender, "invalid-amount", "<red>Invalid amount provided.</red>");
            return true;
        }

        Player senderPlayer = sender instanceof Player ? (Player) sender : null;

        if (action.equals("give")) {
            if (isLevel) {
                // Level grants are written directly as current plus amount, and the stored XP is
                // left as it was.
                int currentLevel = dataManager.getLevel(playerName);
                dataManager.setLevel(playerName, currentLevel + amount);
                String msg = getMessage("level-given", "<green>You gave <yellow>%amount%</yellow> level(s) to <yellow>%player%</yellow>.</green>")
                        .replace("%amount%", String.valueOf(amount)).replace("%player%", playerName);
                sender.sendMessage(ColorUtil.formatLegacy(msg, senderPlayer));
            } else {
                // Raw XP goes through DataManager's auto-level method, so any level change that
                // follows from it is decided there and not here.
                dataManager.addXpAutoLevel(playerName, amount);
                String msg = getMessage("xp-given", "<green>You gave <yellow>%amount%</yellow> XP to <yellow>%player%</yellow>.</green>")
                        .replace("%amount%", String.valueOf(amount)).replace("%player%", playerName);
                sender.sendMessage(ColorUtil.formatLegacy(msg, senderPlayer));
            }
        } else if (action.equals("remove")) {
            if (isLevel) {
                int currentLevel = dataManager.getLevel(playerName);
                // Level removal never drops below 1, so removing 5nvl from level 3 gives max(1,
                // -2) = 1.
                int newLevel = Math.max(1, currentLevel - amount);
                dataManager.setLevel(playerName, newLevel);
                String msg = getMessage("level-removed", "<red>You removed <yellow>%amount%</yellow> level(s) from <yellow>%player%</yellow>.</red>")
                        .replace("%amount%", String.valueOf(amount)).replace("%player%", playerName);
                sender.sendMessage(ColorUtil.formatLegacy(msg, senderPlayer));
            } else {
                // XP removal goes through DataManager's auto-level counterpart, which is left to
                // work out the resulting level.
                dataManager.removeXpAutoLevel(playerName, amount);
                String msg = getMessage("xp-removed", "<red>You removed <yellow>%amount%</yellow> XP from <yellow>%player%</yellow>.</red>")
                        .replace("%amount%", String.valueOf(amount)).replace("%player%", playerName);
                sender.sendMessage(ColorUtil.formatLegacy(msg, senderPlayer));
            }
        }
        return true;
    }

    /**
     * Requires auricpass.commands.season. The end, restore and list actions each return on their
     * own, and anything else falls through to the usage line at the end.
     */
    private boolean handleSeason(CommandSender sender, String[] args) {
        if (!hasPerm(sender, "season")) {
            sendMsg(sender, "no-permission", "<red>You do not have permission to use this command.</red>");
            return true;
        }
        if (args.length < 2) {
            String prefix = getMessage("prefix", "");
            sender.sendMessage(ColorUtil.formatLegacy(prefix + "<red>Usage: /auricpass season <end|restore|list> [name]</red>", null));
            return true;
        }

        String action = args[1].toLowerCase();

        // List action - shows saved seasons
        if (action.equals("list")) {
            // The header is sent only when at least one season exists, and an empty list gets its
            // own message instead.
            List<String> seasons = seasonManager.listSeasons();
            if (seasons.isEmpty()) {
                sendMsg(sender, "season-list-empty", "<gray>No saved seasons found.</gray>");
                return true;
            }
            String header = getMessage("season-list-header", "<yellow>--- Saved Seasons ---</yellow>");
            sender.sendMessage(ColorUtil.formatLegacy(header, null));
            for (int i = 0; i < seasons.size(); i++) {
                // The entry template is fetched again for every line, and the index is 1-based, so
                // the first season shows as "1.".
                String line = getMessage("season-list-entry", "<gray>%index%. <white>%name%</white></gray>")
                        .replace("%index%", String.valueOf(i + 1))
                        .replace("%name%", seasons.get(i));
                sender.sendMessage(ColorUtil.formatLegacy(line, null));
            }
            return true;
        }

        if (action.equals("end")) {
            // The name is optional, and null is passed when it is absent. The value returned by
            // resolveSeasonName is the one both ended and reported.
            String rawName = args.length >= 3 ? args[2] : null;
            String fileName = seasonManager.resolveSeasonName(rawName);
            // Read before ending so the success message can tell an archived season from one that
            // was not stored. The built-in default text is the same for both keys.
            boolean stored = plugin.getConfig().getBoolean("seasons.store-history", true);
            
            boolean success = seasonManager.endSeason(fileName);
            if (success) {
                String key = stored ? "season-ended" : "season-ended-no-store";
                String msg = getMessage(key, "<green>Season ended. Data saved as <yellow>%name%</yellow>. All progress has been reset.</green>").replace("%name%", fileName);
                sender.sendMessage(ColorUtil.formatLegacy(msg, null));
            } else {
                sendMsg(sender, "season-end-error", "<red>Could not end the season. Is the database file missing?</red>");
            }
            return true;
        }

        if (action.equals("restore")) {
            if (args.length < 3) {
                String prefix = getMessage("prefix", "");
                sender.sendMessage(ColorUtil.formatLegacy(prefix + "<red>Usage: /auricpass season restore <name></red>", null));
                return true;
            }
            
            // Appends ".yml" when it is missing, so "s1" and "s1.yml" both resolve to "s1.yml".
            String fileName = args[2].endsWith(".yml") ? args[2] : args[2] + ".yml";
            // Checking existence first gives a not-found message for a bad name instead of the
            // generic restore error.
            if (!seasonManager.seasonExists(fileName)) {
                String msg = getMessage("season-not-found", "<red>Season <yellow>%name%</yellow> not found.</red>").replace("%name%", fileName);
                sender.sendMessage(ColorUtil.formatLegacy(msg, null));
                return true;
            }

            boolean success = seasonManager.restoreSeason(fileName);
            if (success) {
                String msg = getMessage("season-restored", "<green>Season <yellow>%name%</yellow> has been restored successfully.</green>").replace("%name%", fileName);
                sender.sendMessage(ColorUtil.formatLegacy(msg, null));
            } else {
                sendMsg(sender, "season-restore-error", "<red>Could not restore the season. Check console for details.</red>");
            }
            return true;
        }

        String prefix = getMessage("prefix", "");
        sender.sendMessage(ColorUtil.formatLegacy(prefix + "<red>Usage: /auricpass season <end|restore|list> [name]</red>", null));
        return true;
    }

    /**
     * Each page covers 9 levels. With the default max-level of 54, maxPages is (53/9)+1 = 6. A
     * level-10 player opens on page (9/9)+1 = 2. A level of 60 would compute page 7, which is
     * clamped to 6. A level of 0 or below is lifted to page 1.
     */
    private void openPass(Player viewer, Player target) {
        int playerLevel = dataManager.getLevel(target.getName());
        
        int maxLevel = plugin.getConfig().getInt("settings.max-level", 54);
        int maxPages = Math.max(1, (maxLevel - 1) / 9 + 1);

        int page = Math.max(1, (playerLevel - 1) / 9 + 1);
        page = Math.min(page, maxPages);
        
        // The menu is always built for the target's data, and only the player who sees it changes
        // with viewer.
        PassMenu menu = new PassMenu(target, page);
        if (viewer != null) {
            viewer.openInventory(menu.getInventory());
        } else {
            target.openInventory(menu.getInventory());
        }
    }

    /**
     * Reads the help-menu list from the language file and sends it with no prefix. When the key is
     * absent, the list is empty and nothing is sent.
     */
    private void sendHelp(CommandSender sender) {
        String lang = plugin.getConfig().getString("language", "en");
        File langFile = new File(plugin.getDataFolder(), "languages/" + lang + ".yml");
        if (!langFile.exists()) {
            sender.sendMessage(ColorUtil.formatLegacy("<red>Error: Language file not found.</red>", null));
            return;
        }
        
        YamlConfiguration langConfig = YamlConfiguration.loadConfiguration(langFile);
        for (String line : langConfig.getStringList("help-menu")) {
            sender.sendMessage(ColorUtil.formatLegacy(line, sender instanceof Player ? (Player) sender : null));
        }
    }

    /**
     * Bukkit treats a null return as a request for its default online-player name suggestions. An
     * empty list means no suggestions at all.
     */
    @Nullable
    @Override
    public List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command, @NotNull String alias, @NotNull String[] args) {
        List<String> completions = new ArrayList<>();
        if (args.length == 1) {
            // Help is always offered because it needs no permission. Open is offered with either
            // auricpass.use or the open node, matching the two ways it can run.
            completions.add("help");
            if (sender.hasPermission("auricpass.use") || hasPerm(sender, "open")) completions.add("open");
            if (hasPerm(sender, "xp")) completions.add("xp");
            if (hasPerm(sender, "premium")) completions.add("premium");
            if (hasPerm(sender, "reload")) completions.add("reload");
            if (hasPerm(sender, "season")) completions.add("season");
            // Keeps only the entries that start with the typed text, ignoring case.
            return StringUtil.copyPartialMatches(args[0], completions, new ArrayList<>());
        }
        if (args.length == 2) {
            if (args[0].equalsIgnoreCase("open") && hasPerm(sender, "open")) return null;
            if (args[0].equalsIgnoreCase("xp") && hasPerm(sender, "xp")) {
                completions.addAll(Arrays.asList("give", "remove", "reset", "check"));
                return StringUtil.copyPartialMatches(args[1], completions, new ArrayList<>());
            }
            if (args[0].equalsIgnoreCase("premium") && hasPerm(sender, "premium")) {
                completions.addAll(Arrays.asList("give", "remove"));
                return StringUtil.copyPartialMatches(args[1], completions, new ArrayList<>());
            }
            if (args[0].equalsIgnoreCase("season") && hasPerm(sender, "season")) {
                completions.addAll(Arrays.asList("end", "restore", "list"));
                return StringUtil.copyPartialMatches(args[1], completions, new ArrayList<>());
            }
        }
        if (args.length == 3) {
            if (args[0].equalsIgnoreCase("xp") && hasPerm(sender, "xp")) return null;
            if (args[0].equalsIgnoreCase("premium") && hasPerm(sender, "premium")) return null;
            if (args[0].equalsIgnoreCase("season") && hasPerm(sender, "season") && args[1].equalsIgnoreCase("restore")) {
                // Offers the saved season names as listSeasons returns them. Restore accepts them
                // with or without the ".yml" suffix.
                for (String s : seasonManager.listSeasons()) completions.add(s);
                return StringUtil.copyPartialMatches(args[2], completions, new ArrayList<>());
            }
        }
        if (args.length == 4 && args[0].equalsIgnoreCase("xp") && hasPerm(sender, "xp")) {
            // When the typed amount is all digits, its level form is offered, so "12" suggests
            // "12nvl". The list is returned without prefix filtering.
            if (args[3].matches("\\d+")) {
                completions.add(args[3] + "nvl");
            }
            return completions;
        }
        return new ArrayList<>();
    }
}
