/*
 * Runs one game as slot 0, the master, which keeps OS input and sends control packets to the
 * companion about other slots. The tests cover OS input reaching the screen, the Alt hotkeys that
 * ask for an instance switch, the HUD board that lights slots once they report, and the P0 Control
 * page of the config screen. Outgoing packets are read in order with expect(type), and word(bytes,
 * offset) reads an int field from one. The game is shared, so each test restores the screen or the
 * hotkey state it changed.
 */
package com.rallatec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

import net.minecraft.class_437;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import unnamed.HudOverlay;

/** P0, the master: keeps the OS input and steers the other slots. */
class MasterTest {
    static Instance game;

    @BeforeAll
    static void start() throws Exception {
        game = Instance.joined(0);
    }

    @Test
    void osInputPassesOnTheMaster() {
        // The same feed that a slave drops reaches the master's screen in full.
        assertEquals(List.of("key 66 mods 0", "char b", "click 0 at 213,120", "move 150,100", "drag 0", "scroll 1.0"), OsInputTest.osInput(game));
        // Locking the cursor captures the OS cursor on the master.
        assertEquals(GLFW.GLFW_CURSOR_DISABLED, OsInputTest.cursorModeAfterLock(game));
    }

    @Test
    void altMinusTogglesInstanceSwitchHotkeysAndAltDigitSendsTheSwitchRequest() throws Exception {
        game.openScreenAndRender();
        Instance.Probe probe = (Instance.Probe) game.client.field_1755;
        probe.events.clear();
        long window = game.client.method_22683().method_4490();
        // While the hotkeys are off, Alt+3 reaches the screen as one ordinary event.
        game.client.field_1774.method_1466(window, GLFW.GLFW_KEY_3, 0, GLFW.GLFW_PRESS, GLFW.GLFW_MOD_ALT);
        assertEquals(1, probe.events.size(), "Alt+3 is an ordinary key while the hotkeys are off");
        // Alt+minus turns the hotkeys on and announces it with a toast.
        game.client.field_1774.method_1466(window, GLFW.GLFW_KEY_MINUS, 0, GLFW.GLFW_PRESS, GLFW.GLFW_MOD_ALT);
        assertTrue(Instance.toasts().contains("Instance Hotkeys"));
        // Clears queued outgoing packets so expect reads the switch request itself.
        game.drain();
        game.client.field_1774.method_1466(window, GLFW.GLFW_KEY_3, 0, GLFW.GLFW_PRESS, GLFW.GLFW_MOD_ALT);
        // Packet 30 carries a zero-based instance index at offset 8: Alt+3 gives 2 and Alt+0 gives
        // 9.
        assertEquals(2, Instance.word(game.expect(30), 8), "Alt+3 asks for instance 3");
        game.client.field_1774.method_1466(window, GLFW.GLFW_KEY_0, 0, GLFW.GLFW_PRESS, GLFW.GLFW_MOD_ALT);
        assertEquals(9, Instance.word(game.expect(30), 8), "Alt+0 asks for instance 10");
        // The screen still has only the event from before the toggle.
        assertEquals(1, probe.events.size(), "the hotkeys don't reach the screen");
        // Turns the hotkeys off again so later tests see Alt+digit as ordinary keys.
        game.client.field_1774.method_1466(window, GLFW.GLFW_KEY_MINUS, 0, GLFW.GLFW_PRESS, GLFW.GLFW_MOD_ALT);
    }

    @Test
    void hudShowsTheSlotBoardWithReportingSlotsLit() throws Exception {
        // With no screen open, the HUD is drawn.
        game.client.method_1507(null);
        assertFalse(game.hud().fills.contains(HudOverlay.slotColor(2)));
        // A status word for slot 2 is what makes the master treat P2 as reporting.
        game.send(0x15, 2, 0x7E);
        game.until("P2 reported", () -> LatticeMod.hasSlaveSettingStatus(2));
        Instance.Recorder hud = game.hud();
        assertTrue(hud.texts.containsAll(List.of("P0", "P1", "P2", "P3")), hud.texts.toString());
        assertTrue(hud.fills.contains(HudOverlay.slotColor(2)), "P2 lit");
        assertFalse(hud.fills.contains(HudOverlay.slotColor(1)), "P1 not lit");
    }

