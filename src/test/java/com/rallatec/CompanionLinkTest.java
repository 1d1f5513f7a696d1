/*
 * Checks the pipe traffic a fresh slot-1 game sends, in order: a handshake carrying protocol,
 * slot, game version and request id, a hello with the feature mask, the instance path split over
 * chunks, then a heartbeat. It also checks that the mixin audit finds no failures, and that the
 * handshake version falls back for version strings that are not plain major.minor.patch.
 */
package com.rallatec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;

import net.fabricmc.loader.stub.MixinAgent;
import net.minecraft.class_310;

import org.junit.jupiter.api.Test;

import unnamed.EventCodec;
import unnamed.Feature;
import unnamed.PipeClient;

class CompanionLinkTest {
    @Test
    void connectionSendsHandshakeHelloInstancePathAndHeartbeat() throws Exception {
        Instance game = Instance.start(1);
        byte[] handshake = game.connected();
        // Little-endian word at byte 4: the high half is protocol 2 and the low half is slot 1.
        assertEquals(0x00020001, Instance.word(handshake, 4), "protocol 2 and slot 1");
        // Encoded as major * 10000 + minor * 100 + patch: 1.20.1 gives 10000 + 2000 + 1 = 12001.
        assertEquals(12001, Instance.word(handshake, 8), "game version 1.20.1");
        assertTrue((handshake[1] | handshake[2] | handshake[3]) != 0, "request id in bytes 1..3");

        byte[] hello = game.expect(0x1F);
        int mask = Instance.word(hello, 4);
        for (Feature feature : new Feature[] {Feature.KEYBOARD, Feature.MOUSE, Feature.SETTINGS_SYNC, Feature.MULTI_INSTANCE_SWITCHING}) {
            assertTrue((mask & (1 << feature.getBit())) != 0, feature + " in the hello");
        }
        // The virtual cursor bit must be absent from the hello.
        assertEquals(0, mask & (1 << Feature.VIRTUAL_CURSOR.getBit()));

        ByteArrayOutputStream path = new ByteArrayOutputStream();
        byte[] chunk;
        // The path text starts at byte 2 of each 0x0F packet, with trailing zeros stripped; bit
        // 0x02 of byte 1 marks the last chunk.
        do {
            chunk = game.expect(0x0F);
            path.write(Instance.text(chunk, 2).getBytes());
        } while ((chunk[1] & 0x02) == 0);
        // The joined path must equal the normalized absolute instance folder.
        assertEquals(Instance.DIR.toPath().normalize().toString(), path.toString());
        game.expect(EventCodec.MSG_HEARTBEAT);
    }

    @Test
    void everyMixinApplies() {
        assertEquals(java.util.List.of(), MixinAgent.audit());
    }

    @Test
    void handshakeVersionFallsBackTo12001WhenTheGameVersionIsNotMajorMinorPatch() throws Exception {
        Method version = PipeClient.class.getDeclaredMethod("getGameVersion");
        version.setAccessible(true);
        String[] reported = new String[1];
        // The test relies on the static getGameVersion reading the version through this client,
        // which returns whatever reported[0] holds.
        new class_310(Instance.DIR) {
            @Override
            public String method_1515() {
                return reported[0];
            }
        };
        reported[0] = "1.19.4";
        assertEquals(11904, version.invoke(null));
        reported[0] = "1.20";
        // A missing patch counts as 0: 1.20 gives 12000.
        assertEquals(12000, version.invoke(null));
        // None of these fit the encoding. For example, 1.100.1 would give 10000 + 10000 + 1 =
        // 20001, the same as 2.0.1.
        for (String odd : new String[] {"23w31a", "1.20.1-rc1", "1.2.3.4", "1.100.1", null}) {
            reported[0] = odd;
            assertEquals(12001, version.invoke(null), odd);
        }
    }
}
