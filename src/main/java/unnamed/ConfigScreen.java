/*
 * Builds the mod's settings screen with two pages. The main page is two columns of toggles and
 * cycling buttons that write straight into the Config object. The control page, offered only to
 * the master slot, reads one player slot's reported state through LatticeMod and sends commands to
 * it. Every control-page button runs its action and then calls rebuild(), so all labels and
 * widgets are made again from current state. The labels list holds deferred draw calls that only
 * the control page fills and draws. Ticks rebuild the control page when LatticeMod's master state
 * revision moves, and closing saves the config before returning to the parent screen.
 */
package unnamed;

import com.rallatec.LatticeMod;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;

public class ConfigScreen extends class_437 {
    /**
     * The left column starts COLUMN_WIDTH + 4 pixels left of centre and the right column 4 pixels
     * right of it, leaving an 8-pixel gap between them.
     */
    private static final int COLUMN_WIDTH = 200;
    private static final int BUTTON_HEIGHT = 18;
    private final class_437 parent;
    /**
     * Draw calls added by addLabel; cleared only at the start of addControlPage and drawn only
     * while controlPage is true.
     */
    private final List<Consumer<class_332>> labels = new ArrayList<>();
    /**
     * The chosen file, key and edited value live here rather than in widgets, so they survive
     * every rebuild.
     */
    private final ConfigPick localConfig = new ConfigPick();
    private final ConfigPick remoteConfig = new ConfigPick();
    /**
     * Instance fields keep their values across rebuild(), because method_25426 runs again on the
     * same object.
     */
    private boolean controlPage;
    /**
     * Master state revision read when the control page was last built; method_25393 compares
     * against it.
     */
    private int revision;
    /**
     * Player slot shown on the control page, kept in 1..3 by the slot button.
     */
    private int slot = 1;
    private int settingId;
    private int settingValue;
    private boolean settingLock = true;
    private String pack = "";

    public ConfigScreen(class_437 parent) {
        super(class_2561.method_43470("Lattice"));
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        method_37063(class_4185.method_46430(class_2561.method_43470("Done"), button -> method_25419())
            .method_46434(field_22789 / 2 - 100, field_22790 - 26, 200, 20).method_46431());
        if (LatticeMod.isMasterSlot()) {
            method_37063(class_4185.method_46430(class_2561.method_43470(controlPage ? "Own Settings" : "P0 Control"), button -> {
                controlPage = !controlPage;
                rebuild();
            }).method_46434(field_22789 / 2 - COLUMN_WIDTH - 4, field_22790 - 26, 100, 20).method_46431());
        }
        if (controlPage) {
            addControlPage();
            return;
        }
        // The lambdas below change the in-memory config; it reaches disk only through saveConfig
        // in method_25419.
        Config config = LatticeMod.getConfig();
        int left = field_22789 / 2 - COLUMN_WIDTH - 4;
        int right = field_22789 / 2 + 4;

        // The new value is ignored and toggleMod flips the state; the label is then read back from
        // isModEnabled, so it shows the real result.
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

        // Cycles the detail mode 0 → 1 → 2 → 0 through the modulo 3.
        addCycle(right, 0, () -> "HUD Detail: " + config.getHudDetailLabel(),
            () -> config.setHudDetailMode((config.getHudDetailMode() + 1) % 3));
        addToggle(right, 1, "HUD Slot Board", config::isShowHudSlotBoard, config::setShowHudSlotBoard);
        addToggle(right, 2, "HUD Server", config::isShowHudServer, config::setShowHudServer);
        addToggle(right, 3, "HUD Frame Rate", config::isShowHudFps, config::setShowHudFps);
        addToggle(right, 4, "HUD Coordinates", config::isShowHudCoordinates, config::setShowHudCoordinates);
        // Starts 82 pixels into the right column's row 5, leaving room for the "Custom Label:"
        // text that method_25394 draws there.
        class_342 labelField = new class_342(field_22793, right + 82, rowY(5), COLUMN_WIDTH - 82, BUTTON_HEIGHT - 2,
            class_2561.method_43470("Custom Player Label"));
        labelField.method_1852(config.getCustomPlayerLabel());
        // Each keystroke writes the whole field text into the config.
        labelField.method_1863(config::setCustomPlayerLabel);
        method_37063(labelField);
        // next() wraps at the end of the list and jumps to the first style if the current one is
        // not registered.
        addCycle(right, 6, () -> "Cursor Style: " + config.getCursorStyle(),
            () -> config.setCursorStyle(next(CursorFilters.registeredStyles(), config.getCursorStyle())));
        addCycle(right, 7, () -> "Toggle Key: " + Config.keyName(config.getToggleKeyVk()),
            () -> config.setToggleKeyVk(nextKey(config.getToggleKeyVk())));
        addCycle(right, 8, () -> "Profile Reload Key: " + Config.keyName(config.getProfileReloadKeyVk()),
            () -> config.setProfileReloadKeyVk(nextKey(config.getProfileReloadKeyVk())));
        // Cycles -1 (shown as "None") → 0 → 1 → 2 → 3 → -1; any value of 3 or more goes back to
        // -1.
        addCycle(right, 9, () -> "Slot: " + (config.getPlayerSlot() < 0 ? "None" : "P" + config.getPlayerSlot()),
            () -> config.setPlayerSlot(config.getPlayerSlot() >= 3 ? -1 : config.getPlayerSlot() + 1));
    }

