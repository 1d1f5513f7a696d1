// Stand-in for Minecraft 1.20.1 (intermediary names); not the game itself.
package net.minecraft;

public class class_757 {
    public void method_3192(float tickDelta, long startTime, boolean tick) {
    }
}
