// Stand-in for Paper's Player (not shipped): only the members the plug-in calls.
package org.bukkit.entity;

import org.bukkit.plugin.java.JavaPlugin;

public interface Player extends HumanEntity {
    void sendPluginMessage(JavaPlugin source, String channel, byte[] message);
}
