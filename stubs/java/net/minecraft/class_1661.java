// Stand-in for Minecraft 1.20.1 (intermediary names); not the game itself.
package net.minecraft;

public class class_1661 {
    public int field_7545;

    /** Moves the selected hotbar slot one step against the scroll direction, wrapping around the 9 slots. */
    public void method_7373(double scrollAmount) {
        field_7545 = Math.floorMod(field_7545 - (int) Math.signum(scrollAmount), 9);
    }
}
