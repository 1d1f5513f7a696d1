// Stand-in for Minecraft 1.20.1 (intermediary names); not the game itself.
package net.minecraft;

public abstract class class_4264 extends class_339 {
    public class_4264(int x, int y, int width, int height, class_2561 message) {
        super(x, y, width, height, message);
    }

    public abstract void method_25306();

    @Override
    public void method_25348(double mouseX, double mouseY) {
        method_25306();
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (!field_22763 || !field_22764) {
            return false;
        }
        if (keyCode == 257 || keyCode == 32 || keyCode == 335) {
            // No click sound plays here, unlike the game.
            method_25306();
            return true;
        }
        return false;
    }

    @Override
    protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
        int x = method_46426();
        int y = method_46427();
        // The game draws a textured button; this stub fills flat rectangles.
        int background = !field_22763 ? 0xFF2B2B2B : field_22762 || method_25370() ? 0xFF7080B0 : 0xFF585858;
        context.method_25294(x, y, x + field_22758, y + field_22759, field_22763 && (field_22762 || method_25370()) ? 0xFFFFFFFF : 0xFF000000);
        context.method_25294(x + 1, y + 1, x + field_22758 - 1, y + field_22759 - 1, background);
        int color = field_22763 ? 0xFFFFFFFF : 0xFFA0A0A0;
        context.method_27534(class_310.method_1551().field_1772, method_25369(), x + field_22758 / 2, y + (field_22759 - 8) / 2, color);
    }
}
