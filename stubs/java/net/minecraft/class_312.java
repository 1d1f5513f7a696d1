// Stand-in for Minecraft 1.20.1 (intermediary names); not the game itself.
package net.minecraft;

import org.lwjgl.glfw.GLFW;

public class class_312 {
    private final class_310 field_1779;
    private double field_1795;
    private double field_1794;
    private int field_1780 = -1;
    private boolean field_1784 = true;
    private boolean field_1783;
    private double field_1789;
    private double field_1787;

    public class_312(class_310 client) {
        this.field_1779 = client;
    }

    public void method_1607(long window) {
        GLFW.glfwSetCursorPosCallback(window, (w, x, y) -> field_1779.execute(() -> method_1600(w, x, y)));
        GLFW.glfwSetMouseButtonCallback(window, (w, button, action, mods) -> field_1779.execute(() -> method_1601(w, button, action, mods)));
        GLFW.glfwSetScrollCallback(window, (w, h, v) -> field_1779.execute(() -> method_1598(w, h, v)));
    }

    private void method_1601(long window, int button, int action, int mods) {
        if (window != field_1779.method_22683().method_4490()) {
            return;
        }
        boolean pressed = action == GLFW.GLFW_PRESS;
        class_437 screen = field_1779.field_1755;
        double x = screen != null ? guiX() : field_1795;
        double y = screen != null ? guiY() : field_1794;
        System.out.printf("[Game] %s button %d at %d,%d%n", pressed ? "click" : "release", button, (int) x, (int) y);
        if (screen != null) {
            if (pressed) {
                field_1780 = button;
                screen.method_25402(x, y, button);
            } else {
                field_1780 = -1;
                screen.method_25406(x, y, button);
            }
            return;
        }
        if (!field_1783 && pressed && field_1779.field_1687 != null) {
            method_1612();
        }
        // Left and right buttons print attack and use directly here; the game routes mouse buttons
        // through its rebindable key bindings.
        if (field_1783 && pressed && field_1779.field_1724 != null) {
            if (button == GLFW.GLFW_MOUSE_BUTTON_LEFT) {
                System.out.println("[Game] attack");
            } else if (button == GLFW.GLFW_MOUSE_BUTTON_RIGHT) {
                System.out.println("[Game] use");
            }
        }
    }

    private void method_1598(long window, double horizontal, double vertical) {
        if (window != field_1779.method_22683().method_4490()) {
            return;
        }
        System.out.println("[Game] scroll " + horizontal + " " + vertical);
        class_437 screen = field_1779.field_1755;
        if (screen != null) {
            // The raw vertical offset is passed on here; the game first applies its scroll
            // sensitivity and discrete-scroll options and turns the hotbar only by whole
            // accumulated steps.
            screen.method_25401(guiX(), guiY(), vertical);
        } else if (field_1779.field_1724 != null && vertical != 0.0) {
            class_1661 inventory = field_1779.field_1724.method_31548();
            inventory.method_7373(vertical);
            System.out.println("[Game] hotbar slot " + (inventory.field_7545 + 1));
        }
    }

    private void method_1600(long window, double x, double y) {
        if (window != field_1779.method_22683().method_4490()) {
            return;
        }
        if (field_1784) {
            this.field_1795 = x;
            this.field_1794 = y;
            this.field_1784 = false;
        }
        class_437 screen = field_1779.field_1755;
        double scale = field_1779.method_22683().method_4495();
        if (screen != null) {
            screen.method_16014(x / scale, y / scale);
            if (field_1780 != -1) {
                screen.method_25403(x / scale, y / scale, field_1780, (x - field_1795) / scale, (y - field_1794) / scale);
            }
        }
        this.field_1789 += x - field_1795;
        this.field_1787 += y - field_1794;
        this.field_1795 = x;
        this.field_1794 = y;
    }

    /** Turns the player by the cursor movement since the last frame while the cursor is locked. */
    public void method_1606() {
        if (field_1783 && field_1779.field_1724 != null) {
            // Only the plain sensitivity factor applies here; the game also needs the window
            // focused and handles smooth camera, the spyglass's smaller factor and inverted Y.
            double sensitivity = field_1779.field_1690.method_42495().method_41753() * 0.6 + 0.2;
            double factor = sensitivity * sensitivity * sensitivity * 8.0;
            double dx = field_1789 * factor;
            double dy = field_1787 * factor;
            if (dx != 0.0 || dy != 0.0) {
                field_1779.field_1724.method_5872(dx, dy);
            }
        }
        this.field_1789 = 0.0;
        this.field_1787 = 0.0;
    }

    public double method_1603() {
        return field_1795;
    }

    public double method_1604() {
        return field_1794;
    }

    public void method_1612() {
        if (field_1783) {
            return;
        }
        this.field_1783 = true;
        this.field_1795 = field_1779.method_22683().method_4489() / 2.0;
        this.field_1794 = field_1779.method_22683().method_4506() / 2.0;
        class_3675.method_15984(field_1779.method_22683().method_4490(), GLFW.GLFW_CURSOR_DISABLED, field_1795, field_1794);
        field_1779.method_1507(null);
        this.field_1784 = true;
    }

    public void method_1610() {
        if (!field_1783) {
            return;
        }
        this.field_1783 = false;
        this.field_1795 = field_1779.method_22683().method_4489() / 2.0;
        this.field_1794 = field_1779.method_22683().method_4506() / 2.0;
        class_3675.method_15984(field_1779.method_22683().method_4490(), GLFW.GLFW_CURSOR_NORMAL, field_1795, field_1794);
    }

    private double guiX() {
        return field_1795 / field_1779.method_22683().method_4495();
    }

    private double guiY() {
        return field_1794 / field_1779.method_22683().method_4495();
    }
}
