/*
 * Draws a corner status strip, an optional per-slot board and info lines, and a stack of fading
 * centred toasts, reading live state from LatticeMod and toggles from Config on each call.
 * renderHud is the full entry: it compares connection and capture flags with those stored on its
 * previous call to queue toasts via pushToast, lays the strip out in a measuring pass then a
 * drawing pass, and finally draws and expires toasts. renderStatusLine repeats only the strip.
 * Toasts live in one shared static list filled by pushToast and pruned by renderToasts.
 */
package unnamed;

import com.rallatec.LatticeMod;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.class_310;
import net.minecraft.class_332;

public class HudOverlay {

    /**
     * One queued message; createdAt, from currentTimeMillis, is the point age and fade are
     * measured from.
     */
    static class Toast {
        final String[] lines;
        final long createdAt;

        Toast(String[] lines, long createdAt) {
            this.lines = lines;
            this.createdAt = createdAt;
        }
    }

    private static final List<Toast> toasts = new ArrayList<>();
    /**
     * Flags from the previous renderHud call; both start false, so a first call already connected
     * queues nothing while a first call already capturing queues the enabled toast.
     */
    private static boolean lastPipeConnected = false;
    private static boolean lastCaptureActive = false;
    /**
     * A toast shows for 3000 ms in total and fades over its last 500.
     */
    private static final int TOAST_DURATION_MS = 3000;
    private static final int TOAST_FADE_MS = 500;

    /**
     * ARGB colours, all fully opaque, indexed by player slot 0 to 3.
     */
    private static final int[] SLOT_COLORS = {
            0xFFF0C800,
            0xFF00CCE4,
            0xFFCC2898,
            0xFF28B44C,
    };

    /**
     * Negative indices and 4 or above fall back to opaque white.
     */
    public static int slotColor(int slotIndex) {
        if (slotIndex >= 0 && slotIndex < SLOT_COLORS.length) {
            return SLOT_COLORS[slotIndex];
        }
        return 0xFFFFFFFF;
    }

