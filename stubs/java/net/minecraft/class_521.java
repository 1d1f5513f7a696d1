// Stand-in for Minecraft 1.20.1 (intermediary names); not the game itself.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_521 extends class_362 implements class_4068 {
    /**
     * Rows are 20 high here; the game's pack list uses 36-high rows that hold an icon and a
     * description.
     */
    private static final int ITEM_HEIGHT = 20;
    private static final int HEADER_HEIGHT = 13;

    private final class_2561 field_18978;
    final class_5375 field_41715;
    private final class_310 client;
    private final List<class_4271> children = new ArrayList<>();
    private final int width;
    private final int top;
    private final int bottom;
    private int left;
    private double scrollAmount;

    public class_521(class_310 client, class_5375 screen, int width, int height, class_2561 title) {
        this.client = client;
        this.field_41715 = screen;
        this.width = width;
        this.top = 32;
        this.bottom = height - 51;
        this.field_18978 = title;
    }

    public void method_25333(int left) {
        this.left = left;
    }

    @Override
    public List<class_4271> method_25396() {
        return children;
    }

    private int rowTop(int index) {
        return top + 4 + HEADER_HEIGHT + index * ITEM_HEIGHT - (int) scrollAmount;
    }

    protected class_4271 method_25308(double mouseX, double mouseY) {
        if (!method_25405(mouseX, mouseY)) {
            return null;
        }
        for (int i = 0; i < children.size(); i++) {
            int y = rowTop(i);
            if (mouseY >= y && mouseY < y + ITEM_HEIGHT && y >= top + 4 + HEADER_HEIGHT && y + ITEM_HEIGHT <= bottom) {
                return children.get(i);
            }
        }
        return null;
    }

    @Override
    public boolean method_25405(double mouseX, double mouseY) {
        return mouseY >= top && mouseY <= bottom && mouseX >= left && mouseX <= left + width;
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        class_4271 entry = method_25308(mouseX, mouseY);
        if (entry != null && entry.method_25402(mouseX, mouseY, button)) {
            method_25395(entry);
            method_25398(true);
            return true;
        }
        return false;
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double amount) {
        int maxScroll = Math.max(0, children.size() * ITEM_HEIGHT - (bottom - top - 4 - HEADER_HEIGHT));
        scrollAmount = Math.max(0, Math.min(maxScroll, scrollAmount - amount * ITEM_HEIGHT / 2.0));
        return true;
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        context.method_25294(left, top, left + width, bottom, 0xC0101010);
        context.method_27534(client.field_1772, field_18978, left + width / 2, top + 4, 0xFFFFFFFF);
        class_4271 hovered = method_25308(mouseX, mouseY);
        for (int i = 0; i < children.size(); i++) {
            int y = rowTop(i);
            // The game draws partly visible rows clipped to the list; this stub skips any row not
            // wholly inside, and such rows cannot be hovered or clicked.
            if (y < top + 4 + HEADER_HEIGHT || y + ITEM_HEIGHT > bottom) {
                continue;
            }
            class_4271 entry = children.get(i);
            entry.method_25343(context, i, y, left + 2, width - 4, ITEM_HEIGHT, mouseX, mouseY, entry == hovered, delta);
        }
    }

    public static class class_4271 implements class_364 {
        private final class_310 field_19128;
        private final class_5369.class_5371 field_19129;
        private final class_521 field_19130;

        public class_4271(class_310 client, class_521 widget, class_5369.class_5371 pack) {
            this.field_19128 = client;
            this.field_19130 = widget;
            this.field_19129 = pack;
        }

        public String method_48279() {
            return field_19129.method_48276();
        }

        private boolean method_48478() {
            if (field_19129.method_29661()) {
                field_19129.method_29656();
                return true;
            }
            if (field_19129.method_29662()) {
                field_19129.method_29657();
                return true;
            }
            return false;
        }

        @Override
        public boolean method_25402(double mouseX, double mouseY, int button) {
            // The game reacts only to clicks on the 32-pixel icon area at the row's left, which
            // also has arrows for moving packs; here a left click anywhere on the row toggles the
            // pack.
            return button == 0 && method_48478();
        }

        @Override
        public boolean method_25404(int keyCode, int scanCode, int modifiers) {
            if (keyCode == 257 || keyCode == 32 || keyCode == 335) {
                return method_48478();
            }
            return false;
        }

        @Override
        public boolean method_25405(double mouseX, double mouseY) {
            return field_19130.method_25308(mouseX, mouseY) == this;
        }

        public void method_25343(class_332 context, int index, int y, int x, int entryWidth, int entryHeight,
                int mouseX, int mouseY, boolean hovered, float tickDelta) {
            if (hovered) {
                context.method_25294(x, y, x + entryWidth, y + entryHeight - 1, 0xFF404040);
            }
            context.method_27535(field_19128.field_1772, field_19129.method_29650(), x + 4, y + (entryHeight - 8) / 2, 0xFFFFFFFF);
        }
    }
}
