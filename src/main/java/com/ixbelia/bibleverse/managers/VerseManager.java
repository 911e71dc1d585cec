/*
 * Holds the verses read from verses.yml and hands out random ones. loadLocalVerses replaces the
 * list as a whole, and the field is volatile, so the picker on another thread sees either the old
 * list or the new one, never a half-built list. fetchVerseAsync picks the verse off the main
 * thread, then queues the callback back onto the main thread.
 */
package com.ixbelia.bibleverse.managers;

import com.ixbelia.bibleverse.BibleVersePlugin;

import java.io.File;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.Consumer;

import org.bukkit.configuration.file.YamlConfiguration;

public class VerseManager {

    public record Verse(String reference, String text) {
    }

    private final BibleVersePlugin plugin;
    private volatile List<Verse> verses = List.of();

    public VerseManager(BibleVersePlugin plugin) {
        this.plugin = plugin;
        loadLocalVerses();
    }

    public void loadLocalVerses() {
        File file = new File(plugin.getDataFolder(), "verses.yml");
        // A missing reference or text becomes the string "null", because String.valueOf maps null
        // that way.
        verses = YamlConfiguration.loadConfiguration(file).getMapList("verses").stream()
                .map(m -> new Verse(String.valueOf(m.get("reference")), String.valueOf(m.get("text"))))
                .toList();
    }

    /** Picks a random verse (null when there is none) off the main thread, for the callback on it. */
    public void fetchVerseAsync(Consumer<Verse> callback) {
        plugin.getServer().getScheduler().runTaskAsynchronously(plugin, () -> {
            // Read once into a local, so the size check and get use the same list even if a reload
            // swaps the field in between.
            List<Verse> list = verses;
            Verse verse = list.isEmpty() ? null : list.get(ThreadLocalRandom.current().nextInt(list.size()));
            plugin.getServer().getScheduler().runTask(plugin, () -> callback.accept(verse));
        });
    }
}
