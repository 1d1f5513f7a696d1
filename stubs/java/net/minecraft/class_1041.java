// Stand-in for Minecraft 1.20.1 (intermediary names); not the game itself.
package net.minecraft;

public final class class_1041 {
    private final long handle;

    public class_1041(long handle) {
        this.handle = handle;
    }

    public long method_4490() {
        return handle;
    }

    public int method_4489() {
        return 854;
    }

    public int method_4506() {
        return 480;
    }

    public int method_4486() {
        return 427;
    }

    public int method_4502() {
        return 240;
    }
}
