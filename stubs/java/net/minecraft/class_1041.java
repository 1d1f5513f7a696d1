// Stand-in for Minecraft 1.20.1 (intermediary names); not the game itself.
package net.minecraft;

import org.lwjgl.glfw.GLFW;

/** A real GLFW window without a client API: nothing is shown in it, the game's frames go to images. */
public final class class_1041 {
    private final class_310 field_5176;
    private final long field_5187;
    private int field_5181;
    private int field_5196;
    private double field_5179;
    private int field_5180;
    private int field_5194;

    public class_1041(class_310 eventHandler, int width, int height, String title) {
        this.field_5176 = eventHandler;
        if (!GLFW.glfwInit()) {
            throw new IllegalStateException("Failed to initialize GLFW");
        }
        GLFW.glfwDefaultWindowHints();
        GLFW.glfwWindowHint(GLFW.GLFW_CLIENT_API, GLFW.GLFW_NO_API);
        this.field_5187 = GLFW.glfwCreateWindow(width, height, title, 0L, 0L);
        if (field_5187 == 0L) {
            throw new IllegalStateException("Failed to create the GLFW window");
        }
        int[] w = new int[1];
        int[] h = new int[1];
        GLFW.glfwGetFramebufferSize(field_5187, w, h);
        this.field_5181 = w[0] > 0 ? w[0] : width;
        this.field_5196 = h[0] > 0 ? h[0] : height;
        // Only the framebuffer size is watched here; the game's window also registers position,
        // size, focus and cursor-enter callbacks.
        GLFW.glfwSetFramebufferSizeCallback(field_5187, this::method_4504);
    }

    private void method_4504(long window, int width, int height) {
        if (window == field_5187 && width > 0 && height > 0
                && (width != field_5181 || height != field_5196)) {
            this.field_5181 = width;
            this.field_5196 = height;
            field_5176.method_15993();
        }
    }

    /** The largest scale (up to guiScale, 0 = auto) that leaves at least 320x240 GUI units, as the game picks it. */
    public int method_4476(int guiScale, boolean forceUnicodeFont) {
        int scale = 1;
        while (scale != guiScale && scale < field_5181 && scale < field_5196
                && field_5181 / (scale + 1) >= 320 && field_5196 / (scale + 1) >= 240) {
            scale++;
        }
        if (forceUnicodeFont && scale % 2 != 0) {
            scale++;
        }
        return scale;
    }

    public void method_15997(double scaleFactor) {
        this.field_5179 = scaleFactor;
        int w = (int) (field_5181 / scaleFactor);
        this.field_5180 = field_5181 / scaleFactor > w ? w + 1 : w;
        int h = (int) (field_5196 / scaleFactor);
        this.field_5194 = field_5196 / scaleFactor > h ? h + 1 : h;
    }

    public double method_4495() {
        return field_5179;
    }

    public long method_4490() {
        return field_5187;
    }

    public int method_4489() {
        return field_5181;
    }

    public int method_4506() {
        return field_5196;
    }

    public int method_4486() {
        return field_5180;
    }

    public int method_4502() {
        return field_5194;
    }

    /**
     * Only the window is destroyed here; the game's close also frees the window's callbacks and
     * terminates GLFW.
     */
    public void close() {
        GLFW.glfwDestroyWindow(field_5187);
    }
}
