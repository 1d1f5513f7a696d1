package com.rallatec;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** P0, the master: keeps the OS input and steers the other slots. */
class MasterTest {
    static Instance game;

    @BeforeAll
    static void start() throws Exception {
        game = Instance.start(0);
        game.connected();
        game.join();
    }

    @Test
    void osInputPassesOnTheMaster() {
        assertEquals(List.of("key 66 mods 0", "char b", "click 0 at 213,120", "move 150,100", "drag 0", "scroll 1.0"), OsInputTest.osInput(game));
        assertEquals(GLFW.GLFW_CURSOR_DISABLED, OsInputTest.cursorModeAfterLock(game));
    }
}
