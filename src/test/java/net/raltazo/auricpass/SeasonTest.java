/*
 * Checks /auricpass season: ending a season archives the live progress under seasons/ and resets
 * it, restore loads an archive back as live progress, list shows the archives oldest first, and
 * config.yml limits how many archives are kept or turns them off.
 */
package net.raltazo.auricpass;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class SeasonTest extends ServerTest {

    @Test
    void seasonEndArchivesTheProgressAsItStandsAndResetsIt() throws Exception {
        run("auricpass xp give Steve 150");
        // Without a name the archive is numbered, and the reply confirms the reset.
        assertTrue(run("auricpass season end").contains("Season ended. Data saved as season1.yml. All progress has been reset."));
        assertTrue(read("seasons/season1.yml").contains("level: 2"));
        assertTrue(run("auricpass xp check Steve").contains("Level: 1 | XP: 0/100"));
        // The live database no longer holds Steve's level 2.
        assertFalse(read("database.yml").contains("level: 2"));

        assertTrue(run("auricpass season end spring").contains("Data saved as spring.yml."));
        // A named archive in between still leaves the next numbered one at season2.
        assertTrue(run("auricpass season end").contains("Data saved as season2.yml."));
    }

    @Test
    void seasonEndKeepsAtMostMaxHistoryAndNothingWhenHistoryIsOff() throws Exception {
        edit("config.yml", "max-history: 5", "max-history: 2");
        run("auricpass season end old", "auricpass season end mid");
        // The archives are written moments apart, so old.yml is backdated to make it the oldest;
        // with max-history 2 the third end deletes it.
        new File(folder, "plugins/AuricPass/seasons/old.yml").setLastModified(1_000_000L);
        run("auricpass season end new");
        String[] seasons = new File(folder, "plugins/AuricPass/seasons").list();
        Arrays.sort(seasons);
        assertEquals("[mid.yml, new.yml]", Arrays.toString(seasons));

        // With history off, ending a season still resets progress but writes no file, so the two
        // archives remain.
        edit("config.yml", "store-history: true", "store-history: false");
        run("auricpass xp give Steve 150");
        assertTrue(run("auricpass season end late").contains("History is off, so nothing was stored."));
        assertEquals(2, new File(folder, "plugins/AuricPass/seasons").list().length);
        assertTrue(run("auricpass xp check Steve").contains("Level: 1 |"));
    }

    @Test
    void seasonRestorePutsTheArchiveBackAsLiveProgress() {
        run("auricpass xp give Steve 150", "auricpass season end s1", "auricpass xp give Steve 5nvl");
        // The 5 levels gained after the end are dropped, and level 2 with 50/100 comes back from
        // the archive.
        assertTrue(run("auricpass season restore s1").contains("Season s1.yml has been restored successfully."));
        assertTrue(run("auricpass xp check Steve").contains("Level: 2 | XP: 50/100"));
        // A name is given the .yml extension in the reply, found or not.
        assertTrue(run("auricpass season restore nope").contains("Season nope.yml not found."));
    }

    @Test
    void seasonListShowsTheArchivesOldestFirst() {
        assertTrue(run("auricpass season list").contains("[console] [AuricPass] No saved seasons found."));
        run("auricpass season end winter");
        // Both files are written moments apart, so backdating winter.yml fixes the order the list
        // is checked against.
        new File(folder, "plugins/AuricPass/seasons/winter.yml").setLastModified(1_000_000L);
        run("auricpass season end autumn");
        assertTrue(run("auricpass season list").contains("--- Saved Seasons ---\n[console] [AuricPass] 1. winter.yml\n[console] [AuricPass] 2. autumn.yml\n"));
        // A plain player may not list the archives.
        assertTrue(run("join Alex", "as Alex auricpass season list").contains("You do not have permission"));
    }
}
