// Stand-in for Minecraft 1.20.1 (intermediary names); not the game itself.
package net.minecraft;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;

public class class_757 {
    private final class_310 field_4015;
    // The last frame, at the window's scaled (GUI) size; the window has no client API, so frames are only kept here.
    private BufferedImage lastFrame;

    public class_757(class_310 client) {
        this.field_4015 = client;
    }

    /** Renders a frame: the world's background, the HUD when in a world, then the open screen. */
    public void method_3192(float tickDelta, long startTime, boolean tick) {
        class_1041 window = field_4015.method_22683();
        BufferedImage frame = new BufferedImage(window.method_4486(), window.method_4502(), BufferedImage.TYPE_INT_ARGB);
        class_332 context = new class_332(frame);
        context.method_25294(0, 0, frame.getWidth(), frame.getHeight(), field_4015.field_1687 != null ? 0xFF7BA4FF : 0xFF1E1E1E);
        if (field_4015.field_1687 != null) {
            HudRenderCallback.EVENT.invoker().onHudRender(context, tickDelta);
        }
        class_437 screen = field_4015.field_1755;
        if (screen != null) {
            int mouseX = (int) (field_4015.field_1729.method_1603() * window.method_4486() / window.method_4489());
            int mouseY = (int) (field_4015.field_1729.method_1604() * window.method_4502() / window.method_4506());
            screen.method_25394(context, mouseX, mouseY, tickDelta);
            ScreenEvents.afterRender(screen).invoker().afterRender(screen, context, mouseX, mouseY, tickDelta);
        }
        this.lastFrame = frame;
    }

    /** Saves the last frame as a PNG at the window's pixel size (each GUI unit drawn as scale x scale pixels). */
    public void saveScreenshot(File file) throws IOException {
        if (lastFrame == null) {
            throw new IOException("no frame rendered yet");
        }
        class_1041 window = field_4015.method_22683();
        int scale = (int) Math.max(1, Math.round(window.method_4495()));
        BufferedImage image = new BufferedImage(lastFrame.getWidth() * scale, lastFrame.getHeight() * scale, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.drawImage(lastFrame, 0, 0, image.getWidth(), image.getHeight(), null);
        graphics.dispose();
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        ImageIO.write(image, "png", file);
    }
}
