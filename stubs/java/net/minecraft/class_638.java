// Stand-in for Minecraft 1.20.1 (intermediary names); not the game itself.
package net.minecraft;

public class class_638 {
}
