// Stand-in for Minecraft 1.20.1 (intermediary names); not the game itself.
// CloudRenderMode; constants carry the names the game's enum reports through name().
package net.minecraft;

public enum class_4063 {
    OFF,
    FAST,
    FANCY
}
