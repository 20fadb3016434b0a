/*
 * Handles clicks and drags in inventories whose top holder is a PassMenu, cancelling all item
 * movement there. The raw slot is then matched in order against next page, previous page, the
 * extra-rewards button, row-one custom items, other utility buttons, and finally the free and
 * premium reward rows. Reward clicks check level, premium access and claim state through the
 * plugin's DataManager, then run the level's configured commands, record the claim and refresh
 * that item. Command strings use the same bracket prefixes as DataManager's reward commands, but
 * they run immediately on the event thread, except [close], which is deferred.
 */
package net.raltazo.auricpass.gui;

import java.io.File;
import java.util.List;

import net.raltazo.auricpass.RaltazoPass;
import net.raltazo.auricpass.utils.ColorUtil;
import net.raltazo.auricpass.utils.SoundUtil;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;

public class MenuListener implements Listener {

    private final RaltazoPass plugin;

    public MenuListener(RaltazoPass plugin) {
        this.plugin = plugin;
    }

    /**
     * Reads the language file on every call. If the file is missing, the default is returned
     * without the prefix; otherwise the prefix is prepended.
     */
    private String getMsg(String path, String def) {
        String lang = plugin.getConfig().getString("language", "en");
        File langFile = new File(plugin.getDataFolder(), "languages/" + lang + ".yml");
        if (!langFile.exists()) return def;
        YamlConfiguration langConfig = YamlConfiguration.loadConfiguration(langFile);
        return langConfig.getString("prefix", "") + langConfig.getString(path, def);
    }

    private void executeCommands(Player player, List<String> commands) {
        if (commands == null || commands.isEmpty()) return;
        
        for (String cmd : commands) {
            String parsedCmd = cmd.replace("%player%", player.getName());

            // The prefix is tested on the lowercased text, but the command is cut from parsedCmd.
            // 10 and 9 are the prefix lengths including the trailing space.
            if (parsedCmd.toLowerCase().startsWith("[console] ")) {
                Bukkit.dispatchCommand(Bukkit.getConsoleSender(), parsedCmd.substring(10));
            } 
            else if (parsedCmd.toLowerCase().startsWith("[player] ")) {
                player.performCommand(parsedCmd.substring(9));
            } 
            else if (parsedCmd.toLowerCase().startsWith("[message] ")) {
                player.sendMessage(ColorUtil.formatLegacy(parsedCmd.substring(10), player));
            } 
            else if (parsedCmd.equalsIgnoreCase("[close]")) {
                // Closing is deferred to a scheduled task instead of being done inside the click
                // handler.
                Bukkit.getScheduler().runTask(plugin, player::closeInventory);
            } 
            else {
                Bukkit.dispatchCommand(Bukkit.getConsoleSender(), parsedCmd);
            }
        }
    }

