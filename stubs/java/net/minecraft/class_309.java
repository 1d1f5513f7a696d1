// Stand-in for Minecraft 1.20.1 (intermediary names); not the game itself.
package net.minecraft;

public class class_309 {
    private final class_310 field_1678;

    public class_309(class_310 client) {
        this.field_1678 = client;
    }

    public void method_1466(long window, int key, int scancode, int action, int modifiers) {
    }

    private void method_1457(long window, int codePoint, int modifiers) {
    }
}
