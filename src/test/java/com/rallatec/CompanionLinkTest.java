package com.rallatec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;

import net.fabricmc.loader.stub.MixinAgent;

import org.junit.jupiter.api.Test;

import unnamed.EventCodec;
import unnamed.Feature;

class CompanionLinkTest {
    @Test
    void connectionSendsHandshakeHelloInstancePathAndHeartbeat() throws Exception {
        Instance game = Instance.start(1);
        byte[] handshake = game.connected();
        assertEquals(0x00020001, Instance.word(handshake, 4), "protocol 2 and slot 1");
        assertEquals(12001, Instance.word(handshake, 8), "game version 1.20.1");
        assertTrue((handshake[1] | handshake[2] | handshake[3]) != 0, "request id in bytes 1..3");

        byte[] hello = game.expect(0x1F);
        int mask = Instance.word(hello, 4);
        for (Feature feature : new Feature[] {Feature.KEYBOARD, Feature.MOUSE, Feature.SETTINGS_SYNC, Feature.MULTI_INSTANCE_SWITCHING}) {
            assertTrue((mask & (1 << feature.getBit())) != 0, feature + " in the hello");
        }
        assertEquals(0, mask & (1 << Feature.VIRTUAL_CURSOR.getBit()));

        ByteArrayOutputStream path = new ByteArrayOutputStream();
        byte[] chunk;
        do {
            chunk = game.expect(0x0F);
            path.write(Instance.text(chunk, 2).getBytes());
        } while ((chunk[1] & 0x02) == 0);
        assertEquals(Instance.DIR.toPath().normalize().toString(), path.toString());
        game.expect(EventCodec.MSG_HEARTBEAT);
    }

    @Test
    void everyMixinApplies() {
        assertEquals(java.util.List.of(), MixinAgent.audit());
    }
}
