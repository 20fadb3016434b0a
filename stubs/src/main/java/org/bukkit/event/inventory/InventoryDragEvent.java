/* Stand-in for Paper's API (org.bukkit.event.inventory.InventoryDragEvent): items spread over
 * slots of a view. */
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.InventoryView;

public class InventoryDragEvent extends InventoryInteractEvent {

    public InventoryDragEvent(InventoryView view, HumanEntity who) {
        super(view, who);
    }
}
