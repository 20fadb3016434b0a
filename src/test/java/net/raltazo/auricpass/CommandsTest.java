/*
 * Checks the /auricpass command, its tab completion and its placeholders by typing console lines
 * into a server started anew for each test and searching the printed output. Each printed line
 * begins with its receiver in brackets, "[console]" or a player's name, so a test can tell the
 * reply to the sender apart from the message to the target. "join" brings a player online, "as"
 * runs a line for that player, "op" and "perm" change permissions, "tab" asks for completions and
 * "papi parse" fills placeholders. The level numbers rest on the default config.yml: 100 XP per
 * level for levels 1 to 10 and 250 for levels 11 to 30.
 */
package net.raltazo.auricpass;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class CommandsTest extends ServerTest {

    @Test
    void aPlayerOpensTheirOwnPassAtThePageOfTheirLevel() {
        // "10nvl" adds ten levels to the starting level 1, so Steve is at level 11, and both the
        // bare command and "open" show his pass at page 2 instead of page 1.
        run("join Steve", "auricpass xp give Steve 10nvl");
        assertTrue(run("as Steve auricpass").contains("[Steve] opens \"Auric Battle Pass - Page 2\""));
        assertTrue(run("as Steve auricpass open").contains("[Steve] opens \"Auric Battle Pass - Page 2\""));
    }

    @Test
    void openingAnotherPlayersPass() {
        run("join Steve", "join Alex");
        // Without a name the console has no pass of its own to open, and a name that is not online
        // is refused before any menu opens.
        assertTrue(run("auricpass open").contains("[console] [AuricPass] Only players can execute this command."));
        assertTrue(run("auricpass open Bob").contains("[console] [AuricPass] Player not found or offline."));
        String fromConsole = run("auricpass open Steve");
        assertTrue(fromConsole.contains("[Steve] opens \"Auric Battle Pass - Page 1\""));
        assertTrue(fromConsole.contains("[console] [AuricPass] You opened the pass for Steve."));

        // A plain player may not open another player's pass, while an operator gets Steve's pass
        // in his own view and Steve sees nothing.
        assertTrue(run("as Alex auricpass open Steve").contains("[Alex] [AuricPass] You do not have permission"));
        String byAdmin = run("op Alex", "as Alex auricpass open Steve");
        assertTrue(byAdmin.contains("[Alex] opens \"Auric Battle Pass - Page 1\""));
        assertFalse(byAdmin.contains("[Steve] opens"));

        // Once auricpass.use is revoked, even the bare command on one's own pass is refused.
        assertTrue(run("perm Steve auricpass.use false", "as Steve auricpass").contains("[Steve] [AuricPass] You do not have permission"));
    }

    @Test
    void xpGiveLevelsUpByTheXpTableAndTellsTheOnlinePlayer() {
        // 350 XP from level 1 at 100 per level makes three level-ups with 50 left over, so the
        // check shows level 4 and 50/100; the online player gets the level message and the sound.
        String reply = run("join Steve", "auricpass xp give Steve 350");
        assertTrue(reply.contains("[console] [AuricPass] You gave 350 XP to Steve."));
        assertTrue(reply.contains("[Steve] [AuricPass] You reached level 4!"));
        assertTrue(reply.contains("[Steve] sound ENTITY_PLAYER_LEVELUP 1.0 1.0"));
        assertTrue(run("auricpass xp check Steve").contains("Player Steve | Level: 4 | XP: 50/100 | Premium: false"));
        // Level 11 and up take the 11-30 range of the table.
        run("auricpass xp give Steve 7nvl", "auricpass xp give Steve 300");
        // 7nvl takes level 4 to 11 and keeps the 50 XP; 300 more makes 350, and one 250 step
        // leaves level 12 with 100.
        assertTrue(run("auricpass xp check Steve").contains("Level: 12 | XP: 100/250"));
    }

    @Test
    void extraRewardsRunPastMaxLevelUpToTheLimitOnlyWhenEnabled() throws Exception {
        // These edits lower limit from 10 to 2 and xp-required from 1000 to 10, and each edit
        // reloads the plug-in.
        edit("config.yml", "limit: 10", "limit: 2");
        edit("config.yml", "xp-required: 1000", "xp-required: 10");
        run("auricpass xp give Steve 53nvl");
        // Despite the 530 XP, the diamond command runs exactly twice, matching the new limit of 2.
        String reply = run("auricpass xp give Steve 530");
        // split with limit -1 keeps trailing empty pieces, so the piece count minus one is the
        // number of times the command appears, even when it ends the output.
        assertEquals(2, reply.split("\\[console] /give Steve diamond 1", -1).length - 1);
        assertTrue(run("auricpass xp check Steve").contains("Level: 58 | XP: 0/10"));

        // With the extra rewards switched off, XP past the top level runs no command at all.
        edit("config.yml", "enabled: true\n  slot: 53", "enabled: false\n  slot: 53");
        run("auricpass xp give Steve 53nvl");
        assertFalse(run("auricpass xp give Steve 600").contains("/give"));
        assertTrue(run("auricpass xp check Steve").contains("Level: 57 | XP: 0/50"));
    }

    @Test
    void xpGiveWithNvlAddsLevelsAndKeepsTheXp() {
        run("auricpass xp give Steve 30");
        // The suffix is accepted in any case, and adding levels leaves the XP alone: level 1 with
        // 30 XP becomes level 4 with 30/100.
        assertTrue(run("auricpass xp give Steve 3NVL").contains("You gave 3 level(s) to Steve."));
        assertTrue(run("auricpass xp check Steve").contains("Level: 4 | XP: 30/100"));
    }

    @Test
    void xpRemoveDropsLevelsAndStopsAtLevelOneWithNoXp() {
        run("auricpass xp give Steve 150");
        // 150 XP puts Steve at level 2 with 50; dropping back to level 1 leaves 50 + 100 - 80 = 70
        // of 100.
        assertTrue(run("auricpass xp remove Steve 80").contains("You removed 80 XP from Steve."));
        assertTrue(run("auricpass xp check Steve").contains("Level: 1 | XP: 70/100"));
        // Removing more XP than there is stops at level 1 with 0 XP, never below.
        run("auricpass xp remove Steve 500");
        assertTrue(run("auricpass xp check Steve").contains("Level: 1 | XP: 0/100"));

        run("auricpass xp give Steve 5nvl");
        // 5nvl lifts level 1 to 6, taking 2 levels leaves 4, and taking 9 more stops at level 1.
        assertTrue(run("auricpass xp remove Steve 2nvl").contains("You removed 2 level(s) from Steve."));
        assertTrue(run("auricpass xp check Steve").contains("Level: 4 |"));
        run("auricpass xp remove Steve 9nvl");
        assertTrue(run("auricpass xp check Steve").contains("Level: 1 |"));
    }

    @Test
    void xpResetKeepsPremiumAndBadAmountsAreRefused() {
        run("join Steve", "auricpass premium give Steve", "auricpass xp give Steve 250");
        // A reset zeroes the level and the XP but keeps the premium flag.
        assertTrue(run("auricpass xp reset Steve").contains("You have reset the progress of Steve."));
        assertTrue(run("auricpass xp check Steve").contains("Level: 1 | XP: 0/100 | Premium: true"));

        // A missing amount and a word are refused with the same message, and "xp" alone prints the
        // usage.
        assertTrue(run("auricpass xp give Steve").contains("Invalid amount provided."));
        assertTrue(run("auricpass xp give Steve ten").contains("Invalid amount provided."));
        assertTrue(run("auricpass xp").contains("Usage: /auricpass xp"));
        // Checking another player's progress is refused to a player who is not an operator.
        assertTrue(run("join Alex", "as Alex auricpass xp check Steve").contains("[Alex] [AuricPass] You do not have permission"));
    }

    @Test
    void premiumGiveAndRemoveTellBothSides() {
        run("join Steve");
        // Giving and removing premium send one message to the console and another to the online
        // player.
        String given = run("auricpass premium give Steve");
        assertTrue(given.contains("[console] [AuricPass] Premium Pass given to Steve!"));
        assertTrue(given.contains("[Steve] [AuricPass] You received the Premium Battle Pass!"));
        assertTrue(run("auricpass xp check Steve").contains("Premium: true"));

        String removed = run("auricpass premium remove Steve");
        assertTrue(removed.contains("[console] [AuricPass] Premium Pass removed from Steve."));
        assertTrue(removed.contains("[Steve] [AuricPass] Your Premium Battle Pass has been removed."));
        assertTrue(run("auricpass xp check Steve").contains("Premium: false"));

        // Bob never joined, so premium can't be given to him.
        assertTrue(run("auricpass premium give Bob").contains("Player not found or offline."));
    }

    @Test
    void reloadRereadsConfigAndDatabase() throws Exception {
        run("join Steve");
        // database.yml is overwritten with players keyed by name, and the level 1-10 step drops
        // from 100 to 40, both before the reload.
        write("database.yml", "players:\n  Steve:\n    level: 7\n    xp: 5\n");
        write("config.yml", read("config.yml").replace("\"1-10\": 100", "\"1-10\": 40"));
        assertTrue(run("auricpass reload").contains("[console] [AuricPass] Configuration, languages and data reloaded."));
        // Level 7 at 5/40 shows that the reload reread both the saved progress and the XP table.
        assertTrue(run("auricpass xp check Steve").contains("Level: 7 | XP: 5/40"));
        assertTrue(run("as Steve auricpass reload").contains("You do not have permission"));
    }

    @Test
    void helpAndUnknownSubcommandsShowTheHelpMenu() {
        // Each help line is printed as its own message, hence the break between the title and the
        // first entry.
        assertTrue(run("auricpass help").contains("[console] AuricPass commands\n[console] /auricpass [open] - open your pass"));
        // An unknown subcommand falls back to the help menu.
        assertTrue(run("auricpass whatever").contains("[console] AuricPass commands"));
    }

    @Test
    void tabCompletionOffersOnlyWhatTheSenderMayUse() {
        // Ending a season named spring leaves the archive spring.yml for restore completion to
        // find.
        run("join Steve", "auricpass season end spring");
        // A player with default permissions is offered only help and open, and nothing after xp;
        // the console is offered all six subcommands.
        assertTrue(run("tab Steve auricpass ").contains("[Steve] tab: help, open\n"));
        assertTrue(run("tab Steve auricpass xp ").contains("[Steve] tab: \n"));
        assertTrue(run("tab console auricpass ").contains("tab: help, open, xp, premium, reload, season\n"));
        // Completions are filtered by the typed prefix: "r" keeps remove and reset.
        assertTrue(run("tab console auricpass xp r").contains("tab: remove, reset\n"));
        assertTrue(run("tab console auricpass premium give S").contains("tab: Steve\n"));
        // Restore completes archive file names, extension included.
        assertTrue(run("tab console auricpass season restore sp").contains("tab: spring.yml\n"));
        // A typed amount is offered back with the nvl suffix that adds levels.
        assertTrue(run("tab console auricpass xp give Steve 12").contains("tab: 12nvl\n"));
        // Granting auricpass.commands.season alone adds the season subcommand for Steve.
        assertTrue(run("perm Steve auricpass.commands.season true", "tab Steve auricpass s").contains("[Steve] tab: season\n"));
    }

    @Test
    void placeholdersForTheRequestingAndANamedPlayer() {
        run("join Steve", "join Alex", "auricpass xp give Steve 130", "auricpass premium give Alex");
        // 130 XP gives level 2 with 30 of 100, so xp_left is 70; without premium the status reads
        // Free, and an unknown name is left as typed.
        String steve = run("papi parse Steve %auricpass_level% %auricpass_xp% %auricpass_required% %auricpass_xp_left%"
                + " %auricpass_premium% %auricpass_premium_status% %auricpass_unknown%");
        assertTrue(steve.contains("[console] 2 30 100 70 false <gray>Free</gray> %auricpass_unknown%\n"), steve);
        // A trailing _Alex reports Alex instead of the requesting Steve: level 1 with 100 XP to go
        // and premium true.
        String alex = run("papi parse Steve %auricpass_level_Alex% %auricpass_xp_left_Alex% %auricpass_premium_Alex%"
                + " %auricpass_premium_status_Alex%");
        assertTrue(alex.contains("[console] 1 100 true <gold>Premium</gold>\n"), alex);
        // The auricpass.premium permission counts as premium for a named player who lacks the
        // flag.
        assertTrue(run("perm Steve auricpass.premium true", "papi parse Alex %auricpass_premium_Steve%").contains("[console] true\n"));
    }
}
