/*
 * Checks the pass menu by clicking slots and printing the open inventory: its layout, the state
 * each reward shows, the page buttons, claiming and the extra-reward item. "inv" lists each filled
 * slot as its number, material and name, followed by lore lines joined with " | ". In the default
 * layout slot 4 holds the player's head, slots 18 onward the free rewards by level, slots 27
 * onward the premium ones, 47, 49 and 51 the page and close buttons, and 53 the extra-reward item.
 * A click or drag the listener stops is printed as cancelled.
 */
package net.raltazo.auricpass;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class MenuTest extends ServerTest {

    @Test
    void theMenuShowsItsRowsAndEachRewardsStatus() {
        // Steve is raised to level 2 and claims level 1 before the menu is printed, so the first
        // three free slots show the three states: claimed, claimable and locked.
        run("join Steve", "auricpass xp give Steve 1nvl", "as Steve auricpass", "click Steve 18");
        String menu = run("inv Steve");
        assertTrue(menu.contains("[Steve] inventory \"Auric Battle Pass - Page 1\""));
        // The head names the pass's owner and shows his level, XP and pass type.
        assertTrue(menu.contains("  4 PLAYER_HEAD \"Steve\" | Level: 2 | XP: 0/100 | Pass: Free [head of Steve]\n"));
        assertTrue(menu.contains("  9 GRAY_STAINED_GLASS_PANE \" \"\n") && menu.contains("  44 BLACK_STAINED_GLASS_PANE \" \"\n"));
        assertTrue(menu.contains("  47 ARROW \"Previous page\"\n  49 BARRIER \"Close\"\n  51 ARROW \"Next page\"\n"));
        assertTrue(menu.contains("  53 NETHER_STAR \"Extra rewards\""));
        assertTrue(menu.contains("  18 IRON_INGOT \"Level 1 reward\" | 5 iron ingots |  | Already claimed.\n"));
        assertTrue(menu.contains("  19 GOLD_INGOT \"Level 2 reward\" | 3 gold ingots |  | Click to claim!\n"));
        assertTrue(menu.contains("  20 BOOK \"Level 3 reward\" | An experience bottle |  | Locked. Requires level 3.\n"));
        // Without the flag a premium reward reads "Requires Premium Pass", whatever the level.
        assertTrue(menu.contains("  27 EMERALD \"Premium level 1\" | 10 emeralds |  | Requires Premium Pass\n"));
        // Slot 21 holds no item in this layout.
        assertFalse(menu.contains("  21 "));
    }

    @Test
    void headTexturesUnknownMaterialsAndTheExtraItemFollowTheConfig() throws Exception {
        // Adds three custom items: a head with a texture after the material name, an unknown
        // material, and one at slot 12, which lies in the second row; extra rewards are switched
        // off too.
        edit("config.yml", "  row-1-custom:\n", "  row-1-custom:\n    skin:\n      slot: 0\n      material: \"PLAYER_HEAD abc123\"\n"
                + "    odd:\n      slot: 8\n      material: RUBY\n    outside:\n      slot: 12\n      material: DIAMOND\n");
        edit("config.yml", "enabled: true\n  slot: 53", "enabled: false\n  slot: 53");
        String menu = run("join Steve", "as Steve auricpass", "inv Steve");
        // The text after PLAYER_HEAD becomes the head's texture.
        assertTrue(menu.contains("  0 PLAYER_HEAD \" \" [textures abc123]\n"));
        // RUBY is not a material, so BEDROCK is shown instead.
        assertTrue(menu.contains("  8 BEDROCK \" \"\n"));
        // The custom item at slot 12 does not replace the pane there.
        assertTrue(menu.contains("  12 GRAY_STAINED_GLASS_PANE"));
        // With extra rewards off, slot 53 stays empty.
        assertFalse(menu.contains("  53 "));
    }

    @Test
    void pageButtonsTurnPagesForWhoeverClicks() {
        // At level 54 Steve's pass opens at its last page, so next page is refused with a sound
        // and nothing reopens, while previous page opens page 5.
        run("join Steve", "auricpass xp give Steve 53nvl", "as Steve auricpass");
        String last = run("click Steve 51");
        assertTrue(last.contains("[Steve] sound ENTITY_VILLAGER_NO 1.0 1.0") && !last.contains("opens"));
        String back = run("click Steve 47");
        assertTrue(back.contains("[Steve] sound UI_BUTTON_CLICK 1.0 1.0") && back.contains("[Steve] opens \"Auric Battle Pass - Page 5\""));

        run("join Alex", "op Alex", "as Alex auricpass");
        // Alex at level 1 is on page 1, where previous page is refused.
        assertTrue(run("click Alex 47").contains("[Alex] sound ENTITY_VILLAGER_NO 1.0 1.0"));
        // Once Alex opens Steve's pass, the page buttons reopen the menu for Alex alone and keep
        // showing Steve's data, as the level 54 head shows.
        run("as Alex auricpass open Steve");
        String viewed = run("click Alex 47");
        assertTrue(viewed.contains("[Alex] opens \"Auric Battle Pass - Page 5\"") && !viewed.contains("[Steve] opens"));
        assertTrue(run("inv Alex").contains("\"Steve\" | Level: 54"));
        assertTrue(run("click Alex 51").contains("[Alex] opens \"Auric Battle Pass - Page 6\""));
    }

    @Test
    void claimingAFreeRewardRunsItsCommandsOnce() throws Exception {
        // Adds a "[player]" line to the level 2 reward; such a line runs as the player without its
        // prefix, while the others run from the console.
        edit("config.yml", "      - \"give %player% gold_ingot 3\"\n", "      - \"give %player% gold_ingot 3\"\n      - \"[player] auricpass help\"\n");
        run("join Steve", "auricpass xp give Steve 1nvl", "as Steve auricpass");
        String claim = run("click Steve 18");
        // Claiming level 1 runs its console command and its message, and the claim message comes
        // just before the sound.
        assertTrue(claim.contains("[console] /give Steve iron_ingot 5"));
        assertTrue(claim.contains("[Steve] Enjoy your iron, Steve!"));
        assertTrue(claim.contains("[Steve] [AuricPass] You claimed the level 1 reward!\n[Steve] sound ENTITY_PLAYER_LEVELUP 1.0 1.0"));
        assertTrue(run("inv Steve").contains("  18 IRON_INGOT \"Level 1 reward\" | 5 iron ingots |  | Already claimed."));
        // A second click on a claimed level is refused, and level 3 is still locked at level 2.
        assertTrue(run("click Steve 18").contains("[Steve] [AuricPass] You already claimed this level.\n[Steve] sound ENTITY_VILLAGER_NO"));
        assertTrue(run("click Steve 20").contains("[Steve] [AuricPass] You don't have the required level yet."));

        String bare = run("click Steve 19");
        assertTrue(bare.contains("[console] /give Steve gold_ingot 3") && bare.contains("[Steve] /auricpass help"));
        // After one more level, claiming level 3 closes the menu.
        assertTrue(run("auricpass xp give Steve 1nvl", "click Steve 20").contains("[Steve] closes"));

        run("join Alex", "op Alex", "auricpass xp give Alex 9nvl", "as Alex auricpass open Steve");
        // Alex at level 10, viewing Steve's pass, claims nothing with a click on slot 22.
        assertFalse(run("click Alex 22").contains("claimed"));
        // Stopping the server saves progress, so database.yml lists levels 1 to 3 as claimed.
        server.stop();
        assertTrue(read("database.yml").contains("claimed:\n      '1': true\n      '2': true\n      '3': true\n"));
    }

    @Test
    void premiumRewardsNeedTheFlagOrThePermission() {
        run("join Steve", "join Alex", "as Steve auricpass");
        // Without the flag the premium reward is refused; the flag given by command or the
        // auricpass.premium permission each unlock it.
        assertTrue(run("click Steve 27").contains("[Steve] [AuricPass] You need the Premium Pass for this!"));
        String claim = run("auricpass premium give Steve", "click Steve 27");
        assertTrue(claim.contains("[console] /give Steve emerald 10") && claim.contains("You claimed the level 1 reward!"));
        String byPermission = run("perm Alex auricpass.premium true", "as Alex auricpass", "click Alex 27");
        assertTrue(byPermission.contains("[console] /give Alex emerald 10"));
    }

    @Test
    void topRowUtilityAndExtraItemsRunTheirCommands() {
        run("join Steve", "as Steve auricpass");
        String top = run("click Steve 4");
        // Clicking the head sends its message with the XP still needed, 100 at level 1 with no XP,
        // then plays its sound.
        assertTrue(top.contains("[Steve] You need 100 XP for the next level.\n[Steve] sound ENTITY_EXPERIENCE_ORB_PICKUP 1.0 1.0"));
        String extra = run("click Steve 53");
        // The extra-reward item runs the diamond command and its message even at level 1.
        assertTrue(extra.contains("[console] /give Steve diamond 1") && extra.contains("[Steve] You earned an extra reward!"));
        assertTrue(extra.contains("[Steve] sound ENTITY_PLAYER_LEVELUP 1.0 1.0"));
        // The close button plays its sound, the click is cancelled and the menu closes, in that
        // order.
        assertTrue(run("click Steve 49").contains("[Steve] sound UI_BUTTON_CLICK 1.0 1.0\n[Steve] click 49 cancelled\n[Steve] closes"));
    }

    @Test
    void nothingLeavesOrEntersTheMenu() {
        run("join Steve", "as Steve auricpass");
        // Clicks on a pane and at 70, past the 54 menu slots, and drags are all cancelled, so the
        // pane stays where it was.
        assertTrue(run("click Steve 10").contains("[Steve] click 10 cancelled"));
        assertTrue(run("click Steve 70").contains("[Steve] click 70 cancelled"));
        assertTrue(run("drag Steve 20").contains("[Steve] drag 20 cancelled"));
        assertTrue(run("inv Steve").contains("  10 GRAY_STAINED_GLASS_PANE"));
    }
}
