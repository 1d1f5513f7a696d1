// Stand-in for Minecraft 1.20.1 (intermediary names); not the game itself.
package net.minecraft;

public class class_746 {
    public void method_5872(double cursorDeltaX, double cursorDeltaY) {
    }

    public final int method_31477() {
        return 0;
    }

    public final int method_31478() {
        return 0;
    }

    public final int method_31479() {
        return 0;
    }
}
