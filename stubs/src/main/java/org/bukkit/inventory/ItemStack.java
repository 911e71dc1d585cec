// Stand-in for Paper's ItemStack (not shipped): only the members the plug-in calls.
package org.bukkit.inventory;

import java.util.function.Consumer;
import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack {
    private final ItemMeta meta = new ItemMeta();

    public ItemStack(Material type) {
    }

    public boolean editMeta(Consumer<? super ItemMeta> consumer) {
        consumer.accept(meta);
        return true;
    }

    public ItemMeta getItemMeta() { return meta; }
}
