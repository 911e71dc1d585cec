// Stand-in for Paper's JavaPlugin (not shipped): only the members the plug-in calls.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.logging.Logger;
import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Imitates a plug-in base class that takes its data folder from the server and reads config.yml
 * from it.
 */
public abstract class JavaPlugin {
    private final Server server = Bukkit.getServer();
    private final File dataFolder = server.dataFolder;
    private final Logger logger = Logger.getLogger(dataFolder.getName());
    private YamlConfiguration config;

    public void onEnable() {
    }

    public void onDisable() {
    }

    public Server getServer() { return server; }

    public File getDataFolder() { return dataFolder; }

    public Logger getLogger() { return logger; }

    public Command getCommand(String name) { return server.getPluginCommand(name); }

    public YamlConfiguration getConfig() {
        if (config == null) reloadConfig();
        return config;
    }

    public void reloadConfig() {
        // Unlike Paper, this stub attaches no defaults from the bundled config.yml.
        config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
    }

    public void saveDefaultConfig() {
        saveResource("config.yml", false);
    }

    public void saveResource(String name, boolean replace) {
        File out = new File(dataFolder, name);
        if (out.exists() && !replace) return;
        dataFolder.mkdirs();
        try (InputStream in = getClass().getResourceAsStream("/" + name)) {
            Files.copy(in, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
