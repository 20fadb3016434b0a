/*
 * Checks the first start and a restart: default files are written only where they are missing, and
 * the command, the menu listener and the placeholders work at once.
 */
package net.raltazo.auricpass;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class StartTest extends ServerTest {

    @Test
    void startWritesTheDefaultFilesAndRegistersCommandListenerAndPlaceholders() throws Exception {
        assertTrue(read("config.yml").contains("max-level: 54"));
        assertTrue(read("languages/en.yml").contains("help-menu:"));
        // database.yml exists but stays empty until something is saved.
        assertEquals("", read("database.yml"));

        assertTrue(run("auricpass help").contains("[console] AuricPass commands"));
        assertTrue(run("join Steve", "papi parse Steve %auricpass_level%").contains("[console] 1\n"));
        run("as Steve auricpass");
        // A cancelled click shows that the menu listener is registered.
        assertTrue(run("click Steve 9").contains("[Steve] click 9 cancelled"));
    }

    @Test
    void startKeepsFilesThatAreThere() throws Exception {
        // Both files are cut to one key each; after the restart the kept en.yml gives the "Mine"
        // prefix, and the reply it lacks falls back to built-in text.
        write("languages/en.yml", "prefix: '<red>Mine</red> '\n");
        write("config.yml", "language: en\n");
        restart();
        assertTrue(run("auricpass reload").contains("[console] Mine Configuration, languages and data reloaded."));
    }
}
