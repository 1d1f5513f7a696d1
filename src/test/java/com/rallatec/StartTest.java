/*
 * Checks that a client started without a slot keeps the mod inactive, unconnected and without HUD,
 * and that writing player_slot=2 to config/lattice.properties and initialising again activates it:
 * the pipe reader then connects for slot 2, the HUD callback draws the P2 label and the screen
 * after-render callback draws in slot 2's colour.
 */
package com.rallatec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;


import org.junit.jupiter.api.Test;


class StartTest {
    @Test
    void slotFromConfigStartsPipeReaderHudAndScreenCallbacksAndNoSlotStaysInactive() throws Exception {
        Instance game = Instance.startWithoutProperty(2);
        assertFalse(LatticeMod.isActive());
        assertFalse(LatticeMod.isPipeConnected());
        game.join().frame();
        assertTrue(game.hud().texts.isEmpty(), "an inactive mod draws no HUD");

        Files.writeString(Instance.DIR.toPath().resolve("config/lattice.properties"), "player_slot=2\n");
        game.initializeAgain();
        assertTrue(LatticeMod.isActive());
        assertEquals(2, LatticeMod.getPlayerSlot());
        // Only the low 16 bits of the word at offset 4 of the connect message are compared with
        // the slot.
        assertEquals(2, Instance.word(game.connected(), 4) & 0xFFFF, "the pipe reader runs for slot 2");

        assertTrue(game.hud().hasText("P2"), "HUD callback draws the slot label");
        Instance.Recorder screen = game.openScreenAndRender();
        assertTrue(screen.fills.contains(unnamed.HudOverlay.slotColor(2)), "after-render callback draws the virtual cursor");
    }
}
