// Paper stand-in: firework colours.
package org.bukkit;

public enum Color { RED, GREEN, BLUE, YELLOW, ORANGE, PURPLE, WHITE, BLACK, LIME, FUCHSIA, AQUA }
