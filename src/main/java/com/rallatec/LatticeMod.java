/*
 * Routes keyboard, mouse, camera and control messages from a companion process to one player slot
 * of a multi-instance game setup. Slot 0 acts as the master, which edits the other slots'
 * settings, resource packs and config files, while each other slot replays routed input and
 * enforces what the master locked. onInitializeClient starts a PipeClient reader thread that fills
 * an InputAccumulator. processInput drains that buffer, applying control messages first and then
 * replaying key, button, character and scroll events through the mixin accessors, while
 * processCamera and onScreenRender use the accumulated mouse deltas either to turn the view or to
 * move a drawn cursor. All state is static and shared between these paths: per-slot caches fed by
 * inventory chunks and status events, forced-setting masks that the enforcement and widget passes
 * keep applied, and a bulk-apply depth that holds back option loads and resource reloads until the
 * last batch end.
 */
package com.rallatec;

import com.rallatec.mixin.KeyboardAccessor;
import com.rallatec.mixin.MouseAccessor;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_315;
import net.minecraft.class_3283;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_3419;
import net.minecraft.class_364;
import net.minecraft.class_4069;
import net.minecraft.class_429;
import net.minecraft.class_437;
import net.minecraft.class_4667;
import net.minecraft.class_5375;
import net.minecraft.class_7172;

import org.lwjgl.PointerBuffer;
import org.lwjgl.glfw.GLFW;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import unnamed.CursorFilters;
import unnamed.EventCodec;
import unnamed.HudOverlay;
import unnamed.InputAccumulator;
import unnamed.InputEvent;
import unnamed.KeyCodeMap;
import unnamed.PipeClient;
import unnamed.Config;

/**
 * Every field and helper is static; the instance exists only so the loader can call
 * onInitializeClient, and the rest is reached through the public static methods.
 */
public class LatticeMod implements ClientModInitializer {
    private static final Logger LOGGER = LoggerFactory.getLogger("rallatec");
    
    /**
     * Set only after a player slot was resolved and the pipe reader thread started; isActive also
     * requires modEnabled, so a configured but toggled-off slot reads as inactive.
     */
    private static boolean active = false;
    /**
     * Loaded from config at startup, then changed by toggleMod, by remote setting 6, by
     * forced-setting enforcement and by a profile reload that re-reads the config.
     */
    private static boolean modEnabled = true;  // Toggle state
    private static Config config;
    /**
     * -1 means no slot was found and the mod stays inactive; 0 is the master, and any positive
     * number is a routed slave. The per-slot arrays below have four entries, so their guards
     * ignore slots above 3.
     */
    private static int playerSlot = -1;
    /**
     * Filled by the reader thread and drained by processInput, processCamera and onScreenRender;
     * null until a slot is configured.
     */
    private static InputAccumulator buffer;
    /**
     * Both receives events into buffer and sends outgoing events; every send path checks it for
     * null first.
     */
    private static PipeClient reader;
    private static Thread readerThread;

    // Virtual keycodes allowed for the toggle and reload hotkeys.
    public static final int[] ALLOWED_TOGGLE_VKS = {
        0x24, 0x23,                   // Home, End
        0x2D, 0x2E,                   // Insert, Delete
        0x21, 0x22,                   // Page Up, Page Down
        0x13,                         // Pause/Break
        0x91,                         // Scroll Lock
        0x70, 0x71, 0x72, 0x73,       // F1-F4
        0x74, 0x75, 0x76, 0x77,       // F5-F8
        0x78, 0x79, 0x7A, 0x7B,       // F9-F12
    };
    
    /**
     * Cursor position in the same units onScreenRender clamps against (method_4489 and method_4506
     * of the window object); dividing by the gui scale factor yields the coordinates passed to
     * screens.
     */
    private static double cursorX = 0;
    private static double cursorY = 0;
    private static boolean cursorGrabbed = false;
    /**
     * True only for the span in which this class calls the keyboard or mouse accessors itself, so
     * isSyntheticInput lets its callers tell replayed events apart from others.
     */
    private static boolean syntheticInput = false;
    /**
     * The button last pressed through routed input and not yet released; onScreenRender sends drag
     * events only while it is not -1.
     */
    private static int activeMouseButton = -1;
    /**
     * Last press recorded by rememberClick for isDoubleClick; NaN coordinates mean no click has
     * been seen yet.
     */
    private static int lastClickButton = -1;
    private static long lastClickTimeMillis = 0L;
    private static double lastClickX = Double.NaN;
    private static double lastClickY = Double.NaN;
    /**
     * Two presses of the same button within 250 ms and at most 4 gui units apart count as a double
     * click.
     */
    private static final long DOUBLE_CLICK_WINDOW_MILLIS = 250L;
    private static final double DOUBLE_CLICK_MAX_DISTANCE = 4.0;
    
    // Track which keys are currently pressed (for modifier combinations)
    private static final Set<Integer> pressedKeys = new HashSet<>();

    /**
     * True while the companion reports that input is being captured for this slot; it drives
     * whether the window border is removed.
     */
    private static boolean captureActive = false;
    /**
     * Cleared when the pipe drops and set again by an ACK or a ROUTING_STATE event;
     * cursorFillColor turns grey while it is false.
     */
    private static boolean routingActive = true;
    /**
     * False when another instance holds this slot or the companion parked this instance; an ACK
     * sets it back to true only before any slot assignment event has arrived.
     */
    private static boolean activeInstanceForSlot = true;
    private static boolean receivedSlotAssignment = false;
    /**
     * When non-null it replaces the game's sensitivity option in processCamera; set from
     * RUNTIME_SETTINGS in thousandths.
     */
    private static Double runtimeMouseSensitivity = null;
    /**
     * Multiplies every raw mouse delta for both camera and cursor; remote setting 36 sets it
     * within 0.25 to 2.0.
     */
    private static double runtimeMouseSpeedScale = 1.0;

    // Camera deltas accumulate here and drain progressively, so a burst of buffered input is spread
    // over several frames instead of snapping the view at once.
    private static double pendingCameraDeltaX = 0.0;
    private static double pendingCameraDeltaY = 0.0;
    /**
     * Diagnostic counters collected by recordCameraDiag over one-second windows and logged only
     * with event logging on.
     */
    private static long cameraDiagLastMillis = 0L;
    private static int cameraDiagFrames = 0;
    private static int cameraDiagActiveFrames = 0;
    private static double cameraDiagTotalAbsRaw = 0.0;
    private static double cameraDiagMaxPending = 0.0;
    private static double cameraDiagMaxDrained = 0.0;
    /**
     * Bitmasks from MASTER_STATE_SYNC, with bit n standing for slot n; only the master receives
     * them.
     */
    private static int masterLinkedMask = 0;
    private static int masterHealthyMask = 0;

    /**
     * Master-side cache of each slave's Lattice boolean settings mask (bit n for setting id n),
     * filled from SLAVE_STATUS_UPDATE events.
     */
    private static final int[] slaveSettingMasks = new int[4];
    private static final boolean[] slaveSettingKnown = new boolean[4];
    // Per-slave policy values. Encoded: bit15=locked, bit14=unlock-only sentinel,
    // bits0..13 = integer value.
    private static final int[][] slaveSettingValues = new int[4][64];
    /**
     * Marks which entries of slaveSettingValues have been received or sent, so getters can tell a
     * real 0 from an unknown value.
     */
    private static final boolean[][] slaveSettingValueKnown = new boolean[4][64];
    // Cache of each slave's device claim flags, set from CLAIMED_DEVICE_STATUS.
    private static final int[] claimedDeviceFlags = new int[4];
    /**
     * Master-only switch toggled with Alt+minus; while false the Alt+digit instance hotkeys are
     * passed through.
     */
    private static boolean nativeSwitchHotkeysEnabled = false;
    /**
     * Incremented on every change to the master-side caches, so code that reads them can compare
     * revisions to see whether anything changed.
     */
    private static int masterStateRevision = 0;
    /**
     * Time of the last periodic slave status and capability report; processInput sends one at most
     * every 1500 ms.
     */
    private static long lastSlaveStatusSentMillis = 0L;
    /**
     * Master-side resource-pack names reported by each slave through inventory chunks of kind 1;
     * guarded by synchronizing on the array.
     */
    private static final List<String>[] remoteResourcePacks = new List[] {
        new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>()
    };
    private static final boolean[] remoteResourcePackInventoryKnown = new boolean[] {
        false, false, false, false
    };
    /**
     * Master-side mod config names per slave from kind 2 chunks, alongside the slave-side file
     * path for each name in remoteModConfigPaths.
     */
    private static final List<String>[] remoteModConfigs = new List[] {
        new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>()
    };
    private static final Map<String, String>[] remoteModConfigPaths = new Map[] {
        new HashMap<>(), new HashMap<>(), new HashMap<>(), new HashMap<>()
    };
    /**
     * Partial inventory payloads keyed by "slot:kind", so chunks for different slots or kinds can
     * interleave without mixing.
     */
    private static final Map<String, ByteArrayOutputStream> inventoryChunkBuffers = new HashMap<>();
    /**
     * These sets hold "slot:relPath" keys; packEnabled and packForced record the master's enable
     * and lock choices per slot, the others record finished sync and pull operations.
     */
    private static final Set<String> packSyncCompleted = new HashSet<>();
    private static final Set<String> packPullCompleted = new HashSet<>();
    private static final Set<String> packEnabled = new HashSet<>();
    private static final Set<String> packForced = new HashSet<>();
    private static final Set<String> configSyncCompleted = new HashSet<>();
    /**
     * Resource pack changes queued from incoming chunks; applied as one batch after 175 ms without
     * new entries, so a burst of changes causes a single reload.
     */
    private static final List<ResourcePackAction> pendingResourcePackActions = new ArrayList<>();
    private static long lastResourcePackActionQueuedMillis = 0L;
    private static final long RESOURCE_PACK_BATCH_QUIET_MILLIS = 175L;
    /**
     * Tracks the open/close edge of the pack selection screen and its selection at open time, so a
     * changed selection triggers one reload on close.
     */
    private static boolean vanillaPackScreenWasOpen = false;
    private static List<String> vanillaPackScreenBaseline = Collections.emptyList();
    private static boolean vanillaPackScreenChanged = false;
    /**
     * Set by markResourcePackScreenChanged and cleared on close;
     * shouldSuppressVanillaPackScreenReload reports it.
     */
    private static boolean vanillaPackScreenReloadSuppressed = false;
    private static long lastVanillaPackScreenReloadMillis = 0L;
    /**
     * Remaining follow-up inventory requests and when the next one is due; see
     * scheduleInventoryRefreshBurst.
     */
    private static int pendingInventoryRefreshBursts = 0;
    private static long nextInventoryRefreshMillis = 0L;
    private static boolean wasPackSelectionScreenOpen = false;
    /**
     * Bit n set means setting id n is locked by the master; forcedSettingValueMask holds the
     * required on/off state for boolean settings and forcedSettingValues the integer value.
     */
    private static long forcedSettingMask = 0L;
    private static long forcedSettingValueMask = 0L;
    private static final int[] forcedSettingValues = new int[64];

    // Settings implied by a locked Graphics preset without being directly forced themselves. Recomputed only when
    // the preset's forced state changes; if that secondary is already forced directly we leave it alone.
    private static long inheritedForcedMask = 0L;
    /**
     * For five seconds after a remote vanilla setting arrives, the values recorded here are
     * re-applied about once a second; the deadline moves forward with each new remote setting.
     */
    private static long recentRemoteVanillaMask = 0L;
    private static final int[] recentRemoteVanillaValues = new int[64];
    private static long recentRemoteVanillaUntilMillis = 0L;
    private static final long RECENT_REMOTE_SETTING_GUARD_MILLIS = 5000L;
    /**
     * Throttles the vanilla part of enforceForcedSettings to once per second, because it reads and
     * writes options.txt.
     */
    private static long lastForcedVanillaEnforceMillis = 0L;
    /**
     * Values of STATUS_NOTIFY data that select a toast; other values are ignored.
     */
    private static final int STATUS_PROFILE_INSTANCE = 1;
    private static final int STATUS_PROFILE_DEFAULT = 2;
    private static final int STATUS_PROFILE_LIVE = 3;
    private static final int STATUS_HOTPLUG_DEGRADED = 4;
    private static final int STATUS_HOTPLUG_RESTORED = 5;
    private static final int STATUS_HOTPLUG_AMBIGUOUS = 6;
    /**
     * Bit flags carried in STATUS_NOTIFY extra and turned into text by describeStatusFlags.
     */
    private static final int STATUS_FLAG_MOUSE_MISSING = 1;
    private static final int STATUS_FLAG_KEYBOARD_MISSING = 2;
    private static final int STATUS_FLAG_MOUSE_AMBIGUOUS = 4;
    private static final int STATUS_FLAG_KEYBOARD_AMBIGUOUS = 8;

    // Cursor shape.  Two-layer: dark outline + bright fill.
    private static final int CURSOR_MASK_TRANSPARENT = 0;
    private static final int CURSOR_MASK_OUTLINE     = 1;
    private static final int CURSOR_MASK_FILL        = 2;
    /**
     * Cached mask in the same encoding as the constants above; null until loaded or when loading
     * failed, in which case fallbackCursorMask is used.
     */
    private static int[][] cursorMask = null;        // 0=transparent, 1=outline, 2=fill
    private static boolean cursorMaskLoadAttempted = false;
    private static String cursorMaskStyle = "";

    /**
     * Previous connection state, so processInput reacts only to the connected-to-disconnected
     * edge.
     */
    private static boolean wasPipeConnected = false;

    /**
     * Ensures the pause-on-lost-focus option is written once per session rather than every frame.
     */
    private static boolean disabledPauseOnFocus = false;

    /**
     * Built-in cursor used when the PNG asset cannot be loaded; rows are ragged, and
     * fallbackCursorMask pads them with transparent cells to the widest row.
     */
    private static final int[][] CURSOR_SHAPE = {
        {1},
        {1, 1},
        {1, 2, 1},
        {1, 2, 2, 1},
        {1, 2, 2, 2, 1},
        {1, 2, 2, 2, 2, 1},
        {1, 2, 2, 2, 2, 2, 1},
        {1, 2, 2, 2, 2, 2, 2, 1},
        {1, 2, 2, 2, 2, 2, 2, 2, 1},
        {1, 2, 2, 2, 2, 2, 2, 2, 2, 1},
        {1, 2, 2, 2, 2, 2, 1, 1, 1, 1, 1},
        {1, 2, 2, 1, 2, 2, 1},
        {1, 2, 1, 0, 1, 2, 2, 1},
        {1, 1, 0, 0, 0, 1, 2, 2, 1},
        {1, 0, 0, 0, 0, 0, 1, 2, 2, 1},
        {0, 0, 0, 0, 0, 0, 1, 2, 1},
        {0, 0, 0, 0, 0, 0, 0, 1}
    };
    
    /**
     * Window geometry captured before the border is removed; Integer.MIN_VALUE in savedWindowX
     * means nothing is saved.
     */
    private static int savedWindowX = Integer.MIN_VALUE;
    private static int savedWindowY = Integer.MIN_VALUE;
    private static int savedWindowW = 0;
    private static int savedWindowH = 0;
    /**
     * Set when a forced value or the forced set changed, so the next vanilla pass re-applies every
     * locked option instead of checking for drift.
     */
    private static boolean forcedEnforcementDirty = false;
    private static long lastForcedDriftCheckMillis = 0L;
    private static final long FORCED_DRIFT_CHECK_INTERVAL_MS = 5000L;
    /**
     * Identity maps from option objects and their caption objects to setting ids; built once by
     * buildOptionInstanceMap.
     */
    private static IdentityHashMap<Object, Integer> optionInstanceToSettingId = null;
    private static IdentityHashMap<Object, Integer> captionToSettingId = null;

    /**
     * Capability word probed once and then reused; see sendSlaveCapabilities.
     */
    private static long detectedSlaveCapabilities = 0L;
    private static boolean capabilitiesDetected = false;
    // Vanilla option bits (ids 11-14, 19, 21-28, 37-48). While none of them are detected the
    // capability broadcast is skipped and retried on the next status tick.
    private static final long VANILLA_CAPABILITY_BITS = 0x1FFE01FE87800L;
    /**
     * Master-side capability word per slave; index 0 is never written, because the record methods
     * reject slots below 1.
     */
    private static final long[] slaveCapabilityMasks = new long[4];

    // Bulk-apply state.  Depth increments on BULK_APPLY_BEGIN and decrements on END;
    // deferred work (reloadClientResources, options.load) only fires when depth returns to zero.
    private static int bulkApplyDepth = 0;
    /**
     * Work that was skipped during a bulk batch and must run when the depth returns to zero.
     */
    private static boolean bulkBatchDirtyOptions = false;
    private static boolean bulkBatchDirtyReload = false;

    /**
     * Height cap for the drawn cursor in gui pixels; drawCursor downsamples taller masks to this
     * many rows.
     */
    private static final int CURSOR_GUI_ROWS = 13;

    /**
     * Builds GLFW modifier bits from the routed pressedKeys set rather than from the real
     * keyboard, so replayed keys carry the modifiers of the routed device only. Either the left or
     * the right key of a pair sets the bit.
     */
    private static int currentModifiers() {
        int mods = 0;
        if (pressedKeys.contains(GLFW.GLFW_KEY_LEFT_CONTROL) ||
            pressedKeys.contains(GLFW.GLFW_KEY_RIGHT_CONTROL)) {
            mods |= GLFW.GLFW_MOD_CONTROL;
        }
        if (pressedKeys.contains(GLFW.GLFW_KEY_LEFT_SHIFT) ||
            pressedKeys.contains(GLFW.GLFW_KEY_RIGHT_SHIFT)) {
            mods |= GLFW.GLFW_MOD_SHIFT;
        }
        if (pressedKeys.contains(GLFW.GLFW_KEY_LEFT_ALT) ||
            pressedKeys.contains(GLFW.GLFW_KEY_RIGHT_ALT)) {
            mods |= GLFW.GLFW_MOD_ALT;
        }
        if (pressedKeys.contains(GLFW.GLFW_KEY_LEFT_SUPER) ||
            pressedKeys.contains(GLFW.GLFW_KEY_RIGHT_SUPER)) {
            mods |= GLFW.GLFW_MOD_SUPER;
        }
        return mods;
    }

    /**
     * Master-only Alt hotkeys: Alt+minus toggles the feature, and while it is on, Alt plus a
     * top-row or keypad digit asks the companion to switch instances. Returns true when the key
     * was consumed; without a connected reader on slot 0 nothing happens.
     */
    public static boolean handleNativeInstanceSwitchHotkey(int keyCode, int action, int mods) {
        if (playerSlot != 0 || reader == null || !reader.isConnected()) return false;
        // Repeats count as presses, so holding Alt+minus toggles the feature again on each repeat.
        boolean down = action == GLFW.GLFW_PRESS || action == GLFW.GLFW_REPEAT;
        if (!down || (mods & GLFW.GLFW_MOD_ALT) == 0) return false;
        if (keyCode == GLFW.GLFW_KEY_MINUS || keyCode == GLFW.GLFW_KEY_KP_SUBTRACT) {
            nativeSwitchHotkeysEnabled = !nativeSwitchHotkeysEnabled;
            pushToast("Instance Hotkeys", nativeSwitchHotkeysEnabled ? "Alt+1-0 enabled" : "Alt+1-0 disabled");
            debugLog("[Lattice] P0 native instance switch hotkeys {}", nativeSwitchHotkeysEnabled ? "enabled" : "disabled");
            return true;
        }
        if (!nativeSwitchHotkeysEnabled) return false;
        int digit = -1;
        if (keyCode >= GLFW.GLFW_KEY_0 && keyCode <= GLFW.GLFW_KEY_9) {
            digit = keyCode - GLFW.GLFW_KEY_0;
        } else if (keyCode >= GLFW.GLFW_KEY_KP_0 && keyCode <= GLFW.GLFW_KEY_KP_9) {
            digit = keyCode - GLFW.GLFW_KEY_KP_0;
        }
        if (digit < 0) return false;
        // Digits map as on a keyboard row: 1 gives target 0, 9 gives target 8, and 0 gives target
        // 9. The toast shows target + 1, so Alt+0 reads "instance 10".
        int targetSlot = digit == 0 ? 9 : digit - 1;
        reader.sendEvent(EventCodec.MSG_INSTANCE_SWITCH, 0, targetSlot);
        pushToast("Instance Switch", "P0 -> instance " + (targetSlot + 1));
        debugLog("[Lattice] P0 native switch requested instance {}", targetSlot + 1);
        return true;
    }
    
