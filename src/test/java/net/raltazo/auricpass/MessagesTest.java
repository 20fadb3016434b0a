/*
 * Checks that replies come from the language file named in config.yml: its prefix, tags such as
 * <gold> turned into § colour codes, the reply's own values and PlaceholderAPI placeholders, with
 * built-in texts where the file is missing or lacks a key.
 */
package net.raltazo.auricpass;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class MessagesTest extends ServerTest {

    @Test
    void repliesComeFromTheChosenLanguageFileWithPrefixColoursAndPlaceholders() throws Exception {
        // The file holds only two keys, so every other reply must come from elsewhere.
        write("languages/de.yml", "prefix: '<gold>[Pass]</gold> '\n"
                + "xp-given: '<green>%player% bekam %amount% XP, Stufe %auricpass_level% (%auricpass_premium%)</green>'\n");
        edit("config.yml", "language: en", "language: de");

        String reply = runWithColours("join Steve", "op Steve", "as Steve auricpass xp give Steve 150");
        // <gold> and <green> become §6 and §a, a closing tag becomes §r, and 150 XP puts Steve at
        // level 2 for the placeholder.
        assertTrue(reply.contains("[Steve] §6[Pass]§r §aSteve bekam 150 XP, Stufe 2 (false)"), reply);
        // A key the file lacks keeps the file's prefix with the built-in text.
        assertTrue(run("auricpass xp give Steve lots").contains("[console] [Pass] Invalid amount provided."));
    }

    @Test
    void aMissingLanguageFileGivesTheBuiltInTextsWithoutPrefix() throws Exception {
        edit("config.yml", "language: en", "language: fr");
        assertTrue(run("auricpass xp give Steve lots").contains("[console] Invalid amount provided."));
        // The help menu has no built-in text and prints an error line instead.
        assertTrue(run("auricpass help").contains("[console] Error: Language file not found."));
    }
}
