/* Stand-in for Paper's API (org.bukkit.event.inventory.InventoryInteractEvent): a player acting
 * on an open inventory view; once cancelled or denied, the server leaves the items where they are. */
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

public abstract class InventoryInteractEvent extends Event {
    private final InventoryView view;
    private final HumanEntity who;
    private Result result = Result.DEFAULT;

    protected InventoryInteractEvent(InventoryView view, HumanEntity who) {
        this.view = view;
        this.who = who;
    }

    public InventoryView getView() { return view; }

    public Inventory getInventory() { return view.getTopInventory(); }

    public HumanEntity getWhoClicked() { return who; }

    public void setResult(Result result) { this.result = result; }

    public void setCancelled(boolean cancel) { result = cancel ? Result.DENY : Result.DEFAULT; }

    public boolean isCancelled() { return result == Result.DENY; }
}
