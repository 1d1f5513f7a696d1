// Stand-in for Minecraft 1.20.1 (intermediary names); not the game itself.
package net.minecraft;

public class class_332 {
    public void method_25294(int x1, int y1, int x2, int y2, int color) {
    }

    public int method_25303(class_327 textRenderer, String text, int x, int y, int color) {
        return x + textRenderer.method_1727(text);
    }
}
