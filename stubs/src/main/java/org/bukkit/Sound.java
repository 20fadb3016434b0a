/* Stand-in for Paper's API (org.bukkit.Sound): the sounds the plug-in and its shipped config.yml
 * use; valueOf rejects any other name. */
package org.bukkit;

public enum Sound {
    ENTITY_PLAYER_LEVELUP, UI_BUTTON_CLICK, ENTITY_VILLAGER_NO, ENTITY_EXPERIENCE_ORB_PICKUP, BLOCK_NOTE_BLOCK_PLING
}