    // P0 Control: what P0 steers on one player slot, through LatticeMod's master API.
    private void addControlPage() {
        // The revision is read before any state, so a change that lands during the build still
        // differs on the next tick and causes another rebuild.
        revision = LatticeMod.getMasterStateRevision();
        labels.clear();
        int left = field_22789 / 2 - COLUMN_WIDTH - 4;
        int right = field_22789 / 2 + 4;
        String p = "P" + slot;

        // Slot cycles 1 → 2 → 3 → 1. The current setting's value is reloaded for the new slot, and
        // the remote file and key are cleared because they came from the old slot's list.
        addButton(left, 0, 50, "< " + p + " >", () -> {
            slot = slot % 3 + 1;
            chooseSetting(settingId);
            remoteConfig.file = "";
            remoteConfig.key = "";
        });
        addLabel(left + 56, 0, (LatticeMod.isSlotLinked(slot) ? "linked" : "not linked")
            + ", " + (LatticeMod.isSlotHealthy(slot) ? "healthy" : "not healthy"));
        addLabel(left, 1, "Device flags 0x" + Integer.toHexString(LatticeMod.getClaimedDeviceFlags(slot))
            + ", settings " + (LatticeMod.hasSlaveSettingStatus(slot) ? "reported" : "not reported"));

        // Offers ids 1..63 that have a specific name (anything other than "Setting") and that the
        // chosen slot reports as supported.
        List<Integer> ids = new ArrayList<>();
        for (int id = 1; id < 64; id++) {
            if (!LatticeMod.remoteSettingName(id).equals("Setting") && LatticeMod.isSettingSupportedOnSlave(slot, id)) {
                ids.add(id);
            }
        }
        // Falls back to the first offered id; with none offered, settingId stays as it was.
        if (!ids.contains(settingId) && !ids.isEmpty()) {
            chooseSetting(ids.get(0));
        }
        addChooser(left, 2, COLUMN_WIDTH, "", ids, settingId, LatticeMod.remoteSettingName(settingId), this::chooseSetting);
        // Ids up to 10 are bits of one mask reported together, so "known" depends on the general
        // status report; higher ids need their own reported value.
        boolean known = settingId <= 10 ? LatticeMod.hasSlaveSettingStatus(slot) : LatticeMod.hasSlaveSettingValue(slot, settingId);
        // While the slot has setting 21 forced, the graphics preset's sub-settings cannot be
        // edited here.
        boolean greyed = LatticeMod.isSlaveSettingForced(slot, 21) && LatticeMod.graphicsPresetSubSettingIds().contains(settingId);
        addLabel(left, 3, p + " reports " + (known ? String.valueOf(reportedValue(settingId)) : "nothing")
            + (greyed ? ", set by Graphics Mode" : LatticeMod.isSlaveSettingForced(slot, settingId) ? ", locked" : ", unlocked"));
        List<class_4185> edits = new ArrayList<>();
        // The value never drops below 0 and has no upper bound here.
        edits.add(addButton(left, 4, 20, "-", () -> settingValue = Math.max(0, settingValue - 1)));
        addLabel(left + 24, 4, "Value " + settingValue);
        edits.add(addButton(left + 80, 4, 20, "+", () -> settingValue++));
        edits.add(addButton(left + 104, 4, COLUMN_WIDTH - 104, "Lock: " + (settingLock ? "ON" : "OFF"), () -> settingLock = !settingLock));
        edits.add(addButton(left, 5, 98, "Send", () -> LatticeMod.sendMasterSettingUpdate(slot, settingId, settingValue, settingLock)));
        edits.add(addButton(left + 102, 5, 98, "Unlock", () -> LatticeMod.sendMasterSettingUnlockOnly(slot, settingId)));
        // Disables every edit and send button while the setting is greyed.
        edits.forEach(button -> button.field_22763 = !greyed);

        addLabel(left, 7, p + " profile");
        // Each profile button sends its own fixed control code for this slot.
        addButton(left, 8, 47, "Instance", () -> LatticeMod.sendMasterProfileControl(slot, 1));
        addButton(left + 51, 8, 47, "Default", () -> LatticeMod.sendMasterProfileControl(slot, 2));
        addButton(left + 102, 8, 47, "Live", () -> LatticeMod.sendMasterProfileControl(slot, 3));
        addButton(left + 153, 8, 47, "Reload", () -> LatticeMod.requestProfileReload(slot));

        // Keeps the chosen pack while it is still listed, otherwise takes the first; with no
        // packs, the old name stays.
        List<String> packs = LatticeMod.listLocalResourcePacks();
        pack = chosen(packs, pack);
        addChooser(right, 0, COLUMN_WIDTH, "", packs, pack, pack, choice -> pack = choice);
        // Each pack action sends its own request kind through sendPack, then records the matching
        // state locally through LatticeMod.
        addButton(right, 1, 64, "Copy", () -> sendPack(1, () -> LatticeMod.markPackSyncCompleted(slot, pack)));
        addButton(right + 68, 1, 64, "Enable", () -> sendPack(3, () -> LatticeMod.setPackEnabledState(slot, pack, true)));
        addButton(right + 136, 1, 64, "Disable", () -> sendPack(6, () -> LatticeMod.setPackEnabledState(slot, pack, false)));
        addButton(right, 2, 64, "Lock", () -> sendPack(4, () -> LatticeMod.setPackForcedState(slot, pack, true)));
        addButton(right + 68, 2, 64, "Unlock", () -> sendPack(7, () -> LatticeMod.setPackForcedState(slot, pack, false)));
        // Shows the first case that applies: no inventory report, pack missing on the slot, or its
        // enabled and locked state. ", copied" is added in every case once the pack is marked as
        // copied.
        addLabel(right, 3, p + ": " + (!LatticeMod.hasRemoteResourcePackInventory(slot) ? "no pack report"
            : !LatticeMod.listRemoteResourcePacks(slot).contains(pack) ? "pack not there"
            : (LatticeMod.isPackEnabledState(slot, pack) ? "enabled" : "disabled")
                + (LatticeMod.isPackForcedState(slot, pack) ? ", locked" : ", unlocked"))
            + (LatticeMod.isPackSyncCompleted(slot, pack) ? ", copied" : ""));

        // Save writes just the selected key and value into P0's own file.
        addConfigRows(right, 4, 150, "P0", localConfig, LatticeMod.listLocalModConfigs(), LatticeMod::parseLocalModConfig,
            () -> LatticeMod.applyLocalModConfigEdits(localConfig.file, Map.of(localConfig.key, localConfig.value)));
        // Sends P0's selected config file to the slot as request kind 2 and marks it as copied.
        addButton(right + 154, 4, 46, "Copy", () -> {
            LatticeMod.sendFileSyncRequest(slot, 2, localConfig.file);
            LatticeMod.markConfigSyncCompleted(slot, localConfig.file);
        });
        // Uses the slot's reported file list; a profile reload is requested only when applying the
        // edit returns true.
        addConfigRows(right, 7, COLUMN_WIDTH, p, remoteConfig, LatticeMod.listRemoteModConfigs(slot),
            name -> LatticeMod.parseRemoteModConfig(slot, name), () -> {
                if (LatticeMod.applyRemoteModConfigEdits(slot, remoteConfig.file, Map.of(remoteConfig.key, remoteConfig.value))) {
                    LatticeMod.requestProfileReload(slot);
                }
            });
    }

