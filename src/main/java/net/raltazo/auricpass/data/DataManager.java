/*
 * Keeps each player's pass progress in memory, keyed by player name: level, xp, a premium flag,
 * and the free and premium reward levels already claimed. The data is loaded from database.yml in
 * the plugin data folder when the object is built, and saveAllData writes it back. Setters and the
 * two xp methods set a dirty flag, and a repeating async task saves only while that flag is set.
 * addXpAutoLevel and removeXpAutoLevel turn xp changes into level changes using the xp table in
 * the plugin config. Level-ups past the configured max level can run the extra-reward commands,
 * which are scheduled onto the main server thread.
 */
package net.raltazo.auricpass.data;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import net.raltazo.auricpass.RaltazoPass;
import net.raltazo.auricpass.utils.ColorUtil;
import net.raltazo.auricpass.utils.SoundUtil;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public class DataManager {
    private final RaltazoPass plugin;
    private File dataFile;
    private FileConfiguration dataConfig;
    
    /**
     * Volatile because the async autosave task reads it while other threads write it. Every
     * mutator sets it, and save, reload and clearAllProgress clear it.
     */
    private volatile boolean dirty = false;

    /**
     * Names are used exactly as given, so two spellings of a name that differ only in case get
     * separate records.
     */
    private final ConcurrentHashMap<String, PlayerData> cache = new ConcurrentHashMap<>();

    /**
     * In both claimed maps only the presence of a key matters; the stored value is always true.
     */
    private static class PlayerData {
        int level;
        int xp;
        boolean premium;
        ConcurrentHashMap<Integer, Boolean> claimed = new ConcurrentHashMap<>();
        ConcurrentHashMap<Integer, Boolean> claimedPremium = new ConcurrentHashMap<>();
    }

    public DataManager(RaltazoPass plugin) {
        this.plugin = plugin;
        // The file and dataConfig must exist before loadAllData reads them, and autosave starts
        // only after the cache is filled.
        createDataFile();
        loadAllData();
        startAutoSave();
    }

    private void createDataFile() {
        dataFile = new File(plugin.getDataFolder(), "database.yml");
        if (!dataFile.exists()) {
            dataFile.getParentFile().mkdirs();
            try { dataFile.createNewFile(); } catch (IOException e) { e.printStackTrace(); }
        }
        dataConfig = YamlConfiguration.loadConfiguration(dataFile);
    }

    private void startAutoSave() {
        // 6000 ticks is five minutes at 20 ticks per second, for both the first delay and the
        // period. This runs off the main thread, so saveAllData being synchronized keeps it from
        // overlapping reload or clear.
        Bukkit.getScheduler().runTaskTimerAsynchronously(plugin, () -> {
            if (dirty) saveAllData();
        }, 6000L, 6000L);
    }

    private void loadAllData() {
        ConfigurationSection playersSection = dataConfig.getConfigurationSection("players");
        if (playersSection == null) return;

        // Each direct child of "players" is one player name; getKeys(false) does not descend into
        // level, xp or claimed.
        for (String key : playersSection.getKeys(false)) {
            PlayerData pd = new PlayerData();
            // These defaults (level 1, xp 0, not premium) match what getOrCreate gives a new
            // player.
            pd.level = dataConfig.getInt("players." + key + ".level", 1);
            pd.xp = dataConfig.getInt("players." + key + ".xp", 0);
            pd.premium = dataConfig.getBoolean("players." + key + ".premium", false);

            ConfigurationSection claimedSec = dataConfig.getConfigurationSection("players." + key + ".claimed");
            if (claimedSec != null) {
                for (String lvl : claimedSec.getKeys(false)) {
                    // Any numeric key counts as claimed whatever its value, so "claimed.5: false"
                    // still marks level 5 as claimed. Non-numeric keys are skipped.
                    try { pd.claimed.put(Integer.parseInt(lvl), true); } catch (NumberFormatException ignored) {}
                }
            }

            ConfigurationSection claimedPremiumSec = dataConfig.getConfigurationSection("players." + key + ".claimed-premium");
            if (claimedPremiumSec != null) {
                for (String lvl : claimedPremiumSec.getKeys(false)) {
                    try { pd.claimedPremium.put(Integer.parseInt(lvl), true); } catch (NumberFormatException ignored) {}
                }
            }
            cache.put(key, pd);
        }
    }

    /**
     * Any unsaved in-memory changes are discarded, because the cache is rebuilt only from the file
     * on disk.
     */
    public synchronized void reloadData() {
        cache.clear();
        dataConfig = YamlConfiguration.loadConfiguration(dataFile);
        loadAllData();
        dirty = false;
    }

    /**
     * Writes the emptied config at once instead of waiting for autosave. If the write fails, the
     * dirty flag keeps its old value.
     */
    public synchronized void clearAllProgress() {
        cache.clear();
        dataConfig.set("players", null);
        try {
            dataConfig.save(dataFile);
            dirty = false;
        } catch (IOException e) { e.printStackTrace(); }
    }

    public synchronized void saveAllData() {
        // Cleared first, so a change made while the file is written is saved next time.
        dirty = false;
        // Only cached players are written. Claimed entries are only ever set to true here and
        // never removed, so a claim in the file persists until clearAllProgress.
        for (String name : cache.keySet()) {
            PlayerData pd = cache.get(name);
            dataConfig.set("players." + name + ".level", pd.level);
            dataConfig.set("players." + name + ".xp", pd.xp);
            dataConfig.set("players." + name + ".premium", pd.premium);
            
            for (Integer lvl : pd.claimed.keySet()) dataConfig.set("players." + name + ".claimed." + lvl, true);
            for (Integer lvl : pd.claimedPremium.keySet()) dataConfig.set("players." + name + ".claimed-premium." + lvl, true);
        }
        // Setting dirty back on failure makes the next timer run retry the save.
        try { dataConfig.save(dataFile); } catch (IOException e) { dirty = true; e.printStackTrace(); }
    }

    private PlayerData getOrCreate(String playerName) {
        // computeIfAbsent creates the record at most once per name even under concurrent calls. A
        // getter called for an unknown name therefore adds a record, which is written at the next
        // save.
        return cache.computeIfAbsent(playerName, k -> {
            PlayerData pd = new PlayerData();
            pd.level = 1; pd.xp = 0; pd.premium = false;
            return pd;
        });
    }

    public int getLevel(String playerName) { return getOrCreate(playerName).level; }
    /**
     * Levels are clamped to at least 1, and setXp clamps xp to at least 0.
     */
    public void setLevel(String playerName, int level) { getOrCreate(playerName).level = Math.max(1, level); dirty = true; }

    public int getXp(String playerName) { return getOrCreate(playerName).xp; }
    public void setXp(String playerName, int xp) { getOrCreate(playerName).xp = Math.max(0, xp); dirty = true; }

    public boolean hasClaimed(String playerName, int level) { return getOrCreate(playerName).claimed.containsKey(level); }
    public void setClaimed(String playerName, int level) { getOrCreate(playerName).claimed.put(level, true); dirty = true; }

    public boolean isPremium(String playerName) { return getOrCreate(playerName).premium; }
    public void setPremium(String playerName, boolean value) { getOrCreate(playerName).premium = value; dirty = true; }

    public boolean hasClaimedPremium(String playerName, int level) { return getOrCreate(playerName).claimedPremium.containsKey(level); }
    public void setClaimedPremium(String playerName, int level) { getOrCreate(playerName).claimedPremium.put(level, true); dirty = true; }

    /**
     * Above the max level with extra rewards enabled, every level costs the flat
     * extra-rewards.xp-required. Otherwise the first "min-max" key whose inclusive range contains
     * the level wins, and 50 is used when none matches. Example: with "1-10: 100", level 5 costs
     * 100; with max 54 and extra enabled, level 60 costs xp-required (default 50).
     */
    public int getRequiredXpForLevel(int level) {
        int maxGuiLevel = plugin.getConfig().getInt("settings.max-level", 54);
        if (level > maxGuiLevel && plugin.getConfig().getBoolean("extra-rewards.enabled", false)) {
            return plugin.getConfig().getInt("extra-rewards.xp-required", 50);
        }

        ConfigurationSection sec = plugin.getConfig().getConfigurationSection("settings.xp-for-level");
        if (sec != null) {
            for (String key : sec.getKeys(false)) {
                // Keys without exactly one dash, such as "7", are ignored. A key like "-3" splits
                // into an empty part and "3", fails to parse, and is skipped.
                String[] parts = key.split("-");
                if (parts.length == 2) {
                    try {
                        int min = Integer.parseInt(parts[0]); int max = Integer.parseInt(parts[1]);
                        if (level >= min && level <= max) return sec.getInt(key);
                    } catch (NumberFormatException ignored) {}
                }
            }
        }
        return 50; 
    }

    /**
     * Prefixes are matched on the lowercased text, but the text after them is cut from the
     * original so its case is kept. Every action goes through runTask so it runs on the main
     * thread even when this is called from another thread.
     */
    private void dispatchRewardCommand(String playerName, String cmd) {
        String parsed = cmd.replace("%player%", playerName);
        String lower = parsed.toLowerCase();

        if (lower.startsWith("[console] ")) {
            // 10 is the length of "[console] " including its trailing space, and 9 below is the
            // length of "[player] ".
            String finalCmd = parsed.substring(10);
            Bukkit.getScheduler().runTask(plugin, () -> Bukkit.dispatchCommand(Bukkit.getConsoleSender(), finalCmd));
        } 
        else if (lower.startsWith("[player] ")) {
            // When the player is offline, player commands, messages and close are dropped
            // silently, while console commands still run.
            Player online = Bukkit.getPlayer(playerName);
            if (online != null) {
                String finalCmd = parsed.substring(9);
                Bukkit.getScheduler().runTask(plugin, () -> online.performCommand(finalCmd));
            }
        } 
        else if (lower.startsWith("[message] ")) {
            Player online = Bukkit.getPlayer(playerName);
            if (online != null) {
                String text = parsed.substring(10);
                Bukkit.getScheduler().runTask(plugin, () -> online.sendMessage(ColorUtil.formatLegacy(text, online)));
            }
        } 
        else if (lower.equalsIgnoreCase("[close]")) {
            Player online = Bukkit.getPlayer(playerName);
            if (online != null) {
                Bukkit.getScheduler().runTask(plugin, online::closeInventory);
            }
        } 
        else {
            Bukkit.getScheduler().runTask(plugin, () -> Bukkit.dispatchCommand(Bukkit.getConsoleSender(), parsed));
        }
    }

    /**
     * Works on local copies of xp and level and writes them back once at the end. Example: level
     * 1, xp 30, add 80, each level costs 50: 110 gives level 2 with 60, then level 3 with 10.
     */
    public void addXpAutoLevel(String playerName, int amount) {
        PlayerData pd = getOrCreate(playerName);
        int currentXp = pd.xp + amount;
        int currentLevel = pd.level;

        int maxGuiLevel = plugin.getConfig().getInt("settings.max-level", 54);
        boolean extraEnabled = plugin.getConfig().getBoolean("extra-rewards.enabled", false);
        // -1 means the number of extra-reward levels is unlimited.
        int extraLimit = plugin.getConfig().getInt("extra-rewards.limit", -1);

        while (true) {
            int required = getRequiredXpForLevel(currentLevel);
            if (currentXp >= required) {
                currentXp -= required;
                currentLevel++;

                // The level-up message and sound are sent only for levels up to the max, not for
                // extra levels.
                if (currentLevel <= maxGuiLevel) {
                    Player online = Bukkit.getPlayer(playerName);
                    if (online != null) {
                        String lang = plugin.getConfig().getString("language", "en");
                        File langFile = new File(plugin.getDataFolder(), "languages/" + lang + ".yml");
                        // The language file is read from disk again for every level gained.
                        YamlConfiguration langCfg = YamlConfiguration.loadConfiguration(langFile);
                        String prefix = langCfg.getString("prefix", "");
                        String rawMsg = langCfg.getString("level-up", "<green>You reached level <yellow>%level%</yellow>!</green>");
                        String msg = prefix + rawMsg.replace("%level%", String.valueOf(currentLevel));
                        
                        Bukkit.getScheduler().runTask(plugin, () -> online.sendMessage(ColorUtil.formatLegacy(msg, online)));
                        
                        String soundStr = plugin.getConfig().getString("settings.levelup-sound", "ENTITY_PLAYER_LEVELUP;1.0;1.0");
                        Bukkit.getScheduler().runTask(plugin, () -> SoundUtil.playSound(online, soundStr));
                    }
                }

                if (extraEnabled && currentLevel > maxGuiLevel) {
                    // Counts levels past the max. Example: max 54 and a new level of 57 gives 3;
                    // with a limit of 2 no commands run for that level.
                    int timesExtra = currentLevel - maxGuiLevel;
                    
                    if (extraLimit != -1 && timesExtra > extraLimit) {
                        // This skips only the commands. The level and xp were already advanced, so
                        // levelling continues while there is enough xp.
                        continue; 
                    }

                    List<String> extraCmds = plugin.getConfig().getStringList("extra-rewards.commands");
                    for (String cmd : extraCmds) {
                        dispatchRewardCommand(playerName, cmd);
                    }
                }
            } else {
                break;
            }
        }

        pd.level = currentLevel;
        pd.xp = currentXp;
        dirty = true;
    }

    /**
     * Walks down one level at a time, adding back the cost of the level below, until xp is
     * non-negative or level 1 is reached. Example: level 3, xp 10, remove 70, cost 50: -60 becomes
     * level 2 with -10, then level 1 with 40. Claimed rewards are left as they are.
     */
    public void removeXpAutoLevel(String playerName, int amount) {
        PlayerData pd = getOrCreate(playerName);
        int currentXp = pd.xp - amount;
        int currentLevel = pd.level;

        while (currentXp < 0 && currentLevel > 1) {
            currentLevel--;
            currentXp += getRequiredXpForLevel(currentLevel);
        }

        // At level 1 any remaining deficit is dropped, so xp never goes below 0.
        if (currentXp < 0) currentXp = 0;
        pd.level = currentLevel;
        pd.xp = currentXp;
        dirty = true;
    }
}
