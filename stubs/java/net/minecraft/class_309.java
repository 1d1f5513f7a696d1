// Stand-in for Minecraft 1.20.1 (intermediary names); not the game itself.
package net.minecraft;

import org.lwjgl.glfw.GLFW;

public class class_309 {
    private final class_310 field_1678;

    public class_309(class_310 client) {
        this.field_1678 = client;
    }

    public void method_1472(long window) {
        GLFW.glfwSetKeyCallback(window, (w, key, scancode, action, mods) -> field_1678.execute(() -> method_1466(w, key, scancode, action, mods)));
        GLFW.glfwSetCharModsCallback(window, (w, codePoint, mods) -> field_1678.execute(() -> method_1457(w, codePoint, mods)));
    }

    public void method_1466(long window, int key, int scancode, int action, int modifiers) {
        if (window != field_1678.method_22683().method_4490()) {
            return;
        }
        String name = action == GLFW.GLFW_PRESS ? "press" : action == GLFW.GLFW_REPEAT ? "repeat" : "release";
        System.out.println("[Game] key " + key + " " + name + " mods=" + modifiers);
        class_437 screen = field_1678.field_1755;
        if (screen != null) {
            if (action == GLFW.GLFW_RELEASE) {
                screen.method_16803(key, scancode, modifiers);
            } else {
                screen.method_25404(key, scancode, modifiers);
            }
            return;
        }
        // Keys 1 to 9 set the hotbar slot directly here on press; the game reads them through its
        // rebindable hotbar key bindings during the tick.
        if (action == GLFW.GLFW_PRESS && key >= GLFW.GLFW_KEY_1 && key <= GLFW.GLFW_KEY_9 && field_1678.field_1724 != null) {
            field_1678.field_1724.method_31548().field_7545 = key - GLFW.GLFW_KEY_1;
            System.out.println("[Game] hotbar slot " + (key - GLFW.GLFW_KEY_1 + 1));
        }
    }

    private void method_1457(long window, int codePoint, int modifiers) {
        if (window != field_1678.method_22683().method_4490()) {
            return;
        }
        System.out.println("[Game] char '" + new String(Character.toChars(codePoint)) + "'");
        class_437 screen = field_1678.field_1755;
        if (screen != null) {
            for (char c : Character.toChars(codePoint)) {
                screen.method_25400(c, modifiers);
            }
        }
    }
}
