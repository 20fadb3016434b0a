/* Stand-in for Paper's API (org.bukkit.inventory.InventoryHolder). */
package org.bukkit.inventory;

public interface InventoryHolder {
    Inventory getInventory();
}
