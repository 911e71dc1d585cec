/*
 * Fills the configurable verse-format message with {text} and {reference} and sends it with &
 * colour codes turned into formatting.
 */
package com.ixbelia.bibleverse.util;

import com.ixbelia.bibleverse.BibleVersePlugin;
import com.ixbelia.bibleverse.managers.VerseManager.Verse;

import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.entity.Player;

public final class VerseDisplayUtil {

    private VerseDisplayUtil() {
    }

    public static void showVerse(Player player, Verse verse, BibleVersePlugin plugin) {
        // The verse is substituted before the & codes are parsed, so & codes inside a verse's text
        // also take effect.
        String msg = plugin.getConfig().getString("messages.verse-format", "&6{text} &7- &e{reference}")
                .replace("{text}", verse.text())
                .replace("{reference}", verse.reference());
        player.sendMessage(LegacyComponentSerializer.legacyAmpersand().deserialize(msg));
    }
}
