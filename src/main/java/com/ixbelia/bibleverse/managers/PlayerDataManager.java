/*
 * Keeps each player's enabled flag, frequency tier and last-received time in one YAML tree under
 * their UUID. Values that are not set fall back to the defaults in config.yml. Changes stay in
 * memory until saveAll writes the whole file, and a failed save is only logged. isCooldownExpired
 * links a player's tier to its hour count under frequency-tiers.
 */
package com.ixbelia.bibleverse.managers;

import com.ixbelia.bibleverse.BibleVersePlugin;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import org.bukkit.configuration.file.YamlConfiguration;

/** Settings by player UUID in playerdata.yml; last-received is in epoch milliseconds. */
public class PlayerDataManager {

    private final BibleVersePlugin plugin;
    private final File file;
    private final YamlConfiguration data;

    public PlayerDataManager(BibleVersePlugin plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "playerdata.yml");
        this.data = YamlConfiguration.loadConfiguration(file);
    }

    public boolean isEnabled(UUID uuid) {
        return data.getBoolean(uuid + ".enabled", plugin.getConfig().getBoolean("default-enabled", true));
    }

    public void setEnabled(UUID uuid, boolean enabled) {
        data.set(uuid + ".enabled", enabled);
    }

    /** Returns the new state. */
    public boolean toggleEnabled(UUID uuid) {
        boolean enabled = !isEnabled(uuid);
        setEnabled(uuid, enabled);
        return enabled;
    }

    public String getFrequency(UUID uuid) {
        return data.getString(uuid + ".frequency", plugin.getConfig().getString("default-frequency", "24h"));
    }

    public void setFrequency(UUID uuid, String tier) {
        data.set(uuid + ".frequency", tier);
    }

    public long getLastReceived(UUID uuid) {
        return data.getLong(uuid + ".last-received");
    }

    public void markReceived(UUID uuid) {
        data.set(uuid + ".last-received", System.currentTimeMillis());
    }

    public void resetReceived(UUID uuid) {
        data.set(uuid + ".last-received", null);
    }

    public boolean isCooldownExpired(UUID uuid) {
        // A tier missing from frequency-tiers reads as 0 hours, so its cooldown always counts as
        // expired.
        long hours = plugin.getConfig().getLong("frequency-tiers." + getFrequency(uuid));
        // The multiplication stays in long, because hours is a long. Example: weekly at 168 needs
        // 168*3,600,000 = 604,800,000 ms to pass. A player with no last-received reads 0, so the
        // time since the epoch always passes.
        return System.currentTimeMillis() - getLastReceived(uuid) >= hours * 60 * 60 * 1000L;
    }

    public void saveAll() {
        try {
            data.save(file);
        } catch (IOException e) {
            plugin.getLogger().severe("Could not save playerdata.yml: " + e.getMessage());
        }
    }
}
