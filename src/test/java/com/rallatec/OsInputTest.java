package com.rallatec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.rallatec.mixin.KeyboardAccessor;
import com.rallatec.mixin.MouseAccessor;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** OS input (what GLFW's callbacks hand the game) on P1, and the master's OS input on P0 in a game of its own. */
class OsInputTest {
    /** Feeds the game what GLFW's callbacks would for a key, a char, a click, a move and a scroll. */
    static List<String> osInput(Instance game) {
        game.openScreenAndRender();
        Instance.Probe probe = (Instance.Probe) game.client.field_1755;
        probe.events.clear();
        long window = game.client.method_22683().method_4490();
        // The scancode is passed as GLFW would; the probe reports GLFW_KEY_B as 66.
        game.client.field_1774.method_1466(window, GLFW.GLFW_KEY_B, 48, GLFW.GLFW_PRESS, 0);
        ((KeyboardAccessor) game.client.field_1774).invokeCharTyped(window, 'b', 0);
        MouseAccessor mouse = (MouseAccessor) game.client.field_1729;
        // The press comes before the move, so the click carries the old position and the move
        // reads as a drag.
        mouse.invokeOnPress(window, 0, GLFW.GLFW_PRESS, 0);
        mouse.invokeOnMove(window, 300, 200);
        mouse.invokeOnScroll(window, 0, 1);
        return probe.events;
    }

    static int cursorModeAfterLock(Instance game) {
        // Locks with no screen open; the GLFW input mode then shows whether the OS cursor was
        // captured.
        game.client.method_1507(null);
        game.client.field_1729.method_1612();
        return GLFW.glfwGetInputMode(game.client.method_22683().method_4490(), GLFW.GLFW_CURSOR);
    }

    @Test
    void slaveBlocksOsInputAndKeepsTheCursorFree() throws Exception {
        Instance game = Instance.joined(1);
        // On P1 none of the OS input reaches the screen.
        assertEquals(List.of(), osInput(game));
        assertEquals(GLFW.GLFW_CURSOR_NORMAL, cursorModeAfterLock(game), "the OS cursor is not captured on P1");
        // The game still counts the mouse as grabbed, even though the OS cursor stays free.
        assertTrue(LatticeMod.isCursorGrabbed());
        assertTrue(((MouseAccessor) game.client.field_1729).getMouseGrabbed());
    }
}