    public static void renderHud(class_332 ctx, float tickDelta) {
        if (!LatticeMod.isActive()) return;
        class_310 mc = class_310.method_1551();
        if (mc == null) return;
        Config config = LatticeMod.getConfig();
        if (config == null) return;

        boolean connected = LatticeMod.isPipeConnected();
        boolean captured = LatticeMod.isCaptureActive();
        boolean activeInstance = LatticeMod.isActiveInstanceForSlot();
        int slot = LatticeMod.getPlayerSlot();

        // Only transitions produce toasts: losing the connection, gaining capture, or losing
        // capture while still connected; losing both in one call gives only the disconnect toast.
        if (config.isShowToasts()) {
            if (connected != lastPipeConnected) {
                if (!connected) pushToast("Companion Disconnected", "OS input restored");
            }
            if (captured != lastCaptureActive) {
                if (captured) {
                    String toggleKey = Config.keyName(config.getToggleKeyVk());
                    pushToast("Input Capture Enabled", "Press " + toggleKey + " to release");
                } else if (connected) {
                    pushToast("Input Capture Disabled", "OS input restored");
                }
            }
        }
        // Updated even when toasts are off, so enabling them later does not replay an old
        // transition; calls that returned early above skip this, so a change across an inactive
        // stretch is reported on the next active call.
        lastPipeConnected = connected;
        lastCaptureActive = captured;

        int x = 4;
        int y = 4;
        int padding = 3;
        int lineHeight = 9;
        int sepColor = 0xFF888888;

        // Measuring pass: sums label widths from method_1727, a 6-pixel dot, and a " | " before
        // every item that follows another; it must use the same conditions as the drawing pass
        // below or the background will not fit the text.
        int totalWidth = 0;
        boolean hasText = false;
        String playerLabel = null;
        String captureLabel = null;

        if (config.isShowPlayerLabel()) {
            String custom = config.getCustomPlayerLabel();
            if (custom != null && !custom.isEmpty()) {
                playerLabel = custom;
            } else {
                // Without a custom label this reads "P" plus the slot when connected, "OS"
                // otherwise.
                playerLabel = connected ? ("P" + slot) : "OS";
            }
            totalWidth += mc.field_1772.method_1727(playerLabel);
            hasText = true;
        }

        if (config.isShowConnectionIndicator()) {
            if (hasText) totalWidth += mc.field_1772.method_1727(" | ");
            totalWidth += 6;
            hasText = true;
        }

        if (config.isShowCaptureIndicator()) {
            // Slot 0 never gets a capture label; a non-active instance reads PAUSED whatever the
            // capture flag says.
            if (slot == 0) {
                captureLabel = null;
            } else if (!activeInstance) {
                captureLabel = "PAUSED";
            } else {
                captureLabel = captured ? "LOCKED" : "PAUSED";
            }
            if (captureLabel != null) {
                if (hasText) totalWidth += mc.field_1772.method_1727(" | ");
                totalWidth += mc.field_1772.method_1727(captureLabel);
            }
        }

        int statusColor = slotColor(slot);

        // Zero width means nothing to show (nothing enabled, or only the capture indicator on slot
        // 0); the panels and toasts below still run.
        if (totalWidth != 0) {
            // Background pads the row by 3: e.g. totalWidth 40 gives x from 1 to 47 and y from 1
            // to 16, at alpha 0x80.
            ctx.method_25294(
                    x - padding, y - padding,
                    x + totalWidth + padding, y + lineHeight + padding,
                    0x80000000
            );

            int curX = x;
            boolean first = true;

            if (playerLabel != null) {
                ctx.method_25303(mc.field_1772, playerLabel, curX, y, statusColor);
                curX += mc.field_1772.method_1727(playerLabel);
                first = false;
            }

            if (config.isShowConnectionIndicator()) {
                if (!first) {
                    ctx.method_25303(mc.field_1772, " | ", curX, y, sepColor);
                    curX += mc.field_1772.method_1727(" | ");
                }
                int dotColor = connected ? 0xFF00CC00 : 0xFFCC0000;
                // The 6-wide dot is inset from y+1 to y+7 so it sits inside the 9-pixel line.
                ctx.method_25294(curX, y + 1, curX + 6, y + lineHeight - 2, dotColor);
                curX += 6;
                first = false;
            }

            if (captureLabel != null) {
                if (!first) {
                    ctx.method_25303(mc.field_1772, " | ", curX, y, sepColor);
                    curX += mc.field_1772.method_1727(" | ");
                }
                // PAUSED is grey and LOCKED orange.
                int labelColor = captureLabel.equals("PAUSED") ? 0xFF888888 : 0xFFFF8800;
                ctx.method_25303(mc.field_1772, captureLabel, curX, y, labelColor);
            }
        }

        // Panels start 18 below the strip; the slot board pushes the info lines down by
        // rows*11+10, i.e. 54 for detail mode 2 or above and 43 for mode 1, matching
        // renderPlayerSlots' row count.
        int infoY = y + 18;
        if (slot == 0 && config.isShowHudSlotBoard() && config.getHudDetailMode() > 0) {
            renderPlayerSlots(ctx, mc, config.getHudDetailMode(), x, infoY);
            infoY += (config.getHudDetailMode() >= 2 ? 4 : 3) * 11 + 10;
        }

        if (config.isShowHudServer() || config.isShowHudFps() || config.isShowHudCoordinates() || config.isInputDebugOverlay()) {
            renderInfoLines(ctx, mc, config, x, infoY);
        }

        int screenWidth = mc.method_22683().method_4486();
        renderToasts(ctx, mc, screenWidth);
    }

    private static void renderPlayerSlots(class_332 ctx, class_310 mc, int detailMode, int x, int y) {
        // Rows P1 to P3, or P1 to P4 when detailMode is 2 or more, 11 pixels apart; an active row
        // uses slotColor(i), so active P4 (index 4) gets the white fallback, and inactive rows are
        // grey.
        int maxSlots = detailMode >= 2 ? 4 : 3;
        int padding = 3;
        int rowHeight = 11;
        int width = detailMode >= 2 ? 120 : 84;
        ctx.method_25294(x - padding, y - padding, x + width, y + maxSlots * rowHeight + padding, 0x80000000);
        for (int i = 1; i <= maxSlots; i++) {
            boolean active = LatticeMod.hasSlaveSettingStatus(i);
            int dotColor = active ? slotColor(i) : 0xFF666666;
            int textColor = active ? 0xFFE8F8F8 : 0xFF888888;
            String label = "P" + i;
            ctx.method_25294(x, y + (i - 1) * rowHeight + 2, x + 5, y + (i - 1) * rowHeight + 7, dotColor);
            ctx.method_25303(mc.field_1772, label, x + 10, y + (i - 1) * rowHeight, textColor);
        }
    }

