/*
 * Runs one game as slot 0 and feeds it companion packets, then reads what LatticeMod records about
 * the other slots: resource-pack and mod-config lists that arrive in chunks, link and health bits,
 * per-slot setting values, locks and masks, and capability bits. It also writes mod config files
 * into the game's config directory and checks that they parse into typed key/value entries and
 * that edits rewrite only the matching values. One game is started for the whole class and shared,
 * so state from earlier packets can remain.
 */
package com.rallatec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** What P0 learns of the other slots through the companion, and the mod config files it edits. */
class MasterInventoryTest {
    static Instance game;
    /**
     * The directory where parseLocalModConfig and applyLocalModConfigEdits look files up by name.
     */
    static final Path CONFIG = Instance.DIR.toPath().resolve("config");

    @BeforeAll
    static void start() throws Exception {
        game = Instance.joined(0);
    }

    static List<String> entries(String name) {
        // Renders each entry as "key=value type" so a whole file compares as a list of strings.
        return LatticeMod.parseLocalModConfig(name).stream().map(e -> e.key + "=" + e.value + " " + e.valueType).toList();
    }

    @Test
    void inventoriesAndSlotStatesFromTheCompanionReachP0() throws Exception {
        // Kind 1 is the pack list, one "name\tflags" line per pack: "11" reads back as enabled and
        // forced, "00" as neither.
        game.sendChunks(2, 1, "alpha\t11\nbeta\t00\n");
        // Kind 2 lists mod config files; a tab adds a path, and a name with no path has a null
        // path.
        game.sendChunks(2, 2, "sodium.json\t/games/p2/config/sodium.json\nnotes.toml\n");
        // Link mask 0b0110 marks slots 1 and 2 as linked; health mask 0b0010 marks only slot 1 as
        // healthy.
        game.send(0x13, 0b0110, 0b0010);
        // A negative slot carries a setting word: setting 11 in the high half, the 0x8000 lock
        // flag and value 8, stored for slot 2.
        game.send(0x15, -2, 11 << 16 | 0x8000 | 8);
        // A positive slot carries the setting mask, here 0b1010 for slot 2.
        game.send(0x15, 2, 0b1010);
        // Capability bits come in two words: slot 2 holds settings 0..31 and slot -2 holds 32
        // onward, so 1 << 8 marks setting 40; only settings 11 and 40 are marked.
        game.send(0x1B, 2, 1 << 11);
        game.send(0x1B, -2, 1 << (40 - 32));
        // Waits on the effect of the last two packets before any state is read.
        game.until("capabilities", () -> LatticeMod.isSettingSupportedOnSlave(2, 40) && !LatticeMod.isSettingSupportedOnSlave(2, 12));

        assertEquals(List.of("alpha", "beta"), LatticeMod.listRemoteResourcePacks(2));
        assertTrue(LatticeMod.isPackEnabledState(2, "alpha") && LatticeMod.isPackForcedState(2, "alpha"));
        assertFalse(LatticeMod.isPackEnabledState(2, "beta") || LatticeMod.isPackForcedState(2, "beta"));
        assertEquals(List.of("sodium.json", "notes.toml"), LatticeMod.listRemoteModConfigs(2));
        assertEquals("/games/p2/config/sodium.json", LatticeMod.remoteModConfigPath(2, "sodium.json"));
        assertNull(LatticeMod.remoteModConfigPath(2, "notes.toml"));
        assertTrue(LatticeMod.isSlotLinked(1) && LatticeMod.isSlotLinked(2) && !LatticeMod.isSlotLinked(3));
        assertTrue(LatticeMod.isSlotHealthy(1) && !LatticeMod.isSlotHealthy(2));
        assertEquals(8, LatticeMod.getSlaveSettingValue(2, 11));
        assertTrue(LatticeMod.isSlaveSettingForced(2, 11));
        assertEquals(0b1010, LatticeMod.getSlaveSettingMask(2));
        assertTrue(LatticeMod.isSettingSupportedOnSlave(2, 11));
        // Slot 3 sent no capability word.
        assertTrue(LatticeMod.isSettingSupportedOnSlave(3, 12), "a slot that reported nothing is assumed to support all");
    }

