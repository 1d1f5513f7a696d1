// Stand-in for Minecraft 1.20.1 (intermediary names); not the game itself.
package net.minecraft;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

/** Paints into an image of the window's scaled (GUI) size: one image pixel per GUI unit. */
public class class_332 {
    private final Graphics2D graphics;

    public class_332(BufferedImage image) {
        this.graphics = image.createGraphics();
        graphics.setComposite(AlphaComposite.SrcOver);
        graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        graphics.setFont(class_327.FONT);
    }

    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        graphics.setColor(new Color(color, true));
        graphics.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    public int method_25303(class_327 textRenderer, String text, int x, int y, int color) {
        if (text == null) {
            return 0;
        }
        // Colours without alpha are drawn opaque, and the shadow is the colour at a quarter brightness, as in the game.
        if ((color & 0xFC000000) == 0) {
            color |= 0xFF000000;
        }
        int shadow = (color & 0xFCFCFC) >> 2 | color & 0xFF000000;
        graphics.setColor(new Color(shadow, true));
        graphics.drawString(text, x + 1, y + 8);
        graphics.setColor(new Color(color, true));
        graphics.drawString(text, x, y + 7);
        return x + textRenderer.method_1727(text) + 1;
    }

    public int method_27535(class_327 textRenderer, class_2561 text, int x, int y, int color) {
        return method_25303(textRenderer, text.getString(), x, y, color);
    }

    public void method_27534(class_327 textRenderer, class_2561 text, int centerX, int y, int color) {
        String string = text.getString();
        method_25303(textRenderer, string, centerX - textRenderer.method_1727(string) / 2, y, color);
    }
}
