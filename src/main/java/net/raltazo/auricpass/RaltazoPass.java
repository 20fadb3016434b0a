package net.raltazo.auricpass;

import java.io.File;

import net.raltazo.auricpass.commands.PassCommand;
import net.raltazo.auricpass.data.DataManager;
import net.raltazo.auricpass.gui.MenuListener;
import net.raltazo.auricpass.placeholders.RaltazoPassPlaceholders;
import net.raltazo.auricpass.season.SeasonManager;

import org.bukkit.Bukkit;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The plug-in's main class: writes the default files, wires the managers, the /auricpass command,
 * the menu listener and the placeholders together, and saves the progress on shutdown.
 */
public class RaltazoPass extends JavaPlugin {

    private static RaltazoPass instance;
    private DataManager dataManager;

    public static RaltazoPass getInstance() {
        return instance;
    }

    @Override
    public void onEnable() {
        instance = this;
        saveDefaultConfig();
        if (!new File(getDataFolder(), "languages/en.yml").exists()) saveResource("languages/en.yml", false);

        dataManager = new DataManager(this);
        SeasonManager seasonManager = new SeasonManager(this);

        PassCommand passCommand = new PassCommand(this, dataManager, seasonManager);
        PluginCommand command = getCommand("auricpass");
        command.setExecutor(passCommand);
        command.setTabCompleter(passCommand);

        Bukkit.getPluginManager().registerEvents(new MenuListener(this), this);

        if (Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null) {
            new RaltazoPassPlaceholders(this, dataManager).register();
        }
    }

    @Override
    public void onDisable() {
        if (dataManager != null) dataManager.saveAllData();
    }

    public DataManager getDataManager() {
        return dataManager;
    }

    /**
     * Rereads config.yml and database.yml; the language file is read anew with every message.
     */
    public void fullReload() {
        reloadConfig();
        dataManager.reloadData();
    }
}