    @Override
    public void onInitializeClient() {
        // The config is loaded before the slot is resolved, because the config is the fallback
        // source for the slot and also sets modEnabled.
        config = new Config();
        config.load();
        modEnabled = config.isEnabled();
        
        // A -Dlattice.player property wins over the config value; an unparsable property logs an
        // error and falls back to the config.
        playerSlot = getPlayerSlotFromJvmArg();
        if (playerSlot < 0) {
            playerSlot = config.getPlayerSlot();
        }

        // Without a slot no reader, buffer or callbacks are created, so every later entry point
        // sees active false or a null buffer and returns early.
        if (playerSlot < 0) {
            LOGGER.info("[Lattice] No player slot configured (-Dlattice.player), mod inactive");
            return;
        }
        
        LOGGER.info("[Lattice] Initializing for player slot {}", playerSlot);
        
        buffer = new InputAccumulator();
        reader = new PipeClient(playerSlot, buffer);
        // The reader runs on a daemon thread so it never keeps the JVM alive, and it writes into
        // buffer while the client thread reads from it.
        readerThread = new Thread(reader, "rallatec-pipe-reader");
        readerThread.setDaemon(true);
        readerThread.start();
        
        active = true;
        debugLog("[Lattice] Mod active, reading from pipe rallatec-{}", playerSlot);

        // Disables locked widgets right after each screen initializes; onScreenRender repeats the
        // pass for screens that rebuild later.
        ScreenEvents.AFTER_INIT.register((client, screen, scaledWidth, scaledHeight) -> {
            enforceForcedScreenWidgets(screen);
        });
        // BEFORE_INIT runs on every screen init, so the afterRender hook is attached to each
        // screen instance and draws the routed cursor over it.
        ScreenEvents.BEFORE_INIT.register((client, screen, scaledWidth, scaledHeight) -> {
            ScreenEvents.afterRender(screen).register((renderedScreen, drawContext, mouseX, mouseY, tickDelta) -> {
                onScreenRender(renderedScreen, drawContext, mouseX, mouseY, tickDelta);
            });
        });
        HudRenderCallback.EVENT.register(HudOverlay::renderHud);
    }

    private static int getPlayerSlotFromJvmArg() {
        // Returns -1 when the property is absent or not an integer; surrounding whitespace is
        // trimmed, so " 2 " parses as slot 2.
        String prop = System.getProperty("lattice.player");
        if (prop != null) {
            try {
                return Integer.parseInt(prop.trim());
            } catch (NumberFormatException e) {
                LOGGER.error("[Lattice] Invalid player slot: {}", prop);
            }
        }
        return -1;
    }
    
    public static boolean isActive() {
        return active && modEnabled;
    }

    /**
     * True only for an active slave; the master and inactive instances are never restricted.
     */
    public static boolean isInputRestricted() {
        return isActive() && playerSlot != 0;
    }

    public static boolean isMasterSlot() {
        return isActive() && playerSlot == 0;
    }

    public static boolean isModEnabled() {
        return modEnabled;
    }
    
    public static Config getConfig() {
        return config;
    }

    // Per-event diagnostics are gated on the Event Logging toggle.
    public static boolean isEventLoggingEnabled() {
        // Safe against a missing config only in the sense of returning false, which silences
        // debugLog before initialization.
        return config != null && config.isEventLogging();
    }

    public static void debugLog(String message, Object... args) {
        if (isEventLoggingEnabled()) {
            LOGGER.info(message, args);
        }
    }
    
    public static int getPlayerSlot() {
        return playerSlot;
    }
    
    public static boolean isPipeConnected() {
        return reader != null && reader.isConnected();
    }
    
    /**
     * Flips the enable flag and persists it through setEnabled; the config is not saved here. Key
     * and button state is cleared, so a key held during the toggle is not left pressed.
     */
    public static void toggleMod() {
        modEnabled = !modEnabled;
        if (config != null) {
            config.setEnabled(modEnabled);
        }
        pressedKeys.clear();
        activeMouseButton = -1;

        // Disabling always restores the border and releases the cursor grab; enabling removes the
        // border again only while capture is active.
        if (!modEnabled) {
            setWindowDecorated(true);
            setCursorGrabbed(false);
        } else if (captureActive) {
            setWindowDecorated(false);
        }

        debugLog("[Lattice] Mod {}", modEnabled ? "ENABLED" : "DISABLED");
    }
    
    public static void saveConfig() {
        if (config != null) {
            config.save();
        }
    }

    public static InputAccumulator getBuffer() { 
        return buffer; 
    }
    
    public static boolean isCursorGrabbed() { 
        return cursorGrabbed; 
    }
    
    /**
     * On release, the stored cursor position is written into the mouse accessor, so the game's
     * pointer continues from where the drawn cursor was.
     */
    public static void setCursorGrabbed(boolean grabbed) {
        cursorGrabbed = grabbed;
        class_310 client = class_310.method_1551();
        
        if (client != null && client.method_22683() != null) {
            if (!grabbed && client.field_1729 != null) {
                MouseAccessor mouse = (MouseAccessor) client.field_1729;
                mouse.setXpos(cursorX);
                mouse.setYpos(cursorY);
            }
        }
    }
    
    public static boolean isSyntheticInput() {
        return syntheticInput;
    }
    
    public static boolean isKeyPressed(int key) {
        return pressedKeys.contains(key);
    }

    public static boolean isCaptureActive() {
        return captureActive;
    }

    public static boolean isActiveInstanceForSlot() {
        return activeInstanceForSlot;
    }

    /**
     * Slots 0 to 30 map to bits of the int mask; any other slot reports false.
     */
    public static boolean isSlotLinked(int slot) {
        return slot >= 0 && slot < 31 && (masterLinkedMask & (1 << slot)) != 0;
    }

    public static boolean isSlotHealthy(int slot) {
        return slot >= 0 && slot < 31 && (masterHealthyMask & (1 << slot)) != 0;
    }

    public static int getClaimedDeviceFlags(int slot) {
        return slot >= 0 && slot < claimedDeviceFlags.length ? claimedDeviceFlags[slot] : 0;
    }

    public static int getSlaveSettingMask(int slot) {
        return slot >= 0 && slot < slaveSettingMasks.length ? slaveSettingMasks[slot] : 0;
    }

    public static boolean hasSlaveSettingStatus(int slot) {
        return slot >= 0 && slot < slaveSettingKnown.length && slaveSettingKnown[slot];
    }

    /**
     * Out-of-range slots are ignored; a valid write also marks the slot as known and bumps the
     * revision.
     */
    public static void cacheSlaveSettingMask(int slot, int mask) {
        if (slot < 0 || slot >= slaveSettingMasks.length) return;
        slaveSettingMasks[slot] = mask;
        slaveSettingKnown[slot] = true;
        masterStateRevision++;
    }

    public static boolean hasSlaveSettingValue(int slot, int settingId) {
        return slot >= 0 && slot < slaveSettingValueKnown.length
            && settingId >= 0 && settingId < slaveSettingValueKnown[slot].length
            && slaveSettingValueKnown[slot][settingId];
    }

    /**
     * Unknown values read as 0; the mask removes bit 15, the lock bit, so only the value part is
     * returned.
     */
    public static int getSlaveSettingValue(int slot, int settingId) {
        if (!hasSlaveSettingValue(slot, settingId)) return 0;
        return slaveSettingValues[slot][settingId] & 0x7FFF;
    }

    public static boolean isSlaveSettingForced(int slot, int settingId) {
        if (!hasSlaveSettingValue(slot, settingId)) return false;
        return (slaveSettingValues[slot][settingId] & EventCodec.SETTING_LOCKED) != 0;
    }

    /**
     * Stores the packed word unchanged, lock and sentinel bits included, and bumps the revision.
     */
    public static void cacheSlaveSettingValue(int slot, int settingId, int packedValue) {
        if (slot < 0 || slot >= slaveSettingValues.length
                || settingId < 0 || settingId >= slaveSettingValues[slot].length) return;
        slaveSettingValues[slot][settingId] = packedValue;
        slaveSettingValueKnown[slot][settingId] = true;
        masterStateRevision++;
    }

    public static int getMasterStateRevision() {
        return masterStateRevision;
    }

    /**
     * Packs the setting id into the high 16 bits and 1 or 0 into the low bits; id 6 enabled gives
     * (6 << 16) | 1 = 393217. This overload does not update the local cache.
     */
    public static void sendMasterSettingUpdate(int slot, int settingId, boolean enabled) {
        if (!isMasterSlot() || reader == null) return;
        int packedWord = ((settingId & 0xFFFF) << 16) | (enabled ? 1 : 0);
        reader.sendEvent(EventCodec.MSG_SLOT_SETTINGS_UPDATE, slot, packedWord);
    }

    public static void sendMasterSettingUpdate(int slot, int settingId, boolean enabled, boolean forced) {
        sendMasterSettingUpdate(slot, settingId, enabled ? 1 : 0, forced);
    }

    public static void sendMasterSettingUpdate(int slot, int settingId, int value, boolean forced) {
        if (!isMasterSlot() || reader == null) return;
        // The value is masked to the value bits and the lock flag is added when forced; the
        // setting id goes into the high half word.
        int packedValue = (value & EventCodec.SETTING_VALUE_MASK) | (forced ? EventCodec.SETTING_LOCKED : 0);
        int packedWord = ((settingId & 0xFFFF) << 16) | packedValue;
        // Caches the packed value locally before sending, so master-side readers see the new value
        // without waiting for the slave's next status report.
        cacheSlaveSettingValue(slot, settingId, packedValue);
        reader.sendEvent(EventCodec.MSG_SLOT_SETTINGS_UPDATE, slot, packedWord);
    }

    /** Unlock-only sentinel: clears the lock on the slave without sending a new value. */
    public static void sendMasterSettingUnlockOnly(int slot, int settingId) {
        if (!isMasterSlot() || reader == null) return;
        // The low half word carries only the unlock-only flag; the cache records 0, meaning a
        // known value of 0 with no lock bit.
        int packedWord = ((settingId & 0xFFFF) << 16) | EventCodec.SETTING_UNLOCK_ONLY;
        cacheSlaveSettingValue(slot, settingId, 0);
        reader.sendEvent(EventCodec.MSG_SLOT_SETTINGS_UPDATE, slot, packedWord);
    }

    public static void sendMasterProfileControl(int slot, int action) {
        if (!isMasterSlot() || reader == null) {
            return;
        }
        reader.sendEvent(EventCodec.MSG_PROFILE_CONTROL, slot, action);
    }

    public static void sendFileSyncRequest(int targetSlot, int kind, String relPath) {
        // Only the master sends, only to slots above 0, and only for a non-blank path; the path is
        // sent in UTF-8 pieces of at most 8 bytes.
        if (!isMasterSlot() || reader == null || targetSlot <= 0 || relPath == null || relPath.isBlank()) return;
        byte[] pathBytes = relPath.getBytes(StandardCharsets.UTF_8);
        int offset = 0;
        while (offset < pathBytes.length) {
            // A 20-byte path goes out as pieces of 8, 8 and 4 bytes with flags 0x01, 0x00 and
            // 0x02; a path of 8 bytes or less is one packet with flags 0x03.
            int chunkBytes = Math.min(8, pathBytes.length - offset);
            byte[] packet = new byte[EventCodec.PACKET_SIZE];
            packet[0] = EventCodec.MSG_FILE_SYNC_REQUEST;
            packet[1] = (byte) (targetSlot & 0xFF);
            packet[2] = (byte) (kind & 0xFF);
            // Flag 0x01 marks the first chunk of the path, 0x02 the last.
            int flags = 0;
            if (offset == 0) flags |= 0x01;
            if (offset + chunkBytes >= pathBytes.length) flags |= 0x02;
            packet[3] = (byte) flags;
            System.arraycopy(pathBytes, offset, packet, 4, chunkBytes);
            reader.sendRawEvent(packet);
            offset += chunkBytes;
        }
        pushToast("Sync Requested", "Copying " + relPath + " to P" + targetSlot);
    }

    /** Master-only: ask the named player slot to reload its profile. */
    public static void requestProfileReload(int targetSlot) {
        if (!isMasterSlot() || reader == null || targetSlot <= 0) return;
        // Uses the same profile-control message as sendMasterProfileControl, with action 4.
        reader.sendEvent(EventCodec.MSG_PROFILE_CONTROL, targetSlot, 4);
    }

    /**
     * Keys combine slot and path as "slot:relPath", so the same pack tracked for two slots gives
     * two keys; slot 0 and null paths are ignored.
     */
    public static void markPackSyncCompleted(int slot, String relPath) {
        if (slot <= 0 || relPath == null) return;
        packSyncCompleted.add(slot + ":" + relPath);
    }

    public static boolean isPackSyncCompleted(int slot, String relPath) {
        return slot > 0 && relPath != null && packSyncCompleted.contains(slot + ":" + relPath);
    }

    public static void markPackPullCompleted(int slot, String relPath) {
        if (slot <= 0 || relPath == null) return;
        packPullCompleted.add(slot + ":" + relPath);
    }

    public static boolean isPackPullCompleted(int slot, String relPath) {
        return slot > 0 && relPath != null && packPullCompleted.contains(slot + ":" + relPath);
    }

    public static void setPackEnabledState(int slot, String relPath, boolean enabled) {
        if (slot <= 0 || relPath == null) return;
        String k = slot + ":" + relPath;
        if (enabled) packEnabled.add(k); else packEnabled.remove(k);
    }
    public static boolean isPackEnabledState(int slot, String relPath) {
        return slot > 0 && relPath != null && packEnabled.contains(slot + ":" + relPath);
    }
    public static void setPackForcedState(int slot, String relPath, boolean forced) {
        if (slot <= 0 || relPath == null) return;
        String k = slot + ":" + relPath;
        if (forced) packForced.add(k); else packForced.remove(k);
    }
    public static boolean isPackForcedState(int slot, String relPath) {
        return slot > 0 && relPath != null && packForced.contains(slot + ":" + relPath);
    }

    /** Whether P0 has locked the given pack for this instance's player slot. */
    public static boolean isResourcePackLockedForThisSlot(String relPath) {
        // First tries exact keys for the trimmed name, the raw name and its "file/" token, then
        // scans this slot's locked keys with loose matching. A lock on "packs/Foo.zip" matches a
        // query of "file/Foo.zip", because both normalize and one ends with "/" plus the other.
        if (playerSlot <= 0 || relPath == null || relPath.isBlank()) return false;
        String normalized = normalizeResourcePackName(relPath);
        String slotPrefix = playerSlot + ":";
        synchronized (packForced) {
            if (packForced.contains(slotPrefix + normalized)
                || packForced.contains(slotPrefix + relPath)
                || packForced.contains(slotPrefix + resourcePackToken(normalized))) return true;
            for (String key : packForced) {
                if (!key.startsWith(slotPrefix)) continue;
                String cached = normalizeResourcePackName(key.substring(slotPrefix.length()));
                if (cached.equalsIgnoreCase(normalized)
                    || cached.equalsIgnoreCase(relPath)
                    || cached.endsWith("/" + normalized)
                    || normalized.endsWith("/" + cached)) return true;
            }
        }
        return false;
    }

    private static String normalizeResourcePackName(String relPath) {
        // Turns "file/My Pack\" into "My Pack": trims, turns backslashes into slashes, strips one
        // leading "file/" and then every trailing slash.
        String normalized = relPath.trim().replace("\\", "/");
        if (normalized.startsWith("file/")) normalized = normalized.substring("file/".length());
        while (normalized.endsWith("/")) normalized = normalized.substring(0, normalized.length() - 1);
        return normalized;
    }

    public static void markConfigSyncCompleted(int slot, String relPath) {
        if (slot <= 0 || relPath == null) return;
        configSyncCompleted.add(slot + ":" + relPath);
    }

    public static boolean isConfigSyncCompleted(int slot, String relPath) {
        return slot > 0 && relPath != null && configSyncCompleted.contains(slot + ":" + relPath);
    }

    private static void pushToast(String title, String body) {
        // A missing config still shows toasts; only a loaded config with toasts off suppresses
        // them.
        if (config != null && !config.isShowToasts()) {
            return;
        }
        HudOverlay.pushToast(title, body);
    }

    // Public toast API that respects the toast toggle and also logs the message.
    public static void notifyUser(String title, String body) {
        pushToast(title, body);
        debugLog("[Lattice] {}: {}", title, body);
    }

    /**
     * Ambiguity wins over a missing device, and the combined cases come first; flags 5 (mouse
     * missing plus mouse ambiguous) give "Multiple mouse candidates detected", and 0 gives "Status
     * updated".
     */
    private static String describeStatusFlags(int flags) {
        boolean mouseMissing = (flags & STATUS_FLAG_MOUSE_MISSING) != 0;
        boolean keyboardMissing = (flags & STATUS_FLAG_KEYBOARD_MISSING) != 0;
        boolean mouseAmbiguous = (flags & STATUS_FLAG_MOUSE_AMBIGUOUS) != 0;
        boolean keyboardAmbiguous = (flags & STATUS_FLAG_KEYBOARD_AMBIGUOUS) != 0;
        if (mouseAmbiguous && keyboardAmbiguous) {
            return "Multiple mouse and keyboard candidates";
        }
        if (mouseAmbiguous) {
            return "Multiple mouse candidates detected";
        }
        if (keyboardAmbiguous) {
            return "Multiple keyboard candidates detected";
        }
        if (mouseMissing && keyboardMissing) {
            return "Assigned mouse and keyboard unavailable";
        }
        if (mouseMissing) {
            return "Assigned mouse unavailable";
        }
        if (keyboardMissing) {
            return "Assigned keyboard unavailable";
        }
        return "Status updated";
    }
    
    private static void setWindowDecorated(boolean decorated) {
        // Never touches the master window, and does nothing unless the config asks to remove the
        // border while captured; both directions depend on that flag.
        if (playerSlot == 0) return;

        if (config == null || !config.isRemoveBorderWhenCaptured()) {
            return;
        }

        class_310 client = class_310.method_1551();
        if (client == null || client.method_22683() == null) return;

        long handle = client.method_22683().method_4490();

        if (!decorated) {
            int[] wx = new int[1], wy = new int[1];
            int[] ww = new int[1], wh = new int[1];
            GLFW.glfwGetWindowPos(handle, wx, wy);
            GLFW.glfwGetWindowSize(handle, ww, wh);
            // The geometry is saved only when nothing is stored yet, so repeated border removal
            // never overwrites the decorated geometry with borderless values.
            if (savedWindowX == Integer.MIN_VALUE) {
                savedWindowX = wx[0];
                savedWindowY = wy[0];
                savedWindowW = ww[0];
                savedWindowH = wh[0];
            }

            int[] fLeft = new int[1], fTop = new int[1];
            int[] fRight = new int[1], fBottom = new int[1];
            GLFW.glfwGetWindowFrameSize(handle, fLeft, fTop, fRight, fBottom);

            // The work area is looked up at the centre of the saved window, so the window stays on
            // the monitor it was on.
            int[] workArea = getMonitorWorkAreaAt(
                savedWindowX + savedWindowW / 2,
                savedWindowY + savedWindowH / 2);
            int targetX = workArea[0];
            int targetY = workArea[1];
            int targetW = workArea[2];
            int targetH = workArea[3];

            GLFW.glfwSetWindowAttrib(handle, GLFW.GLFW_DECORATED, GLFW.GLFW_FALSE);

            // Computes the outer rectangle the decorated window covered, including its frame, and
            // intersects it with the work area. Window at (100,100) size 800x600 with frame
            // 8/31/8/8 gives 92..908 by 69..708; inside a 1920x1040 work area this is kept, so the
            // borderless window covers the old frame.
            int frameX = savedWindowX - fLeft[0];
            int frameY = savedWindowY - fTop[0];
            int frameRight = savedWindowX + savedWindowW + fRight[0];
            int frameBottom = savedWindowY + savedWindowH + fBottom[0];

            int clampedX = Math.max(frameX, targetX);
            int clampedY = Math.max(frameY, targetY);
            int clampedRight = Math.min(frameRight, targetX + targetW);
            int clampedBottom = Math.min(frameBottom, targetY + targetH);
            // A window that lies fully outside the work area still gets a size of at least 1x1.
            int clampedW = Math.max(1, clampedRight - clampedX);
            int clampedH = Math.max(1, clampedBottom - clampedY);

            GLFW.glfwSetWindowPos(handle, clampedX, clampedY);
            GLFW.glfwSetWindowSize(handle, clampedW, clampedH);
        } else {
            GLFW.glfwSetWindowAttrib(handle, GLFW.GLFW_DECORATED, GLFW.GLFW_TRUE);

            // Restores the saved geometry and clears the sentinel, so the next border removal
            // captures fresh geometry.
            if (savedWindowX != Integer.MIN_VALUE) {
                GLFW.glfwSetWindowPos(handle, savedWindowX, savedWindowY);
                GLFW.glfwSetWindowSize(handle, savedWindowW, savedWindowH);
                savedWindowX = Integer.MIN_VALUE;
            }
        }
    }

    /**
     * Returns {x, y, width, height} of the first monitor whose work area contains the point,
     * otherwise the primary monitor's work area, otherwise a fixed 1920x1080 rectangle at the
     * origin.
     */
    private static int[] getMonitorWorkAreaAt(int centerX, int centerY) {
        PointerBuffer monitors = GLFW.glfwGetMonitors();
        int[] mx = new int[1], my = new int[1], mw = new int[1], mh = new int[1];

        if (monitors != null) {
            for (int i = 0; i < monitors.capacity(); i++) {
                long monitor = monitors.get(i);
                GLFW.glfwGetMonitorWorkarea(monitor, mx, my, mw, mh);
                if (centerX >= mx[0] && centerX < mx[0] + mw[0] &&
                    centerY >= my[0] && centerY < my[0] + mh[0]) {
                    return new int[] { mx[0], my[0], mw[0], mh[0] };
                }
            }
        }

        long primary = GLFW.glfwGetPrimaryMonitor();
        if (primary != 0) {
            GLFW.glfwGetMonitorWorkarea(primary, mx, my, mw, mh);
            return new int[] { mx[0], my[0], mw[0], mh[0] };
        }

        return new int[] { 0, 0, 1920, 1080 };
    }

    public static double getCursorX() { 
        return cursorX; 
    }
    
    public static double getCursorY() { 
        return cursorY; 
    }
    
