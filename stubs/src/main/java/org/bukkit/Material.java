// Stand-in for Paper's Material (not shipped): the item types the plug-in names.
package org.bukkit;

public enum Material {
    CLOCK
}
