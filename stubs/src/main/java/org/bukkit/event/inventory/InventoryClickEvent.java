/* Stand-in for Paper's API (org.bukkit.event.inventory.InventoryClickEvent): a click on one raw
 * slot of a view, the top inventory first and the player's own after it. */
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.InventoryView;

public class InventoryClickEvent extends InventoryInteractEvent {
    private final int rawSlot;

    public InventoryClickEvent(InventoryView view, HumanEntity who, int rawSlot) {
        super(view, who);
        this.rawSlot = rawSlot;
    }

    public int getRawSlot() { return rawSlot; }
}
