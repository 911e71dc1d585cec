// Stand-in for Paper's Inventory (not shipped): its slots, holder and title.
package org.bukkit.inventory;

import net.kyori.adventure.text.Component;

public class Inventory {
    private final InventoryHolder holder;
    private final ItemStack[] contents;
    private final Component title;

    /**
     * Any size works here, while Paper requires a multiple of 9, at most 54.
     */
    public Inventory(InventoryHolder holder, int size, Component title) {
        this.holder = holder;
        this.contents = new ItemStack[size];
        this.title = title;
    }

    public void setItem(int slot, ItemStack item) { contents[slot] = item; }

    public ItemStack[] getContents() { return contents; }

    public InventoryHolder getHolder() { return holder; }

    public Component title() { return title; }
}
