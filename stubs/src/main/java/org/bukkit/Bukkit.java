// Stand-in for Paper's Bukkit (not shipped): the static calls the plug-in makes.
package org.bukkit;

import java.util.Collection;
import net.kyori.adventure.text.Component;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public final class Bukkit {
    static Server server;

    private Bukkit() {
    }

    public static Server getServer() { return server; }

    /**
     * Exact names only here, while Paper also matches an online player by name prefix.
     */
    public static Player getPlayer(String name) {
        return server.players.values().stream().filter(p -> p.name.equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    public static Collection<? extends Player> getOnlinePlayers() { return server.players.values(); }

    public static Inventory createInventory(InventoryHolder owner, int size, Component title) {
        return new Inventory(owner, size, title);
    }
}
