// Stand-in for Paper's Listener (not shipped).
package org.bukkit.event;

public interface Listener {
}
