/*
 * Runs one game as slot 1 and drives it with companion packets: profile reloads that reread
 * options.txt and the mod config, a bulk apply whose begin and end packets hold back the options
 * and resource reload, notices shown as toasts or HUD text, and a sensitivity value from the
 * companion that overrides the options. It also round-trips EventCodec and shows that unknown,
 * dropped or short packets don't break the stream. The game is shared by both tests.
 */
package com.rallatec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.class_7172;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import unnamed.EventCodec;
import unnamed.InputEvent;

/** The companion's profile reloads, bulk applies, notices and runtime settings on P1, and the packets it drops. */
class ProfileReloadTest {
    static Instance game;

    @BeforeAll
    static void start() throws Exception {
        game = Instance.joined(1);
    }

    /**
     * Sends a horizontal move of dx, waits until the yaw changes and returns how far the player
     * turned.
     */
    static float turnBy(int dx) throws Exception {
        float yaw = game.client.field_1724.method_36454();
        game.send(0x00, dx, 0);
        game.until("turn", () -> game.client.field_1724.method_36454() != yaw);
        return game.client.field_1724.method_36454() - yaw;
    }

    @Test
    void profileReloadRereadsOptionsAndConfigWaitsForTheBulkEndAndNoticesAndSensitivityApply() throws Exception {
        class_7172<Integer> distance = game.client.field_1690.method_42503();
        Path options = Instance.DIR.toPath().resolve("options.txt");
        Path config = Instance.DIR.toPath().resolve("config/lattice.properties");
        Files.writeString(options, "renderDistance:5\n");
        Files.writeString(config, "show_player_label=false\n");
        // Each gameLog() call returns only lines logged since the last call, so this one sets a
        // fresh starting point for the checks below.
        Instance.gameLog();
        game.send(0x10, 0, 0);
        game.until("reloaded", () -> distance.method_41753() == 5);
        assertFalse(LatticeMod.getConfig().isShowPlayerLabel());
        assertTrue(Instance.gameLog().contains("[Game] Reloading resources"));

        // Between 0x1C and 0x1D the config is reloaded at once, but options and the resource
        // reload wait for the end packet.
        game.send(0x1C, 0, 0);
        Files.writeString(options, "renderDistance:7\n");
        Files.writeString(config, "show_player_label=true\n");
        game.send(0x10, 0, 0);
        game.until("config reloaded", () -> LatticeMod.getConfig().isShowPlayerLabel());
        game.frame();
        assertEquals(5, distance.method_41753(), "the options wait for the end of the bulk apply");
        assertFalse(Instance.gameLog().contains("Reloading resources"));
        game.send(0x1D, 0, 0);
        game.until("bulk end", () -> distance.method_41753() == 7);
        assertTrue(Instance.gameLog().contains("[Game] Reloading resources"));

        game.client.method_1507(null);
        // 1000 from the companion gives sensitivity 1.0; with the game's turn formula
        // (0.6*s+0.2)^3*8*0.15, s=1.0 turns 0.6144 per count and s=0.5 turns 0.15.
        game.send(0x0E, 1000, 0);
        // Two notices, codes 4 and 6, each with its own extra value.
        game.send(0x12, 4, 3);
        game.send(0x12, 6, 4);
        game.until("notices", () -> game.hud().hasText("Multiple mouse candidates detected - use the companion reassign flow"));
        assertTrue(Instance.toasts().contains("Input Device Lost"));
        assertTrue(game.hud().hasText("Assigned mouse and keyboard unavailable"));
        assertEquals(0.6144F, turnBy(1), 0.001F, "sensitivity 1.0 from the companion instead of the options' 0.5");
        // -1 clears the companion's sensitivity so the options' value applies again.
        game.send(0x0E, -1, 0);
        game.send(0x12, 5, 0);
        game.until("rebound", () -> game.hud().hasText("Input Device Rebound"));
        assertEquals(0.15F, turnBy(1), 0.001F, "the options' sensitivity again");
    }

    @Test
    void codecRoundTripsAndUnknownOrShortPacketsAreDropped() throws Exception {
        // 0x000B8008 is setting 11, the 0x8000 lock flag and value 8, and all three fields survive
        // the round trip.
        InputEvent event = EventCodec.decodeEvent(EventCodec.encodeEvent((byte) 0x15, -2, 0x000B8008));
        assertEquals(InputEvent.EventType.SLAVE_STATUS_UPDATE, event.type);
        assertEquals(-2, event.data);
        assertEquals(0x000B8008, event.extra);
        // Types 0x11 and 0x7F decode to null, as does a packet one byte short.
        assertNull(EventCodec.decodeEvent(EventCodec.encodeEvent((byte) 0x11, 1, 1)));
        assertNull(EventCodec.decodeEvent(EventCodec.encodeEvent((byte) 0x7F, 1, 1)));
        assertNull(EventCodec.decodeEvent(new byte[EventCodec.PACKET_SIZE - 1]));

        // Sent to the live game: the 0x7F and 0x11 packets must be dropped without ending the
        // stream, as shown by the notice after them still showing and the pipe still reading as
        // connected.
        game.sendRaw(EventCodec.encodeEvent((byte) 0x7F, 1, 0));
        game.send(0x11, 1, 0);
        game.send(0x12, 2, 0);
        game.until("the next packet", () -> game.hud().hasText("Default Profile Applied"));
        assertFalse(Instance.toasts().contains("Instance Profile Applied"));
        assertTrue(LatticeMod.isPipeConnected());
    }
}
