package unnamed;

import com.rallatec.LatticeMod;

import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;

public class ConfigScreen extends class_437 {
    private static final int COLUMN_WIDTH = 200;
    private static final int BUTTON_HEIGHT = 18;
    private final class_437 parent;

    public ConfigScreen(class_437 parent) {
        super(class_2561.method_43470("Lattice"));
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        Config config = LatticeMod.getConfig();
        int left = field_22789 / 2 - COLUMN_WIDTH - 4;
        int right = field_22789 / 2 + 4;

        addToggle(left, 0, "Override Input", LatticeMod::isModEnabled, on -> LatticeMod.toggleMod());
        addToggle(left, 1, "Capture on Launch", config::isCaptureOnLaunch, config::setCaptureOnLaunch);
        addToggle(left, 2, "Remove Border When Captured", config::isRemoveBorderWhenCaptured, config::setRemoveBorderWhenCaptured);
        addToggle(left, 3, "Restore Border on Toggle", config::isRestoreBorderOnToggle, config::setRestoreBorderOnToggle);
        addToggle(left, 4, "Player Label", config::isShowPlayerLabel, config::setShowPlayerLabel);
        addToggle(left, 5, "Connection Indicator", config::isShowConnectionIndicator, config::setShowConnectionIndicator);
        addToggle(left, 6, "Capture Indicator", config::isShowCaptureIndicator, config::setShowCaptureIndicator);
        addToggle(left, 7, "Toasts", config::isShowToasts, config::setShowToasts);
        addToggle(left, 8, "Debug Overlay", config::isInputDebugOverlay, config::setInputDebugOverlay);
        addToggle(left, 9, "Event Logging", config::isEventLogging, config::setEventLogging);

        addCycle(right, 0, () -> "HUD Detail: " + config.getHudDetailLabel(),
            () -> config.setHudDetailMode((config.getHudDetailMode() + 1) % 3));
        addToggle(right, 1, "HUD Slot Board", config::isShowHudSlotBoard, config::setShowHudSlotBoard);
        addToggle(right, 2, "HUD Server", config::isShowHudServer, config::setShowHudServer);
        addToggle(right, 3, "HUD Frame Rate", config::isShowHudFps, config::setShowHudFps);
        addToggle(right, 4, "HUD Coordinates", config::isShowHudCoordinates, config::setShowHudCoordinates);
        class_342 labelField = new class_342(field_22793, right + 82, rowY(5), COLUMN_WIDTH - 82, BUTTON_HEIGHT - 2,
            class_2561.method_43470("Custom Player Label"));
        labelField.method_1852(config.getCustomPlayerLabel());
        labelField.method_1863(config::setCustomPlayerLabel);
        method_37063(labelField);
        addCycle(right, 6, () -> "Cursor Style: " + config.getCursorStyle(),
            () -> config.setCursorStyle(next(CursorFilters.registeredStyles(), config.getCursorStyle())));
        addCycle(right, 7, () -> "Toggle Key: " + Config.keyName(config.getToggleKeyVk()),
            () -> config.setToggleKeyVk(nextKey(config.getToggleKeyVk())));
        addCycle(right, 8, () -> "Profile Reload Key: " + Config.keyName(config.getProfileReloadKeyVk()),
            () -> config.setProfileReloadKeyVk(nextKey(config.getProfileReloadKeyVk())));
        addCycle(right, 9, () -> "Slot: " + (config.getPlayerSlot() < 0 ? "None" : "P" + config.getPlayerSlot()),
            () -> config.setPlayerSlot(config.getPlayerSlot() >= 3 ? -1 : config.getPlayerSlot() + 1));

        method_37063(class_4185.method_46430(class_2561.method_43470("Done"), button -> method_25419())
            .method_46434(field_22789 / 2 - 100, field_22790 - 26, 200, 20).method_46431());
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);
        context.method_25303(field_22793, "Custom Label:", field_22789 / 2 + 4, rowY(5) + 4, 0xFFE0E0E0);
    }

    @Override
    public void method_25419() {
        LatticeMod.saveConfig();
        field_22787.method_1507(parent);
    }

    private static int rowY(int row) {
        return 22 + row * (BUTTON_HEIGHT + 1);
    }

    private void addToggle(int x, int row, String label, BooleanSupplier getter, Consumer<Boolean> setter) {
        addCycle(x, row, () -> label + ": " + (getter.getAsBoolean() ? "ON" : "OFF"),
            () -> setter.accept(!getter.getAsBoolean()));
    }

    private void addCycle(int x, int row, Supplier<String> text, Runnable cycle) {
        method_37063(class_4185.method_46430(class_2561.method_43470(text.get()), button -> {
            cycle.run();
            button.method_25355(class_2561.method_43470(text.get()));
        }).method_46434(x, rowY(row), COLUMN_WIDTH, BUTTON_HEIGHT).method_46431());
    }

    private static <T> T next(List<T> values, T current) {
        return values.get((values.indexOf(current) + 1) % values.size());
    }

    private static int nextKey(int vk) {
        int[] keys = LatticeMod.ALLOWED_TOGGLE_VKS;
        for (int i = 0; i < keys.length; i++) {
            if (keys[i] == vk) {
                return keys[(i + 1) % keys.length];
            }
        }
        return keys[0];
    }
}
