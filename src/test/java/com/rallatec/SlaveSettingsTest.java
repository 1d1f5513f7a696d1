package com.rallatec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.util.List;
import java.util.function.IntPredicate;

import net.minecraft.class_339;
import net.minecraft.class_446;
import net.minecraft.class_6597;
import net.minecraft.class_7172;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import unnamed.Config;

/** P0 steers P1's settings: values, locks, the settings screens and what P1 reports back. */
class SlaveSettingsTest {
    static Instance game;

    @BeforeAll
    static void start() throws Exception {
        game = Instance.joined(1);
    }

    /** Waits for a status report (type 21) with this data1 whose data2 passes the check. */
    static void reports(int data1, IntPredicate data2) throws InterruptedException {
        // Reports that don't match are read and dropped. The 5 s deadline is checked only between
        // reads, so one expect call can run past it.
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            byte[] packet = game.expect(21);
            if (Instance.word(packet, 4) == data1 && data2.test(Instance.word(packet, 8))) {
                return;
            }
        }
        fail("no status report " + data1);
    }

    static void openVideoSettings() {
        game.client.method_1507(new class_446(null, game.client.field_1690));
    }

    static List<class_339> widgets() {
        return game.client.field_1755.method_25396().stream()
                .filter(class_339.class::isInstance).map(class_339.class::cast).toList();
    }

    static class_339 widget(String caption) {
        return widgets().stream().filter(w -> w.method_25369().getString().startsWith(caption + ":")).findFirst().orElseThrow();
    }

    /** P0 unlocks the setting; waits until a video settings screen opened anew shows its widget active again. */
    static void unlock(int settingId, String caption) throws Exception {
        // In these tests 0x4000 unlocks, and 0x8000 locks with the value in the low bits.
        game.send(0x14, settingId, 0x4000);
        // The screen is reopened on each poll, so the check reads a widget built after the unlock.
        game.until(caption + " unlocked", () -> {
            openVideoSettings();
            return game.client.field_1755 != null && widget(caption).field_22763;
        });
        // Leaves no screen open for the next test.
        game.client.method_1507(null);
    }

    @Test
    void p0SettingsApplyLockSnapBackUnlockAndAreReported() throws Exception {
        Config config = LatticeMod.getConfig();
        // Older reports are dropped so that reports() only sees those sent after this lock.
        game.drain();
        game.send(0x14, 3, 0x8000);
        game.until("label off", () -> !config.isShowPlayerLabel());
        assertTrue(Instance.lines("config/lattice.properties").contains("show_player_label=false"));
        // Bit n of the mask is setting n. Setting 3 is 1 << 3 = 8, and that bit is cleared once
        // the label is off.
        reports(1, mask -> (mask & 1 << 3) == 0);
        config.setShowPlayerLabel(true);
        game.frame();
        assertFalse(config.isShowPlayerLabel(), "a locked Lattice setting snaps back on the next tick");
        game.send(0x14, 3, 0x4000);
        game.until("unlocked", () -> game.hud().hasText("Unlocked Player Label"));
        config.setShowPlayerLabel(true);
        game.frame();
        assertTrue(config.isShowPlayerLabel(), "unlock-only frees it");

        class_7172<Integer> distance = game.client.field_1690.method_42503();
        long sent = System.currentTimeMillis();
        game.send(0x14, 11, 0x8000 | 6);
        game.until("render distance 6", () -> distance.method_41753() == 6);
        assertTrue(Instance.lines("options.txt").contains("renderDistance:6"));
        // The report packs the setting id above bit 16, then the lock flag and the value: 11 << 16
        // | 0x8000 | 6 = 753670.
        reports(-1, word -> word == (11 << 16 | 0x8000 | 6));
        // Past the 5 s guard on remotely set values only the lock puts a local change back, on the drift check.
        game.until("guard over", 7000, () -> System.currentTimeMillis() > sent + 6000);
        // The local change is made after the guard has ended, so only the lock can put 6 back.
        // options.txt must then hold 6 again.
        distance.method_41748(12);
        game.client.field_1690.method_1640();
        game.until("snapped back", 7000, () -> distance.method_41753() == 6);
        assertTrue(Instance.lines("options.txt").contains("renderDistance:6"));
        unlock(11, "Render Distance");

        // Locking setting 48 at value 2 must select class_6597.NEARBY.
        game.send(0x14, 48, 0x8000 | 2);
        game.until("chunk updates nearby", () -> game.client.field_1690.method_41798().method_41753() == class_6597.NEARBY);
        unlock(48, "Chunk Builder");
    }

    @Test
    void aLockGreysItsWidgetOnTheOpenVideoSettingsScreen() throws Exception {
        openVideoSettings();
        // Locks setting 12 at 80 and setting 11 at 8 while the screen stays open.
        game.send(0x14, 12, 0x8000 | 80);
        game.send(0x14, 11, 0x8000 | 8);
        game.until("greyed", () -> !widget("Render Distance").field_22763);
        // After one more frame, every widget except Render Distance must still be active.
        game.frame();
        for (class_339 w : widgets()) {
            String caption = w.method_25369().getString();
            assertEquals(!caption.startsWith("Render Distance"), w.field_22763, caption + " (a locked FOV leaves FOV Effects alone)");
        }
        unlock(12, "FOV Effects");
        unlock(11, "Render Distance");
    }

    @Test
    void aLockedGraphicsPresetLocksCloudsAndShadowsUntilUnlockedAndADirectLockSurvives() throws Exception {
        // The bits follow the setting ids: clouds are setting 25, entity shadows setting 27, and
        // the preset is setting 21.
        long clouds = 1L << 25;
        long shadows = 1L << 27;
        openVideoSettings();
        game.send(0x14, 21, 0x8000);
        // Locking the preset at value 0 implies locks on clouds and shadows, and these show only
        // in the inherited mask.
        game.until("implied locks", () -> LatticeMod.inheritedForcedSettingMask() == (clouds | shadows));
        game.until("greyed", () -> !widget("Clouds").field_22763 && !widget("Entity Shadows").field_22763);
        assertFalse(widget("Graphics").field_22763);
        assertEquals("OFF", game.client.field_1690.method_42528().method_41753().name(), "Fast turns the clouds off");
        assertFalse(game.client.field_1690.method_42435().method_41753());

        game.send(0x14, 27, 0x8000);
        // A direct lock on shadows takes their bit out of the inherited mask.
        game.until("direct lock", () -> LatticeMod.inheritedForcedSettingMask() == clouds);
        game.send(0x14, 21, 0x4000);
        // Unlocking the preset drops the inherited clouds lock, while the direct shadows lock
        // stays, as checked below.
        game.until("preset unlocked", () -> LatticeMod.inheritedForcedSettingMask() == 0);
        openVideoSettings();
        game.frame();
        assertTrue(widget("Graphics").field_22763);
        assertTrue(widget("Clouds").field_22763);
        assertFalse(widget("Entity Shadows").field_22763, "the direct lock survives");
        unlock(27, "Entity Shadows");
    }
}
