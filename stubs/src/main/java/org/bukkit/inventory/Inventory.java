/* Stand-in for Paper's API (org.bukkit.inventory.Inventory): numbered item slots. */
package org.bukkit.inventory;

public interface Inventory {
    int getSize();

    ItemStack getItem(int slot);

    void setItem(int slot, ItemStack item);

    InventoryHolder getHolder();
}
