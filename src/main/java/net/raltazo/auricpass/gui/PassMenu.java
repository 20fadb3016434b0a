/*
 * Builds a 54-slot chest menu for one player that shows one page of battle-pass rewards. Every
 * item, name and lore line comes from the plugin config and passes through placeholder
 * substitution and MiniMessage. The constructor loads the selected language file, builds the
 * title, creates the inventory and lays it out in setupMenu. The layout is a custom top row, two
 * glass divider rows, utility items at configured slots, an optional extra-rewards item, and nine
 * free plus nine premium reward slots for the page. updateRewardItem redraws a single reward slot
 * after its state changes.
 */
package net.raltazo.auricpass.gui;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import com.destroystokyo.paper.profile.PlayerProfile;
import com.destroystokyo.paper.profile.ProfileProperty;

import net.raltazo.auricpass.RaltazoPass;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.jetbrains.annotations.NotNull;

/**
 * Player and page are final and fixed at construction, so showing another page takes a new menu
 * instance.
 */
public class PassMenu implements InventoryHolder {

    private final Inventory inventory;
    private final Player player;
    private final int page;
    private final MiniMessage miniMessage = MiniMessage.miniMessage();
    /**
     * Loaded once per menu; supplies the status lines used in reward lore and the premium status
     * text.
     */
    private final YamlConfiguration langConfig;

    public PassMenu(Player player, int page) {
        this.player = player;
        this.page = page;

        String lang = RaltazoPass.getInstance().getConfig().getString("language", "en");
        File langFile = new File(RaltazoPass.getInstance().getDataFolder(), "languages/" + lang + ".yml");
        // Must be loaded before the title is built, because replaceVariables reads the premium
        // status text from it.
        this.langConfig = YamlConfiguration.loadConfiguration(langFile);

        String titleRaw = RaltazoPass.getInstance().getConfig().getString("gui.title", "<gold><bold>Raltazo Battle Pass</bold></gold> <gray>- Page %page%</gray>");
        // %page% is filled here because replaceVariables has no access to the page number.
        titleRaw = titleRaw.replace("%page%", String.valueOf(page));
        Component title = miniMessage.deserialize(replaceVariables(titleRaw));

        // Passing this as holder makes the inventory's holder this menu; the inventory must exist
        // before setupMenu writes into it.
        this.inventory = Bukkit.createInventory(this, 54, title);
        setupMenu();
    }

    /**
     * Steps run in a fixed order and later steps overwrite earlier ones in shared slots. A utility
     * placed in a divider row replaces the glass, extra rewards override any utility at their
     * slot, and reward rows 18-35 are written last.
     */
    private void setupMenu() {
        RaltazoPass plugin = RaltazoPass.getInstance();

        // 1. CUSTOM TOP ROW ITEMS (Slots 0-8)
        ConfigurationSection customItems = plugin.getConfig().getConfigurationSection("gui.row-1-custom");
        if (customItems != null) {
            for (String key : customItems.getKeys(false)) {
                if (customItems.getBoolean(key + ".enabled", true)) {
                    // A missing slot reads as 0, so an enabled entry without a slot lands in the
                    // first slot; values outside 0-8 are skipped.
                    int slot = customItems.getInt(key + ".slot");
                    if (slot >= 0 && slot <= 8) {
                        inventory.setItem(slot, createGuiItem("gui.row-1-custom." + key));
                    }
                }
            }
        }

        // 2. STATIC ROW 2 DIVIDER (Slots 9-17)
        ItemStack row2Glass = createGuiItem("gui.utilities.row-2-glass");
        for (int i = 9; i < 18; i++) {
            inventory.setItem(i, row2Glass);
        }

        // 3. STATIC ROW 5 DIVIDER (Slots 36-44)
        ItemStack row5Glass = createGuiItem("gui.utilities.row-5-glass");
        for (int i = 36; i < 45; i++) {
            inventory.setItem(i, row5Glass);
        }

        // 4. UTILITY ITEMS (configured slots)
        ConfigurationSection utilities = plugin.getConfig().getConfigurationSection("gui.utilities");
        if (utilities != null) {
            for (String key : utilities.getKeys(false)) {
                if (key.equals("row-2-glass") || key.equals("row-5-glass")) continue; // Handled above
                // The default of -1 makes an entry without a slot fail the range check and get
                // skipped.
                int slot = plugin.getConfig().getInt("gui.utilities." + key + ".slot", -1);
                if (slot >= 0 && slot < 54) {
                    inventory.setItem(slot, createGuiItem("gui.utilities." + key));
                }
            }
        }

        // 5. EXTRA REWARDS (Slot 53 by default)
        if (plugin.getConfig().getBoolean("extra-rewards.enabled", false)) {
            // Slot 53 is the bottom-right corner of the six-row menu.
            int extraSlot = plugin.getConfig().getInt("extra-rewards.slot", 53);
            inventory.setItem(extraSlot, createGuiItem("extra-rewards"));
        }

        // 6. RENDER DYNAMIC REWARDS
        int playerLevel = plugin.getDataManager().getLevel(player.getName());
        // Levels above this are skipped, so the last page may show fewer than nine rewards; those
        // slots keep whatever earlier steps put there or stay empty.
        int maxLevel = plugin.getConfig().getInt("settings.max-level", 54);

        for (int i = 0; i < 9; i++) {
            // Page p covers levels 9(p-1)+1 to 9p. On page 2, i=0 gives level 10 in slots 18 and
            // 27, and i=8 gives level 18 in slots 26 and 35.
            int rewardLevel = ((page - 1) * 9) + i + 1;
            if (rewardLevel > maxLevel) {
                continue;
            }

            // Upper Row: Free Rewards (Slots 18-26)
            inventory.setItem(18 + i, getRewardItem("rewards.level-" + rewardLevel, rewardLevel, playerLevel, false));

            // Lower Row: Premium Rewards (Slots 27-35)
            inventory.setItem(27 + i, getRewardItem("premium-rewards.level-" + rewardLevel, rewardLevel, playerLevel, true));
        }
    }

