/* Stand-in for Paper's API (org.bukkit.Material): the materials the plug-in and its shipped
 * config.yml use; any other name is unknown here. */
package org.bukkit;

public enum Material {
    AIR, BEDROCK, PLAYER_HEAD, ARROW, BARRIER, BOOK, CHEST, DIAMOND, EMERALD, GOLD_INGOT, IRON_INGOT,
    EXPERIENCE_BOTTLE, NETHER_STAR, GRAY_STAINED_GLASS_PANE, BLACK_STAINED_GLASS_PANE;

    public static Material getMaterial(String name) {
        for (Material material : values()) {
            if (material.name().equals(name)) return material;
        }
        return null;
    }
}
