/*
 * On each join, sends an empty message on the presence channel. If the player has verses enabled
 * and their cooldown has run out, it then fetches a random verse and shows it on the main thread.
 * The received time is stamped only after the verse is shown, so an empty verse list leaves the
 * cooldown expired.
 */
package com.ixbelia.bibleverse.listeners;

import com.ixbelia.bibleverse.BibleVersePlugin;
import com.ixbelia.bibleverse.managers.PlayerDataManager;
import com.ixbelia.bibleverse.util.VerseDisplayUtil;

import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public class PlayerLoginListener implements Listener {

    private final BibleVersePlugin plugin;

    public PlayerLoginListener(BibleVersePlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        // Sent before the enabled and cooldown checks, so it goes out for every joining player.
        player.sendPluginMessage(plugin, BibleVersePlugin.PAPER_PRESENCE_CHANNEL, new byte[0]);

        PlayerDataManager pdm = plugin.getPlayerDataManager();
        UUID uuid = player.getUniqueId();
        if (!pdm.isEnabled(uuid) || !pdm.isCooldownExpired(uuid)) return;

        // Only a verse actually shown counts as received.
        plugin.getVerseManager().fetchVerseAsync(verse -> {
            if (verse == null) return;
            VerseDisplayUtil.showVerse(player, verse, plugin);
            pdm.markReceived(uuid);
        });
    }
}