    // Three rows: the config file, one of its entries, and that entry's value with Save.
    private void addConfigRows(int x, int row, int width, String owner, ConfigPick pick, List<String> files,
            Function<String, List<LatticeMod.ModConfigEntry>> parse, Runnable save) {
        // The file is settled first so the entries come from it. If the key is missing there, the
        // first key and its value are chosen; for example, after the file chooser clears the key
        // to "", the next build selects the new file's first entry.
        pick.file = chosen(files, pick.file);
        List<LatticeMod.ModConfigEntry> entries = parse.apply(pick.file);
        List<String> keys = entries.stream().map(entry -> entry.key).toList();
        if (!keys.contains(pick.key)) {
            pick.choose(entries, chosen(keys, ""));
        }
        // Picking a file clears the key, so the rebuild that follows selects that file's first
        // entry.
        addChooser(x, row, width, owner + ": ", files, pick.file, pick.file, file -> {
            pick.file = file;
            pick.key = "";
        });
        addChooser(x, row + 1, COLUMN_WIDTH, "", keys, pick.key, pick.key, key -> pick.choose(entries, key));
        // Input is capped at 96 characters. Each edit goes into pick.value, which keeps the text
        // across rebuilds and is what the save action reads.
        class_342 field = new class_342(field_22793, x + 1, rowY(row + 2) + 1, 148, BUTTON_HEIGHT - 2, class_2561.method_43470(pick.key));
        field.method_1880(96);
        field.method_1852(pick.value);
        field.method_1863(text -> pick.value = text);
        method_37063(field);
        addButton(x + 154, row + 2, 46, "Save", save);
    }

