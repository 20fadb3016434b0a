/*
 * Archives the plugin's database.yml as a named season file in a seasons folder, and can copy an
 * archive back, list archives and check if one exists. Ending a season saves pending data,
 * optionally trims old archives to a configured limit, copies the database and then clears all
 * progress. Restoring overwrites database.yml and asks the data manager to reload, so the archive
 * replaces live data outright.
 */
package net.raltazo.auricpass.season;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import net.raltazo.auricpass.RaltazoPass;

public class SeasonManager {

    private final RaltazoPass plugin;
    private final File seasonsFolder;

    public SeasonManager(RaltazoPass plugin) {
        this.plugin = plugin;
        this.seasonsFolder = new File(plugin.getDataFolder(), "seasons");
        if (!seasonsFolder.exists()) seasonsFolder.mkdirs();
    }

    /**
     * A non-empty name gets ".yml" appended if it lacks it; otherwise the lowest unused
     * "seasonN.yml" is chosen, so with only season2.yml present this returns season1.yml.
     */
    public String resolveSeasonName(String requested) {
        if (requested != null && !requested.isEmpty()) {
            return requested.endsWith(".yml") ? requested : requested + ".yml";
        }

        int number = 1;
        while (new File(seasonsFolder, "season" + number + ".yml").exists()) {
            number++;
        }
        return "season" + number + ".yml";
    }

    /**
     * Returns false when there is no database or the copy fails; in both cases progress is left
     * uncleared.
     */
    public boolean endSeason(String seasonFileName) {
        File database = new File(plugin.getDataFolder(), "database.yml");
        if (!database.exists()) return false;
        // Pending changes are written first, so the archive holds the progress as it stands.
        plugin.getDataManager().saveAllData();

        // With history storage off, the season still ends and progress is cleared, just without an
        // archive.
        boolean store = plugin.getConfig().getBoolean("seasons.store-history", true);

        if (store) {
            // Trimming runs before the copy so the new archive is never counted or deleted.
            enforceHistoryLimit(seasonFileName);
            File destination = new File(seasonsFolder, seasonFileName);
            try {
                Files.copy(database.toPath(), destination.toPath(), StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }

        plugin.getDataManager().clearAllProgress();
        return true;
    }

    /**
     * Returns false if the archive is missing or the copy fails; reload only follows a successful
     * copy.
     */
    public boolean restoreSeason(String seasonFileName) {
        File source = new File(seasonsFolder, seasonFileName);
        if (!source.exists()) return false;

        File database = new File(plugin.getDataFolder(), "database.yml");
        try {
            Files.copy(source.toPath(), database.toPath(), StandardCopyOption.REPLACE_EXISTING);
            plugin.getDataManager().reloadData();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public List<String> listSeasons() {
        File[] files = seasonsFolder.listFiles((dir, name) -> name.endsWith(".yml"));
        List<String> names = new ArrayList<>();
        if (files == null) return names;

        // Order is oldest first by modification time, not by the number in the file name.
        Arrays.sort(files, Comparator.comparingLong(File::lastModified));
        for (File f : files) names.add(f.getName());
        return names;
    }

    public boolean seasonExists(String seasonFileName) {
        return new File(seasonsFolder, seasonFileName).exists();
    }

    private void enforceHistoryLimit(String seasonFileName) {
        int limit = plugin.getConfig().getInt("seasons.max-history", -1);
        // Zero or a negative value, including the default of -1, means no limit.
        if (limit <= 0) return;

        // A season stored under an existing name replaces its file, so that file is not counted.
        File[] files = seasonsFolder.listFiles((dir, name) -> name.endsWith(".yml") && !name.equals(seasonFileName));
        // Fewer files than the limit already leave room for one more.
        if (files == null || files.length < limit) return;

        Arrays.sort(files, Comparator.comparingLong(File::lastModified));
        // Delete the oldest files, leaving room for the season about to be stored
        int toDelete = files.length - limit + 1;

        for (int i = 0; i < toDelete; i++) {
            files[i].delete();
        }
    }
}
