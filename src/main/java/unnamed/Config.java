/*
 * Holds the mod's user settings in memory and reads and writes them as a Java properties file at
 * config/lattice.properties, resolved against the process working directory. load and save map
 * each field to one snake_case key, and keys missing from the file take the same defaults as the
 * field initialisers. Both methods log failures rather than throw. The HUD detail mode and cursor
 * style pass through setters that normalise them whether they are set directly or loaded, and
 * keyName turns stored virtual-key codes into display names.
 */
package unnamed;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Config {
    private static final Logger LOG = LoggerFactory.getLogger("rallatec");

    private static final Path CONFIG_PATH = Path.of("config", "lattice.properties");

    private boolean enabled = true;
    /**
     * -1 is both the initial value and the value load falls back to when player_slot is absent or
     * not an integer.
     */
    private int playerSlot = -1;
    /**
     * keyName shows 0x24 as "Home", and load's fallback of 36 is the same number in decimal.
     */
    private int toggleKeyVk = 0x24;
    /**
     * keyName shows 0x77 as "F8", and load's fallback of 119 is the same number in decimal.
     */
    private int profileReloadKeyVk = 0x77;
    private boolean captureOnLaunch = false;
    private boolean removeBorderWhenCaptured = true;
    private boolean restoreBorderOnToggle = true;
    private boolean showPlayerLabel = true;
    private boolean showConnectionIndicator = true;
    private boolean showCaptureIndicator = true;
    /**
     * setHudDetailMode keeps this within 0 to 2, and getHudDetailLabel shows 1 as "Slot Board".
     */
    private int hudDetailMode = 1;
    private boolean showHudSlotBoard = true;
    private boolean showHudServer = false;
    private boolean showHudFps = false;
    private boolean showHudCoordinates = false;
    private String customPlayerLabel = "";
    private boolean showToasts = true;
    private String cursorStyle = "pixelize";
    private boolean inputDebugOverlay = false;
    private boolean eventLogging = false;

    public boolean isEnabled() { return enabled; }
    public void setEnabled(boolean enabled) { this.enabled = enabled; }

    public int getPlayerSlot() { return playerSlot; }
    public void setPlayerSlot(int playerSlot) { this.playerSlot = playerSlot; }

    public int getToggleKeyVk() { return toggleKeyVk; }
    public void setToggleKeyVk(int toggleKeyVk) { this.toggleKeyVk = toggleKeyVk; }

    public int getProfileReloadKeyVk() { return profileReloadKeyVk; }
    public void setProfileReloadKeyVk(int profileReloadKeyVk) { this.profileReloadKeyVk = profileReloadKeyVk; }

    public boolean isCaptureOnLaunch() { return captureOnLaunch; }
    public void setCaptureOnLaunch(boolean captureOnLaunch) { this.captureOnLaunch = captureOnLaunch; }

    public boolean isRemoveBorderWhenCaptured() { return removeBorderWhenCaptured; }
    public void setRemoveBorderWhenCaptured(boolean removeBorderWhenCaptured) { this.removeBorderWhenCaptured = removeBorderWhenCaptured; }

    public boolean isRestoreBorderOnToggle() { return restoreBorderOnToggle; }
    public void setRestoreBorderOnToggle(boolean restoreBorderOnToggle) { this.restoreBorderOnToggle = restoreBorderOnToggle; }

    public boolean isShowPlayerLabel() { return showPlayerLabel; }
    public void setShowPlayerLabel(boolean showPlayerLabel) { this.showPlayerLabel = showPlayerLabel; }

    public boolean isShowConnectionIndicator() { return showConnectionIndicator; }
    public void setShowConnectionIndicator(boolean showConnectionIndicator) { this.showConnectionIndicator = showConnectionIndicator; }

    public boolean isShowCaptureIndicator() { return showCaptureIndicator; }
    public void setShowCaptureIndicator(boolean showCaptureIndicator) { this.showCaptureIndicator = showCaptureIndicator; }

    public int getHudDetailMode() { return hudDetailMode; }
    /**
     * Clamps instead of rejecting, so 5 becomes 2 and -3 becomes 0, and getHudDetailLabel and save
     * only ever see 0, 1 or 2.
     */
    public void setHudDetailMode(int mode) { this.hudDetailMode = Math.max(0, Math.min(2, mode)); }

    /**
     * Because the setter clamps the value, the default branch is reached only for 1.
     */
    public String getHudDetailLabel() {
        return switch (hudDetailMode) {
            case 0 -> "Compact";
            case 2 -> "Debug";
            default -> "Slot Board";
        };
    }

    public boolean isShowHudSlotBoard() { return showHudSlotBoard; }
    public void setShowHudSlotBoard(boolean showHudSlotBoard) { this.showHudSlotBoard = showHudSlotBoard; }

    public boolean isShowHudServer() { return showHudServer; }
    public void setShowHudServer(boolean showHudServer) { this.showHudServer = showHudServer; }

    public boolean isShowHudFps() { return showHudFps; }
    public void setShowHudFps(boolean showHudFps) { this.showHudFps = showHudFps; }

    public boolean isShowHudCoordinates() { return showHudCoordinates; }
    public void setShowHudCoordinates(boolean showHudCoordinates) { this.showHudCoordinates = showHudCoordinates; }

    public String getCustomPlayerLabel() { return customPlayerLabel; }
    /**
     * Null becomes an empty string, so save can pass the value straight to Properties.setProperty,
     * which does not accept null.
     */
    public void setCustomPlayerLabel(String customPlayerLabel) { this.customPlayerLabel = customPlayerLabel != null ? customPlayerLabel : ""; }

    public boolean isShowToasts() { return showToasts; }
    public void setShowToasts(boolean showToasts) { this.showToasts = showToasts; }

    public String getCursorStyle() { return cursorStyle; }
    public void setCursorStyle(String cursorStyle) {
        // Trims and lower-cases the value and treats null or blank as the default, so "  ABC "
        // becomes "abc" and "   " becomes "pixelize".
        String value = cursorStyle == null ? "" : cursorStyle.trim().toLowerCase();
        this.cursorStyle = value.isEmpty() ? "pixelize" : value;
    }

    public boolean isInputDebugOverlay() { return inputDebugOverlay; }
    public void setInputDebugOverlay(boolean inputDebugOverlay) { this.inputDebugOverlay = inputDebugOverlay; }

    public boolean isEventLogging() { return eventLogging; }
    public void setEventLogging(boolean eventLogging) { this.eventLogging = eventLogging; }

    /**
     * Names a fixed set of navigation and function keys by code. Any other code is shown as
     * two-digit uppercase hex, so 0x41 gives "VK 0x41" and 0x5 gives "VK 0x05".
     */
    public static String keyName(int vk) {
        return switch (vk) {
            case 0x24 -> "Home";
            case 0x23 -> "End";
            case 0x21 -> "Page Up";
            case 0x22 -> "Page Down";
            case 0x2D -> "Insert";
            case 0x2E -> "Delete";
            case 0x13 -> "Pause";
            case 0x91 -> "Scroll Lock";
            case 0x70 -> "F1";
            case 0x71 -> "F2";
            case 0x72 -> "F3";
            case 0x73 -> "F4";
            case 0x74 -> "F5";
            case 0x75 -> "F6";
            case 0x76 -> "F7";
            case 0x77 -> "F8";
            case 0x78 -> "F9";
            case 0x79 -> "F10";
            case 0x7A -> "F11";
            case 0x7B -> "F12";
            default -> String.format("VK 0x%02X", vk);
        };
    }

    /**
     * With no file nothing changes. Once the file is read, every field is overwritten by the
     * file's value or the default, so anything set through setters before load is replaced.
     */
    public void load() {
        if (!Files.exists(CONFIG_PATH)) return;
        try (InputStream in = Files.newInputStream(CONFIG_PATH)) {
            Properties props = new Properties();
            props.load(in);
            // Boolean.parseBoolean accepts only "true", in any letter case. Any other text, such
            // as "yes" or "1", reads as false, even for keys whose default is true.
            enabled = Boolean.parseBoolean(props.getProperty("mod_enabled", "true"));
            playerSlot = intProperty(props, "player_slot", -1);
            toggleKeyVk = intProperty(props, "toggle_key_vk", 36);
            profileReloadKeyVk = intProperty(props, "profile_reload_key_vk", 119);
            captureOnLaunch = Boolean.parseBoolean(props.getProperty("capture_on_launch", "false"));
            removeBorderWhenCaptured = Boolean.parseBoolean(props.getProperty("remove_border_when_captured", "true"));
            restoreBorderOnToggle = Boolean.parseBoolean(props.getProperty("restore_border_on_toggle", "true"));
            showPlayerLabel = Boolean.parseBoolean(props.getProperty("show_player_label", "true"));
            showConnectionIndicator = Boolean.parseBoolean(props.getProperty("show_connection_indicator", "true"));
            showCaptureIndicator = Boolean.parseBoolean(props.getProperty("show_capture_indicator", "true"));
            // Goes through the setter, so an out-of-range value in the file such as 7 is clamped
            // to 2 rather than stored.
            setHudDetailMode(intProperty(props, "hud_detail_mode", 1));
            showHudSlotBoard = Boolean.parseBoolean(props.getProperty("show_hud_slot_board", "true"));
            showHudServer = Boolean.parseBoolean(props.getProperty("show_hud_server", "false"));
            showHudFps = Boolean.parseBoolean(props.getProperty("show_hud_fps", "false"));
            showHudCoordinates = Boolean.parseBoolean(props.getProperty("show_hud_coordinates", "false"));
            // Read raw, without trimming, and getProperty with a default cannot return null here.
            customPlayerLabel = props.getProperty("custom_player_label", "");
            showToasts = Boolean.parseBoolean(props.getProperty("show_toasts", "true"));
            // The setter trims and lower-cases the text and replaces a blank value with
            // "pixelize".
            setCursorStyle(props.getProperty("cursor_style", "pixelize"));
            inputDebugOverlay = Boolean.parseBoolean(props.getProperty("enable_input_debug_overlay", "false"));
            eventLogging = Boolean.parseBoolean(props.getProperty("enable_event_logging", "false"));
        } catch (Exception e) {
            LOG.warn("[Lattice] Failed to load config: {}", e.getMessage());
        }
    }

    /**
     * A missing key parses the fallback's own string and so returns the fallback. A value that
     * parseInt rejects, such as "0x24", "F8", an empty string or a number too large for an int,
     * also returns the fallback.
     */
    private static int intProperty(Properties props, String key, int fallback) {
        try {
            return Integer.parseInt(props.getProperty(key, String.valueOf(fallback)));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /**
     * Writes every field under the same keys load reads, so saving and then loading gives back the
     * same values. Any exception is logged, not thrown.
     */
    public void save() {
        try {
            // Needed because newOutputStream does not create parent directories, and it does
            // nothing if the directory already exists.
            Files.createDirectories(CONFIG_PATH.getParent());
            Properties props = new Properties();
            props.setProperty("mod_enabled", String.valueOf(enabled));
            props.setProperty("player_slot", String.valueOf(playerSlot));
            props.setProperty("toggle_key_vk", String.valueOf(toggleKeyVk));
            props.setProperty("profile_reload_key_vk", String.valueOf(profileReloadKeyVk));
            props.setProperty("capture_on_launch", String.valueOf(captureOnLaunch));
            props.setProperty("remove_border_when_captured", String.valueOf(removeBorderWhenCaptured));
            props.setProperty("restore_border_on_toggle", String.valueOf(restoreBorderOnToggle));
            props.setProperty("show_player_label", String.valueOf(showPlayerLabel));
            props.setProperty("show_connection_indicator", String.valueOf(showConnectionIndicator));
            props.setProperty("show_capture_indicator", String.valueOf(showCaptureIndicator));
            props.setProperty("hud_detail_mode", String.valueOf(hudDetailMode));
            props.setProperty("show_hud_slot_board", String.valueOf(showHudSlotBoard));
            props.setProperty("show_hud_server", String.valueOf(showHudServer));
            props.setProperty("show_hud_fps", String.valueOf(showHudFps));
            props.setProperty("show_hud_coordinates", String.valueOf(showHudCoordinates));
            props.setProperty("custom_player_label", customPlayerLabel);
            props.setProperty("show_toasts", String.valueOf(showToasts));
            props.setProperty("cursor_style", cursorStyle);
            props.setProperty("enable_input_debug_overlay", String.valueOf(inputDebugOverlay));
            props.setProperty("enable_event_logging", String.valueOf(eventLogging));
            // newOutputStream with no options truncates any existing file. store then writes the
            // comment line and a timestamp before the entries, with no fixed key order.
            try (OutputStream out = Files.newOutputStream(CONFIG_PATH)) {
                props.store(out, "Lattice Config");
            }
        } catch (Exception e) {
            LOG.warn("[Lattice] Failed to save config: {}", e.getMessage());
        }
    }
}
