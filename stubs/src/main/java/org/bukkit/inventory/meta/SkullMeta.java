/* Stand-in for Paper's API (org.bukkit.inventory.meta.SkullMeta): whose head a player head shows. */
package org.bukkit.inventory.meta;

import com.destroystokyo.paper.profile.PlayerProfile;
import org.bukkit.OfflinePlayer;

public interface SkullMeta extends ItemMeta {
    boolean setOwningPlayer(OfflinePlayer owner);

    OfflinePlayer getOwningPlayer();

    void setPlayerProfile(PlayerProfile profile);

    PlayerProfile getPlayerProfile();
}
