/*
 * Checks that progress reaches database.yml through a periodic save and on shutdown, and is read
 * back on the next start.
 */
package net.raltazo.auricpass;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ProgressTest extends ServerTest {

    @Test
    void autosaveAfter6000TicksAndStopSaveProgressThatTheNextStartReads() throws Exception {
        run("auricpass xp give Steve 120");
        // With the tick the previous run added, 5998 more make 5999 and nothing is saved; the next
        // tick reaches 6000 and writes level 2.
        server.tick(5998);
        assertFalse(read("database.yml").contains("Steve"));
        server.tick(1);
        assertTrue(read("database.yml").contains("level: 2"));

        run("auricpass xp give Steve 30");
        // The stop inside the restart saves the later 30 XP: 120 + 30 = 150 reads back as level 2
        // with 50/100.
        restart();
        assertTrue(run("auricpass xp check Steve").contains("Level: 2 | XP: 50/100"));
    }
}