    /**
     * Per-call input pump. The master drains its buffer into processMasterEvent and discards
     * deltas. A slave runs its periodic duties, intercepts the toggle and reload hotkeys, applies
     * control events, and then replays input events unless the mod is disabled. Scroll is taken
     * last as one accumulated value.
     */
    public static void processInput() {
        if (!active || buffer == null) return;
        
        class_310 client = class_310.method_1551();
        if (client == null || client.method_22683() == null) return;

        boolean pipeConnected = isPipeConnected();
        // On the connected-to-disconnected edge all routing state is reset and the border
        // restored, so a lost companion leaves a normal, parked window.
        if (wasPipeConnected && !pipeConnected) {
            captureActive = false;
            routingActive = false;
            activeInstanceForSlot = false;
            receivedSlotAssignment = false;
            setWindowDecorated(true);
        }
        wasPipeConnected = pipeConnected;

        if (isMasterSlot()) {
            InputEvent masterEvent;
            while ((masterEvent = buffer.pollEvent()) != null) {
                processMasterEvent(masterEvent);
            }
            // The master never uses routed movement, so deltas are drained each call to keep them
            // from piling up for a later slave session.
            buffer.takeMouseDeltaX();
            buffer.takeMouseDeltaY();
            buffer.takeScrollDeltaX();
            buffer.takeScrollDeltaY();
            captureActive = false;
            activeInstanceForSlot = true;
            pressedKeys.clear();
            activeMouseButton = -1;
            return;
        }

        // Lock enforcement runs before new events are read, then status and capabilities are
        // reported at most every 1500 ms.
        enforceForcedSettings();
        long now = System.currentTimeMillis();
        if (now - lastSlaveStatusSentMillis >= 1500L) {
            lastSlaveStatusSentMillis = now;
            sendSlaveStatusUpdate();
            sendSlaveCapabilities();
        }

        // Sets field_1837 of field_1690 to false once per session, the step the log line describes
        // as disabling pause on lost focus.
        if (!disabledPauseOnFocus && client.field_1690 != null) {
            client.field_1690.field_1837 = false;
            disabledPauseOnFocus = true;
            debugLog("[Lattice] Disabled pause on lost focus");
        }
        // Queued pack changes are applied before the screen tracking and lock checks, so those see
        // the selection after the batch.
        applyPendingResourcePackActions(client);
        trackVanillaResourcePackScreen(client);
        boolean packSelectionScreenOpen = client.field_1755 instanceof class_5375;
        // Locked pack states are checked every call and once more on the frame the pack screen
        // closes, so choices made in that screen are reverted at once.
        enforceLockedResourcePackStates(client);
        if (wasPackSelectionScreenOpen && !packSelectionScreenOpen) {
            debugLog("[Lattice] Resource-pack screen closed; validating locked pack state");
            enforceLockedResourcePackStates(client);
        }
        wasPackSelectionScreenOpen = packSelectionScreenOpen;
        // Sends one follow-up inventory request when a burst is pending and its time has come.
        flushPendingInventoryRefreshBurst(now);
        // Re-apply the locks every frame, since open screens may rebuild their widgets.
        if (client.field_1755 != null && effectiveForcedMask() != 0L) {
            try { applyForcedLocksToOpenScreen(client, client.field_1755); } catch (Throwable ignored) {}
        }

        // Without a config the hotkeys fall back to fixed virtual-key codes; the release half of
        // each hotkey is swallowed so it never reaches the game.
        int toggleKeyVk = (config != null ? config.getToggleKeyVk() : 0x24);
        int profileReloadVk = (config != null ? config.getProfileReloadKeyVk() : 0x77);
        List<InputEvent> pendingEvents = new ArrayList<>();
        InputEvent bufferedEvent;
        while ((bufferedEvent = buffer.pollEvent()) != null) {
            if (bufferedEvent.type == InputEvent.EventType.KEY_PRESS && bufferedEvent.data == toggleKeyVk) {
                toggleMod();
            } else if (bufferedEvent.type == InputEvent.EventType.KEY_RELEASE && bufferedEvent.data == toggleKeyVk) {
                // Skip - already handled on press
            } else if (bufferedEvent.type == InputEvent.EventType.KEY_PRESS && bufferedEvent.data == profileReloadVk) {
                if (reader != null) {
                    reader.sendEvent(EventCodec.MSG_PROFILE_RELOAD_REQUEST, playerSlot, 0);
                    pushToast("Profile Reload Requested", "Companion asked to reapply this instance profile");
                    debugLog("[Lattice] P{} requested instance profile reload", playerSlot);
                }
            } else if (bufferedEvent.type == InputEvent.EventType.KEY_RELEASE && bufferedEvent.data == profileReloadVk) {
                // Skip - already handled on press
            } else {
                pendingEvents.add(bufferedEvent);
            }
        }

        // Control events are applied in arrival order before any input event, even when
        // interleaved with them, so a capture or slot change takes effect before the keys that
        // followed it.
        List<InputEvent> actionEvents = new ArrayList<>();
        for (InputEvent event : pendingEvents) {
            if (isControlEvent(event)) {
                processControlEvent(client, event);
            } else {
                actionEvents.add(event);
            }
        }
        pendingEvents = actionEvents;
        
        // While disabled, control events still apply but input events are dropped and deltas
        // discarded, so nothing replays when the mod is turned back on.
        if (!modEnabled) {
            buffer.takeMouseDeltaX();
            buffer.takeMouseDeltaY();
            buffer.takeScrollDeltaX();
            buffer.takeScrollDeltaY();
            return;
        }
        
        long window = client.method_22683().method_4490();
        
        for (InputEvent event : pendingEvents) {
            switch (event.type) {
                case KEY_PRESS: {
                    processKey(client, event.data, event.extra, GLFW.GLFW_PRESS);
                    break;
                }
                case KEY_RELEASE: {
                    processKey(client, event.data, event.extra, GLFW.GLFW_RELEASE);
                    break;
                }
                case MOUSE_BUTTON: {
                    int mb;
                    // Maps wire order 0 left, 1 right, 2 middle to the GLFW constants, which use
                    // those same numbers; any other number passes through unchanged.
                    switch (event.data) {
                        case 0: mb = GLFW.GLFW_MOUSE_BUTTON_LEFT; break;
                        case 1: mb = GLFW.GLFW_MOUSE_BUTTON_RIGHT; break;
                        case 2: mb = GLFW.GLFW_MOUSE_BUTTON_MIDDLE; break;
                        default: mb = event.data;
                    }
                    // Extra 1 means press; anything else is a release. A release clears
                    // activeMouseButton only if it is the button being held.
                    int action = (event.extra == 1) ? GLFW.GLFW_PRESS : GLFW.GLFW_RELEASE;
                    if (action == GLFW.GLFW_PRESS) activeMouseButton = mb;
                    else if (mb == activeMouseButton) activeMouseButton = -1;
                    int mods = currentModifiers();
                    if (client.field_1755 != null) {
                        // Converts the stored cursor to gui coordinates by the ratio of
                        // method_4489 to method_4486; with 1920 and 480 the ratio is 4.0, so a
                        // cursor at 800,600 clicks at 200,150.
                        double guiScale = (double) client.method_22683().method_4489() / client.method_22683().method_4486();
                        double guiX = cursorX / guiScale;
                        double guiY = cursorY / guiScale;
                        if (action == GLFW.GLFW_PRESS) {
                            isDoubleClick(mb, guiX, guiY);
                            rememberClick(mb, guiX, guiY);
                        }
                        if (action == GLFW.GLFW_PRESS) {
                            client.field_1755.method_25402(guiX, guiY, mb);
                        } else {
                            client.field_1755.method_25406(guiX, guiY, mb);
                        }
                    } else {
                        // Without a screen the click goes through the mouse accessor with the
                        // routed modifiers, flagged as synthetic for the duration of the call.
                        syntheticInput = true;
                        MouseAccessor mouse = (MouseAccessor) client.field_1729;
                        mouse.invokeOnPress(window, mb, action, mods);
                        syntheticInput = false;
                    }
                    break;
                }
                case CAPTURE_STATE: {
                    boolean wasCaptureActive = captureActive;
                    captureActive = (event.data == 1);
                    if (captureActive != wasCaptureActive) {
                        if (captureActive) {
                            setWindowDecorated(false);
                        } else {
                            if (config != null && config.isRestoreBorderOnToggle()) {
                                setWindowDecorated(true);
                            }
                        }
                    }
                    break;
                }
                case ACK: {
                    captureActive = (event.data == 1);
                    routingActive = true;
                    if (!receivedSlotAssignment) {
                        activeInstanceForSlot = true;
                    }
                    if (captureActive) {
                        setWindowDecorated(false);
                    }
                    debugLog("[Lattice] Handshake ACK: capture={}, proto=v{}", captureActive, event.extra);
                    resetBulkApplyDepth();
                    sendSlaveStatusUpdate();
                    sendSlaveCapabilities();
                    break;
                }
                case BULK_APPLY_BEGIN: {
                    beginBulkApply();
                    break;
                }
                case BULK_APPLY_END: {
                    endBulkApply();
                    break;
                }
                case SLOT_BUSY: {
                    receivedSlotAssignment = true;
                    activeInstanceForSlot = false;
                    setWindowDecorated(true);
                    pushToast("Player Slot Already Active", "P" + playerSlot + " is tied to another instance");
                    debugLog("[Lattice] P{} slot busy: another instance is active", playerSlot);
                    break;
                }
                case SLOT_ACTIVE: {
                    receivedSlotAssignment = true;
                    activeInstanceForSlot = true;
                    if (captureActive) {
                        setWindowDecorated(false);
                    }
                    sendSlaveStatusUpdate();
                    scheduleInventoryRefreshBurst();
                    pushToast("P" + playerSlot + " Active Here", "Routed input restored");
                    debugLog("[Lattice] P{} instance became active", playerSlot);
                    break;
                }
                case SLOT_INACTIVE: {
                    receivedSlotAssignment = true;
                    activeInstanceForSlot = false;
                    setWindowDecorated(true);
                    pushToast("P" + playerSlot + " Routed Elsewhere", "This instance is parked");
                    debugLog("[Lattice] P{} instance became inactive", playerSlot);
                    break;
                }
                case RUNTIME_SETTINGS: {
                    int sensitivityThousandths = event.data;
                    if (sensitivityThousandths >= 0) {
                        runtimeMouseSensitivity = sensitivityThousandths / 1000.0;
                        debugLog("[Lattice] Applied runtime mouse sensitivity override={}", runtimeMouseSensitivity);
                    } else {
                        runtimeMouseSensitivity = null;
                        debugLog("[Lattice] Cleared runtime mouse sensitivity override");
                    }
                    break;
                }
                case PROFILE_RELOAD: {
                    if (isInBulkApply()) {
                        // Defer the options and resource reload to the end of the batch.
                        markBulkOptionsDirty();
                        markBulkReloadNeeded();
                    } else {
                        if (client.field_1690 != null) {
                            client.field_1690.method_1636();
                        }
                        reloadClientResources(client);
                    }
                    if (config != null) {
                        config.load();
                        modEnabled = config.isEnabled();
                    }
                    pushToast("Profile Refresh Applied", "Runtime settings refreshed");
                    debugLog("[Lattice] Reloaded instance profile from disk");
                    break;
                }
                case STATUS_NOTIFY: {
                    switch (event.data) {
                        case STATUS_PROFILE_INSTANCE:
                            pushToast("Instance Profile Applied", "Loaded this instance's saved files");
                            break;
                        case STATUS_PROFILE_DEFAULT:
                            pushToast("Default Profile Applied", "Loaded the slot default profile");
                            break;
                        case STATUS_PROFILE_LIVE:
                            pushToast("Live Files Active", "No saved profile found for this instance");
                            break;
                        case STATUS_HOTPLUG_DEGRADED:
                            pushToast("Input Device Lost", describeStatusFlags(event.extra));
                            break;
                        case STATUS_HOTPLUG_RESTORED:
                            pushToast("Input Device Rebound", "Assigned devices are routed again");
                            break;
                        case STATUS_HOTPLUG_AMBIGUOUS:
                            pushToast("Rebind Needs Attention", describeStatusFlags(event.extra) + " - use the companion reassign flow");
                            break;
                        default:
                            break;
                    }
                    break;
                }
                case SLOT_SETTINGS_UPDATE: {
                    applyRemoteSetting(event.data, event.extra);
                    break;
                }
                case CHAR_INPUT: {
                    if (client.field_1755 != null) {
                        client.field_1755.method_25400((char) event.data, 0);
                    }
                    break;
                }
                default:
                    break;
            }
        }
        
        // Scroll is replayed once per call as the sum of all buffered steps, divided by 120; a raw
        // 240 becomes 2.0.
        double scrollX = buffer.takeScrollDeltaX();
        double scrollY = buffer.takeScrollDeltaY();
        if (scrollX != 0 || scrollY != 0) {
            syntheticInput = true;
            MouseAccessor mouse = (MouseAccessor) client.field_1729;
            mouse.invokeOnScroll(window, scrollX / 120.0, scrollY / 120.0);
            syntheticInput = false;
        }
        
    }

    /**
     * Events listed here are removed from the input stream and handled by processControlEvent.
     * MASTER_STATE_SYNC, CLAIMED_DEVICE_STATUS and SLAVE_CAPABILITIES fall to its default branch,
     * so on a slave they are consumed and dropped.
     */
    private static boolean isControlEvent(InputEvent event) {
        switch (event.type) {
            case CAPTURE_STATE:
            case ACK:
            case BULK_APPLY_BEGIN:
            case BULK_APPLY_END:
            case SLOT_BUSY:
            case SLOT_ACTIVE:
            case SLOT_INACTIVE:
            case RUNTIME_SETTINGS:
            case PROFILE_RELOAD:
            case STATUS_NOTIFY:
            case SLOT_SETTINGS_UPDATE:
            case MASTER_STATE_SYNC:
            case CLAIMED_DEVICE_STATUS:
            case SLAVE_CAPABILITIES:
            case ROUTING_STATE:
                return true;
            default:
                return false;
        }
    }

    private static void processControlEvent(class_310 client, InputEvent event) {
        switch (event.type) {
            // Reacts only to a change of capture state; removing the border is automatic,
            // restoring it depends on the restore-border option.
            case CAPTURE_STATE: {
                boolean wasCaptureActive = captureActive;
                captureActive = (event.data == 1);
                if (captureActive != wasCaptureActive) {
                    if (captureActive) {
                        setWindowDecorated(false);
                    } else {
                        if (config != null && config.isRestoreBorderOnToggle()) {
                            setWindowDecorated(true);
                        }
                    }
                }
                break;
            }
            // The handshake reply resets any leftover bulk-apply depth and reports status and
            // capabilities right away instead of waiting for the 1500 ms timer.
            case ACK: {
                captureActive = (event.data == 1);
                routingActive = true;
                // Once SLOT_BUSY, SLOT_ACTIVE or SLOT_INACTIVE has been seen, an ACK no longer
                // decides whether this instance is active.
                if (!receivedSlotAssignment) {
                    activeInstanceForSlot = true;
                }
                if (captureActive) {
                    setWindowDecorated(false);
                }
                debugLog("[Lattice] Handshake ACK: capture={}, proto=v{}", captureActive, event.extra);
                resetBulkApplyDepth();
                sendSlaveStatusUpdate();
                sendSlaveCapabilities();
                break;
            }
            case BULK_APPLY_BEGIN: {
                beginBulkApply();
                break;
            }
            case BULK_APPLY_END: {
                endBulkApply();
                break;
            }
            case SLOT_BUSY: {
                receivedSlotAssignment = true;
                activeInstanceForSlot = false;
                setWindowDecorated(true);
                pushToast("Player Slot Already Active", "P" + playerSlot + " is tied to another instance");
                debugLog("[Lattice] P{} slot busy: another instance is active", playerSlot);
                break;
            }
            // Becoming active reports status and starts an inventory refresh burst so the master's
            // view of this slot is rebuilt.
            case SLOT_ACTIVE: {
                receivedSlotAssignment = true;
                activeInstanceForSlot = true;
                if (captureActive) {
                    setWindowDecorated(false);
                }
                sendSlaveStatusUpdate();
                scheduleInventoryRefreshBurst();
                pushToast("P" + playerSlot + " Active Here", "Routed input restored");
                debugLog("[Lattice] P{} instance became active", playerSlot);
                break;
            }
            case SLOT_INACTIVE: {
                receivedSlotAssignment = true;
                activeInstanceForSlot = false;
                setWindowDecorated(true);
                pushToast("P" + playerSlot + " Routed Elsewhere", "This instance is parked");
                debugLog("[Lattice] P{} instance became inactive", playerSlot);
                break;
            }
            // Data carries sensitivity in thousandths: 1250 gives 1.25, 0 gives 0.0, and any
            // negative value removes the override.
            case RUNTIME_SETTINGS: {
                int sensitivityThousandths = event.data;
                if (sensitivityThousandths >= 0) {
                    runtimeMouseSensitivity = sensitivityThousandths / 1000.0;
                    debugLog("[Lattice] Applied runtime mouse sensitivity override={}", runtimeMouseSensitivity);
                } else {
                    runtimeMouseSensitivity = null;
                    debugLog("[Lattice] Cleared runtime mouse sensitivity override");
                }
                break;
            }
            case PROFILE_RELOAD: {
                // Inside a bulk batch the options load and resource reload are only flagged, so
                // many reloads inside one batch collapse into one at endBulkApply.
                if (isInBulkApply()) {
                    markBulkOptionsDirty();
                    markBulkReloadNeeded();
                } else {
                    if (client.field_1690 != null) {
                        client.field_1690.method_1636();
                    }
                    reloadClientResources(client);
                }
                // The Lattice config is re-read in both cases, which can change modEnabled
                // immediately.
                if (config != null) {
                    config.load();
                    modEnabled = config.isEnabled();
                }
                pushToast("Profile Refresh Applied", "Runtime settings refreshed");
                debugLog("[Lattice] Reloaded instance profile from disk");
                break;
            }
            case STATUS_NOTIFY: {
                switch (event.data) {
                    case STATUS_PROFILE_INSTANCE:
                        pushToast("Instance Profile Applied", "Loaded this instance's saved files");
                        break;
                    case STATUS_PROFILE_DEFAULT:
                        pushToast("Default Profile Applied", "Loaded the slot default profile");
                        break;
                    case STATUS_PROFILE_LIVE:
                        pushToast("Live Files Active", "No saved profile found for this instance");
                        break;
                    case STATUS_HOTPLUG_DEGRADED:
                        pushToast("Input Device Lost", describeStatusFlags(event.extra));
                        break;
                    case STATUS_HOTPLUG_RESTORED:
                        pushToast("Input Device Rebound", "Assigned devices are routed again");
                        break;
                    case STATUS_HOTPLUG_AMBIGUOUS:
                        pushToast("Rebind Needs Attention", describeStatusFlags(event.extra) + " - use the companion reassign flow");
                        break;
                    default:
                        break;
                }
                break;
            }
            case SLOT_SETTINGS_UPDATE: {
                applyRemoteSetting(event.data, event.extra);
                break;
            }
            case ROUTING_STATE:
                // Only data 1 turns routing on; the flag affects cursorFillColor.
                routingActive = event.data == 1;
                break;
            default:
                break;
        }
    }

