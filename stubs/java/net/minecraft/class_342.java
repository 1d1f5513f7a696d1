// Stand-in for Minecraft 1.20.1 (intermediary names); not the game itself.
package net.minecraft;

import java.util.function.Consumer;

public class class_342 extends class_339 {
    private final class_327 field_2105;
    private String field_2092 = "";
    private int field_2108 = 32;
    private Consumer<String> field_2088;

    public class_342(class_327 textRenderer, int x, int y, int width, int height, class_2561 text) {
        super(x, y, width, height, text);
        this.field_2105 = textRenderer;
    }

    public void method_1863(Consumer<String> changedListener) {
        this.field_2088 = changedListener;
    }

    public void method_1880(int maxLength) {
        this.field_2108 = maxLength;
        if (field_2092.length() > maxLength) {
            method_1852(field_2092.substring(0, maxLength));
        }
    }

    public void method_1852(String text) {
        this.field_2092 = text.length() > field_2108 ? text.substring(0, field_2108) : text;
        if (field_2088 != null) {
            field_2088.accept(field_2092);
        }
    }

    public String method_1882() {
        return field_2092;
    }

    @Override
    public boolean method_25400(char chr, int modifiers) {
        // This stub has no cursor, so characters are appended at the end, unlike the game, which
        // inserts them at the cursor.
        if (!field_22764 || !method_25370() || chr < ' ' || chr == 127 || field_2092.length() >= field_2108) {
            return false;
        }
        method_1852(field_2092 + chr);
        return true;
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Only backspace is handled here; the game's field also handles arrows, delete, home, end
        // and clipboard shortcuts.
        if (!field_22764 || !method_25370() || keyCode != 259) {
            return false;
        }
        if (!field_2092.isEmpty()) {
            method_1852(field_2092.substring(0, field_2092.length() - 1));
        }
        return true;
    }

    @Override
    protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
        int x = method_46426();
        int y = method_46427();
        context.method_25294(x - 1, y - 1, x + field_22758 + 1, y + field_22759 + 1, method_25370() ? 0xFFFFFFFF : 0xFFA0A0A0);
        context.method_25294(x, y, x + field_22758, y + field_22759, 0xFF000000);
        String shown = method_25370() && field_22763 ? field_2092 + "_" : field_2092;
        context.method_25303(field_2105, shown, x + 4, y + (field_22759 - 8) / 2, field_22763 ? 0xFFE0E0E0 : 0xFF707070);
    }
}