    private void chooseSetting(int id) {
        settingId = id;
        // Loads the slot's reported value into the editor, so Send starts from the current state.
        settingValue = reportedValue(id);
    }

    private int reportedValue(int id) {
        // For ids up to 10, the bit is shifted out of the mask: for mask 0b100 and id 2, (4 >> 2)
        // & 1 = 1.
        return id <= 10 ? LatticeMod.getSlaveSettingMask(slot) >> id & 1 : LatticeMod.getSlaveSettingValue(slot, id);
    }

    private void sendPack(int kind, Runnable mark) {
        // A single sync request is wrapped in bulk begin and end for the slot, and only then is
        // the local state marked.
        LatticeMod.requestBulkApplyBegin(slot);
        LatticeMod.sendFileSyncRequest(slot, kind, pack);
        LatticeMod.requestBulkApplyEnd(slot);
        mark.run();
    }

    @Override
    public void method_25393() {
        // Rebuilds only on the control page, and only when the master state revision has moved
        // since the last build.
        if (controlPage && revision != LatticeMod.getMasterStateRevision()) {
            // A rebuild makes new widgets, so focus is carried over by position in the children
            // list. It is restored only if the widget at that index is still a text field.
            int focused = method_25396().indexOf(method_25399());
            rebuild();
            if (focused >= 0 && focused < method_25396().size() && method_25396().get(focused) instanceof class_342 field) {
                method_25395(field);
            }
        }
    }

