/*
 * Opens the mod's settings screen the way ModMenu does, through its first entrypoint's factory
 * with a null parent, in one slot-1 game joined once for every test. Helpers find widgets by label
 * prefix and click them with a press and release at their centre, so clicks go through the
 * screen's own mouse handling. The tests check that toggles take effect and that Done saves the
 * file and closes the screen, that settings locked by a slot settings update turn greyed, and that
 * Config saves and loads its fields through config/lattice.properties.
 */
package com.rallatec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.terraformersmc.modmenu.api.ModMenuApi;

import net.fabricmc.loader.stub.Launcher;
import net.minecraft.class_339;
import net.minecraft.class_364;
import net.minecraft.class_437;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import unnamed.Config;
import unnamed.EventCodec;

/** The mod's settings screen, opened as ModMenu does, and the config file behind it. */
class ConfigScreenTest {
    /**
     * Shared by all tests, so state changed in one test carries into the next.
     */
    static Instance game;

    @BeforeAll
    static void start() throws Exception {
        game = Instance.joined(1);
    }

    static class_437 open() {
        return open(game);
    }

    static class_437 open(Instance game) {
        class_437 screen = Launcher.getEntrypoints("modmenu", ModMenuApi.class).get(0).getModConfigScreenFactory().create(null);
        game.client.method_1507(screen);
        return screen;
    }

    static class_339 widget(class_437 screen, String label) {
        for (class_364 child : screen.method_25396()) {
            // Matches by prefix because labels carry a state suffix such as ": ON".
            if (child instanceof class_339 widget && widget.method_25369().getString().startsWith(label)) {
                return widget;
            }
        }
        throw new AssertionError("no widget " + label);
    }

    /** Renders the screen into a recording draw context. */
    static Instance.Recorder drawn(Instance game, class_437 screen) {
        Instance.Recorder recorder = new Instance.Recorder(game.client);
        screen.method_25394(recorder, 0, 0, 1.0F);
        return recorder;
    }

    static void click(class_437 screen, class_339 widget) {
        double x = widget.method_46426() + widget.method_25368() / 2.0;
        double y = widget.method_46427() + widget.method_25364() / 2.0;
        screen.method_25402(x, y, 0);
        screen.method_25406(x, y, 0);
    }

    @Test
    void changingSettingsAppliesThemAndDoneSavesAndReturns() throws Exception {
        class_437 screen = open();
        Instance.Recorder drawn = drawn(game, screen);
        // Checks that the status line's "P1" text and its fill colour were drawn.
        assertTrue(drawn.hasText("P1") && drawn.fills.contains(0xFF00CC00), "the screen shows the live status line");
        click(screen, widget(screen, "Toasts"));
        // Toasts starts ON, so one click shows OFF.
        assertEquals("Toasts: OFF", widget(screen, "Toasts").method_25369().getString());
        click(screen, widget(screen, "Override Input"));
        assertFalse(LatticeMod.isModEnabled(), "Override Input goes through toggleMod");
        click(screen, widget(screen, "Done"));
        // The parent was null, so Done leaves no screen open.
        assertNull(game.client.field_1755);
        List<String> saved = Instance.lines("config/lattice.properties");
        assertTrue(saved.contains("show_toasts=false"), saved.toString());
        assertTrue(saved.contains("mod_enabled=false"));
        // Clicks Override Input again on a fresh screen so later tests run with the mod enabled.
        click(open(), widget(game.client.field_1755, "Override Input"));
        assertTrue(LatticeMod.isModEnabled());
    }

    static boolean settingsApplied() {
        // A match clears all toasts, so each wait below sees only the toast from its own update.
        return Instance.takeToast("P0 Settings Applied");
    }

    @Test
    void settingsLockedByP0AreGreyed() throws Exception {
        // After this settings update, Player Label must be greyed while Capture Indicator stays
        // active.
        game.send(EventCodec.MSG_SLOT_SETTINGS_UPDATE, 3, 0x8001);
        game.until("locked", ConfigScreenTest::settingsApplied);
        class_437 screen = open();
        assertFalse(widget(screen, "Player Label").field_22763);
        assertTrue(widget(screen, "Capture Indicator").field_22763);
        game.send(EventCodec.MSG_SLOT_SETTINGS_UPDATE, 3, 0x4000);
        game.until("unlocked", ConfigScreenTest::settingsApplied);
        assertTrue(widget(open(), "Player Label").field_22763, "unlocked again");
        // Closes the screen so no screen stays open for later tests.
        game.client.method_1507(null);
    }

    @Test
    void configSaveAndLoadRoundTrip() {
        Config config = new Config();
        config.setPlayerSlot(3);
        config.setToggleKeyVk(0x7B);
        config.setHudDetailMode(0);
        config.setCustomPlayerLabel("Bob");
        config.setCursorStyle("drawn");
        config.setShowHudFps(true);
        config.save();
        Config loaded = new Config();
        loaded.load();
        assertEquals(3, loaded.getPlayerSlot());
        assertEquals(0x7B, loaded.getToggleKeyVk());
        // Detail mode 0 loads back with the label "Compact".
        assertEquals("Compact", loaded.getHudDetailLabel());
        assertEquals("Bob", loaded.getCustomPlayerLabel());
        assertEquals("drawn", loaded.getCursorStyle());
        assertTrue(loaded.isShowHudFps());
    }
}