    /**
     * Derives slot and page from the level with the same nine-per-page layout as setupMenu: level
     * 10 maps to slot 18 (free) or 27 (premium) on page 2. If the level belongs to a different
     * page than this menu's, nothing changes.
     */
    public void updateRewardItem(int level, boolean isPremiumReward) {
        RaltazoPass plugin = RaltazoPass.getInstance();
        int playerLevel = plugin.getDataManager().getLevel(player.getName());
        int slot = isPremiumReward ? 27 + ((level - 1) % 9) : 18 + ((level - 1) % 9);

        int targetPage = ((level - 1) / 9) + 1;
        if (targetPage == this.page) {
            String path = isPremiumReward ? "premium-rewards.level-" + level : "rewards.level-" + level;
            inventory.setItem(slot, getRewardItem(path, level, playerLevel, isPremiumReward));
        }
    }

    /**
     * Reads level, XP and premium state fresh from the data manager on each call, so every line
     * reflects stored values at the moment the item is built. Premium counts when the player has
     * the auricpass.premium permission or the stored flag is set.
     */
    private String replaceVariables(String text) {
        RaltazoPass plugin = RaltazoPass.getInstance();
        int currentLevel = plugin.getDataManager().getLevel(player.getName());
        int currentXp = plugin.getDataManager().getXp(player.getName());
        int requiredXp = plugin.getDataManager().getRequiredXpForLevel(currentLevel);

        boolean isPremium = player.hasPermission("auricpass.premium") || plugin.getDataManager().isPremium(player.getName());
        String premiumStatus = isPremium ? langConfig.getString("status-premium-true", "<gold>Premium</gold>") : langConfig.getString("status-premium-false", "<gray>Free</gray>");

        // XP left is clamped at zero: with required 100 and xp 130 it shows 0, not -30.
        return text
                .replace("%auricpass_level%", String.valueOf(currentLevel))
                .replace("%auricpass_xp%", String.valueOf(currentXp))
                .replace("%auricpass_required%", String.valueOf(requiredXp))
                .replace("%auricpass_xp_left%", String.valueOf(Math.max(0, requiredXp - currentXp)))
                .replace("%auricpass_premium_status%", premiumStatus)
                .replace("%player%", player.getName());
    }

    private ItemStack getCustomMaterial(String matStr) {
        if (matStr.startsWith("PLAYER_HEAD ")) {
            ItemStack skull = new ItemStack(Material.PLAYER_HEAD);
            SkullMeta skullMeta = (SkullMeta) skull.getItemMeta();
            if (skullMeta != null) {
                String val = matStr.substring(12);
                if (val.equalsIgnoreCase("@self")) {
                    skullMeta.setOwningPlayer(player);
                } else {
                    PlayerProfile profile = Bukkit.createProfile(UUID.randomUUID());
                    profile.setProperty(new ProfileProperty("textures", val));
                    skullMeta.setPlayerProfile(profile);
                }
                skull.setItemMeta(skullMeta);
            }
            return skull;
        } else {
            Material mat = Material.getMaterial(matStr.toUpperCase());
            return new ItemStack(mat != null ? mat : Material.BEDROCK);
        }
    }

