// Stand-in for Minecraft 1.20.1 (intermediary names); not the game itself.
// GraphicsMode; constants carry the names the game's enum reports through name().
package net.minecraft;

public enum class_5365 {
    FAST,
    FANCY,
    FABULOUS
}
