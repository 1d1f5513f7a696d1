/*
 * Checks three rules that run without a game: how KeyCodeMap turns virtual-key codes into GLFW
 * keys, how Config keeps its defaults, clamps the HUD detail mode and trims and lower-cases the
 * cursor style, and how CursorFilters restyles a cursor's cell grid. Each test builds its own
 * input and reads the result at once, so no order between the tests matters.
 */
package com.rallatec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import unnamed.Config;
import unnamed.CursorFilters;
import unnamed.KeyCodeMap;

/** Rules that need no game: the key map, the config file and the cursor styles. */
class LocalRulesTest {
    @Test
    void keyCodeMapEdges() {
        // Each row pairs an input code with the GLFW key expected, where -1 means unmapped; the
        // rows cover codes outside 0..255, codes inside that range with no mapping, both ends of
        // the keypad digits and of F1..F12, and a generic shift code that maps to the left shift
        // key like its left-hand code does.
        int[][] cases = {
            {-1, -1}, {256, -1}, {0x07, -1}, {0x7C, -1},
            {0x60, GLFW.GLFW_KEY_KP_0}, {0x69, GLFW.GLFW_KEY_KP_9}, {0x6E, GLFW.GLFW_KEY_KP_DECIMAL},
            {0x70, GLFW.GLFW_KEY_F1}, {0x7B, GLFW.GLFW_KEY_F12},
            {0x10, GLFW.GLFW_KEY_LEFT_SHIFT}, {0xA0, GLFW.GLFW_KEY_LEFT_SHIFT}, {0xA1, GLFW.GLFW_KEY_RIGHT_SHIFT},
            {0xA2, GLFW.GLFW_KEY_LEFT_CONTROL}, {0xA3, GLFW.GLFW_KEY_RIGHT_CONTROL},
            {0xA4, GLFW.GLFW_KEY_LEFT_ALT}, {0xA5, GLFW.GLFW_KEY_RIGHT_ALT}, {0x5C, GLFW.GLFW_KEY_RIGHT_SUPER},
        };
        for (int[] c : cases) {
            // The hex code in the message names the row that failed.
            assertEquals(c[1], KeyCodeMap.toGlfwKey(c[0]), "VK 0x" + Integer.toHexString(c[0]));
        }
    }

    @Test
    void configKeepsDefaultsWithoutAFileClampsHudDetailAndNormalisesCursorStyle() throws Exception {
        // The path is relative, so it resolves against the working directory; deleting it first
        // makes load() find no file.
        Path file = Path.of("config", "lattice.properties");
        Files.deleteIfExists(file);
        Config config = new Config();
        // Set before load to show that load() with no file keeps it; the setter trims and
        // lower-cases " Drawn " to "drawn".
        config.setCursorStyle(" Drawn ");
        config.load();
        assertEquals("drawn", config.getCursorStyle(), "no file: nothing loaded");
        assertTrue(config.isEnabled() && config.isShowToasts());
        assertEquals(-1, config.getPlayerSlot());
        assertEquals(1, config.getHudDetailMode());
        // The setter clamps into 0..2: 5 becomes 2 and -3 becomes 0.
        config.setHudDetailMode(5);
        assertEquals(2, config.getHudDetailMode());
        config.setHudDetailMode(-3);
        assertEquals(0, config.getHudDetailMode());
        // A null style falls back to "pixelize".
        config.setCursorStyle(null);
        assertEquals("pixelize", config.getCursorStyle());

        Files.createDirectories(file.getParent());
        // Loaded values go through the same rules: "  CLEAN  " becomes "clean" and a detail mode
        // of 9 becomes 2.
        Files.writeString(file, "cursor_style=  CLEAN  \nplayer_slot=2\nhud_detail_mode=9\n");
        config.load();
        assertEquals("clean", config.getCursorStyle());
        assertEquals(2, config.getHudDetailMode(), "a loaded detail mode is clamped too");
        assertEquals(2, config.getPlayerSlot());
        // Removed so a later run starts again with no file.
        Files.delete(file);
    }

    @Test
    void drawnCursorRestrokesFilledCellsAndOtherStylesKeepTheShape() {
        // An 8x8 grid of 2s with one 0 in the bottom-left corner.
        int[][] shape = new int[8][8];
        for (int[] row : shape) java.util.Arrays.fill(row, 2);
        shape[7][0] = 0;
        // The drawn style returns a new grid: [0][0] turns to 1, [0][1] stays 2 and the 0 cell
        // stays 0.
        int[][] drawn = CursorFilters.applyStyle("drawn", shape);
        assertEquals(1, drawn[0][0], "a stroke cell becomes outline");
        assertEquals(2, drawn[0][1]);
        assertEquals(0, drawn[7][0], "transparent cells stay transparent");
        assertEquals(2, shape[0][0], "the shape itself is left alone");
        // Every other style, including a padded name, an unknown name and null, returns the very
        // same array.
        for (String style : new String[] {"clean", " PIXELIZE ", "unknown", null}) {
            assertSame(shape, CursorFilters.applyStyle(style, shape), style);
        }
        // A filter that throws shows that applyStyle catches the failure and hands back the input
        // grid.
        CursorFilters.register("broken", s -> {
            throw new IllegalStateException("broken");
        });
        assertSame(shape, CursorFilters.applyStyle("broken", shape), "a failing filter leaves the shape");
        assertNull(CursorFilters.applyStyle("drawn", null));
    }
}
