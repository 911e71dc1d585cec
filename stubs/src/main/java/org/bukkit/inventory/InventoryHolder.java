// Stand-in for Paper's InventoryHolder (not shipped).
package org.bukkit.inventory;

public interface InventoryHolder {
    Inventory getInventory();
}