    private void rebuild() {
        // Re-initialises the screen at its current size, which makes method_25426 lay the page out
        // again.
        method_25423(field_22787, field_22789, field_22790);
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // Widgets are drawn first; the status line and labels are drawn after them, on top.
        super.method_25394(context, mouseX, mouseY, delta);
        HudOverlay.renderStatusLine(context);
        if (controlPage) {
            labels.forEach(label -> label.accept(context));
        } else {
            // Caption for the custom label field, drawn on the same row as the field.
            context.method_25303(field_22793, "Custom Label:", field_22789 / 2 + 4, rowY(5) + 4, 0xFFE0E0E0);
        }
    }

    @Override
    public void method_25419() {
        // The config is saved before switching screens; with a null parent, as when opened from
        // ModMenu, no screen is left open.
        LatticeMod.saveConfig();
        field_22787.method_1507(parent);
    }

    private static int rowY(int row) {
        // Rows are BUTTON_HEIGHT + 1 = 19 pixels apart below a 22-pixel top: row 0 sits at 22, row
        // 5 at 117.
        return 22 + row * (BUTTON_HEIGHT + 1);
    }

    private void addToggle(int x, int row, String label, BooleanSupplier getter, Consumer<Boolean> setter) {
        // Each click stores the opposite of the value read at that moment.
        addCycle(x, row, () -> label + ": " + (getter.getAsBoolean() ? "ON" : "OFF"),
            () -> setter.accept(!getter.getAsBoolean()));
    }

    private void addCycle(int x, int row, Supplier<String> text, Runnable cycle) {
        method_37063(class_4185.method_46430(class_2561.method_43470(text.get()), button -> {
            // Only this button's text is refreshed; the page is not rebuilt.
            cycle.run();
            button.method_25355(class_2561.method_43470(text.get()));
        }).method_46434(x, rowY(row), COLUMN_WIDTH, BUTTON_HEIGHT).method_46431());
    }

    // A page button that lays the page out again after its action.
    private class_4185 addButton(int x, int row, int width, String label, Runnable action) {
        return method_37063(class_4185.method_46430(class_2561.method_43470(label), button -> {
            // Labels and chooser texts are fixed when built, so the whole page is rebuilt after
            // the action to show its effect.
            action.run();
            rebuild();
        }).method_46434(x, rowY(row), width, BUTTON_HEIGHT).method_46431());
    }

    private void addLabel(int x, int row, String text) {
        // The text is captured now and changes only on the next rebuild.
        labels.add(context -> context.method_25303(field_22793, text, x, rowY(row) + 5, 0xFFE0E0E0));
    }

    private static String chosen(List<String> values, String current) {
        // Returns current when it is listed or the list is empty, otherwise the first value.
        return values.contains(current) || values.isEmpty() ? current : values.get(0);
    }

    // A cycling button "< name >" over the values; greyed when there are none.
    private <T> void addChooser(int x, int row, int width, String prefix, List<T> values, T current, String name, Consumer<T> choose) {
        // An empty name shows as "none"; with no values the button is inactive, which also keeps
        // next() from running on an empty list.
        addButton(x, row, width, "< " + prefix + (name.isEmpty() ? "none" : name) + " >",
            () -> choose.accept(next(values, current))).field_22763 = !values.isEmpty();
    }

    private static <T> T next(List<T> values, T current) {
        // Takes the value after current, wrapping: for [a, b, c] and c, (2 + 1) % 3 = 0 gives a. A
        // missing current has index -1, so it gives the first value. The list must not be empty.
        return values.get((values.indexOf(current) + 1) % values.size());
    }

    private static int nextKey(int vk) {
        // An unlisted key falls back to the first allowed key; the last allowed key wraps to the
        // first.
        int[] keys = LatticeMod.ALLOWED_TOGGLE_VKS;
        for (int i = 0; i < keys.length; i++) {
            if (keys[i] == vk) {
                return keys[(i + 1) % keys.length];
            }
        }
        return keys[0];
    }

    private static class ConfigPick {
        String file = "";
        String key = "";
        String value = "";

        void choose(List<LatticeMod.ModConfigEntry> entries, String key) {
            this.key = key;
            // Uses the value of the first entry with this key, or "" if there is none.
            value = entries.stream().filter(entry -> entry.key.equals(key)).map(entry -> entry.value).findFirst().orElse("");
        }
    }
}
