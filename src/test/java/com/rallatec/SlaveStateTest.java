/*
 * Starts one slot-1 client already in a world with the server, FPS and coordinate HUD lines and
 * the input debug overlay switched on, and drives it with game.send messages. Effects are read
 * back from LatticeMod's static state, the border and geometry of the real GLFW window, the toast
 * titles and recorded HUD or screen draws; replies from the client are read with game.expect. All
 * tests share the instance, so each one sets up the capture state it needs first and releases
 * capture before it ends.
 */
package com.rallatec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** P1's capture, routing and slot state, its hotkeys and its HUD. */
class SlaveStateTest {
    static Instance game;

    @BeforeAll
    static void start() throws Exception {
        // These switches are what the HUD test relies on when it looks for the Server, FPS, XYZ
        // and Cursor lines.
        game = Instance.joined(1, "show_hud_server=true", "show_hud_fps=true", "show_hud_coordinates=true",
                "enable_input_debug_overlay=true");
        game.hud();
    }

    static boolean decorated(Instance game) {
        // Asks GLFW directly, so the check does not depend on any flag kept by the mod or the
        // game.
        return GLFW.glfwGetWindowAttrib(game.client.method_22683().method_4490(), GLFW.GLFW_DECORATED) == GLFW.GLFW_TRUE;
    }

    static boolean toastShown(String title) throws Exception {
        game.hud();
        return Instance.toasts().contains(title);
    }

    /**
     * Packs position and size as [x, y, width, height] so two snapshots can be compared with
     * equals.
     */
    static List<Integer> geometry(long window) {
        int[] x = new int[1], y = new int[1], w = new int[1], h = new int[1];
        GLFW.glfwGetWindowPos(window, x, y);
        GLFW.glfwGetWindowSize(window, w, h);
        return List.of(x[0], y[0], w[0], h[0]);
    }

    @Test
    void captureAckAndSlotStatesChangeStateBorderAndToasts() throws Exception {
        long window = game.client.method_22683().method_4490();
        // A negative x puts the window partly off screen, so the later equality proves the exact
        // framed position, not just a clamped one, is restored.
        GLFW.glfwSetWindowPos(window, -100, 0);
        List<Integer> framed = geometry(window);
        game.send(0x05, 1, 0);
        game.until("capture", LatticeMod::isCaptureActive);
        assertFalse(decorated(game), "capture removes the border");
        assertTrue(toastShown("Input Capture Enabled"));
        game.send(0x0C, 0, 0);
        game.expect(26);
        game.send(0x05, 0, 0);
        game.until("release", () -> !LatticeMod.isCaptureActive());
        assertTrue(decorated(game), "the border comes back");
        assertEquals(framed, geometry(window), "borderless asked twice: the first geometry comes back");
        assertTrue(toastShown("Input Capture Disabled"));

        game.drain();
        game.send(0x08, 1, 2);
        game.until("ack", LatticeMod::isCaptureActive);
        assertEquals(1, Instance.word(game.expect(21), 4), "ACK answers with P1's status");
        game.expect(27);

        game.send(0x0B, 0, 0);
        game.until("busy", () -> !LatticeMod.isActiveInstanceForSlot());
        assertTrue(decorated(game));
        assertTrue(toastShown("Player Slot Already Active"));
        game.send(0x0C, 0, 0);
        game.until("active", LatticeMod::isActiveInstanceForSlot);
        assertFalse(decorated(game));
        game.expect(26);
        assertTrue(toastShown("P1 Active Here"));
        game.send(0x0D, 0, 0);
        game.until("inactive", () -> !LatticeMod.isActiveInstanceForSlot());
        assertTrue(toastShown("P1 Routed Elsewhere"));
        game.send(0x0C, 0, 0);
        game.send(0x20, 0, 0);
        // The screen is opened and rendered anew on each poll, because the fill is checked on a
        // freshly recorded frame.
        game.until("routing off", () -> game.openScreenAndRender().fills.contains(0xFF9AA6AE));
        game.send(0x20, 1, 0);
        game.until("routing on", () -> !game.openScreenAndRender().fills.contains(0xFF9AA6AE));
        // Closes the screen left open by the polls so later tests start without one.
        game.client.method_1507(null);
    }

    @Test
    void toggleKeyTurnsTheModOffAndOnAndReloadKeySendsTheRequest() throws Exception {
        game.send(0x05, 1, 0);
        game.until("capture", () -> !decorated(game));
        game.send(0x03, 0x24, 0);
        game.until("off", () -> !LatticeMod.isModEnabled());
        // Turning the mod off must also lift the input restriction and bring the border back
        // although capture was still on.
        assertFalse(LatticeMod.isInputRestricted());
        assertTrue(decorated(game));
        game.send(0x04, 0x24, 0);
        game.send(0x03, 0x24, 0);
        game.until("on", LatticeMod::isModEnabled);
        assertFalse(decorated(game), "capture is still on: the border goes again");

        game.drain();
        game.send(0x03, 0x77, 0);
        assertEquals(1, Instance.word(game.expect(17), 4));
        assertTrue(toastShown("Profile Reload Requested"));
        // Releases capture so the next test does not start captured.
        game.send(0x05, 0, 0);
    }

    @Test
    void hudDrawsLabelDotCaptureLabelAndInfoLines() throws Exception {
        // Releasing and re-taking capture makes the HUD below be recorded right after a fresh
        // capture, with its toast still present.
        game.send(0x05, 0, 0);
        game.until("released", () -> !LatticeMod.isCaptureActive());
        game.send(0x05, 1, 0);
        game.until("capture", LatticeMod::isCaptureActive);
        Instance.Recorder hud = game.hud();
        assertTrue(hud.hasText("P1"));
        assertTrue(hud.fills.contains(0xFF00CC00), "green connection dot");
        assertTrue(hud.hasText("LOCKED"));
        assertTrue(hud.hasText("Server: Singleplayer"));
        assertTrue(hud.hasText("FPS: "));
        assertTrue(hud.hasText("XYZ: 0 / 64 / 0"));
        assertTrue(hud.hasText("Cursor: "), "the debug overlay shows the virtual cursor");
        assertTrue(hud.hasText("Input Capture Enabled"), "toasts are drawn");
        game.send(0x05, 0, 0);
        // Polled, because the PAUSED label only appears once the release has been applied.
        game.until("paused", () -> game.hud().hasText("PAUSED"));
    }
}