    @Test
    void inventoryChunksAreKeptApartPerSlotAndKindAndANewFirstChunkRestarts() throws Exception {
        // chunk(slot, kind, index, text) builds one raw chunk; this first pack chunk for slot 3
        // breaks off mid-name.
        game.sendRaw(Instance.chunk(3, 1, 1, "stale\nna"));
        game.sendRaw(Instance.chunk(3, 2, 1, "cfg-a.js"));
        game.sendChunks(1, 1, "other");
        // A new first chunk for slot 3's packs drops "stale\nna", while slot 1's list from the
        // line above is kept apart.
        game.sendChunks(3, 1, "gamma\ndelta");
        // The second config chunk is joined to "cfg-a.js" with no separator, giving "cfg-a.json".
        game.sendRaw(Instance.chunk(3, 2, 2, "on"));
        game.until("configs", () -> !LatticeMod.listRemoteModConfigs(3).isEmpty());
        assertEquals(List.of("gamma", "delta"), LatticeMod.listRemoteResourcePacks(3));
        assertEquals(List.of("cfg-a.json"), LatticeMod.listRemoteModConfigs(3));
        assertEquals(List.of("other"), LatticeMod.listRemoteResourcePacks(1));
    }

    @Test
    void modConfigFilesParseAndEditOnDisk() throws Exception {
        // The comment line yields no entry, and a key ending in _vk is typed as a hotkey.
        Files.writeString(CONFIG.resolve("a.properties"), "# speed\nspeed=2\ntoggle_key_vk=36\n");
        // The array yields no entry, and a string value keeps its quotes and is typed as text.
        Files.writeString(CONFIG.resolve("b.json"), "{\n  \"enabled\": true,\n  \"mode\": \"fast\",\n  \"list\": [\n  ]\n}\n");
        // The trailing comment is not part of the value.
        Files.writeString(CONFIG.resolve("c.yaml"), "debug: false # dev only\nlimit: 10\n");
        assertEquals(List.of("speed=2 number", "toggle_key_vk=36 hotkey"), entries("a.properties"));
        assertEquals(List.of("enabled=true bool", "mode=\"fast\" text"), entries("b.json"));
        assertEquals(List.of("debug=false bool", "limit=10 number"), entries("c.yaml"));

        assertTrue(LatticeMod.applyLocalModConfigEdits("a.properties", Map.of("speed", "3")));
        // "mode" is set to the value it already has.
        assertTrue(LatticeMod.applyLocalModConfigEdits("b.json", Map.of("enabled", "false", "mode", "\"fast\"")));
        assertTrue(LatticeMod.applyLocalModConfigEdits("c.yaml", Map.of("limit", "20")));
        // Only the edited value changes; the comment line and the other keys stay as they were.
        assertEquals("# speed\nspeed=3\ntoggle_key_vk=36\n", Files.readString(CONFIG.resolve("a.properties")));
        assertEquals("{\n  \"enabled\": false,\n  \"mode\": \"fast\",\n  \"list\": [\n  ]\n}\n", Files.readString(CONFIG.resolve("b.json")));
        // The YAML trailing comment on the unedited line survives the rewrite.
        assertEquals("debug: false # dev only\nlimit: 20\n", Files.readString(CONFIG.resolve("c.yaml")));
        assertEquals(List.of("debug=false bool", "limit=20 number"), entries("c.yaml"));
    }

    @Test
    void tomlSectionsQualifyKeysAndEditsThatMatchNothingLeaveTheFile() throws Exception {
        Path toml = CONFIG.resolve("d.toml");
        // The same key appears at the top level and under [client], and the section qualifies the
        // second as client.enabled.
        Files.writeString(toml, "enabled = true\n[client]\nenabled = false\n");
        assertEquals(List.of("enabled=true bool", "client.enabled=false bool"), entries("d.toml"));
        assertTrue(LatticeMod.applyLocalModConfigEdits("d.toml", Map.of("client.enabled", "true")));
        assertEquals(List.of("enabled=true bool", "client.enabled=true bool"), entries("d.toml"));
        // The top-level line with the same bare key is untouched by the edit.
        assertEquals("enabled = true", Instance.lines("config/d.toml").get(0));

        String before = Files.readString(toml);
        // Each of these returns false: a key that matches nothing, a file that does not exist, and
        // a name that climbs out of the config directory.
        assertFalse(LatticeMod.applyLocalModConfigEdits("d.toml", Map.of("server.enabled", "false")));
        assertFalse(LatticeMod.applyLocalModConfigEdits("missing.toml", Map.of("enabled", "false")));
        assertFalse(LatticeMod.applyLocalModConfigEdits("../config/d.toml", Map.of("client.enabled", "false")));
        // None of the three failed edits changed the file.
        assertEquals(before, Files.readString(toml));
    }
}