    /**
     * Master-side handler; it updates caches and the revision counter only, and shows a toast for
     * profile completion notices.
     */
    private static void processMasterEvent(InputEvent event) {
        switch (event.type) {
            case STATUS_NOTIFY: {
                if (event.data == STATUS_PROFILE_INSTANCE || event.data == STATUS_PROFILE_DEFAULT || event.data == STATUS_PROFILE_LIVE) {
                    pushToast("Profile Control", "Slot profile action completed");
                }
                break;
            }
            case MASTER_STATE_SYNC:
                masterLinkedMask = event.data;
                masterHealthyMask = event.extra;
                masterStateRevision++;
                break;
            case CLAIMED_DEVICE_STATUS: {
                int slot = event.data;
                if (slot >= 0 && slot < claimedDeviceFlags.length) claimedDeviceFlags[slot] = event.extra;
                masterStateRevision++;
                break;
            }
            case SLAVE_CAPABILITIES:
                // Two-half wire format: a positive slot carries the low 32 bits, a negated slot the high 32 bits.
                if (event.data > 0) recordSlaveCapabilitiesHalf(event.data, event.extra, true);
                else if (event.data < 0) recordSlaveCapabilitiesHalf(-event.data, event.extra, false);
                break;
            // Negative data carries one vanilla value: slot -data, setting id in the high 16 bits
            // of extra and the packed value in the low 16. Slave 2 reporting -2 with (11 << 16) |
            // 12 stores value 12 for setting 11 of slot 2. Otherwise extra is the slot's Lattice
            // boolean mask.
            case SLAVE_STATUS_UPDATE:
                if (event.data < 0) {
                    cacheSlaveSettingValue(-event.data, (event.extra >> 16) & 0xFFFF, event.extra & 0xFFFF);
                } else {
                    cacheSlaveSettingMask(event.data, event.extra);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Applies one setting pushed by the master on a slave: writes the value, records or clears the
     * lock, saves the config, enforces locks, reports status and shows a toast. The raw word
     * carries the value bits plus the lock and unlock-only flags.
     */
    private static void applyRemoteSetting(int settingId, int raw) {
        if (config == null) return;
        if (playerSlot == 0) return;

        boolean unlockOnly = (raw & EventCodec.SETTING_UNLOCK_ONLY) != 0;
        boolean forced = (raw & EventCodec.SETTING_LOCKED) != 0;
        int value = raw & EventCodec.SETTING_VALUE_MASK;
        boolean enabled = value != 0;

        // Unlock-only clears the lock bits but leaves the current value as it is; for the graphics
        // preset it also drops the locks the preset implied.
        if (unlockOnly) {
            long bit = settingBit(settingId);
            long before = forcedSettingMask;
            forcedSettingMask &= ~bit;
            forcedSettingValueMask &= ~bit;
            if (settingId == 21) propagateGraphicsPresetForcedState(false, value);
            if (forcedSettingMask != before) markForcedEnforcementDirty();
            config.save();
            sendSlaveStatusUpdate();
            pushToast("P0 Settings Applied", "Unlocked " + remoteSettingName(settingId));
            debugLog("[Lattice] Unlocked remote setting {}", settingId);
            return;
        }

        // Ids 1 to 10 are Lattice booleans where any non-zero value means on; 36 is the mouse
        // speed in percent; the rest must be vanilla ids.
        switch (settingId) {
            case 1: config.setShowToasts(enabled); break;
            case 2: config.setInputDebugOverlay(enabled); break;
            case 3: config.setShowPlayerLabel(enabled); break;
            case 4: config.setShowConnectionIndicator(enabled); break;
            case 5: config.setShowCaptureIndicator(enabled); break;
            case 6: config.setEnabled(enabled); modEnabled = enabled; break;
            case 7: config.setCaptureOnLaunch(enabled); break;
            case 8: config.setRemoveBorderWhenCaptured(enabled); break;
            case 9: config.setRestoreBorderOnToggle(enabled); break;
            case 10: config.setEventLogging(enabled); break;
            case 36:
                // Percent to scale, clamped to 0.25..2.0: 150 gives 1.5, 10 gives 0.25, and 500
                // gives 2.0.
                runtimeMouseSpeedScale = Math.max(0.25, Math.min(2.0, value / 100.0));
                debugLog("[Lattice] Applied runtime mouse speed scale {}", runtimeMouseSpeedScale);
                break;
            default:
                if (isVanillaSetting(settingId)) {
                    applyVanillaOption(settingId, value);
                    // Remembers the value so enforceRecentRemoteVanillaSettings keeps re-applying
                    // it for five seconds, even when it is not locked.
                    if (settingId >= 0 && settingId < recentRemoteVanillaValues.length) {
                        recentRemoteVanillaValues[settingId] = value;
                        recentRemoteVanillaMask |= settingBit(settingId);
                        recentRemoteVanillaUntilMillis = System.currentTimeMillis() + RECENT_REMOTE_SETTING_GUARD_MILLIS;
                    }
                } else {
                    // An unknown id returns before any lock bookkeeping, save or toast.
                    return;
                }
                break;
        }

        long bit = settingBit(settingId);
        long before = forcedSettingMask;
        // The old forced value is read before it is overwritten, so a forced value that changes
        // while the lock set stays the same still marks enforcement dirty.
        int oldValue = settingId >= 0 && settingId < forcedSettingValues.length ? forcedSettingValues[settingId] : 0;
        if (forced) {
            forcedSettingMask |= bit;
            if (settingId >= 0 && settingId < forcedSettingValues.length) {
                forcedSettingValues[settingId] = value;
            }
            // Booleans use forcedSettingValueMask; integer settings also set the bit for any
            // non-zero value, which enforceForcedBoolean simply never reads for them.
            if (enabled) forcedSettingValueMask |= bit;
            else forcedSettingValueMask &= ~bit;
        } else {
            forcedSettingMask &= ~bit;
            forcedSettingValueMask &= ~bit;
        }
        // Re-derives the implied sub-setting locks every time the preset arrives, locked or not.
        if (settingId == 21) propagateGraphicsPresetForcedState(forced, value);
        if (forcedSettingMask != before || value != oldValue) markForcedEnforcementDirty();
        config.save();
        enforceForcedSettings();
        sendSlaveStatusUpdate();
        pushToast("P0 Settings Applied", "Updated " + remoteSettingName(settingId));
        debugLog("[Lattice] Applied remote setting {}={}", settingId, enabled);
    }

    /**
     * Package-private so other classes in the package can request a full re-apply of locked
     * vanilla options on the next pass.
     */
    static void markForcedEnforcementDirty() {
        forcedEnforcementDirty = true;
    }

    /** A setting is locked if it's directly forced OR implied by a forced Graphics preset. */
    private static long effectiveForcedMask() {
        return forcedSettingMask | inheritedForcedMask;
    }

    /** Sub-settings currently implied by a locked Graphics preset (for the settings UI to grey them). */
    public static long inheritedForcedSettingMask() {
        // Removes bits that are also forced directly, so the UI can show implied locks apart from
        // direct ones.
        return inheritedForcedMask & ~forcedSettingMask;
    }

    /** Derive/clear the inherited forced mask from the forced state of the Graphics preset setting. */
    private static void propagateGraphicsPresetForcedState(boolean presetForced, int presetValue) {
        // A forced preset locks clouds and entity shadows at the preset's values unless they are
        // already locked directly. Preset 0 sets both values to 0 and clears their value bits;
        // presets 1 and 2 set clouds to 2 and shadows to 1.
        if (presetForced) {
            for (Map.Entry<Integer, Integer> e : graphicsPresetImpliedSettings(presetValue).entrySet()) {
                int settingId = e.getKey();
                long bit = settingBit(settingId);
                if ((forcedSettingMask & bit) != 0) continue; // already forced directly
                inheritedForcedMask |= bit;
                if (settingId >= 0 && settingId < forcedSettingValues.length) {
                    forcedSettingValues[settingId] = e.getValue();
                }
                if (e.getValue() != 0) forcedSettingValueMask |= bit; else forcedSettingValueMask &= ~bit;
            }
        } else {
            // Only clear the inherited lock; a sub-setting that also has its own direct lock survives via forcedSettingMask.
            forcedSettingValueMask &= ~inheritedForcedMask;
            inheritedForcedMask = 0L;
        }
    }

    /**
     * Booleans 1 to 10 are checked every call; vanilla options at most once a second. A dirty flag
     * re-applies every locked vanilla option, otherwise every five seconds each locked option is
     * compared with options.txt and re-applied only if it drifted. Any boolean correction is saved
     * and reported.
     */
    private static void enforceForcedSettings() {
        long forcedMask = effectiveForcedMask();
        if (config == null) return;
        if (playerSlot == 0) return;
        if (forcedMask == 0L) return;

        boolean changedConfig = false;
        // Each boolean is checked against the directly forced mask only; an unforced setting is
        // left alone.
        changedConfig |= enforceForcedBoolean(1, config.isShowToasts(), config::setShowToasts);
        changedConfig |= enforceForcedBoolean(2, config.isInputDebugOverlay(), config::setInputDebugOverlay);
        changedConfig |= enforceForcedBoolean(3, config.isShowPlayerLabel(), config::setShowPlayerLabel);
        changedConfig |= enforceForcedBoolean(4, config.isShowConnectionIndicator(), config::setShowConnectionIndicator);
        changedConfig |= enforceForcedBoolean(5, config.isShowCaptureIndicator(), config::setShowCaptureIndicator);
        // The enable flag also updates modEnabled, so a locked enable takes effect immediately,
        // not at the next config load.
        changedConfig |= enforceForcedBoolean(6, config.isEnabled(), value -> {
            config.setEnabled(value);
            modEnabled = value;
        });
        changedConfig |= enforceForcedBoolean(7, config.isCaptureOnLaunch(), config::setCaptureOnLaunch);
        changedConfig |= enforceForcedBoolean(8, config.isRemoveBorderWhenCaptured(), config::setRemoveBorderWhenCaptured);
        changedConfig |= enforceForcedBoolean(9, config.isRestoreBorderOnToggle(), config::setRestoreBorderOnToggle);
        changedConfig |= enforceForcedBoolean(10, config.isEventLogging(), config::setEventLogging);
        long now = System.currentTimeMillis();
        if (now - lastForcedVanillaEnforceMillis >= 1000L) {
            lastForcedVanillaEnforceMillis = now;
            // Recent remote values are re-applied inside the same one-second throttle, before the
            // forced pass.
            enforceRecentRemoteVanillaSettings(now);
            if (forcedEnforcementDirty) {
                for (int settingId : vanillaSettingIds()) {
                    if ((forcedMask & settingBit(settingId)) != 0 && settingId < forcedSettingValues.length) {
                        applyVanillaOption(settingId, forcedSettingValues[settingId]);
                    }
                }
                forcedEnforcementDirty = false;
                lastForcedDriftCheckMillis = now;
            } else if (now - lastForcedDriftCheckMillis >= FORCED_DRIFT_CHECK_INTERVAL_MS) {
                lastForcedDriftCheckMillis = now;
                for (int settingId : vanillaSettingIds()) {
                    if ((forcedMask & settingBit(settingId)) != 0 && settingId < forcedSettingValues.length) {
                        int forced = forcedSettingValues[settingId];
                        // Reads options.txt for each locked id, so a drift check costs one file
                        // read per locked vanilla setting.
                        if (localVanillaSettingValue(settingId) != forced) {
                            applyVanillaOption(settingId, forced);
                        }
                    }
                }
            }
        }
        if (changedConfig) {
            config.save();
            sendSlaveStatusUpdate();
        }
    }

    /**
     * After the deadline the mask is cleared once and nothing is re-applied; before it, every
     * remembered value is applied again, locked or not.
     */
    private static void enforceRecentRemoteVanillaSettings(long now) {
        if (recentRemoteVanillaMask == 0L) return;
        if (now > recentRemoteVanillaUntilMillis) {
            recentRemoteVanillaMask = 0L;
            return;
        }
        for (int settingId : vanillaSettingIds()) {
            long bit = settingBit(settingId);
            if ((recentRemoteVanillaMask & bit) != 0 && settingId < recentRemoteVanillaValues.length) {
                applyVanillaOption(settingId, recentRemoteVanillaValues[settingId]);
            }
        }
    }

    /** Applies a vanilla option live and writes it to options.txt. When called off the client
     * thread the work is re-queued onto it via client.execute. */
    private static void applyVanillaOption(int settingId, int value) {
        // Exceptions are logged and swallowed, so one failing option never stops the caller's loop
        // over several settings.
        try {
            class_310 client = class_310.method_1551();
            if (client == null || client.field_1690 == null) return;
            if (!client.method_18854()) {
                // The deferred run also sends a status update, so the master sees the result once
                // it has been applied on the client thread.
                client.execute(() -> {
                    applyVanillaOption(settingId, value);
                    sendSlaveStatusUpdate();
                });
                return;
            }
            // Sets the live option first, then rewrites options.txt with the matching key; each
            // call reads and writes the whole file again.
            boolean applied = applyVanillaOptionLive(client, settingId, value);
            File optionsFile = new File(client.field_1697, "options.txt");
            LinkedHashMap<String, String> options = readOptionsFile(optionsFile);
            switch (settingId) {
                case 11: options.put("renderDistance", String.valueOf(value)); break;
                case 12: options.put("fov", String.valueOf(value)); break;
                case 13: options.put("fullscreen", value != 0 ? "true" : "false"); break;
                case 14: options.put("enableVsync", value != 0 ? "true" : "false"); break;
                case 15: options.put("soundCategory_master", formatVolume(value)); break;
                case 16: options.put("soundCategory_music", formatVolume(value)); break;
                case 17: options.put("soundCategory_record", formatVolume(value)); break;
                case 18: options.put("soundCategory_ambient", formatVolume(value)); break;
                case 19: options.put("showSubtitles", value != 0 ? "true" : "false"); break;
                case 21:
                    options.put("graphicsMode", value == 2 ? "fabulous" : value == 1 ? "fancy" : "fast");
                    // Also pin the preset's implied sub-settings (clouds and entity shadows).
                    options.put("clouds", value == 0 ? "off" : "fancy");
                    options.put("entityShadows", value == 0 ? "false" : "true");
                    break;
                case 22: options.put("simulationDistance", String.valueOf(value)); break;
                case 23: options.put("guiScale", String.valueOf(value)); break;
                case 24: options.put("gamma", formatVolume(value)); break;
                case 25: options.put("clouds", value == 2 ? "fancy" : value == 1 ? "fast" : "off"); break;
                case 26: options.put("particles", value == 2 ? "all" : value == 1 ? "decreased" : "minimal"); break;
                case 27: options.put("entityShadows", value != 0 ? "true" : "false"); break;
                case 28: options.put("bobView", value != 0 ? "true" : "false"); break;
                case 29: options.put("soundCategory_weather", formatVolume(value)); break;
                case 30: options.put("soundCategory_block", formatVolume(value)); break;
                case 31: options.put("soundCategory_hostile", formatVolume(value)); break;
                case 32: options.put("soundCategory_neutral", formatVolume(value)); break;
                case 33: options.put("soundCategory_player", formatVolume(value)); break;
                case 34: options.put("soundCategory_voice", formatVolume(value)); break;
                // Setting 35 has no live branch, so applyVanillaOptionLive returns false and the
                // options are reloaded from the file just written.
                case 35: options.put("resourcePacksPrompt", value == 2 ? "enabled" : value == 1 ? "prompt" : "disabled"); break;
                case 37: options.put("maxFps", String.valueOf(value)); break;
                case 38: options.put("mipmapLevels", String.valueOf(value)); break;
                case 39: options.put("attackIndicator", String.valueOf(value)); break;
                case 40: options.put("screenEffectScale", formatVolume(value)); break;
                case 41: options.put("fovEffectScale", formatVolume(value)); break;
                case 42: options.put("darknessEffectScale", formatVolume(value)); break;
                case 43: options.put("showAutosaveIndicator", value != 0 ? "true" : "false"); break;
                case 44: options.put("operatorItemsTab", value != 0 ? "true" : "false"); break;
                case 45: options.put("directionalAudio", value != 0 ? "true" : "false"); break;
                case 46: options.put("biomeBlendRadius", String.valueOf(value)); break;
                case 47: options.put("entityDistanceScaling", formatVolume(value)); break;
                case 48: options.put("prioritizeChunkUpdates", String.valueOf(value)); break;
                // Ids without a file key return before writing, so no reload or refresh happens
                // for them either.
                default: return;
            }
            writeOptionsFile(optionsFile, options);
            // When the live setter failed, the written file is loaded into the game's options to
            // pick up the value, or the load is deferred while a bulk batch runs.
            if (!applied) {
                if (isInBulkApply()) {
                    markBulkOptionsDirty();
                } else {
                    client.field_1690.method_1636();
                }
            }
            // During a bulk batch the screen refresh is left to endBulkApply.
            if (!isInBulkApply()) refreshOpenSettingsScreen(client);
        } catch (Exception e) {
            debugLog("[Lattice] Failed to apply vanilla option {}={}: {}", settingId, value, e.getMessage());
        }
    }

    private static boolean isRefreshableSettingsScreen(class_437 screen) {
        return screen instanceof class_4667
            || screen instanceof class_429
            || screen instanceof class_5375;
    }

    /**
     * Forces an open settings or pack screen to rebuild against current values by calling
     * method_25410 twice, first one pixel wider and then at the real size, and then disables
     * locked widgets, because the rebuild makes them active again. Any other screen is left alone.
     */
    private static void refreshOpenSettingsScreen(class_310 client) {
        if (client == null) return;
        class_437 screen = client.field_1755;
        if (screen == null) {
            return;
        }
        String cls = screen.getClass().getName();
        if (!isRefreshableSettingsScreen(screen)) {
            debugLog("[Lattice] Screen refresh: skip non-settings screen {}", cls);
            return;
        }
        int w = client.method_22683().method_4486();
        int h = client.method_22683().method_4502();
        try {
            screen.method_25410(client, w + 1, h);
            screen.method_25410(client, w, h);
            debugLog("[Lattice] Screen refresh: resize({}x{}) invoked on {}", w, h, cls);
        } catch (Throwable t) {
            debugLog("[Lattice] Screen refresh: resize failed on {} ({}): {}", cls, t.getClass().getSimpleName(), t.getMessage());
        }
        try {
            applyForcedLocksToOpenScreen(client, screen);
        } catch (Throwable t) {
            debugLog("[Lattice] Forced-lock widget pass failed on {}: {}", cls, t.getMessage());
        }
    }

    /**
     * Built once per session from the options object: each option getter maps its returned object
     * to a setting id by identity. Each getter is wrapped on its own, so one failing getter only
     * drops its entry. Once assigned, the maps are never rebuilt, even if they came out empty.
     */
    private static void buildOptionInstanceMap(Object optionsInstance) {
        if (optionInstanceToSettingId != null) return;
        if (optionsInstance == null) return;
        IdentityHashMap<Object, Integer> m = new IdentityHashMap<>();
        if (optionsInstance instanceof class_315 options) {
            try { m.put(options.method_42503(), 11); } catch (Throwable ignored) {}
            try { m.put(options.method_42510(), 22); } catch (Throwable ignored) {}
            try { m.put(options.method_41808(), 12); } catch (Throwable ignored) {}
            try { m.put(options.method_42447(), 13); } catch (Throwable ignored) {}
            try { m.put(options.method_42433(), 14); } catch (Throwable ignored) {}
            try { m.put(options.method_42534(), 21); } catch (Throwable ignored) {}
            try { m.put(options.method_42474(), 23); } catch (Throwable ignored) {}
            try { m.put(options.method_42473(), 24); } catch (Throwable ignored) {}
            try { m.put(options.method_42528(), 25); } catch (Throwable ignored) {}
            try { m.put(options.method_42475(), 26); } catch (Throwable ignored) {}
            try { m.put(options.method_42435(), 27); } catch (Throwable ignored) {}
            try { m.put(options.method_42448(), 28); } catch (Throwable ignored) {}
            try { m.put(options.method_42443(), 19); } catch (Throwable ignored) {}
            try { m.put(options.method_42563(), 38); } catch (Throwable ignored) {}
            try { m.put(options.method_42565(), 39); } catch (Throwable ignored) {}
            try { m.put(options.method_41805(), 46); } catch (Throwable ignored) {}
            try { m.put(options.method_42517(), 47); } catch (Throwable ignored) {}
            try { m.put(options.method_41798(), 48); } catch (Throwable ignored) {}
            try { m.put(options.method_42453(), 40); } catch (Throwable ignored) {}
            try { m.put(options.method_42454(), 41); } catch (Throwable ignored) {}
            try { m.put(options.method_42472(), 42); } catch (Throwable ignored) {}
            try { m.put(options.method_42452(), 43); } catch (Throwable ignored) {}
            try { m.put(options.method_47395(), 44); } catch (Throwable ignored) {}
            try { m.put(options.method_42444(), 45); } catch (Throwable ignored) {}
        }
        // Sound categories share one getter that takes a category argument; each category's option
        // object gets its own volume id.
        if (optionsInstance instanceof class_315 soundOptions) {
            try { m.put(soundOptions.method_45578(class_3419.field_15250), 15); } catch (Exception ignored) {}
            try { m.put(soundOptions.method_45578(class_3419.field_15253), 16); } catch (Exception ignored) {}
            try { m.put(soundOptions.method_45578(class_3419.field_15247), 17); } catch (Exception ignored) {}
            try { m.put(soundOptions.method_45578(class_3419.field_15256), 18); } catch (Exception ignored) {}
            try { m.put(soundOptions.method_45578(class_3419.field_15252), 29); } catch (Exception ignored) {}
            try { m.put(soundOptions.method_45578(class_3419.field_15245), 30); } catch (Exception ignored) {}
            try { m.put(soundOptions.method_45578(class_3419.field_15251), 31); } catch (Exception ignored) {}
            try { m.put(soundOptions.method_45578(class_3419.field_15254), 32); } catch (Exception ignored) {}
            try { m.put(soundOptions.method_45578(class_3419.field_15248), 33); } catch (Exception ignored) {}
            try { m.put(soundOptions.method_45578(class_3419.field_15246), 34); } catch (Exception ignored) {}
        }
        IdentityHashMap<Object, Integer> captionMap = new IdentityHashMap<>();
        // For each option the class chain is walked from the concrete class up, and the first
        // non-null class_2561 field found becomes the caption key.
        for (var e : m.entrySet()) {
            Object option = e.getKey();
            if (option == null) continue;
            Class<?> c = option.getClass();
            while (c != null) {
                boolean foundName = false;
                for (Field f : c.getDeclaredFields()) {
                    if (class_2561.class.isAssignableFrom(f.getType())) {
                        try {
                            f.setAccessible(true);
                            // The option's caption Component is keyed by identity, so widgets built
                            // from the same option can be matched regardless of language.
                            Object captionComponent = f.get(option);
                            if (captionComponent != null) {
                                captionMap.put(captionComponent, e.getValue());
                                foundName = true;
                                break;
                            }
                        } catch (Exception ignored) {}
                    }
                }
                if (foundName) break;
                c = c.getSuperclass();
            }
        }
        optionInstanceToSettingId = m;
        captionToSettingId = captionMap;
        debugLog("[Lattice] Built OptionInstance map: {} entries, caption map: {} entries",
            m.size(), captionMap.size());
    }

    /**
     * Disables every widget on the screen, up to four levels deep, that belongs to a locked
     * setting. A widget is matched through its option field by identity, or else through its first
     * class_2561 field against the caption map.
     */
    private static void applyForcedLocksToOpenScreen(class_310 client, class_437 screen) {
        long forcedMask = effectiveForcedMask();
        if (forcedMask == 0L) return;
        if (client == null || client.field_1690 == null || screen == null) return;
        buildOptionInstanceMap(client.field_1690);
        if (optionInstanceToSettingId == null) return;
        int disabled = 0;
        int total = 0;
        for (Object widget : walkScreenWidgets(screen)) {
            total++;
            Integer settingId = null;
            Object instance = extractOptionInstance(widget);
            if (instance != null) settingId = optionInstanceToSettingId.get(instance);
            if (settingId == null && captionToSettingId != null && !captionToSettingId.isEmpty()) {
                Object caption = extractFirstComponentField(widget);
                if (caption != null) settingId = captionToSettingId.get(caption);
            }
            if (settingId == null) continue;
            if ((forcedMask & settingBit(settingId)) == 0) continue;
            // Only class_339 widgets can be disabled; others are counted in total but not in
            // disabled.
            if (setWidgetActive(widget, false)) disabled++;
        }
        if (disabled > 0) {
            debugLog("[Lattice] Forced-lock pass: disabled {} of {} widget(s)", disabled, total);
        }
    }

    /**
     * Walks from the widget's class up its superclasses and returns the first non-null class_2561
     * field value, or null when there is none.
     */
    private static Object extractFirstComponentField(Object widget) {
        if (widget == null) return null;
        Class<?> c = widget.getClass();
        while (c != null) {
            for (Field f : c.getDeclaredFields()) {
                if (!class_2561.class.isAssignableFrom(f.getType())) continue;
                try {
                    f.setAccessible(true);
                    Object v = f.get(widget);
                    if (v != null) return v;
                } catch (Exception ignored) {}
            }
            c = c.getSuperclass();
        }
        return null;
    }

    private static List<Object> walkScreenWidgets(class_437 screen) {
        List<Object> out = new ArrayList<>();
        if (screen == null) return out;
        // Starts from the screen's direct children with a depth of four.
        collectDescendants(screen.method_25396(), out, 4);
        return out;
    }

    /**
     * Adds children before recursing and lowers depth at each level: children at depth 4, 3, 2 and
     * 1 are collected, and the call at depth 0 returns, so four nested levels are gathered. A
     * failing child list is skipped.
     */
    private static void collectDescendants(List<? extends class_364> children, List<Object> out, int depth) {
        if (children == null || depth <= 0) return;
        for (class_364 child : children) {
            out.add(child);
            if (child instanceof class_4069 parent) {
                try { collectDescendants(parent.method_25396(), out, depth - 1); } catch (Throwable ignored) {}
            }
        }
    }

    /**
     * Returns the value of the first class_7172 field found walking up the hierarchy, even when
     * that value is null, without looking at later fields.
     */
    private static Object extractOptionInstance(Object widget) {
        if (widget == null) return null;
        Class<?> c = widget.getClass();
        while (c != null) {
            for (Field f : c.getDeclaredFields()) {
                if (!class_7172.class.isAssignableFrom(f.getType())) continue;
                try {
                    f.setAccessible(true);
                    return f.get(widget);
                } catch (Exception ignored) {}
            }
            c = c.getSuperclass();
        }
        return null;
    }

    /**
     * Sets field_22763 on class_339 widgets and reports true; for any other object nothing changes
     * and false is returned.
     */
    private static boolean setWidgetActive(Object widget, boolean active) {
        if (widget instanceof class_339 clickable) {
            clickable.field_22763 = active;
            return true;
        }
        return false;
    }

    /**
     * Returns true when the live setter accepted the value. Booleans are non-zero checks, volumes
     * go through percentDouble, and enums are chosen by name. Ids without a case, such as 35,
     * return false so the caller falls back to reloading the options file.
     */
    private static boolean applyVanillaOptionLive(class_310 client, int settingId, int value) {
        switch (settingId) {
            case 11: return setOptionValue(client.field_1690.method_42503(), value);
            case 12: return setOptionValue(client.field_1690.method_41808(), value);
            case 13: return setOptionValue(client.field_1690.method_42447(), value != 0);
            case 14: return setOptionValue(client.field_1690.method_42433(), value != 0);
            case 15: return setOptionValue(client.field_1690.method_45578(class_3419.field_15250), percentDouble(value));
            case 16: return setOptionValue(client.field_1690.method_45578(class_3419.field_15253), percentDouble(value));
            case 17: return setOptionValue(client.field_1690.method_45578(class_3419.field_15247), percentDouble(value));
            case 18: return setOptionValue(client.field_1690.method_45578(class_3419.field_15256), percentDouble(value));
            case 19: return setOptionValue(client.field_1690.method_42443(), value != 0);
            case 21: return applyGraphicsPresetLive(client, value); // graphics preset + implied sub-settings
            case 22: return setOptionValue(client.field_1690.method_42510(), value);
            case 23: return setOptionValue(client.field_1690.method_42474(), value);
            // Clamps to 0..100 and divides by 100, so 150 becomes 1.0 and 30 becomes 0.3.
            case 24: return setOptionValue(client.field_1690.method_42473(), Math.max(0, Math.min(100, value)) / 100.0);
            case 25: return setEnumOptionValue(client.field_1690.method_42528(), value == 0 ? "OFF" : value == 2 ? "FANCY" : "FAST");
            case 26: return setEnumOptionValue(client.field_1690.method_42475(), value == 0 ? "MINIMAL" : value == 1 ? "DECREASED" : "ALL");
            case 27: return setOptionValue(client.field_1690.method_42435(), value != 0);
            case 28: return setOptionValue(client.field_1690.method_42448(), value != 0);
            case 29: return setOptionValue(client.field_1690.method_45578(class_3419.field_15252), percentDouble(value));
            case 30: return setOptionValue(client.field_1690.method_45578(class_3419.field_15245), percentDouble(value));
            case 31: return setOptionValue(client.field_1690.method_45578(class_3419.field_15251), percentDouble(value));
            case 32: return setOptionValue(client.field_1690.method_45578(class_3419.field_15254), percentDouble(value));
            case 33: return setOptionValue(client.field_1690.method_45578(class_3419.field_15248), percentDouble(value));
            case 34: return setOptionValue(client.field_1690.method_45578(class_3419.field_15246), percentDouble(value));
            case 37: return setOptionValue(client.field_1690.method_42524(), value);
            case 38: return setOptionValue(client.field_1690.method_42563(), value);
            case 39: return setEnumOptionValue(client.field_1690.method_42565(), value == 0 ? "OFF" : value == 2 ? "HOTBAR" : "CROSSHAIR");
            case 40: return setOptionValue(client.field_1690.method_42453(), percentDouble(value));
            case 41: return setOptionValue(client.field_1690.method_42454(), percentDouble(value));
            case 42: return setOptionValue(client.field_1690.method_42472(), percentDouble(value));
            case 43: return setOptionValue(client.field_1690.method_42452(), value != 0);
            case 44: return setOptionValue(client.field_1690.method_47395(), value != 0);
            case 45: return setOptionValue(client.field_1690.method_42444(), value != 0);
            case 46: return setOptionValue(client.field_1690.method_41805(), value);
            case 47: return setOptionValue(client.field_1690.method_42517(), percentDouble(value));
            case 48: return setEnumOptionValue(client.field_1690.method_41798(), value == 0 ? "NONE" : value == 1 ? "PLAYER_AFFECTED" : "NEARBY");
            default: return false;
        }
    }

    /** Apply a Graphics Mode preset live and set its implied sub-settings to the preset's values. */
    private static boolean applyGraphicsPresetLive(class_310 client, int presetValue) {
        boolean changed = setEnumOptionValue(graphicsPresetOption(client), graphicsPresetName(presetValue));
        for (Map.Entry<Integer, Integer> e : graphicsPresetImpliedSettings(presetValue).entrySet()) {
            applyVanillaOptionLive(client, e.getKey(), e.getValue());
        }
        return changed;
    }

    private static class_7172<?> graphicsPresetOption(class_310 client) {
        return client.field_1690.method_42534();
    }

    /** Vanilla GraphicsMode name for the 3-way 0=Fast/1=Fancy/2=Fabulous value. */
    private static String graphicsPresetName(int presetValue) {
        // Any value other than 0 or 2 gives FANCY, so out-of-range presets fall back to the middle
        // option.
        return presetValue == 0 ? "FAST" : presetValue == 2 ? "FABULOUS" : "FANCY";
    }

    /** Settings implied by each Graphics preset: clouds (25) and entity shadows (27). */
    public static Map<Integer, Integer> graphicsPresetImpliedSettings(int presetValue) {
        // Fancy and fabulous imply the same sub-values; any other preset value implies nothing, so
        // a forced out-of-range preset locks no sub-settings.
        Map<Integer, Integer> v;
        switch (presetValue) {
            case 0: // FAST
                v = Map.of(25, 0,                  // clouds off
                           27, 0);
                break;
            case 1: // FANCY
                v = Map.of(25, 2,                  // clouds fancy
                           27, 1);
                break;
            case 2: // FABULOUS
                v = Map.of(25, 2,                  // clouds fancy
                           27, 1);
                break;
            default:
                v = Collections.emptyMap();
                break;
        }
        return v;
    }

    /** Settings the UI must reflect as grey whenever the graphicsMode primary is forced. */
    public static Set<Integer> graphicsPresetSubSettingIds() {
        return Set.of(25, 27);
    }

    /**
     * Uses a raw type so any boxed value can be passed; the caller must supply the type the option
     * holds (Integer, Boolean or Double here), and a rejected value is logged and reported as
     * false.
     */
    private static boolean setOptionValue(class_7172<?> option, Object value) {
        if (option == null) return false;
        try {
            @SuppressWarnings({"unchecked", "rawtypes"})
            class_7172 raw = option;
            raw.method_41748(value);
            return true;
        } catch (Exception e) {
            debugLog("[Lattice] Live option apply failed value={}: {}", value, e.getMessage());
            return false;
        }
    }

    /**
     * Reads the current value to find the enum class, then picks the constant whose name matches
     * case-insensitively; false when the current value is not an enum or no name matches.
     */
    private static boolean setEnumOptionValue(class_7172<?> option, String enumName) {
        if (option == null) return false;
        try {
            var value = option.method_41753();
            if (!(value instanceof Enum<?> enumValue)) return false;
            Class<?> enumClass = enumValue.getDeclaringClass();
            for (Object candidate : enumClass.getEnumConstants()) {
                if (((Enum<?>) candidate).name().equalsIgnoreCase(enumName)) {
                    @SuppressWarnings({"unchecked", "rawtypes"})
                    class_7172 raw = option;
                    raw.method_41748(candidate);
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            debugLog("[Lattice] Live enum option apply failed {}: {}", enumName, e.getMessage());
            return false;
        }
    }

    private static double percentDouble(int value) {
        // 75 gives 0.75, -5 gives 0.0 and 130 gives 1.0.
        return Math.max(0, Math.min(100, value)) / 100.0;
    }

    private static int[] vanillaSettingIds() {
        // Returns a fresh array on each call; ids 20 and 36 are absent, so 36 (mouse speed) is
        // handled as a Lattice setting.
        return new int[] {11,12,13,14,15,16,17,18,19,21,22,23,24,25,26,27,28,29,30,31,32,33,34,35,37,38,39,40,41,42,43,44,45,46,47,48};
    }

    private static void reloadClientResources(class_310 client) {
        if (client == null) return;
        try {
            // Any exception from method_1521 is logged, so callers never see a failure.
            client.method_1521();
            debugLog("[Lattice] Requested client resource reload");
        } catch (Exception e) {
            debugLog("[Lattice] Failed to request client resource reload: {}", e.getMessage());
        }
    }

    /**
     * Takes a baseline on the frame the pack screen opens and compares on the frame it closes. A
     * change, either flagged by markResourcePackScreenChanged or found by comparison, triggers at
     * most one reload per second plus an inventory refresh and a status report.
     */
    private static void trackVanillaResourcePackScreen(class_310 client) {
        if (client == null) return;
        boolean open = client.field_1755 instanceof class_5375;
        if (open && !vanillaPackScreenWasOpen) {
            vanillaPackScreenBaseline = new ArrayList<>(readSelectedResourcePackTokens(client));
            vanillaPackScreenChanged = false;
            vanillaPackScreenWasOpen = true;
            return;
        }
        if (!open && vanillaPackScreenWasOpen) {
            vanillaPackScreenWasOpen = false;
            List<String> selected = new ArrayList<>(readSelectedResourcePackTokens(client));
            boolean changed = vanillaPackScreenChanged
                || !new LinkedHashSet<>(vanillaPackScreenBaseline).equals(new LinkedHashSet<>(selected));
            if (changed) {
                long now = System.currentTimeMillis();
                if (now - lastVanillaPackScreenReloadMillis > 1000L) {
                    lastVanillaPackScreenReloadMillis = now;
                    debugLog("[Lattice] Vanilla resource-pack selection changed; forcing one close-time reload");
                    reloadClientResources(client);
                    scheduleInventoryRefreshBurst();
                    sendSlaveStatusUpdate();
                }
            }
            vanillaPackScreenBaseline = Collections.emptyList();
            vanillaPackScreenChanged = false;
            vanillaPackScreenReloadSuppressed = false;
        }
    }

    public static void markResourcePackScreenChanged() {
        // Only slaves track this; on the master the call does nothing.
        if (playerSlot <= 0) return;
        vanillaPackScreenChanged = true;
        vanillaPackScreenReloadSuppressed = true;
    }

    public static boolean shouldSuppressVanillaPackScreenReload() {
        return playerSlot > 0 && vanillaPackScreenReloadSuppressed;
    }

    private static void queueResourcePackAction(int slot, int kind, String relPath) {
        // Only actions for this instance's own slot are queued; kind 3 means enable, any other
        // kind (6 from handleInventoryChunk) means disable.
        if (slot != playerSlot || relPath == null || relPath.isBlank()) {
            debugLog("[Lattice] queueResourcePackAction SKIP: slot={} playerSlot={} name={}", slot, playerSlot, relPath);
            return;
        }
        boolean enabled = kind == 3;
        synchronized (pendingResourcePackActions) {
            pendingResourcePackActions.add(new ResourcePackAction(relPath.trim(), enabled));
            lastResourcePackActionQueuedMillis = System.currentTimeMillis();
        }
        debugLog("[Lattice] Queued resource pack {} for {}", enabled ? "enable" : "disable", relPath);
    }

    private static void applyPendingResourcePackActions(class_310 client) {
        // Nothing applies during a bulk batch; endBulkApply calls this again at the end. The list
        // is copied and cleared under its lock, so the reader thread can keep adding while the
        // batch applies.
        if (isInBulkApply()) return;
        List<ResourcePackAction> actions;
        synchronized (pendingResourcePackActions) {
            if (pendingResourcePackActions.isEmpty()) return;
            if (System.currentTimeMillis() - lastResourcePackActionQueuedMillis < RESOURCE_PACK_BATCH_QUIET_MILLIS) return;
            actions = new ArrayList<>(pendingResourcePackActions);
            pendingResourcePackActions.clear();
        }
        applyResourcePackBatch(client, actions);
    }

    /**
     * Applies many pack changes as one selection: writes options.txt, updates the pack repository,
     * reloads resources, starts an inventory refresh burst, reports status and shows a toast. The
     * reload runs even when neither write changed anything.
     */
    private static void applyResourcePackBatch(class_310 client, List<ResourcePackAction> actions) {
        if (client == null || client.field_1697 == null || actions == null || actions.isEmpty()) {
            debugLog("[Lattice] applyResourcePackBatch SKIP: mc={} gameDir={} actions={}",
                client, client == null ? null : client.field_1697, actions == null ? "null" : actions.size());
            return;
        }
        debugLog("[Lattice] applyResourcePackBatch START: {} actions", actions.size());
        Map<String, Boolean> changesByToken = new LinkedHashMap<>();
        for (ResourcePackAction action : actions) {
            if (action.relPath == null || action.relPath.isBlank()) continue;
            // The last action per token wins: enable A then disable A leaves file/A disabled.
            changesByToken.put(resourcePackToken(action.relPath), action.enable);
        }
        if (changesByToken.isEmpty()) return;
        LinkedHashSet<String> next = new LinkedHashSet<>(readSelectedResourcePackTokens(client));
        // The base entry is always kept in the selection, whatever the actions say.
        if (!next.contains("vanilla")) next.add("vanilla");
        boolean changed = false;
        for (var entry : changesByToken.entrySet()) {
            if (entry.getValue()) {
                changed |= next.add(entry.getKey());
            } else {
                changed |= next.remove(entry.getKey());
            }
        }
        debugLog("[Lattice] applyResourcePackBatch: selected={}", next);
        boolean optionsChanged = writePackOptionsSelection(client, new ArrayList<>(next));
        boolean repositoryChanged = applyPackRepositorySelection(client, new ArrayList<>(next));
        debugLog("[Lattice] applyResourcePackBatch: optionsChanged={} repoChanged={}", optionsChanged, repositoryChanged);
        reloadClientResources(client);
        scheduleInventoryRefreshBurst();
        sendSlaveStatusUpdate();
        pushToast("Resource Packs Applied", changesByToken.size() + " change(s) applied");
        debugLog("[Lattice] Resource pack batch applied count={} repoChanged={} optionsChanged={} selected={}",
            changesByToken.size(), repositoryChanged, optionsChanged, next);
    }

    /**
     * For each pack locked for this slot, compares whether it is selected with the master's enable
     * choice and applies a corrective batch for each mismatch; an open screen is then refreshed so
     * it shows the restored selection.
     */
    private static void enforceLockedResourcePackStates(class_310 client) {
        if (client == null || client.field_1697 == null || playerSlot <= 0) return;
        String slotPrefix = playerSlot + ":";
        List<String> lockedPaths = new ArrayList<>();
        synchronized (packForced) {
            for (String key : packForced) {
                if (key.startsWith(slotPrefix)) lockedPaths.add(key.substring(slotPrefix.length()));
            }
        }
        if (lockedPaths.isEmpty()) return;
        LinkedHashSet<String> next = new LinkedHashSet<>(readSelectedResourcePackTokens(client));
        List<ResourcePackAction> corrections = new ArrayList<>();
        synchronized (packEnabled) {
            for (String relPath : lockedPaths) {
                boolean shouldEnable = packEnabled.contains(slotPrefix + relPath);
                boolean selected = next.contains(resourcePackToken(relPath));
                if (selected != shouldEnable) corrections.add(new ResourcePackAction(relPath, shouldEnable));
            }
        }
        if (corrections.isEmpty()) return;
        debugLog("[Lattice] Restoring {} locked resource-pack selection(s)", corrections.size());
        applyResourcePackBatch(client, corrections);
        if (client.field_1755 != null) refreshOpenSettingsScreen(client);
    }

    private static String resourcePackToken(String relPath) {
        // Turns backslashes into slashes, strips trailing slashes and adds the "file/" prefix:
        // "a\b//" becomes "file/a/b".
        String normalized = relPath.replace("\\", "/").replaceAll("/+$", "");
        return "file/" + normalized;
    }

    private static void requestInventoryRefresh() {
        // Only slaves with a reader send; the master never requests its own inventory.
        if (reader == null || playerSlot <= 0) return;
        reader.sendEvent(EventCodec.MSG_INVENTORY_REQUEST, playerSlot, 0);
    }

    /**
     * Sends one request now and queues four more: the first after 250 ms, then at 350 ms
     * intervals, five requests in total.
     */
    private static void scheduleInventoryRefreshBurst() {
        requestInventoryRefresh();
        pendingInventoryRefreshBursts = 4;
        nextInventoryRefreshMillis = System.currentTimeMillis() + 250L;
    }

    private static void flushPendingInventoryRefreshBurst(long now) {
        if (pendingInventoryRefreshBursts <= 0 || now < nextInventoryRefreshMillis) return;
        requestInventoryRefresh();
        pendingInventoryRefreshBursts--;
        nextInventoryRefreshMillis = now + 350L;
    }

    /**
     * Calls method_14445 on the pack repository and then method_14447 with the token list; any
     * exception reports false.
     */
    private static boolean applyPackRepositorySelection(class_310 client, List<String> tokens) {
        try {
            class_3283 repo = client.method_1520();
            if (repo == null) {
                debugLog("[Lattice] mc.getResourcePackRepository() returned null");
                return false;
            }
            repo.method_14445();
            repo.method_14447(tokens);
            debugLog("[Lattice] Applied pack repository selection: {}", tokens);
            return true;
        } catch (Exception e) {
            debugLog("[Lattice] Failed runtime pack repository apply: {}", e.getMessage());
            return false;
        }
    }

    /**
     * A missing key gives an empty list, while a read failure gives a list holding only the base
     * entry.
     */
    private static List<String> readSelectedResourcePackTokens(class_310 client) {
        try {
            File optionsFile = new File(client.field_1697, "options.txt");
            return optionListValue(readOptionsFile(optionsFile), "resourcePacks");
        } catch (Exception e) {
            return new ArrayList<>(List.of("vanilla"));
        }
    }

    /**
     * Writes resourcePacks and incompatibleResourcePacks, the latter holding every non-vanilla
     * token, and only when one of them differs. The list passed in is modified by adding vanilla
     * at the front, so callers pass a copy.
     */
    private static boolean writePackOptionsSelection(class_310 client, List<String> tokens) {
        try {
            File optionsFile = new File(client.field_1697, "options.txt");
            LinkedHashMap<String, String> options = readOptionsFile(optionsFile);
            if (!tokens.contains("vanilla")) tokens.add(0, "vanilla");
            String nextResourcePacks = formatOptionList(tokens);
            String currentResourcePacks = options.get("resourcePacks");
            List<String> incompatible = new ArrayList<>();
            for (String token : tokens) {
                if (!"vanilla".equals(token)) incompatible.add(token);
            }
            String nextIncompatible = formatOptionList(incompatible);
            String currentIncompatible = options.get("incompatibleResourcePacks");
            boolean changed = !nextResourcePacks.equals(currentResourcePacks)
                || !nextIncompatible.equals(currentIncompatible);
            if (!changed) return false;
            options.put("resourcePacks", nextResourcePacks);
            options.put("incompatibleResourcePacks", nextIncompatible);
            writeOptionsFile(optionsFile, options);
            return true;
        } catch (Exception e) {
            debugLog("[Lattice] Failed to write resourcePacks option: {}", e.getMessage());
            return false;
        }
    }

    /**
     * Parses a bracketed, comma-separated list: ["vanilla","file/A"] gives [vanilla, file/A].
     * Quotes around each item are dropped and blank items skipped.
     */
    private static List<String> optionListValue(Map<String, String> options, String key) {
        String raw = options.get(key);
        List<String> out = new ArrayList<>();
        if (raw == null || raw.isBlank()) return out;
        String trimmed = raw.trim();
        if (trimmed.startsWith("[") && trimmed.endsWith("]")) {
            trimmed = trimmed.substring(1, trimmed.length() - 1);
        }
        for (String part : trimmed.split(",")) {
            String item = part.trim();
            if (item.startsWith("\"") && item.endsWith("\"") && item.length() >= 2) {
                item = item.substring(1, item.length() - 1);
            }
            if (!item.isBlank()) out.add(item);
        }
        return out;
    }

    /**
     * Quotes each value and escapes backslashes and quotes: [vanilla, file/A] becomes
     * ["vanilla","file/A"].
     */
    private static String formatOptionList(List<String> values) {
        List<String> quoted = new ArrayList<>();
        for (String value : values) {
            quoted.add("\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"");
        }
        return "[" + String.join(",", quoted) + "]";
    }

    private static boolean isVanillaSetting(int settingId) {
        for (int id : vanillaSettingIds()) {
            if (id == settingId) return true;
        }
        return false;
    }

    /**
     * Clamps to 0..100 and prints four decimals with Locale.ROOT so the separator is always a dot:
     * 75 becomes "0.7500".
     */
    private static String formatVolume(int value) {
        double volume = Math.max(0, Math.min(100, value)) / 100.0;
        return String.format(Locale.ROOT, "%.4f", volume);
    }

    /**
     * Splits each line at its first colon; lines without a colon, or starting with one, are
     * dropped. A LinkedHashMap keeps file order, and a repeated key keeps its last value.
     */
    private static LinkedHashMap<String, String> readOptionsFile(File optionsFile) throws IOException {
        LinkedHashMap<String, String> options = new LinkedHashMap<>();
        if (!optionsFile.exists()) return options;
        for (String line : Files.readAllLines(optionsFile.toPath())) {
            int idx = line.indexOf(':');
            if (idx > 0) {
                options.put(line.substring(0, idx), line.substring(idx + 1));
            }
        }
        return options;
    }

    /**
     * Rewrites the whole file from the map, so lines the reader dropped are not written back.
     */
    private static void writeOptionsFile(File optionsFile, LinkedHashMap<String, String> options) throws IOException {
        List<String> lines = new ArrayList<>();
        for (var entry : options.entrySet()) {
            lines.add(entry.getKey() + ":" + entry.getValue());
        }
        Files.write(optionsFile.toPath(), lines);
    }

    /** If a locked setting's value drifted, snap it back to the master-forced value. Returns true if it corrected. */
    private static boolean enforceForcedBoolean(int settingId, boolean currentValue, Consumer<Boolean> setter) {
        long bit = settingBit(settingId);
        if ((forcedSettingMask & bit) == 0) return false;
        boolean requiredValue = (forcedSettingValueMask & bit) != 0;
        if (currentValue == requiredValue) return false;
        setter.accept(requiredValue);
        return true;
    }

    private static long settingBit(int settingId) {
        // Ids 0 to 62 map to their bit; any other id yields 0 and so never matches a mask.
        return settingId >= 0 && settingId < 63 ? 1L << settingId : 0L;
    }

    /**
     * Decides from a lower-cased class name whether a video or sound screen should be blocked
     * because one of its listed settings is locked; any other class returns false.
     */
    public static boolean shouldBlockForcedVanillaScreen(String className) {
        if (playerSlot == 0 || className == null || forcedSettingMask == 0) return false;
        String lower = className.toLowerCase(Locale.ROOT);
        if (lower.contains("videosettings")) {
            return isForced(11)
                || isForced(12)
                || isForced(13)
                || isForced(14);
        }
        if (lower.contains("soundoptions")) {
            return isForced(15)
                || isForced(16)
                || isForced(17)
                || isForced(18)
                || isForced(19);
        }
        return false;
    }

    private static boolean isForced(int settingId) {
        return (effectiveForcedMask() & settingBit(settingId)) != 0;
    }

    /** Invoked from {@code ScreenEvents.AFTER_INIT}; disables the screen's widgets for forced settings. */
    public static void enforceForcedScreenWidgets(class_437 screen) {
        if (screen == null || playerSlot == 0 || effectiveForcedMask() == 0) return;
        try {
            String className = screen.getClass().getName().toLowerCase(Locale.ROOT);
            for (Object child : screen.method_25396()) {
                if (!(child instanceof class_339 widget)) continue;
                Integer settingId = forcedSettingForWidget(className, widget);
                if (settingId != null && isForced(settingId)) widget.field_22763 = false;
            }
        } catch (Exception e) {
            debugLog("[Lattice] Failed forced widget pass: {}", e.getMessage());
        }
    }

    /**
     * Labels are matched in an order chosen by the screen class name: sound screens try audio
     * names first, options screens video names, and then Lattice, audio and video names are tried
     * in turn. A "Music: 50%" label on a class containing "sound" gives 16.
     */
    private static Integer forcedSettingForWidget(String className, class_339 widget) {
        String tokenSource = widget.method_25369() == null ? "" : widget.method_25369().getString().toLowerCase(Locale.ROOT);
        if (tokenSource.isBlank()) return null;
        if (className.contains("sound") || className.contains("audio")) {
            Integer audio = forcedAudioSettingForLabel(tokenSource);
            if (audio != null) return audio;
        }
        if (className.contains("video") || className.contains("optionsscreen")
                || className.contains("options")) {
            Integer video = forcedVideoSettingForLabel(tokenSource);
            if (video != null) return video;
        }
        Integer runtime = forcedLatticeSettingForLabel(tokenSource);
        if (runtime != null) return runtime;
        Integer audioFallback = forcedAudioSettingForLabel(tokenSource);
        if (audioFallback != null) return audioFallback;
        return forcedVideoSettingForLabel(tokenSource);
    }

    private static Integer forcedAudioSettingForLabel(String tokenSource) {
        // Order matters: "jukebox" and "note block" are tested before "block", so a "Jukebox/Note
        // Blocks" label gives 17 rather than 30.
        if (containsAny(tokenSource, "master volume", "master")) return 15;
        if (containsAny(tokenSource, "music")) return 16;
        if (containsAny(tokenSource, "jukebox", "record", "note block")) return 17;
        if (containsAny(tokenSource, "ambient")) return 18;
        if (containsAny(tokenSource, "weather")) return 29;
        if (containsAny(tokenSource, "block")) return 30;
        if (containsAny(tokenSource, "hostile", "monster")) return 31;
        if (containsAny(tokenSource, "friendly", "neutral")) return 32;
        if (containsAny(tokenSource, "player")) return 33;
        if (containsAny(tokenSource, "voice", "speech")) return 34;
        if (containsAny(tokenSource, "subtitle")) return 19;
        if (containsAny(tokenSource, "directional")) return 45;
        return null;
    }

    private static Integer forcedVideoSettingForLabel(String tokenSource) {
        // "fov effects" skips the FOV test and reaches 41. While the preset is locked, cloud,
        // particle, shadow and preset-name labels map to 21, so those widgets are disabled with
        // it.
        if (containsAny(tokenSource, "render distance")) return 11;
        if (containsAny(tokenSource, "simulation distance")) return 22;
        if (containsAny(tokenSource, "fov") && !containsAny(tokenSource, "fov effect")) return 12;
        if (containsAny(tokenSource, "gui scale")) return 23;
        if (containsAny(tokenSource, "brightness", "gamma")) return 24;
        if (containsAny(tokenSource, "graphics")) return 21;
        if (isForced(21) && containsAny(tokenSource, "cloud", "particle", "entity shadow", "fabulous", "fancy", "fast")) {
            return 21;
        }
        if (containsAny(tokenSource, "cloud")) return 25;
        if (containsAny(tokenSource, "particle")) return 26;
        if (containsAny(tokenSource, "fullscreen", "full screen")) return 13;
        if (containsAny(tokenSource, "vsync", "v-sync", "vertical sync")) return 14;
        if (containsAny(tokenSource, "entity shadow")) return 27;
        if (containsAny(tokenSource, "view bob")) return 28;
        if (containsAny(tokenSource, "max framerate", "framerate", "fps")) return 37;
        if (containsAny(tokenSource, "mipmap")) return 38;
        if (containsAny(tokenSource, "attack indicator")) return 39;
        if (containsAny(tokenSource, "distortion", "screen effect")) return 40;
        if (containsAny(tokenSource, "fov effect")) return 41;
        if (containsAny(tokenSource, "darkness")) return 42;
        if (containsAny(tokenSource, "autosave")) return 43;
        if (containsAny(tokenSource, "operator items")) return 44;
        if (containsAny(tokenSource, "biome blend")) return 46;
        if (containsAny(tokenSource, "entity distance")) return 47;
        if (containsAny(tokenSource, "chunk update")) return 48;
        return null;
    }

    private static Integer forcedLatticeSettingForLabel(String tokenSource) {
        if (containsAny(tokenSource, "override input")) return 6;
        if (containsAny(tokenSource, "capture on launch")) return 7;
        if (containsAny(tokenSource, "mouse speed")) return 36;
        if (containsAny(tokenSource, "remove border")) return 8;
        if (containsAny(tokenSource, "restore border")) return 9;
        if (containsAny(tokenSource, "player label")) return 3;
        if (containsAny(tokenSource, "connection indicator")) return 4;
        if (containsAny(tokenSource, "capture indicator")) return 5;
        if (containsAny(tokenSource, "toast")) return 1;
        if (containsAny(tokenSource, "debug overlay")) return 2;
        if (containsAny(tokenSource, "event logging")) return 10;
        return null;
    }

    private static boolean containsAny(String tokenSource, String... tokens) {
        for (String token : tokens) {
            if (tokenSource.contains(token)) return true;
        }
        return false;
    }

    /**
     * Lists folders and zip files under resourcepacks, then server-resource-packs files with a
     * "server:" prefix, then world packs as "world:<world>:resources.zip"; each group is sorted
     * case-insensitively. Failures are logged and the partial list returned.
     */
    public static List<String> listLocalResourcePacks() {
        List<String> out = new ArrayList<>();
        try {
            class_310 client = class_310.method_1551();
            if (client == null || client.field_1697 == null) return out;
            File dir = new File(client.field_1697, "resourcepacks");
            File[] files = dir.listFiles(f -> f.isDirectory() || f.getName().toLowerCase(Locale.ROOT).endsWith(".zip"));
            if (files != null) {
                Arrays.sort(files, Comparator.comparing(File::getName, String.CASE_INSENSITIVE_ORDER));
                for (File file : files) out.add(file.getName());
            }
            File serverDir = new File(client.field_1697, "server-resource-packs");
            File[] serverFiles = serverDir.listFiles(File::isFile);
            if (serverFiles != null && serverFiles.length > 0) {
                Arrays.sort(serverFiles, Comparator.comparing(File::getName, String.CASE_INSENSITIVE_ORDER));
                for (File file : serverFiles) out.add("server:" + file.getName());
            }
            File savesDir = new File(client.field_1697, "saves");
            File[] worlds = savesDir.listFiles(File::isDirectory);
            if (worlds != null && worlds.length > 0) {
                Arrays.sort(worlds, Comparator.comparing(File::getName, String.CASE_INSENSITIVE_ORDER));
                for (File world : worlds) {
                    if (new File(world, "resources.zip").isFile()) {
                        out.add("world:" + world.getName() + ":resources.zip");
                    }
                }
            }
        } catch (Exception e) {
            debugLog("[Lattice] Failed to list local resource packs: {}", e.getMessage());
        }
        return out;
    }

    public static List<String> listRemoteResourcePacks(int slot) {
        // Returns a copy taken under the array's lock, so callers can iterate while chunks update
        // the list.
        if (slot < 0 || slot >= remoteResourcePacks.length) return Collections.emptyList();
        synchronized (remoteResourcePacks) {
            return new ArrayList<>(remoteResourcePacks[slot]);
        }
    }

    public static boolean hasRemoteResourcePackInventory(int slot) {
        return slot >= 0 && slot < remoteResourcePackInventoryKnown.length && remoteResourcePackInventoryKnown[slot];
    }

    /**
     * Only .json, .toml, .properties and .cfg files directly under config are listed.
     */
    public static List<String> listLocalModConfigs() {
        List<String> out = new ArrayList<>();
        try {
            class_310 client = class_310.method_1551();
            if (client == null || client.field_1697 == null) return out;
            File dir = new File(client.field_1697, "config");
            File[] files = dir.listFiles(f -> f.isFile()
                && (f.getName().toLowerCase(Locale.ROOT).endsWith(".json")
                    || f.getName().toLowerCase(Locale.ROOT).endsWith(".toml")
                    || f.getName().toLowerCase(Locale.ROOT).endsWith(".properties")
                    || f.getName().toLowerCase(Locale.ROOT).endsWith(".cfg")));
            if (files != null) {
                Arrays.sort(files, Comparator.comparing(File::getName, String.CASE_INSENSITIVE_ORDER));
                for (File file : files) out.add(file.getName());
            }
        } catch (Exception e) {
            debugLog("[Lattice] Failed to list local mod configs: {}", e.getMessage());
        }
        return out;
    }

    public static List<String> listRemoteModConfigs(int slot) {
        if (slot < 0 || slot >= remoteModConfigs.length) return Collections.emptyList();
        synchronized (remoteModConfigs) {
            return new ArrayList<>(remoteModConfigs[slot]);
        }
    }

    /**
     * Paths come from the second tab column of kind 2 inventory rows; a name with no reported path
     * returns null.
     */
    public static String remoteModConfigPath(int slot, String name) {
        if (slot < 0 || slot >= remoteModConfigPaths.length || name == null) return null;
        synchronized (remoteModConfigPaths) {
            return remoteModConfigPaths[slot].get(name);
        }
    }

    /**
     * Rejects names that fail isSafeInventoryName, so only a file directly inside config is read.
     */
    public static List<ModConfigEntry> parseLocalModConfig(String name) {
        class_310 client = class_310.method_1551();
        if (client == null || client.field_1697 == null || name == null || !isSafeInventoryName(name)) {
            return Collections.emptyList();
        }
        File file = new File(new File(client.field_1697, "config"), name);
        return parseModConfigFile(file, name);
    }

    /**
     * The name is checked, but the file opened is the path the slave reported for that name.
     */
    public static List<ModConfigEntry> parseRemoteModConfig(int slot, String name) {
        String path = remoteModConfigPath(slot, name);
        if (path == null || name == null || !isSafeInventoryName(name)) return Collections.emptyList();
        return parseModConfigFile(new File(path), name);
    }

    /**
     * Files over 256 000 bytes, missing files and unknown extensions give an empty list; the
     * parser is chosen by extension, with yaml using ":" and the key-value formats "=".
     */
    private static List<ModConfigEntry> parseModConfigFile(File file, String name) {
        List<ModConfigEntry> out = new ArrayList<>();
        try {
            if (!file.isFile() || file.length() > 256_000L) return out;
            List<String> lines = Files.readAllLines(file.toPath());
            String lower = name.toLowerCase(Locale.ROOT);
            if (lower.endsWith(".properties") || lower.endsWith(".cfg") || lower.endsWith(".ini")) {
                parseKeyValueLines(lines, out, "=");
            } else if (lower.endsWith(".toml")) {
                parseKeyValueLines(lines, out, "=");
            } else if (lower.endsWith(".json") || lower.endsWith(".json5")) {
                parseFlatJsonLike(lines, out);
            } else if (lower.endsWith(".yaml") || lower.endsWith(".yml")) {
                parseKeyValueLines(lines, out, ":");
            }
        } catch (Exception e) {
            debugLog("[Lattice] Failed to parse local mod config {}: {}", name, e.getMessage());
        }
        return out;
    }

    public static boolean applyLocalModConfigEdits(String name, Map<String, String> edits) {
        class_310 client = class_310.method_1551();
        if (client == null || client.field_1697 == null || name == null || !isSafeInventoryName(name)) return false;
        File file = new File(new File(client.field_1697, "config"), name);
        return applyModConfigEdits(file, name, edits);
    }

    public static boolean applyRemoteModConfigEdits(int slot, String name, Map<String, String> edits) {
        String path = remoteModConfigPath(slot, name);
        if (path == null || name == null || !isSafeInventoryName(name)) return false;
        return applyModConfigEdits(new File(path), name, edits);
    }

    /**
     * An empty edit map returns true without touching the file; when no key matched, false is
     * returned and nothing is written.
     */
    private static boolean applyModConfigEdits(File file, String name, Map<String, String> edits) {
        if (edits == null || edits.isEmpty()) return true;
        try {
            if (!file.isFile() || file.length() > 256_000L) return false;
            List<String> lines = Files.readAllLines(file.toPath());
            String lower = name.toLowerCase(Locale.ROOT);
            ModConfigRewriteResult result;
            if (lower.endsWith(".json") || lower.endsWith(".json5")) {
                result = rewriteFlatJsonLike(lines, edits);
            } else {
                String separator = lower.endsWith(".yaml") || lower.endsWith(".yml") ? ":" : "=";
                result = rewriteKeyValueLines(lines, edits, separator);
            }
            if (result.changeCount == 0) {
                debugLog("[Lattice] Config edit found no matching keys in {}", file);
                return false;
            }
            Files.write(file.toPath(), result.lines);
            debugLog("[Lattice] Applied {} config edit(s) to {}", result.changeCount, file);
            return true;
        } catch (Exception e) {
            debugLog("[Lattice] Failed to apply local mod config edits {}: {}", name, e.getMessage());
            return false;
        }
    }

    /**
     * Tracks [section] headers and matches edits by "section.key". The separator and the spaces
     * after it are kept, and the rest of the line, including any inline comment, is replaced:
     * under [client], "  fov = 70 # c" with client.fov=90 becomes "  fov = 90".
     */
    private static ModConfigRewriteResult rewriteKeyValueLines(List<String> lines, Map<String, String> edits, String separator) {
        List<String> out = new ArrayList<>();
        int changes = 0;
        String section = "";
        for (String line : lines) {
            String trimmed = line.trim();
            if (trimmed.startsWith("[") && trimmed.endsWith("]")) {
                section = trimmed.substring(1, trimmed.length() - 1).trim();
                out.add(line);
                continue;
            }
            int idx = line.indexOf(separator);
            // Only lines starting with # or // count as comments, so a commented-out key written
            // any other way can still be edited.
            if (idx > 0 && !trimmed.startsWith("#") && !trimmed.startsWith("//")) {
                String key = line.substring(0, idx).trim();
                String fullKey = section.isEmpty() ? key : section + "." + key;
                if (edits.containsKey(fullKey)) {
                    int end = idx + separator.length();
                    while (end < line.length() && Character.isWhitespace(line.charAt(end))) end++;
                    out.add(line.substring(0, end) + edits.get(fullKey));
                    changes++;
                    continue;
                }
            }
            out.add(line);
        }
        return new ModConfigRewriteResult(out, changes);
    }

    /**
     * Matches a quoted key anywhere in the file with no nesting path, so the same key in two
     * objects is edited in both. Values that are not true, false, a number or already quoted are
     * quoted: hello becomes "hello", 42 stays 42. A trailing comma is kept if the old line had
     * one.
     */
    private static ModConfigRewriteResult rewriteFlatJsonLike(List<String> lines, Map<String, String> edits) {
        List<String> out = new ArrayList<>();
        int changes = 0;
        for (String line : lines) {
            String trimmed = line.trim();
            int colon = line.indexOf(':');
            if (colon <= 0 || trimmed.startsWith("//")) {
                out.add(line);
                continue;
            }
            String rawKey = line.substring(0, colon).trim();
            if (rawKey.length() < 2 || !rawKey.startsWith("\"") || !rawKey.endsWith("\"")) {
                out.add(line);
                continue;
            }
            String key = rawKey.substring(1, rawKey.length() - 1);
            if (!edits.containsKey(key)) {
                out.add(line);
                continue;
            }
            String prefix = line.substring(0, colon + 1);
            String suffix = line.trim().endsWith(",") ? "," : "";
            String value = edits.get(key);
            if (!"true".equalsIgnoreCase(value) && !"false".equalsIgnoreCase(value)
                    && !value.matches("-?\\d+(\\.\\d+)?")
                    && !(value.length() >= 2 && value.startsWith("\"") && value.endsWith("\""))) {
                value = "\"" + value.replace("\"", "\\\"") + "\"";
            }
            out.add(prefix + " " + value + suffix);
            changes++;
        }
        return new ModConfigRewriteResult(out, changes);
    }

    /**
     * Collects at most 16 primitive entries, skipping blank and comment lines and qualifying keys
     * with their [section].
     */
    private static void parseKeyValueLines(List<String> lines, List<ModConfigEntry> out, String separator) {
        String section = "";
        for (String line : lines) {
            if (out.size() >= 16) return;
            String trimmed = line.trim();
            if (trimmed.isEmpty() || trimmed.startsWith("#") || trimmed.startsWith("//")) continue;
            if (trimmed.startsWith("[") && trimmed.endsWith("]")) {
                section = trimmed.substring(1, trimmed.length() - 1).trim();
                continue;
            }
            int idx = trimmed.indexOf(separator);
            if (idx <= 0) continue;
            String key = trimmed.substring(0, idx).trim();
            String value = stripInlineComment(trimmed.substring(idx + separator.length()).trim());
            if (isPrimitiveValue(value)) {
                String fullKey = section.isEmpty() ? key : section + "." + key;
                out.add(new ModConfigEntry(fullKey, value, inferValueType(fullKey, value)));
            }
        }
    }

    /**
     * Keys are not qualified by nesting, and a trailing comma is removed from the value;
     * collection stops at 16 entries.
     */
    private static void parseFlatJsonLike(List<String> lines, List<ModConfigEntry> out) {
        for (String line : lines) {
            if (out.size() >= 16) return;
            String trimmed = line.trim();
            if (trimmed.isEmpty() || trimmed.startsWith("//") || trimmed.startsWith("{")
                    || trimmed.startsWith("}") || trimmed.startsWith("[") || trimmed.startsWith("]")) continue;
            int colon = trimmed.indexOf(':');
            if (colon <= 0) continue;
            String rawKey = trimmed.substring(0, colon).trim();
            if (!rawKey.startsWith("\"") || !rawKey.endsWith("\"")) continue;
            String value = stripInlineComment(trimmed.substring(colon + 1).trim());
            if (value.endsWith(",")) value = value.substring(0, value.length() - 1).trim();
            if (isPrimitiveValue(value)) {
                String key = rawKey.substring(1, rawKey.length() - 1);
                out.add(new ModConfigEntry(key, value, inferValueType(key, value)));
            }
        }
    }

    /**
     * A marker counts only after a space: "5 # max" becomes "5", while "a#b" is kept.
     */
    private static String stripInlineComment(String value) {
        int hash = value.indexOf(" #");
        if (hash >= 0) value = value.substring(0, hash).trim();
        int slash = value.indexOf(" //");
        if (slash >= 0) value = value.substring(0, slash).trim();
        return value;
    }

    /**
     * Accepts non-empty values of at most 96 characters that neither start nor end with { or [.
     */
    private static boolean isPrimitiveValue(String value) {
        if (value.isEmpty()) return false;
        if (value.startsWith("{") || value.startsWith("[") || value.endsWith("{") || value.endsWith("[")) return false;
        return value.length() <= 96;
    }

    /**
     * The key is checked first, so a numeric toggle_key_vk value is typed "hotkey"; otherwise
     * "bool", "number" or "text" follows from the value.
     */
    private static String inferValueType(String key, String value) {
        String k = key == null ? "" : key.toLowerCase(Locale.ROOT);
        if (k.contains("key_vk") || k.endsWith("_vk") || k.contains("keycode") || k.contains("key_code")
                || k.contains("hotkey") || k.contains("keybind") || k.contains("binding")
                || k.contains("toggle_key")) {
            return "hotkey";
        }
        String v = value.toLowerCase(Locale.ROOT);
        if (v.equals("true") || v.equals("false")) return "bool";
        if (value.matches("-?\\d+(\\.\\d+)?")) return "number";
        return "text";
    }

    /**
     * Rejects blank names and names containing "..", either slash or a colon, so a name can refer
     * only to a file directly inside the folder.
     */
    private static boolean isSafeInventoryName(String name) {
        return !name.isBlank()
            && !name.contains("..")
            && !name.contains("/")
            && !name.contains("\\")
            && !name.contains(":");
    }

    // Packet layout: [0]=type, [1]=slot, [2]=kind, [3]=flags (0x01 begin, 0x02 end), [4..]=payload.
    public static void handleInventoryChunk(byte[] packet) {
        // Joins chunks per slot and kind until the end flag arrives, then acts on the kind: 3 and
        // 6 enable or disable packs for this slave, 4 and 7 lock or unlock them, 1 replaces a
        // slave's pack list and flags, and 2 its config list and paths.
        if (packet == null || packet.length < EventCodec.PACKET_SIZE || packet[0] != EventCodec.MSG_INVENTORY_CHUNK) return;
        int slot = Byte.toUnsignedInt(packet[1]);
        int kind = Byte.toUnsignedInt(packet[2]);
        int flags = Byte.toUnsignedInt(packet[3]);
        if (slot < 0 || slot >= remoteResourcePacks.length) return;
        String key = slot + ":" + kind;
        synchronized (inventoryChunkBuffers) {
            ByteArrayOutputStream buf = inventoryChunkBuffers.get(key);
            // A begin flag, or a chunk with no buffer yet, starts a fresh buffer, so a lost begin
            // chunk does not drop the rest.
            if ((flags & 1) != 0 || buf == null) {
                buf = new ByteArrayOutputStream();
                inventoryChunkBuffers.put(key, buf);
            }
            int len = packet.length;
            if ((flags & 2) != 0) {
                while (len > 4 && packet[len - 1] == 0) len--;
            }
            buf.write(packet, 4, Math.max(0, len - 4));
            if ((flags & 2) == 0) return;

            String raw = new String(buf.toByteArray(), StandardCharsets.UTF_8);
            List<String> entries = new ArrayList<>();
            // \R splits on any line break, and blank lines are dropped.
            for (String line : raw.split("\\R")) {
                String trimmed = line.trim();
                if (!trimmed.isEmpty()) entries.add(trimmed);
            }
            if ((kind == 3 || kind == 6)
                    && slot == playerSlot && !isMasterSlot()) {
                String slotPrefix = slot + ":";
                boolean enable = kind == 3;
                for (String entry : entries) {
                    // The pack path is the text before the first tab; the enable state is recorded
                    // before the action is queued, so lock checks already expect the new state.
                    String relPath = entry.split("\\t", 2)[0].trim();
                    if (relPath.isEmpty()) continue;
                    synchronized (packEnabled) {
                        if (enable) packEnabled.add(slotPrefix + relPath); else packEnabled.remove(slotPrefix + relPath);
                    }
                    queueResourcePackAction(slot, kind, relPath);
                }
                inventoryChunkBuffers.remove(key);
                debugLog("[Lattice] P{} received resource-pack apply kind={} entries={}", playerSlot, kind, entries.size());
                return;
            }
            if ((kind == 4 || kind == 7)
                    && slot == playerSlot && !isMasterSlot()) {
                String slotPrefix = slot + ":";
                boolean apply = kind == 4;
                synchronized (packForced) {
                    for (String entry : entries) {
                        String relPath = entry.split("\\t", 2)[0].trim();
                        if (relPath.isEmpty()) continue;
                        if (apply) packForced.add(slotPrefix + relPath); else packForced.remove(slotPrefix + relPath);
                    }
                }
                inventoryChunkBuffers.remove(key);
                debugLog("[Lattice] P{} received resource-pack force kind={} entries={}", playerSlot, kind, entries.size());
                return;
            }
            // A row such as "Foo.zip\t10" marks Foo.zip enabled but not forced; rows without a
            // two-character flag column add the name only.
            if (kind == 1) {
                List<String> fresh = new ArrayList<>();
                // Rows may carry a tab-separated flag pair: enabled ('1') then forced ('1').
                List<String> enabledFromSlave = new ArrayList<>();
                List<String> forcedFromSlave = new ArrayList<>();
                boolean sawFlaggedRow = false;
                for (String entry : entries) {
                    String[] cols = entry.split("\\t", 2);
                    String relPath = cols[0].trim();
                    if (relPath.isEmpty()) continue;
                    fresh.add(relPath);
                    if (cols.length == 2 && cols[1].length() >= 2) {
                        sawFlaggedRow = true;
                        char enabledChar = cols[1].charAt(0);
                        if (enabledChar == '1') enabledFromSlave.add(relPath);
                        char forcedChar = cols[1].charAt(1);
                        if (forcedChar == '1') forcedFromSlave.add(relPath);
                    }
                }
                synchronized (remoteResourcePacks) {
                    remoteResourcePacks[slot].clear();
                    remoteResourcePacks[slot].addAll(fresh);
                    remoteResourcePackInventoryKnown[slot] = true;
                }
                // Per-slot enable and lock states are replaced only if at least one row carried
                // flags, so a list without flags keeps the cached states.
                if (sawFlaggedRow) {
                    String slotPrefix = slot + ":";
                    packEnabled.removeIf(k -> k.startsWith(slotPrefix));
                    packForced.removeIf(k -> k.startsWith(slotPrefix));
                    for (String relPath : enabledFromSlave) packEnabled.add(slotPrefix + relPath);
                    for (String relPath : forcedFromSlave) packForced.add(slotPrefix + relPath);
                }
                masterStateRevision++;
            } else if (kind == 2) {
                List<String> fresh = new ArrayList<>();
                Map<String, String> paths = new HashMap<>();
                for (String entry : entries) {
                    String[] cols = entry.split("\\t", 2);
                    String name = cols[0].trim();
                    if (name.isEmpty()) continue;
                    fresh.add(name);
                    if (cols.length == 2 && !cols[1].isBlank()) {
                        paths.put(name, cols[1].trim());
                    }
                }
                synchronized (remoteModConfigs) {
                    remoteModConfigs[slot].clear();
                    remoteModConfigs[slot].addAll(fresh);
                }
                synchronized (remoteModConfigPaths) {
                    remoteModConfigPaths[slot].clear();
                    remoteModConfigPaths[slot].putAll(paths);
                }
                masterStateRevision++;
            }
            inventoryChunkBuffers.remove(key);
            debugLog("[Lattice] P0 received inventory slot={} kind={} entries={}", slot, kind, entries.size());
        }
    }

    /**
     * Sends the Lattice boolean mask once, then one packed event per vanilla id (36 events) with a
     * negated slot; each value is read from options.txt, so a report reads the file 36 times.
     */
    private static void sendSlaveStatusUpdate() {
        if (reader == null || config == null || playerSlot == 0) return;
        reader.sendEvent(EventCodec.MSG_SLAVE_STATUS_UPDATE, playerSlot, localSettingsMask());
        for (int settingId : vanillaSettingIds()) {
            // Setting 11 at value 12 locked packs as (11 << 16) | 12 plus the lock flag.
            int packed = ((settingId & 0xFFFF) << 16) | (localVanillaSettingValue(settingId) & EventCodec.SETTING_VALUE_MASK) | (isForced(settingId) ? EventCodec.SETTING_LOCKED : 0);
            reader.sendEvent(EventCodec.MSG_SLAVE_STATUS_UPDATE, -playerSlot, packed);
        }
    }

    /**
     * Lattice ids and 35 are always reported. Each vanilla id is reported if its getter runs
     * without throwing, and the volume ids are added whenever the options object exists. Id 20 is
     * never reported.
     */
    private static long detectSlaveCapabilities() {
        long bits = 0;
        // Lattice features always supported.
        int[] latticeSettings = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 36, 35};
        for (int s : latticeSettings) bits |= (1L << s);
        // Vanilla settings are supported when their option accessor is available on this client.
        class_310 mc = class_310.method_1551();
        if (mc != null && mc.field_1690 != null) {
            class_315 opts = mc.field_1690;
            try { opts.method_42503(); bits |= (1L << 11); } catch (Throwable ignored) {}
            try { opts.method_42510(); bits |= (1L << 22); } catch (Throwable ignored) {}
            try { opts.method_41808(); bits |= (1L << 12); } catch (Throwable ignored) {}
            try { opts.method_42447(); bits |= (1L << 13); } catch (Throwable ignored) {}
            try { opts.method_42433(); bits |= (1L << 14); } catch (Throwable ignored) {}
            try { opts.method_42534(); bits |= (1L << 21); } catch (Throwable ignored) {}
            try { opts.method_42474(); bits |= (1L << 23); } catch (Throwable ignored) {}
            try { opts.method_42473(); bits |= (1L << 24); } catch (Throwable ignored) {}
            try { opts.method_42528(); bits |= (1L << 25); } catch (Throwable ignored) {}
            try { opts.method_42475(); bits |= (1L << 26); } catch (Throwable ignored) {}
            try { opts.method_42435(); bits |= (1L << 27); } catch (Throwable ignored) {}
            try { opts.method_42448(); bits |= (1L << 28); } catch (Throwable ignored) {}
            try { opts.method_42443(); bits |= (1L << 19); } catch (Throwable ignored) {}
            try { opts.method_42524(); bits |= (1L << 37); } catch (Throwable ignored) {}
            try { opts.method_42563(); bits |= (1L << 38); } catch (Throwable ignored) {}
            try { opts.method_42565(); bits |= (1L << 39); } catch (Throwable ignored) {}
            try { opts.method_42453(); bits |= (1L << 40); } catch (Throwable ignored) {}
            try { opts.method_42454(); bits |= (1L << 41); } catch (Throwable ignored) {}
            try { opts.method_42472(); bits |= (1L << 42); } catch (Throwable ignored) {}
            try { opts.method_42452(); bits |= (1L << 43); } catch (Throwable ignored) {}
            try { opts.method_47395(); bits |= (1L << 44); } catch (Throwable ignored) {}
            try { opts.method_42444(); bits |= (1L << 45); } catch (Throwable ignored) {}
            try { opts.method_41805(); bits |= (1L << 46); } catch (Throwable ignored) {}
            try { opts.method_42517(); bits |= (1L << 47); } catch (Throwable ignored) {}
            try { opts.method_41798(); bits |= (1L << 48); } catch (Throwable ignored) {}
            int[] soundVolumes = {15, 16, 17, 18, 29, 30, 31, 32, 33, 34};
            for (int s : soundVolumes) bits |= (1L << s);
        }
        return bits;
    }

    public static void sendSlaveCapabilities() {
        if (reader == null || playerSlot == 0) return;
        // The capability word is probed once; it is kept only after a vanilla option has been detected.
        if (!capabilitiesDetected) {
            long bits = detectSlaveCapabilities();
            // No vanilla option detected yet; retry on the next status tick.
            if ((bits & VANILLA_CAPABILITY_BITS) == 0) return;
            detectedSlaveCapabilities = bits;
            capabilitiesDetected = true;
        }
        long bits = detectedSlaveCapabilities;
        // Sent as two events, the low 32 bits with the positive slot and the high 32 bits with the
        // negated slot; bit 48 appears as bit 16 of the high half.
        int low = (int) (bits & 0xFFFFFFFFL);
        int high = (int) ((bits >>> 32) & 0xFFFFFFFFL);
        reader.sendEvent(EventCodec.MSG_SLAVE_CAPABILITIES, playerSlot, low);
        reader.sendEvent(EventCodec.MSG_SLAVE_CAPABILITIES, -playerSlot, high);
    }

    public static void recordSlaveCapabilities(int slot, long mask) {
        // Slot 0 and out-of-range slots are ignored.
        if (slot < 1 || slot >= slaveCapabilityMasks.length) return;
        slaveCapabilityMasks[slot] = mask;
        masterStateRevision++;
    }

    /** Two-half wire format: low=true sets bits 0..31, low=false sets bits 32..63. */
    public static void recordSlaveCapabilitiesHalf(int slot, int half, boolean lowHalf) {
        if (slot < 1 || slot >= slaveCapabilityMasks.length) return;
        long prev = slaveCapabilityMasks[slot];
        // Keeps the other half of the stored mask: writing 0x5 as the low half onto
        // 0x0000000100000000 gives 0x0000000100000005.
        long next = lowHalf
            ? ((prev & 0xFFFFFFFF00000000L) | (half & 0xFFFFFFFFL))
            : ((prev & 0x00000000FFFFFFFFL) | ((half & 0xFFFFFFFFL) << 32));
        slaveCapabilityMasks[slot] = next;
        masterStateRevision++;
    }

    public static boolean isSettingSupportedOnSlave(int slot, int settingId) {
        // Slaves that haven't reported a capability mask are assumed to support every setting.
        if (slot < 1 || slot >= slaveCapabilityMasks.length) return true;
        long mask = slaveCapabilityMasks[slot];
        // A mask of 0 means nothing reported yet, so every setting counts as supported until the
        // first half arrives.
        if (mask == 0) return true;
        return (mask & (1L << settingId)) != 0;
    }

    public static boolean isInBulkApply() { return bulkApplyDepth > 0; }

    public static void beginBulkApply() {
        bulkApplyDepth++;
    }

    /** Force the bulk-apply depth back to zero on reconnect, so a half-finished batch
     * doesn't keep deferring work for the rest of the session. */
    public static void resetBulkApplyDepth() {
        if (bulkApplyDepth > 0) {
            debugLog("[Lattice] Resetting stuck bulk-apply depth={} on reconnect", bulkApplyDepth);
        }
        bulkApplyDepth = 0;
        bulkBatchDirtyOptions = false;
        bulkBatchDirtyReload = false;
    }

    /**
     * An end at depth 0 is ignored, and nested ends only lower the depth. The last end applies
     * queued packs, loads options, reloads resources and refreshes the screen, each step guarded
     * so a failure in one does not skip the rest; the flags are always cleared.
     */
    public static void endBulkApply() {
        if (bulkApplyDepth <= 0) return;
        bulkApplyDepth--;
        if (bulkApplyDepth > 0) return;
        // Last BULK_APPLY_END received; flush accumulated state with isolated
        // try/catch per step so one failing step doesn't skip the others.
        try {
            class_310 client = class_310.method_1551();
            if (client == null) {
                bulkBatchDirtyOptions = false;
                bulkBatchDirtyReload = false;
                return;
            }
            applyPendingResourcePackActions(client);
            if (bulkBatchDirtyOptions && client.field_1690 != null) {
                try { client.field_1690.method_1636(); }
                catch (Exception e) { debugLog("[Lattice] options.load() in endBulkApply failed: {}", e.getMessage()); }
            }
            if (bulkBatchDirtyReload) {
                try { reloadClientResources(client); }
                catch (Exception e) { debugLog("[Lattice] reloadClientResources in endBulkApply failed: {}", e.getMessage()); }
            }
            try { refreshOpenSettingsScreen(client); }
            catch (Exception e) { debugLog("[Lattice] refreshOpenSettingsScreen in endBulkApply failed: {}", e.getMessage()); }
        } finally {
            bulkBatchDirtyOptions = false;
            bulkBatchDirtyReload = false;
        }
    }

    public static void markBulkOptionsDirty() {
        // Outside a batch these calls do nothing; callers perform the work directly instead.
        if (bulkApplyDepth > 0) bulkBatchDirtyOptions = true;
    }

    public static void markBulkReloadNeeded() {
        if (bulkApplyDepth > 0) bulkBatchDirtyReload = true;
    }

    public static void requestBulkApplyBegin(int slot) {
        // Master-only; asks the companion to tell the given slave that a batch starts or ends.
        if (!isMasterSlot() || reader == null || slot <= 0) return;
        reader.sendEvent(EventCodec.MSG_BULK_APPLY_BEGIN, slot, 0);
    }

    public static void requestBulkApplyEnd(int slot) {
        if (!isMasterSlot() || reader == null || slot <= 0) return;
        reader.sendEvent(EventCodec.MSG_BULK_APPLY_END, slot, 0);
    }

    /**
     * Bit n holds setting id n for ids 1 to 10: toasts plus enabled gives 2 + 64 = 66. The caller
     * has already checked config for null.
     */
    private static int localSettingsMask() {
        int mask = 0;
        if (config.isShowToasts()) mask |= 1 << 1;
        if (config.isInputDebugOverlay()) mask |= 1 << 2;
        if (config.isShowPlayerLabel()) mask |= 1 << 3;
        if (config.isShowConnectionIndicator()) mask |= 1 << 4;
        if (config.isShowCaptureIndicator()) mask |= 1 << 5;
        if (config.isEnabled()) mask |= 1 << 6;
        if (config.isCaptureOnLaunch()) mask |= 1 << 7;
        if (config.isRemoveBorderWhenCaptured()) mask |= 1 << 8;
        if (config.isRestoreBorderOnToggle()) mask |= 1 << 9;
        if (config.isEventLogging()) mask |= 1 << 10;
        return mask;
    }

    /**
     * Reads options.txt on every call and uses each key's default when it is missing; any failure
     * returns 0.
     */
    private static int localVanillaSettingValue(int settingId) {
        try {
            class_310 client = class_310.method_1551();
            if (client == null || client.field_1697 == null) return 0;
            LinkedHashMap<String, String> options = readOptionsFile(new File(client.field_1697, "options.txt"));
            switch (settingId) {
                case 11: return parseIntOption(options, "renderDistance", 12);
                case 12: return parseIntOption(options, "fov", 90);
                case 13: return parseBoolOption(options, "fullscreen", false) ? 1 : 0;
                case 14: return parseBoolOption(options, "enableVsync", true) ? 1 : 0;
                case 15: return parsePercentOption(options, "soundCategory_master", 100);
                case 16: return parsePercentOption(options, "soundCategory_music", 50);
                case 17: return parsePercentOption(options, "soundCategory_record", 75);
                case 18: return parsePercentOption(options, "soundCategory_ambient", 75);
                case 19: return parseBoolOption(options, "showSubtitles", false) ? 1 : 0;
                case 21: return parseGraphicsMode(options.get("graphicsMode"));
                case 22: return parseIntOption(options, "simulationDistance", 12);
                case 23: return parseIntOption(options, "guiScale", 0);
                case 24: return parsePercentOption(options, "gamma", 50);
                case 25: return parseClouds(options.get("clouds"));
                case 26: return parseParticles(options.get("particles"));
                case 27: return parseBoolOption(options, "entityShadows", true) ? 1 : 0;
                case 28: return parseBoolOption(options, "bobView", true) ? 1 : 0;
                case 29: return parsePercentOption(options, "soundCategory_weather", 75);
                case 30: return parsePercentOption(options, "soundCategory_block", 75);
                case 31: return parsePercentOption(options, "soundCategory_hostile", 75);
                case 32: return parsePercentOption(options, "soundCategory_neutral", 75);
                case 33: return parsePercentOption(options, "soundCategory_player", 75);
                case 34: return parsePercentOption(options, "soundCategory_voice", 100);
                case 35: return parseServerResourcePacks(options.get("resourcePacksPrompt"));
                case 37: return parseIntOption(options, "maxFps", 120);
                case 38: return parseIntOption(options, "mipmapLevels", 4);
                case 39: return parseIntOption(options, "attackIndicator", 1);
                case 40: return parsePercentOption(options, "screenEffectScale", 100);
                case 41: return parsePercentOption(options, "fovEffectScale", 100);
                case 42: return parsePercentOption(options, "darknessEffectScale", 100);
                case 43: return parseBoolOption(options, "showAutosaveIndicator", true) ? 1 : 0;
                case 44: return parseBoolOption(options, "operatorItemsTab", false) ? 1 : 0;
                case 45: return parseBoolOption(options, "directionalAudio", false) ? 1 : 0;
                case 46: return parseIntOption(options, "biomeBlendRadius", 2);
                case 47: return parsePercentOption(options, "entityDistanceScaling", 100);
                case 48: return parseIntOption(options, "prioritizeChunkUpdates", 0);
                default: return 0;
            }
        } catch (Exception e) {
            debugLog("[Lattice] Failed to read local vanilla setting {}: {}", settingId, e.getMessage());
            return 0;
        }
    }

    private static int parseIntOption(Map<String, String> options, String key, int fallback) {
        // A missing key or an unparsable value gives the fallback.
        try { return Integer.parseInt(options.getOrDefault(key, String.valueOf(fallback)).trim()); } catch (Exception e) { return fallback; }
    }

    private static boolean parseBoolOption(Map<String, String> options, String key, boolean fallback) {
        String raw = options.get(key);
        // Any value other than "true" (ignoring case) reads as false; only a missing key uses the
        // fallback.
        return raw == null ? fallback : Boolean.parseBoolean(raw.trim());
    }

    private static int parsePercentOption(Map<String, String> options, String key, int fallback) {
        String raw = options.get(key);
        if (raw == null || raw.isBlank()) return fallback;
        try {
            // Scales 0..1 to percent and floors: "0.755" gives 75, "1.5" is clamped to 100.
            return Math.max(0, Math.min(100, (int) Math.floor(Float.parseFloat(raw.trim()) * 100.0f)));
        } catch (Exception e) {
            return fallback;
        }
    }

    private static int parseGraphicsMode(String raw) {
        // A missing value, or one naming neither fabulous nor fast, gives 1.
        if (raw == null) return 1;
        String value = raw.toLowerCase(Locale.ROOT);
        if (value.contains("fabulous")) return 2;
        if (value.contains("fast")) return 0;
        return 1;
    }

    private static int parseClouds(String raw) {
        if (raw == null) return 1;
        String value = raw.toLowerCase(Locale.ROOT);
        // "off" is checked before "fancy"; any other value, or a missing one, gives 1.
        if (value.contains("off")) return 0;
        if (value.contains("fancy")) return 2;
        return 1;
    }

    private static int parseParticles(String raw) {
        if (raw == null) return 2;
        String value = raw.toLowerCase(Locale.ROOT);
        if (value.contains("minimal")) return 0;
        if (value.contains("decreased")) return 1;
        return 2;
    }

    /**
     * Maps the strings written by applyVanillaOption for id 35 back to 2, 1 and 0; a missing value
     * gives 1.
     */
    private static int parseServerResourcePacks(String raw) {
        if (raw == null) return 1;
        String value = raw.toLowerCase(Locale.ROOT);
        if (value.contains("enabled")) return 2;
        if (value.contains("disabled")) return 0;
        return 1;
    }

    /**
     * Names used in settings toasts; an unknown id shows the generic "Setting".
     */
    public static String remoteSettingName(int settingId) {
        return switch (settingId) {
            case 1 -> "Toasts";
            case 2 -> "Debug Overlay";
            case 3 -> "Player Label";
            case 4 -> "Connection Indicator";
            case 5 -> "Capture Indicator";
            case 6 -> "Override Input";
            case 7 -> "Capture on Launch";
            case 8 -> "Remove Border";
            case 9 -> "Restore Border";
            case 10 -> "Event Logging";
            case 11 -> "Render Distance";
            case 12 -> "FOV";
            case 13 -> "Fullscreen";
            case 14 -> "VSync";
            case 15 -> "Master Volume";
            case 16 -> "Music Volume";
            case 17 -> "Sound Effects";
            case 18 -> "Ambient Volume";
            case 19 -> "Subtitles";
            case 21 -> "Graphics Mode";
            case 22 -> "Simulation Distance";
            case 23 -> "GUI Scale";
            case 24 -> "Brightness";
            case 25 -> "Clouds";
            case 26 -> "Particles";
            case 27 -> "Entity Shadows";
            case 28 -> "View Bobbing";
            case 29 -> "Weather Volume";
            case 30 -> "Blocks Volume";
            case 31 -> "Hostile Volume";
            case 32 -> "Friendly Volume";
            case 33 -> "Players Volume";
            case 34 -> "Voice Volume";
            case 35 -> "Server Resource Packs";
            case 36 -> "Mouse Speed";
            case 37 -> "Max Framerate";
            case 38 -> "Mipmap Levels";
            case 39 -> "Attack Indicator";
            case 40 -> "Distortion Effects";
            case 41 -> "FOV Effects";
            case 42 -> "Darkness Pulsing";
            case 43 -> "Autosave Indicator";
            case 44 -> "Operator Items Tab";
            case 45 -> "Directional Audio";
            case 46 -> "Biome Blend";
            case 47 -> "Entity Distance";
            case 48 -> "Chunk Updates";
            default -> "Setting";
        };
    }
    
    /**
     * Same button, within 250 ms and within a radius of 4 gui units: clicks 3 units right and 2
     * down give 9 + 4 = 13, which is at most 16, so it counts.
     */
    private static boolean isDoubleClick(int button, double guiX, double guiY) {
        long now = System.currentTimeMillis();
        if (button != lastClickButton) return false;
        if (now - lastClickTimeMillis > DOUBLE_CLICK_WINDOW_MILLIS) return false;
        if (Double.isNaN(lastClickX) || Double.isNaN(lastClickY)) return false;
        double dx = guiX - lastClickX;
        double dy = guiY - lastClickY;
        return (dx * dx + dy * dy) <= (DOUBLE_CLICK_MAX_DISTANCE * DOUBLE_CLICK_MAX_DISTANCE);
    }
    
    private static void rememberClick(int button, double guiX, double guiY) {
        lastClickButton = button;
        lastClickTimeMillis = System.currentTimeMillis();
        lastClickX = guiX;
        lastClickY = guiY;
    }

    /**
     * Slave-only and only with no screen open: scales raw deltas, adds them to the pending totals,
     * drains part of them, and turns the player by the drained amount times a sensitivity curve.
     * With sensitivity 0.5, sens is 0.5 and the multiplier 0.5^3 * 8 = 1.0, so a drained delta of
     * 10 turns by 10.
     */
    public static void processCamera() {
        if (!isInputRestricted() || buffer == null) return;

        class_310 client = class_310.method_1551();
        // With a screen open the deltas are left in the buffer for onScreenRender to move the
        // cursor.
        if (client == null || (client.field_1755 != null)) return;

        double rawDeltaX = buffer.takeMouseDeltaX() * runtimeMouseSpeedScale;
        double rawDeltaY = buffer.takeMouseDeltaY() * runtimeMouseSpeedScale;
        pendingCameraDeltaX += rawDeltaX;
        pendingCameraDeltaY += rawDeltaY;
        double deltaX = drainCameraDelta(pendingCameraDeltaX);
        double deltaY = drainCameraDelta(pendingCameraDeltaY);
        pendingCameraDeltaX -= deltaX;
        pendingCameraDeltaY -= deltaY;

        recordCameraDiag(rawDeltaX, rawDeltaY, deltaX, deltaY);

        if (deltaX == 0.0 && deltaY == 0.0) return;
        // The drained part is already removed from the pending totals, so movement received while
        // no player exists is discarded rather than replayed later.
        if (client.field_1724 == null) return;

        // The runtime override wins over the value read from method_42495 of the options object.
        double sensitivity = runtimeMouseSensitivity != null ? runtimeMouseSensitivity : client.field_1690.method_42495().method_41753();
        double sens = sensitivity * 0.6 + 0.2;
        double multiplier = sens * sens * sens * 8.0;
        client.field_1724.method_5872(deltaX * multiplier, deltaY * multiplier);
    }

    /** Pass through small deltas; drain big bursts partially so they don't snap the view. */
    private static double drainCameraDelta(double pending) {
        // Up to 1.5 passes through whole; above that 42% is taken, at least 1.5: a pending 10
        // drains 4.2 and leaves 5.8, which drains 2.436 next; a pending -3 drains -1.5.
        double abs = Math.abs(pending);
        if (abs <= 1.5) {
            return pending;
        }
        return Math.copySign(Math.max(1.5, abs * 0.42), pending);
    }

    private static void recordCameraDiag(double rawX, double rawY, double drainedX, double drainedY) {
        // Reads config directly; processCamera runs only while active, which is set after config
        // is created.
        if (!config.isEventLogging()) return;
        long now = System.currentTimeMillis();
        if (cameraDiagLastMillis == 0L) cameraDiagLastMillis = now;
        cameraDiagFrames++;
        if (rawX != 0.0 || rawY != 0.0 || drainedX != 0.0 || drainedY != 0.0) {
            cameraDiagActiveFrames++;
        }
        cameraDiagTotalAbsRaw += Math.abs(rawX) + Math.abs(rawY);
        cameraDiagMaxPending = Math.max(cameraDiagMaxPending, Math.abs(pendingCameraDeltaX) + Math.abs(pendingCameraDeltaY));
        cameraDiagMaxDrained = Math.max(cameraDiagMaxDrained, Math.abs(drainedX) + Math.abs(drainedY));

        if (now - cameraDiagLastMillis >= 1000L) {
            debugLog("[Lattice] CAMERA_STATS frames={} active={} rawAbs={} maxPending={} maxDrained={}",
                cameraDiagFrames, cameraDiagActiveFrames,
                String.format("%.2f", cameraDiagTotalAbsRaw),
                String.format("%.2f", cameraDiagMaxPending),
                String.format("%.2f", cameraDiagMaxDrained));
            cameraDiagLastMillis = now;
            cameraDiagFrames = 0;
            cameraDiagActiveFrames = 0;
            cameraDiagTotalAbsRaw = 0;
            cameraDiagMaxPending = 0;
            cameraDiagMaxDrained = 0;
        }
    }

    /**
     * Maps the routed code through KeyCodeMap and drops unknown codes. pressedKeys is updated
     * before modifiers are computed, so pressing Shift itself reports the Shift bit. The event's
     * extra is passed as the scancode.
     */
    private static void processKey(class_310 client, int inputCode, int scancode, int action) {
        int key = KeyCodeMap.toGlfwKey(inputCode);
        if (key == -1) return;

        if (action == GLFW.GLFW_PRESS) {
            pressedKeys.add(key);
        } else if (action == GLFW.GLFW_RELEASE) {
            pressedKeys.remove(key);
        }

        int mods = currentModifiers();

        // Always keep Minecraft's synthetic keyboard state in sync, even while the GUI owns input.
        long window = client.method_22683().method_4490();
        syntheticInput = true;
        KeyboardAccessor keyboard = (KeyboardAccessor) client.field_1774;
        keyboard.invokeKeyPress(window, key, scancode, action, mods);
        syntheticInput = false;
    }
    
    /**
     * Runs after every screen render. It re-applies widget locks and, for a slave without a
     * grabbed cursor, moves the drawn cursor by the buffered deltas, sends move and drag events,
     * and draws the cursor.
     */
    private static void onScreenRender(class_437 screen, class_332 drawContext, int mouseX, int mouseY, float tickDelta) {
        // Fallback for screens that rebuild widgets after AFTER_INIT ran.
        enforceForcedScreenWidgets(screen);
        if (!isInputRestricted() || cursorGrabbed) return;
        
        class_310 client = class_310.method_1551();
        if (client == null || client.method_22683() == null) return;

        // Deltas are taken here while a screen is open; processCamera skips them in that state, so
        // each delta is used once.
        double dx = buffer.takeMouseDeltaX() * runtimeMouseSpeedScale;
        double dy = buffer.takeMouseDeltaY() * runtimeMouseSpeedScale;

        if (dx != 0 || dy != 0) {
            int width = client.method_22683().method_4489();
            int height = client.method_22683().method_4506();

            cursorX += dx;
            cursorY += dy;

            // Clamps to the window: at width 1920 a cursor at 1915 moved by 10 stays at 1920.
            cursorX = Math.max(0, Math.min(cursorX, width));
            cursorY = Math.max(0, Math.min(cursorY, height));

            MouseAccessor mouse = (MouseAccessor) client.field_1729;
            mouse.setXpos(cursorX);
            mouse.setYpos(cursorY);

            double guiScale = (double) client.method_22683().method_4489() / client.method_22683().method_4486();
            double guiX = cursorX / guiScale;
            double guiY = cursorY / guiScale;
            double guiDx = dx / guiScale;
            double guiDy = dy / guiScale;

            screen.method_16014(guiX, guiY);

            if (activeMouseButton != -1) {
                // Drag events go out only while a routed button is held, with the delta in gui
                // units.
                screen.method_25403(guiX, guiY, activeMouseButton, guiDx, guiDy);
            }
        }

        // The cursor is drawn every frame, even without movement, at the stored position truncated
        // to whole gui pixels.
        double guiScale = (double) client.method_22683().method_4489() / client.method_22683().method_4486();
        int gX = (int) (cursorX / guiScale);
        int gY = (int) (cursorY / guiScale);
        drawCursor(drawContext, gX, gY, guiScale);
    }

    // Downsamples the cursor mask to at most CURSOR_GUI_ROWS rows and paints it cell by cell.
    private static void drawCursor(class_332 drawContext, int gX, int gY, double guiScale) {
        int[][] mask = cursorMask();
        int outlineColor = 0xFF081018;
        int fillColor = cursorFillColor();
        int rows = mask.length;
        int cols = mask.length == 0 ? 0 : mask[0].length;
        if (rows == 0 || cols == 0) return;

        int targetRows = Math.min(rows, CURSOR_GUI_ROWS);
        // Keeps the aspect ratio with rounding: the 17x11 fallback shape becomes 13 rows and
        // (13*11 + 8) / 17 = 8 columns.
        int targetCols = Math.max(1, (targetRows * cols + rows / 2) / rows);
        for (int gy = 0; gy < targetRows; gy++) {
            int srcY0 = gy * rows / targetRows;
            // Each target cell covers at least one source row and column; row 0 of 13 from 17
            // covers source rows 0 and 1.
            int srcY1 = Math.max(srcY0 + 1, ((gy + 1) * rows + targetRows - 1) / targetRows);
            for (int gx = 0; gx < targetCols; gx++) {
                int srcX0 = gx * cols / targetCols;
                int srcX1 = Math.max(srcX0 + 1, ((gx + 1) * cols + targetCols - 1) / targetCols);
                // Cells on the top or left edge take the outline whenever it is present, which
                // keeps the tip and left edge dark.
                boolean preferOutline = gx == 0 || gy == 0;
                int cell = sampleCursorCell(mask, srcX0, srcX1, srcY0, srcY1, preferOutline);
                if (cell != CURSOR_MASK_TRANSPARENT) {
                    drawContext.method_25294(gX + gx, gY + gy, gX + gx + 1, gY + gy + 1,
                            cell == CURSOR_MASK_OUTLINE ? outlineColor : fillColor);
                }
            }
        }
    }

    // Picks outline, fill or transparent for a block of source cells; outline wins on the
    // top/left edge or when it covers at least as many cells as the fill.
    private static int sampleCursorCell(int[][] mask, int x0, int x1, int y0, int y1, boolean preferOutline) {
        boolean hasFill = false;
        boolean hasOutline = false;
        int fillCount = 0;
        int outlineCount = 0;
        for (int y = y0; y < y1 && y < mask.length; y++) {
            int[] row = mask[y];
            for (int x = x0; x < x1 && x < row.length; x++) {
                int cell = row[x];
                if (cell == CURSOR_MASK_OUTLINE) {
                    hasOutline = true;
                    outlineCount++;
                }
                if (cell == CURSOR_MASK_FILL) {
                    hasFill = true;
                    fillCount++;
                }
            }
        }
        // Outside the edges the outline wins only on a tie or a majority: 1 outline with 3 fill
        // cells gives fill.
        if (hasOutline && (!hasFill || preferOutline || outlineCount >= fillCount)) {
            return CURSOR_MASK_OUTLINE;
        }
        return hasFill ? CURSOR_MASK_FILL : CURSOR_MASK_TRANSPARENT;
    }

    private static int cursorFillColor() {
        // Grey while routing is off, this instance is parked, or the pipe is down; otherwise the
        // slot's colour from HudOverlay.
        if (!(routingActive && activeInstanceForSlot && isPipeConnected())) {
            return 0xFF9AA6AE; // disconnected / inactive - grey
        }
        return HudOverlay.slotColor(playerSlot);
    }

    // The loaded cursor mask is cached and reloaded when the configured cursor style changes.
    private static int[][] cursorMask() {
        String style = (config != null) ? config.getCursorStyle() : "pixelize";
        // The attempt flag keeps a failed load from retrying every frame; only a change of style
        // triggers another load.
        if (!cursorMaskLoadAttempted || !style.equals(cursorMaskStyle)) {
            cursorMaskLoadAttempted = true;
            cursorMaskStyle = style;
            cursorMask = loadCursorMaskFromResource();
        }
        return cursorMask != null ? cursorMask : fallbackCursorMask();
    }

    /**
     * Alpha below 24 gives transparent; otherwise the mean of red, green and blue below 145 gives
     * outline, else fill. An opaque pixel of 40,40,40 becomes outline, one of 200,200,200 fill.
     * The result then goes through CursorFilters.applyStyle.
     */
    private static int[][] loadCursorMaskFromResource() {
        try (InputStream stream = LatticeMod.class.getResourceAsStream("/assets/rallatec/textures/gui/lattice-cursor.png")) {
            if (stream == null) return null;
            BufferedImage image = ImageIO.read(stream);
            if (image == null || image.getWidth() <= 0 || image.getHeight() <= 0) return null;
            int[][] mask = new int[image.getHeight()][image.getWidth()];
            String style = (config != null) ? config.getCursorStyle() : "pixelize";
            for (int y = 0; y < image.getHeight(); y++) {
                for (int x = 0; x < image.getWidth(); x++) {
                    int argb = image.getRGB(x, y);
                    int alpha = (argb >>> 24) & 0xff;
                    if (alpha < 24) {
                        mask[y][x] = CURSOR_MASK_TRANSPARENT;
                        continue;
                    }
                    int brightness = ((argb >>> 16) & 0xff) + ((argb >>> 8) & 0xff) + (argb & 0xff);
                    mask[y][x] = (brightness / 3) < 145 ? CURSOR_MASK_OUTLINE : CURSOR_MASK_FILL;
                }
            }
            return CursorFilters.applyStyle(style, mask);
        } catch (Exception e) {
            debugLog("[Lattice] Failed to load cursor asset: {}", e.getMessage());
            return null;
        }
    }

    /**
     * Pads ragged rows to the widest row, 11 columns for the 17 rows of CURSOR_SHAPE, with
     * transparent cells.
     */
    private static int[][] fallbackCursorMask() {
        int rows = CURSOR_SHAPE.length;
        int columns = 0;
        for (int[] row : CURSOR_SHAPE) if (row.length > columns) columns = row.length;
        int[][] mask = new int[rows][columns];
        for (int y = 0; y < rows; y++) {
            int[] row = CURSOR_SHAPE[y];
            for (int x = 0; x < row.length; x++) mask[y][x] = row[x] == 1 ? CURSOR_MASK_OUTLINE : row[x] == 2 ? CURSOR_MASK_FILL : CURSOR_MASK_TRANSPARENT;
        }
        return mask;
    }

    /**
     * One editable config line; valueType is "hotkey", "bool", "number" or "text" as chosen by
     * inferValueType.
     */
    public static class ModConfigEntry {
        public final String key;
        public final String value;
        public final String valueType;

        public ModConfigEntry(String key, String value, String valueType) {
            this.key = key;
            this.value = value;
            this.valueType = valueType;
        }
    }

    /**
     * Rewritten file lines plus how many lines an edit replaced; a count of 0 means nothing is
     * written.
     */
    static class ModConfigRewriteResult {
        final List<String> lines;
        final int changeCount;

        ModConfigRewriteResult(List<String> lines, int changeCount) {
            this.lines = lines;
            this.changeCount = changeCount;
        }
    }

    /**
     * One queued pack change; relPath is a path under the pack folder, which resourcePackToken
     * turns into a selection token.
     */
    static class ResourcePackAction {
        final String relPath;
        final boolean enable;

        ResourcePackAction(String relPath, boolean enable) {
            this.relPath = relPath;
            this.enable = enable;
        }
    }
}