    private static void renderInfoLines(class_332 ctx, class_310 mc, Config config, int x, int y) {
        List<String> lines = new ArrayList<>();
        if (config.isShowHudServer()) {
            String server = "Singleplayer";
            // Uses field_3752 of method_1558() when both exist and the string is non-empty;
            // otherwise "Menu" if field_1687 is null, else "Singleplayer".
            if (mc.method_1558() != null && mc.method_1558().field_3752 != null && !mc.method_1558().field_3752.isEmpty()) {
                server = mc.method_1558().field_3752;
            } else if (mc.field_1687 == null) {
                server = "Menu";
            }
            lines.add("Server: " + server);
        }
        if (config.isShowHudFps()) {
            lines.add("FPS: " + mc.method_47599());
        }
        if (config.isShowHudCoordinates() && mc.field_1724 != null) {
            lines.add("XYZ: " + mc.field_1724.method_31477() + " / " + mc.field_1724.method_31478() + " / " + mc.field_1724.method_31479());
        }
        if (config.isInputDebugOverlay()) {
            lines.add("Cursor: " + (int) LatticeMod.getCursorX() + ", " + (int) LatticeMod.getCursorY()
                    + (LatticeMod.isCursorGrabbed() ? " (grabbed)" : ""));
        }
        // Nothing is drawn when every enabled line was skipped, e.g. only coordinates enabled
        // while field_1724 is null.
        if (lines.isEmpty()) return;

        int width = 0;
        for (String line : lines) {
            width = Math.max(width, mc.field_1772.method_1727(line));
        }
        int padding = 3;
        // As wide as the longest line plus double padding on the right; lines are 11 apart.
        ctx.method_25294(x - padding, y - padding, x + width + padding * 2, y + lines.size() * 11 + padding, 0x80000000);
        for (int i = 0; i < lines.size(); i++) {
            ctx.method_25303(mc.field_1772, lines.get(i), x, y + i * 11, 0xFFE8F8F8);
        }
    }

    /**
     * Each argument becomes one centred line; the stored time starts the 3000 ms lifetime at once,
     * not at first draw.
     */
    public static void pushToast(String... lines) {
        toasts.add(new Toast(lines, System.currentTimeMillis()));
    }

    private static void renderToasts(class_332 ctx, class_310 mc, int screenWidth) {
        long now = System.currentTimeMillis();
        // Stacking starts 40 above the value from method_4502 and moves up by each box height plus
        // 8, so earlier-pushed toasts sit lowest and newer ones above.
        int y = mc.method_22683().method_4502() - 40;
        Iterator<Toast> it = toasts.iterator();
        while (it.hasNext()) {
            Toast toast = it.next();
            long age = now - toast.createdAt;
            // Removal goes through the iterator to avoid ConcurrentModificationException; this is
            // the only pruning, so the list shrinks only when renderHud reaches this call.
            if (age > TOAST_DURATION_MS) {
                it.remove();
                continue;
            }

            float alpha = 1.0f;
            long remaining = TOAST_DURATION_MS - age;
            if (remaining < TOAST_FADE_MS) {
                // Linear fade: at age 2700 remaining is 300, alpha 0.6, giving background alpha
                // 120 and text alpha 153.
                alpha = remaining / (float) TOAST_FADE_MS;
            }
            int bgAlpha = (int)(alpha * 200);
            int textAlpha = (int)(alpha * 255);

            int maxWidth = 0;
            for (String line : toast.lines) {
                maxWidth = Math.max(maxWidth, mc.field_1772.method_1727(line));
            }
            // 12 pixels per line; the box is centred on the widest line with 6 padding each side,
            // and boxY = y - boxHeight + 10, so a two-line toast spans y-16 to y+12.
            int boxHeight = toast.lines.length * 12;
            int boxX = (screenWidth - maxWidth) / 2 - 6;
            int boxY = y - boxHeight + 10;

            // Shifting the alpha into the top byte with zero colour bits gives black at the faded
            // opacity.
            ctx.method_25294(boxX, boxY - 2, boxX + maxWidth + 12, boxY + boxHeight + 2, bgAlpha << 24);

            for (int i = 0; i < toast.lines.length; i++) {
                String line = toast.lines[i];
                int lineWidth = mc.field_1772.method_1727(line);
                int lineX = (screenWidth - lineWidth) / 2;
                // Text is white at the faded alpha, each line centred on its own width.
                ctx.method_25303(mc.field_1772, line, lineX, boxY + i * 12, (textAlpha << 24) | 0xFFFFFF);
            }

            y -= boxHeight + 8;
        }
    }