    /**
     * HIGHEST priority makes this cancellation run after lower-priority listeners, so theirs
     * cannot undo it.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onInventoryDrag(InventoryDragEvent event) {
        if (event.getView().getTopInventory().getHolder() instanceof PassMenu) {
            event.setResult(Event.Result.DENY);
            event.setCancelled(true);
            // updateInventory resyncs the client so items the client moved on its own side snap
            // back.
            if (event.getWhoClicked() instanceof Player) {
                ((Player) event.getWhoClicked()).updateInventory();
            }
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player)) return;
        Player clicker = (Player) event.getWhoClicked();

        if (!(event.getView().getTopInventory().getHolder() instanceof PassMenu)) {
            // Also cancels when the event's view is not a PassMenu but the player's current open
            // view is, so no item movement gets through in that case either.
            if (clicker.getOpenInventory().getTopInventory().getHolder() instanceof PassMenu) {
                event.setCancelled(true);
                clicker.updateInventory();
            }
            return;
        }

        event.setResult(Event.Result.DENY);
        event.setCancelled(true);
        clicker.updateInventory();

        int slot = event.getRawSlot();
        // Raw slots below 0 are clicks outside the window, and slots at or above the top size are
        // the player's own inventory. Both are already cancelled and get no action.
        if (slot < 0 || slot >= event.getInventory().getSize()) return;

        PassMenu menu = (PassMenu) event.getView().getTopInventory().getHolder();
        Player menuOwner = menu.getPlayer();
        int currentPage = menu.getPage();

        int nextSlot = plugin.getConfig().getInt("gui.utilities.next-page.slot", 51);
        int prevSlot = plugin.getConfig().getInt("gui.utilities.previous-page.slot", 47);
        int extraSlot = plugin.getConfig().getInt("extra-rewards.slot", 53);

        if (slot == nextSlot) {
            int maxLevel = plugin.getConfig().getInt("settings.max-level", 54);
            // Example: max level 54 gives 6 pages and 55 gives 7, since each page shows nine
            // levels.
            int maxPages = (int) Math.ceil(maxLevel / 9.0);
            
            if (currentPage < maxPages) {
                SoundUtil.playSound(clicker, plugin.getConfig().getString("settings.click-sound", "UI_BUTTON_CLICK;1.0;1.0"));
                // The new menu keeps menuOwner, so someone browsing another player's pass keeps
                // seeing that player's pages.
                clicker.openInventory(new PassMenu(menuOwner, currentPage + 1).getInventory()); 
            } else {
                SoundUtil.playSound(clicker, plugin.getConfig().getString("settings.error-sound", "ENTITY_VILLAGER_NO;1.0;1.0"));
            }
            return;
        }

        if (slot == prevSlot) {
            if (currentPage > 1) {
                SoundUtil.playSound(clicker, plugin.getConfig().getString("settings.click-sound", "UI_BUTTON_CLICK;1.0;1.0"));
                clicker.openInventory(new PassMenu(menuOwner, currentPage - 1).getInventory());
            } else {
                SoundUtil.playSound(clicker, plugin.getConfig().getString("settings.error-sound", "ENTITY_VILLAGER_NO;1.0;1.0"));
            }
            return;
        }

        // When extra rewards are disabled, this slot falls through and can still match a utility
        // button below.
        if (slot == extraSlot && plugin.getConfig().getBoolean("extra-rewards.enabled", false)) {
            // Only the owner can use the extra button or claim rewards, although others can still
            // turn pages.
            if (!clicker.getUniqueId().equals(menuOwner.getUniqueId())) return;
            executeCommands(clicker, plugin.getConfig().getStringList("extra-rewards.commands"));
            SoundUtil.playSound(clicker, plugin.getConfig().getString("extra-rewards.sound", "none"));
            return; 
        }

        // Only row one (slots 0–8) is checked. The first enabled entry with a matching slot wins,
        // and an entry with no slot reads as 0.
        if (slot >= 0 && slot <= 8) {
            ConfigurationSection customItems = plugin.getConfig().getConfigurationSection("gui.row-1-custom");
            if (customItems != null) {
                for (String key : customItems.getKeys(false)) {
                    if (customItems.getBoolean(key + ".enabled", true)) {
                        if (customItems.getInt(key + ".slot") == slot) {
                            String path = "gui.row-1-custom." + key;
                            executeCommands(clicker, plugin.getConfig().getStringList(path + ".commands"));
                            SoundUtil.playSound(clicker, plugin.getConfig().getString(path + ".sound", "none"));
                            return;
                        }
                    }
                }
            }
        }

        ConfigurationSection utilitiesSection = plugin.getConfig().getConfigurationSection("gui.utilities");
        if (utilitiesSection != null) {
            for (String key : utilitiesSection.getKeys(false)) {
                // The page keys are handled above, and these four keys never trigger commands. A
                // utility with no slot key reads as 0.
                if (key.equals("next-page") || key.equals("previous-page") || key.equals("row-2-glass") || key.equals("row-5-glass")) continue;
                
                int utilSlot = plugin.getConfig().getInt("gui.utilities." + key + ".slot");
                if (slot == utilSlot) {
                    executeCommands(clicker, plugin.getConfig().getStringList("gui.utilities." + key + ".commands"));
                    SoundUtil.playSound(clicker, plugin.getConfig().getString("gui.utilities." + key + ".sound", "none"));
                    return; 
                }
            }
        }

        // Row three (slots 18–26) holds the free rewards and row four (slots 27–35) the premium
        // rewards for the page's nine levels.
        boolean isFreeReward = slot >= 18 && slot <= 26;
        boolean isPremiumReward = slot >= 27 && slot <= 35;

        if (isFreeReward || isPremiumReward) {
            if (!clicker.getUniqueId().equals(menuOwner.getUniqueId())) return;

            int offset = isFreeReward ? 18 : 27; 
            // Example: page 2, premium slot 30 gives offset 27 and level (1*9)+(30-27)+1 = 13.
            int clickedLevel = ((currentPage - 1) * 9) + (slot - offset) + 1;

            int maxLevel = plugin.getConfig().getInt("settings.max-level", 54);
            if (clickedLevel > maxLevel) return;

            int playerLevel = plugin.getDataManager().getLevel(clicker.getName());

            // Premium access comes from either the stored flag or the auricpass.premium
            // permission.
            if (isPremiumReward && !plugin.getDataManager().isPremium(clicker.getName()) && !clicker.hasPermission("auricpass.premium")) {
                String msg = getMsg("no-premium-access", "<red>You need the Premium Pass for this!</red>");
                clicker.sendMessage(ColorUtil.formatLegacy(msg, clicker));
                SoundUtil.playSound(clicker, plugin.getConfig().getString("settings.error-sound", "ENTITY_VILLAGER_NO;1.0;1.0"));
                return;
            }

            if (playerLevel >= clickedLevel) {
                boolean alreadyClaimed = isPremiumReward ? 
                        plugin.getDataManager().hasClaimedPremium(clicker.getName(), clickedLevel) : 
                        plugin.getDataManager().hasClaimed(clicker.getName(), clickedLevel);

                if (!alreadyClaimed) {
                    String path = isPremiumReward ? "premium-rewards.level-" + clickedLevel : "rewards.level-" + clickedLevel;
                    // Commands run before the claim is recorded. A level with no configured
                    // commands is still marked as claimed.
                    executeCommands(clicker, plugin.getConfig().getStringList(path + ".commands"));
                    
                    if (isPremiumReward) {
                        plugin.getDataManager().setClaimedPremium(clicker.getName(), clickedLevel);
                    } else {
                        plugin.getDataManager().setClaimed(clicker.getName(), clickedLevel);
                    }
                    
                    String msg = getMsg("reward-claimed", "<green>You claimed the level %level% reward!</green>").replace("%level%", String.valueOf(clickedLevel));
                    clicker.sendMessage(ColorUtil.formatLegacy(msg, clicker));
                    SoundUtil.playSound(clicker, plugin.getConfig().getString(path + ".sound", "ENTITY_PLAYER_LEVELUP;1.0;1.0"));
                    
                    // Only the clicked level's item is redrawn; the menu is not reopened.
                    menu.updateRewardItem(clickedLevel, isPremiumReward);
                    clicker.updateInventory();
                } else {
                    String msg = getMsg("already-claimed", "<red>You already claimed this level.</red>");
                    clicker.sendMessage(ColorUtil.formatLegacy(msg, clicker));
                    SoundUtil.playSound(clicker, plugin.getConfig().getString("settings.error-sound", "ENTITY_VILLAGER_NO;1.0;1.0"));
                }
            } else {
                String msg = getMsg("level-required", "<red>You don't have the required level yet.</red>");
                clicker.sendMessage(ColorUtil.formatLegacy(msg, clicker));
                SoundUtil.playSound(clicker, plugin.getConfig().getString("settings.error-sound", "ENTITY_VILLAGER_NO;1.0;1.0"));
            }
        }
    }
}