    /**
     * Returns air when the path is absent, which clears the slot. Otherwise the lore from
     * createGuiItem is rebuilt from the same config list, plus a blank line and one status line.
     * The status is chosen in this order: claimed, then reached but premium-locked, then
     * claimable, else locked.
     */
    private ItemStack getRewardItem(String path, int level, int playerLevel, boolean isPremiumReward) {
        RaltazoPass plugin = RaltazoPass.getInstance();
        if (!plugin.getConfig().contains(path)) {
            return new ItemStack(Material.AIR);
        }

        ItemStack rewardItem = createGuiItem(path);
        ItemMeta meta = rewardItem.getItemMeta();
        if (meta != null) {
            List<String> lore = plugin.getConfig().getStringList(path + ".lore");
            List<Component> formattedLore = new ArrayList<>();

            for (String line : lore) {
                formattedLore.add(miniMessage.deserialize(replaceVariables(line)));
            }

            boolean hasPremium = player.hasPermission("auricpass.premium") || plugin.getDataManager().isPremium(player.getName());
            // Free and premium rewards of the same level keep separate claim records.
            boolean claimed = isPremiumReward ? plugin.getDataManager().hasClaimedPremium(player.getName(), level) : plugin.getDataManager().hasClaimed(player.getName(), level);

            if (claimed) {
                String claimedMsg = langConfig.getString("status-claimed", "<green>Already claimed.</green>");
                formattedLore.add(Component.empty());
                formattedLore.add(miniMessage.deserialize(replaceVariables(claimedMsg)));
            } else if (playerLevel >= level) {
                if (isPremiumReward && !hasPremium) {
                    String lockedPremiumMsg = langConfig.getString("no-premium-access-lore", "<red>Requires Premium Pass</red>");
                    formattedLore.add(Component.empty());
                    formattedLore.add(miniMessage.deserialize(replaceVariables(lockedPremiumMsg)));
                } else {
                    String claimableMsg = langConfig.getString("status-ready", "<yellow>Click to claim!</yellow>");
                    formattedLore.add(Component.empty());
                    formattedLore.add(miniMessage.deserialize(replaceVariables(claimableMsg)));
                }
            } else {
                String lockedMsg = langConfig.getString("status-locked", "<red>Locked. Requires level %level%.</red>");
                // %level% is the reward's level, not the player's, and is filled before
                // replaceVariables. For a level 5 reward with the player at level 3, the line asks
                // for level 5.
                lockedMsg = lockedMsg.replace("%level%", String.valueOf(level));
                formattedLore.add(Component.empty());
                formattedLore.add(miniMessage.deserialize(replaceVariables(lockedMsg)));
            }

            // Replaces the lore set in createGuiItem rather than adding to it, so config lines
            // appear once.
            meta.lore(formattedLore);
            rewardItem.setItemMeta(meta);
        }
        return rewardItem;
    }

    /**
     * Material defaults to BEDROCK and the name to a single space, so an unset entry shows as a
     * bedrock block with a blank name. Lore is only set when the config list has lines.
     */
    private ItemStack createGuiItem(String configPath) {
        RaltazoPass plugin = RaltazoPass.getInstance();
        String matStr = plugin.getConfig().getString(configPath + ".material", "BEDROCK");

        ItemStack item = getCustomMaterial(matStr);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            String name = plugin.getConfig().getString(configPath + ".name", " ");
            meta.displayName(miniMessage.deserialize(replaceVariables(name)));

            List<String> lore = plugin.getConfig().getStringList(configPath + ".lore");
            if (lore != null && !lore.isEmpty()) {
                List<Component> formattedLore = new ArrayList<>();
                for (String line : lore) {
                    formattedLore.add(miniMessage.deserialize(replaceVariables(line)));
                }
                meta.lore(formattedLore);
            }
            item.setItemMeta(meta);
        }
        return item;
    }

    @NotNull
    @Override
    public Inventory getInventory() {
        return inventory;
    }

    public void open() {
        player.openInventory(inventory);
    }

    public int getPage() {
        return page;
    }

    public Player getPlayer() {
        return player;
    }
}
