/*
 * Runs one game as slot 1 and sends it the companion's routed input: key down and up with a
 * virtual-key code and scan code, typed chars, mouse buttons, wheel deltas and relative moves.
 * Each test checks where the input lands: on the probe screen when one is open, or in the game
 * itself with no screen. The virtual cursor is moved, clamped and drawn on the screen in the
 * slot's colour, and a settings packet scales how far a move turns the player.
 */
package com.rallatec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.class_3675;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import unnamed.EventCodec;
import unnamed.HudOverlay;

/** P1 takes the input that the companion routes to it. */
class RoutedInputTest {
    static Instance game;

    @BeforeAll
    static void start() throws Exception {
        game = Instance.joined(1);
    }

    /**
     * Opens the recording screen and clears its events, so each test reads only its own.
     */
    private static Instance.Probe probe() {
        game.openScreenAndRender();
        Instance.Probe probe = (Instance.Probe) game.client.field_1755;
        probe.events.clear();
        return probe;
    }

    @Test
    void keysReachTheGameAsGlfwKeysWithModifiersAndReadAsPressed() throws Exception {
        Instance.Probe probe = probe();
        // Shift (0x10, scan 42) arrives as key 340 with mods 1, and the A key that follows carries
        // the held shift as mods 1.
        game.send(0x03, 0x10, 42);
        game.send(0x03, 0x41, 30);
        game.send(0x0A, 'A', 0);
        game.until("keys", () -> probe.events.size() == 3);
        assertEquals(List.of("key 340 mods 1", "key 65 mods 1", "char A"), probe.events);
        long window = game.client.method_22683().method_4490();
        // Polling the key state sees a routed key that is held down.
        assertTrue(class_3675.method_15987(window, GLFW.GLFW_KEY_A), "a routed key held reads as pressed");
        game.send(0x04, 0x41, 30);
        game.send(0x04, 0x10, 42);
        game.until("release", () -> !class_3675.method_15987(window, GLFW.GLFW_KEY_A));

        game.client.method_1507(null);
        // With no screen open, the 3 key selects hotbar index 2.
        game.send(0x03, 0x33, 4);
        game.until("hotbar key", () -> game.client.field_1724.method_31548().field_7545 == 2);
        game.send(0x04, 0x33, 4);
    }

    @Test
    void mouseButtonsAndScrollReachTheScreenOrTheGame() throws Exception {
        Instance.Probe probe = probe();
        game.send(0x01, 0, 1);
        game.send(0x01, 0, 0);
        // A wheel delta of 240 is two steps of 120.
        game.send(0x02, 0, 240);
        game.until("click and scroll", () -> probe.events.size() == 3);
        assertTrue(probe.events.get(0).startsWith("click 0 at "), probe.events.toString());
        assertEquals("release 0", probe.events.get(1));
        assertEquals("scroll 2.0", probe.events.get(2), "scroll arrives in wheel steps of 120");

        game.client.method_1507(null);
        Instance.gameLog();
        // Button 1 with no screen open makes the game use an item.
        game.send(0x01, 1, 1);
        game.until("use", () -> Instance.gameLog().contains("[Game] use"));
        game.send(0x01, 1, 0);
        int slot = game.client.field_1724.method_31548().field_7545;
        game.send(0x02, 0, 120);
        // A delta of +120 moves the hotbar one slot back, wrapping from 0 to 8.
        game.until("hotbar scroll", () -> game.client.field_1724.method_31548().field_7545 == Math.floorMod(slot - 1, 9));
    }

    @Test
    void movementTurnsThePlayerWithSpeedScaleAndBurstDraining() throws Exception {
        game.client.method_1507(null);
        float yaw = game.client.field_1724.method_36454();
        game.send(0x00, 1, 0);
        game.until("turn", () -> game.client.field_1724.method_36454() != yaw);
        // One count at sensitivity 0.5 turns 0.15 degrees.
        assertEquals(yaw + 0.15F, game.client.field_1724.method_36454(), 0.001F, "a small move passes at once, sensitivity 0.5");

        // Setting 36 at 200 is a speed scale of 2.0, so 100 counts turn 100 * 0.15 * 2 = 30
        // degrees.
        game.send(EventCodec.MSG_SLOT_SETTINGS_UPDATE, 36, 200);
        game.frame();
        float before = game.client.field_1724.method_36454();
        game.send(0x00, 100, 0);
        game.until("burst", () -> game.client.field_1724.method_36454() != before);
        float first = game.client.field_1724.method_36454() - before;
        assertTrue(first > 0 && first < 30F, "a burst drains over several frames: " + first);
        // Twenty frames give the burst time to drain in full.
        for (int i = 0; i < 20; i++) {
            game.frame();
        }
        assertEquals(before + 30F, game.client.field_1724.method_36454(), 0.01F, "speed scale 2.0 doubles the turn");
        // Puts the speed scale back to 100 for the other tests.
        game.send(EventCodec.MSG_SLOT_SETTINGS_UPDATE, 36, 100);
    }

    @Test
    void virtualCursorMovesClampedHoversDragsAndIsDrawnInTheSlotColour() throws Exception {
        Instance.Probe probe = probe();
        double x = LatticeMod.getCursorX();
        double y = LatticeMod.getCursorY();
        game.send(0x00, 40, 20);
        game.until("hover", () -> !probe.events.isEmpty());
        // The screen sees half the cursor's pixel position, so 40,20 added to x,y becomes
        // ((x+40)/2, (y+20)/2).
        assertEquals("move " + (int) ((x + 40) / 2) + "," + (int) ((y + 20) / 2), probe.events.get(0));

        game.send(0x01, 0, 1);
        game.until("press", () -> probe.events.stream().anyMatch(event -> event.startsWith("click 0")));
        // A move while button 0 is down is reported as a drag.
        game.send(0x00, 4, 0);
        game.until("drag", () -> probe.events.contains("drag 0"));
        game.send(0x01, 0, 0);

        // A huge move clamps the cursor to x 854 and y 0.
        game.send(0x00, 100000, -100000);
        game.until("clamped", () -> LatticeMod.getCursorX() == 854);
        assertEquals(0, LatticeMod.getCursorY());
        // The cursor is drawn in slot 1's colour, and it is not grabbed while a screen is open.
        assertTrue(game.openScreenAndRender().fills.contains(HudOverlay.slotColor(1)));
        assertFalse(LatticeMod.isCursorGrabbed());
    }
}
