// Stand-in for Paper's ItemMeta (not shipped): the display name.
package org.bukkit.inventory.meta;

import net.kyori.adventure.text.Component;

public class ItemMeta {
    private Component displayName;

    public void displayName(Component displayName) { this.displayName = displayName; }

    public Component displayName() { return displayName; }
}
