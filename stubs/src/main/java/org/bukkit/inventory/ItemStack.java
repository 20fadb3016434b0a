/* Stand-in for Paper's API (org.bukkit.inventory.ItemStack): a material with its meta; air has
 * no meta. */
package org.bukkit.inventory;

import java.util.List;

import com.destroystokyo.paper.profile.PlayerProfile;
import net.kyori.adventure.text.Component;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

public class ItemStack {
    private final Material type;
    private Meta meta = new Meta();

    public ItemStack(Material type) {
        this.type = type;
    }

    public Material getType() { return type; }

    public ItemMeta getItemMeta() {
        return type == Material.AIR ? null : meta.copy();
    }

    public boolean setItemMeta(ItemMeta itemMeta) {
        meta = ((Meta) itemMeta).copy();
        return true;
    }

    /**
     * Every item's meta here is also a SkullMeta, so a cast to SkullMeta works on any material,
     * unlike Paper, where only player heads have it.
     */
    private static class Meta implements SkullMeta {
        private Component name;
        private List<Component> lore;
        private OfflinePlayer owner;
        private PlayerProfile profile;

        Meta copy() {
            Meta copy = new Meta();
            copy.name = name;
            copy.lore = lore == null ? null : List.copyOf(lore);
            copy.owner = owner;
            copy.profile = profile;
            return copy;
        }

        @Override public void displayName(Component name) { this.name = name; }

        @Override public Component displayName() { return name; }

        @Override public void lore(List<Component> lore) { this.lore = lore; }

        @Override public List<Component> lore() { return lore; }

        @Override public boolean setOwningPlayer(OfflinePlayer owner) { this.owner = owner; return true; }

        @Override public OfflinePlayer getOwningPlayer() { return owner; }

        @Override public void setPlayerProfile(PlayerProfile profile) { this.profile = profile; }

        @Override public PlayerProfile getPlayerProfile() { return profile; }
    }
}
