/*
 * Shows a menu with one clock per configured frequency tier and turns a click on a clock into that
 * player's new tier. open builds a fresh instance for each player, which copies the tier keys and
 * owns the inventory. The listener instance gets every click, recognises these menus by their
 * inventory holder and reads the tiers from that holder. Its own tiers and inventory stay null,
 * since the constructor never sets them. Slot i holds tier i, so a raw slot index is also a tier
 * index.
 */
package com.ixbelia.bibleverse.gui;

import com.ixbelia.bibleverse.BibleVersePlugin;
import com.ixbelia.bibleverse.managers.PlayerDataManager;

import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

/**
 * Each opened GUI holds its own inventory; the instance registered in onEnable handles the clicks.
 */
public class BibleVerseFrequencyGUI implements InventoryHolder, Listener {

    private final BibleVersePlugin plugin;
    private List<String> tiers;
    private Inventory inventory;

    public BibleVerseFrequencyGUI(BibleVersePlugin plugin) {
        this.plugin = plugin;
    }

    public static void open(Player player, BibleVersePlugin plugin) {
        BibleVerseFrequencyGUI gui = new BibleVerseFrequencyGUI(plugin);
        // The copy keeps the slot indexes matching the tiers that were shown, even if the config
        // changes while the menu is open.
        gui.tiers = List.copyOf(plugin.getConfig().getConfigurationSection("frequency-tiers").getKeys(false));
        // Rounds the tier count up to whole rows of 9, with at least one row: 5 tiers give
        // (5+8)/9*9 = 9 slots, and 10 tiers give 18.
        gui.inventory = Bukkit.createInventory(gui, Math.max(9, (gui.tiers.size() + 8) / 9 * 9),
                Component.text("Verse Frequency"));
        for (int i = 0; i < gui.tiers.size(); i++) {
            String tier = gui.tiers.get(i);
            ItemStack item = new ItemStack(Material.CLOCK);
            item.editMeta(meta -> meta.displayName(Component.text(tier)));
            gui.inventory.setItem(i, item);
        }
        player.openInventory(gui.inventory);
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }

    /** A click on a tier does what /bibleverse frequency <tier> does. */
    @EventHandler
    public void onClick(InventoryClickEvent event) {
        // Reads the tiers from the clicked menu's own instance, because this listener's fields are
        // null. Clicks in any other inventory pass untouched.
        if (!(event.getInventory().getHolder() instanceof BibleVerseFrequencyGUI gui)) return;
        // Cancelled before the slot check, so no item can be moved out of the menu, even from
        // empty slots.
        event.setCancelled(true);
        int slot = event.getRawSlot();
        // Negative slots, such as clicks outside the window, and slots past the last tier, such as
        // the player's own inventory below, do nothing.
        if (slot < 0 || slot >= gui.tiers.size()) return;

        HumanEntity player = event.getWhoClicked();
        String tier = gui.tiers.get(slot);
        PlayerDataManager pdm = plugin.getPlayerDataManager();
        pdm.setFrequency(player.getUniqueId(), tier);
        // Clearing last-received makes getLastReceived return 0, so the cooldown reads as expired
        // until the next verse is shown.
        if (tier.equals("every_login")) {
            pdm.resetReceived(player.getUniqueId());
        }
        player.sendMessage(LegacyComponentSerializer.legacyAmpersand().deserialize(plugin.getConfig()
                .getString("messages.frequency-set", "&aFrequency set to: &f{tier}").replace("{tier}", tier)));
        player.closeInventory();
    }
}
