// Stand-in for Paper's InventoryClickEvent (not shipped): only the members the plug-in calls.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.Inventory;

public class InventoryClickEvent {
    private final HumanEntity who;
    private final Inventory inventory;
    private final int rawSlot;

    public InventoryClickEvent(HumanEntity who, Inventory inventory, int rawSlot) {
        this.who = who;
        this.inventory = inventory;
        this.rawSlot = rawSlot;
    }

    public HumanEntity getWhoClicked() { return who; }

    public Inventory getInventory() { return inventory; }

    public int getRawSlot() { return rawSlot; }

    public void setCancelled(boolean cancel) {
        // No item moves in the stand-in.
    }
}