    @Test
    void p0ControlPageSendsSettingLockUnlockFileSyncAndProfilePackets() throws Exception {
        // A pack folder gives the bulk Enable something to send.
        Files.createDirectories(Instance.DIR.toPath().resolve("resourcepacks/TestPack"));
        class_437 screen = ConfigScreenTest.open(game);
        ConfigScreenTest.click(screen, ConfigScreenTest.widget(screen, "P0 Control"));
        assertEquals("< P1 >", ConfigScreenTest.widget(screen, "< P").method_25369().getString());
        assertEquals("< Toasts >", ConfigScreenTest.widget(screen, "< Toasts").method_25369().getString());
        game.drain();
        // "+" raises Toasts to 1, and Send emits packet 20 with the slot at offset 4 and, at
        // offset 8, setting 1 shifted left 16, the 0x8000 lock flag and value 1, which is 98305.
        ConfigScreenTest.click(screen, ConfigScreenTest.widget(screen, "+"));
        ConfigScreenTest.click(screen, ConfigScreenTest.widget(screen, "Send"));
        byte[] setting = game.expect(20);
        assertEquals(1, Instance.word(setting, 4));
        assertEquals(1 << 16 | 0x8000 | 1, Instance.word(setting, 8), "Toasts on, locked");
        assertTrue(LatticeMod.isSlaveSettingForced(1, 1));
        // Unlock sends the 0x4000 flag with no lock and no value.
        ConfigScreenTest.click(screen, ConfigScreenTest.widget(screen, "Unlock"));
        assertEquals(1 << 16 | 0x4000, Instance.word(game.expect(20), 8), "unlock only");

        // Enable emits a 28 that begins the bulk apply for slot 1, a 25 whose bytes 1 to 3 are
        // slot 1, kind 3 and one chunk with the pack name from offset 4, then a 29.
        ConfigScreenTest.click(screen, ConfigScreenTest.widget(screen, "Enable"));
        assertEquals(1, Instance.word(game.expect(28), 4), "bulk apply begins on P1");
        byte[] sync = game.expect(25);
        assertEquals(List.of(1, 3, 3), List.of((int) sync[1], (int) sync[2], (int) sync[3]), "slot 1, kind 3 enable, one chunk");
        assertEquals("TestPack", Instance.text(sync, 4));
        game.expect(29);
        assertTrue(LatticeMod.isPackEnabledState(1, "TestPack"));

        // Instance and Reload each send packet 22, with codes 1 and 4 at offset 8.
        ConfigScreenTest.click(screen, ConfigScreenTest.widget(screen, "Instance"));
        assertEquals(1, Instance.word(game.expect(22), 8));
        ConfigScreenTest.click(screen, ConfigScreenTest.widget(screen, "Reload"));
        assertEquals(4, Instance.word(game.expect(22), 8));

        game.sendChunks(1, 2, "zulu.json\n");
        game.until("P1's config listed", () -> LatticeMod.listRemoteModConfigs(1).contains("zulu.json"));
        // A frame is needed before the config selector shows P1's new file as active.
        game.frame();
        assertTrue(ConfigScreenTest.widget(screen, "< P1: zulu.json >").field_22763);
        // The link and device-flag packets must redraw the page with no click.
        game.send(0x13, 0b0110, 0b0010);
        game.until("link state shown without a click", () -> ConfigScreenTest.drawn(game, screen).hasText("linked, healthy"));
        game.send(0x17, 1, 0x9);
        game.until("claim shown without a click", () -> ConfigScreenTest.drawn(game, screen).hasText("Device flags 0x9"));
        ConfigScreenTest.click(screen, ConfigScreenTest.widget(screen, "< P1 >"));
        // After the slot selector moves to P2, its config selector reads "none" and is inactive.
        assertFalse(ConfigScreenTest.widget(screen, "< P2: none >").field_22763, "P2 reported no config file");
        // Capability word 1 marks only setting 0, so the Toasts control (setting 1) goes inactive.
        game.send(27, 2, 1);
        game.until("P2 supports no named setting", () -> !ConfigScreenTest.widget(screen, "< Toasts >").field_22763);
        game.client.method_1507(null);
    }
}
