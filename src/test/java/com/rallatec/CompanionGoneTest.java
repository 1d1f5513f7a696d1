package com.rallatec;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** With the companion stand-in's terminals: losing the companion resets P1's state, and it reconnects. */
class CompanionGoneTest {
    @Test
    void losingTheCompanionResetsCaptureAndBorderShowsTheToastAndReconnects() throws Exception {
        Instance.Companion companion = new Instance.Companion();
        Instance game = Instance.startWithCompanion(1, companion);
        game.join();
        game.until("connected", LatticeMod::isPipeConnected);
        companion.command("cap 1 on");
        game.until("capture", LatticeMod::isCaptureActive);
        // While capture is on, the window has no border.
        assertFalse(SlaveStateTest.decorated(game));

        companion.stop();
        game.until("disconnected", () -> !LatticeMod.isPipeConnected());
        game.frame();
        assertFalse(LatticeMod.isCaptureActive());
        assertFalse(LatticeMod.isActiveInstanceForSlot());
        assertTrue(SlaveStateTest.decorated(game), "the border comes back");
        // The HUD is rendered before the toasts are read.
        game.hud();
        assertTrue(Instance.toasts().contains("Companion Disconnected"));

        companion.restart();
        game.until("reconnected", LatticeMod::isPipeConnected);
        // Stops the restarted companion so its process does not outlive the test.
        companion.stop();
    }
}
