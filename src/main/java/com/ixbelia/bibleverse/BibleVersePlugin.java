/*
 * Bootstraps the plugin on server start: it writes the default config and verses.yml when absent
 * and registers an outgoing plugin messaging channel. It then builds the player-data and verse
 * managers before wiring the login listener, the frequency GUI listener and the bibleverse command
 * executor and tab completer, all of which receive this plugin. onDisable flushes player data, and
 * a static field exposes the running instance.
 */
package com.ixbelia.bibleverse;

import com.ixbelia.bibleverse.commands.BibleVerseCommand;
import com.ixbelia.bibleverse.gui.BibleVerseFrequencyGUI;
import com.ixbelia.bibleverse.listeners.PlayerLoginListener;
import com.ixbelia.bibleverse.managers.PlayerDataManager;
import com.ixbelia.bibleverse.managers.VerseManager;

import java.io.File;

import org.bukkit.plugin.java.JavaPlugin;

public class BibleVersePlugin extends JavaPlugin {

    private static BibleVersePlugin instance;
    private PlayerDataManager playerDataManager;
    private VerseManager verseManager;

    public static final String PAPER_PRESENCE_CHANNEL = "bibleverse:paper_presence";

    @Override
    public void onEnable() {
        instance = this;

        saveDefaultConfig();

        // The existence check keeps an edited verses.yml from being touched; saveResource with
        // replace=false would only log a warning for an existing file.
        if (!new File(getDataFolder(), "verses.yml").exists()) {
            saveResource("verses.yml", false);
        }

        getServer().getMessenger().registerOutgoingPluginChannel(this, PAPER_PRESENCE_CHANNEL);

        playerDataManager = new PlayerDataManager(this);
        verseManager = new VerseManager(this);

        getServer().getPluginManager().registerEvents(new PlayerLoginListener(this), this);
        getServer().getPluginManager().registerEvents(new BibleVerseFrequencyGUI(this), this);

        BibleVerseCommand cmd = new BibleVerseCommand(this);
        getCommand("bibleverse").setExecutor(cmd);
        getCommand("bibleverse").setTabCompleter(cmd);

        getLogger().info("BibleVersePlugin enabled! God bless your server.");
    }

    @Override
    public void onDisable() {
        // Null when onEnable failed before the manager was assigned.
        if (playerDataManager != null) {
            playerDataManager.saveAll();
        }
        getLogger().info("BibleVersePlugin disabled.");
    }

    public static BibleVersePlugin getInstance() {
        return instance;
    }

    public PlayerDataManager getPlayerDataManager() {
        return playerDataManager;
    }

    public VerseManager getVerseManager() {
        return verseManager;
    }
}