    /**
     * Draws the same strip as renderHud with identical labels, colours and geometry, but skips the
     * isActive check, toast tracking, panels and toasts, and stops early when totalWidth is zero.
     */
    public static void renderStatusLine(class_332 ctx) {
        class_310 mc = class_310.method_1551();
        if (mc == null) return;
        Config config = LatticeMod.getConfig();
        if (config == null) return;

        boolean connected = LatticeMod.isPipeConnected();
        boolean captured = LatticeMod.isCaptureActive();
        boolean activeInstance = LatticeMod.isActiveInstanceForSlot();
        int slot = LatticeMod.getPlayerSlot();

        int x = 4;
        int y = 4;
        int padding = 3;
        int lineHeight = 9;
        int sepColor = 0xFF888888;

        int totalWidth = 0;
        boolean hasText = false;
        String playerLabel = null;
        String captureLabel = null;

        if (config.isShowPlayerLabel()) {
            String custom = config.getCustomPlayerLabel();
            if (custom != null && !custom.isEmpty()) {
                playerLabel = custom;
            } else {
                playerLabel = connected ? ("P" + slot) : "OS";
            }
            totalWidth += mc.field_1772.method_1727(playerLabel);
            hasText = true;
        }

        if (config.isShowConnectionIndicator()) {
            if (hasText) totalWidth += mc.field_1772.method_1727(" | ");
            totalWidth += 6;
            hasText = true;
        }

        if (config.isShowCaptureIndicator()) {
            if (slot == 0) {
                captureLabel = null;
            } else if (!activeInstance) {
                captureLabel = "PAUSED";
            } else {
                captureLabel = captured ? "LOCKED" : "PAUSED";
            }
            if (captureLabel != null) {
                if (hasText) totalWidth += mc.field_1772.method_1727(" | ");
                totalWidth += mc.field_1772.method_1727(captureLabel);
            }
        }

        if (totalWidth == 0) return;

        ctx.method_25294(
                x - padding, y - padding,
                x + totalWidth + padding, y + lineHeight + padding,
                0x80000000
        );

        int curX = x;
        boolean first = true;
        int statusColor = slotColor(slot);

        if (playerLabel != null) {
            ctx.method_25303(mc.field_1772, playerLabel, curX, y, statusColor);
            curX += mc.field_1772.method_1727(playerLabel);
            first = false;
        }

        if (config.isShowConnectionIndicator()) {
            if (!first) {
                ctx.method_25303(mc.field_1772, " | ", curX, y, sepColor);
                curX += mc.field_1772.method_1727(" | ");
            }
            int dotColor = connected ? 0xFF00CC00 : 0xFFCC0000;
            ctx.method_25294(curX, y + 1, curX + 6, y + lineHeight - 2, dotColor);
            curX += 6;
            first = false;
        }

        if (captureLabel != null) {
            if (!first) {
                ctx.method_25303(mc.field_1772, " | ", curX, y, sepColor);
                curX += mc.field_1772.method_1727(" | ");
            }
            int labelColor = captureLabel.equals("PAUSED") ? 0xFF888888 : 0xFFFF8800;
            ctx.method_25303(mc.field_1772, captureLabel, curX, y, labelColor);
        }
    }
}
