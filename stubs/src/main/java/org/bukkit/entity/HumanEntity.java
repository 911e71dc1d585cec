// Stand-in for Paper's HumanEntity (not shipped): only the members the plug-in calls.
package org.bukkit.entity;

import java.util.UUID;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;

public interface HumanEntity extends CommandSender {
    UUID getUniqueId();

    void openInventory(Inventory inventory);

    void closeInventory();
}
