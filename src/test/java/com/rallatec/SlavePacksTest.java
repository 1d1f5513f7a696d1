/*
 * Starts one slot-1 client with two empty pack folders, alpha and beta, connects it and joins a
 * world; both tests share that static instance, so pack and lock state left by one is still there
 * when the other runs. Each test pushes messages with game.sendChunks, waits with game.until until
 * the client's pack manager or LatticeMod shows the change, then checks the enabled list, the
 * resourcePacks line of options.txt, the game log or clicks on a real pack screen.
 */
package com.rallatec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.Collection;
import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_521;
import net.minecraft.class_5375;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** P0 enables, disables and locks P1's resource packs. */
class SlavePacksTest {
    static Instance game;

    @BeforeAll
    static void start() throws Exception {
        game = Instance.start(1);
        for (String pack : List.of("alpha", "beta")) {
            new File(Instance.DIR, "resourcepacks/" + pack).mkdirs();
        }
        game.connected();
        game.join();
    }

    static Collection<String> enabled() {
        // The tests expect folder packs in this selection under the form file/<folder name>.
        return game.client.method_1520().method_29210();
    }

    static String packsInOptions() throws Exception {
        // Gives an empty string when options.txt has no resourcePacks: line, so the contains
        // checks on it then fail instead of throwing.
        return Instance.lines("options.txt").stream().filter(l -> l.startsWith("resourcePacks:")).findFirst().orElse("");
    }

    /** Clicks the pack's entry on the pack screen where it is drawn; returns whether the screen took the click. */
    static boolean click(class_5375 screen, String pack) {
        for (Object list : screen.method_25396()) {
            if (!(list instanceof class_521 packs)) continue;
            for (class_521.class_4271 entry : packs.method_25396()) {
                if (!entry.method_48279().equals(pack)) continue;
                // Scans the whole screen every 8 pixels across and 2 down and clicks the first
                // point the entry reports as inside itself, so no layout position has to be
                // computed.
                for (int y = 0; y < screen.field_22790; y += 2) {
                    for (int x = 0; x < screen.field_22789; x += 8) {
                        // Returns the screen's own answer for that point, so a refused click shows
                        // up as false rather than as an exception.
                        if (entry.method_25405(x, y)) return screen.method_25402(x, y, 0);
                    }
                }
            }
        }
        // Reached when no pack list holds an entry with that name, or when none of the scanned
        // points fall inside such an entry.
        throw new AssertionError(pack + " is not on the screen");
    }

    @Test
    void packChangesApplyInOneBatchAndALockedPackCannotBeToggledOnThePackScreen() throws Exception {
        Instance.gameLog();
        game.sendChunks(1, 3, "alpha");
        game.sendChunks(1, 3, "beta");
        game.until("enabled", () -> enabled().containsAll(List.of("file/alpha", "file/beta")));
        // With limit -1 trailing empty parts are kept, so the number of parts minus one is the
        // number of occurrences: a log "a Reloading resources b" splits into 2 parts, giving 1,
        // meaning both packs were applied with a single reload.
        assertEquals(1, Instance.gameLog().split("Reloading resources", -1).length - 1, "one reload for the batch");
        // Both packs must be saved next to each other and in this order.
        assertTrue(packsInOptions().contains("\"file/alpha\",\"file/beta\""), packsInOptions());
        game.sendChunks(1, 6, "beta");
        game.until("disabled", () -> !enabled().contains("file/beta"));
        assertFalse(packsInOptions().contains("file/beta"));

        game.sendChunks(1, 4, "alpha");
        game.until("locked", () -> LatticeMod.isResourcePackLockedForThisSlot("file/alpha"));
        // The apply callback hands the manager to the options object and then closes the screen
        // through the client.
        class_5375 screen = new class_5375(game.client.method_1520(), manager -> {
            game.client.field_1690.method_49598(manager);
            game.client.method_1507(null);
        }, game.client.method_1479(), class_2561.method_43470("Select Resource Packs"));
        game.client.method_1507(screen);
        // Beta was disabled above, so clicking it turns it back on, while the locked alpha's entry
        // must refuse the click.
        assertFalse(click(screen, "file/alpha"), "the locked pack's entry takes no click");
        assertTrue(click(screen, "file/beta"));
        screen.method_25419();
        // By this check, closing the screen applies the new selection: alpha stays on and beta is
        // on again.
        assertTrue(enabled().containsAll(List.of("file/alpha", "file/beta")), enabled().toString());
    }

    @Test
    void aPackLockMatchesTheNamesFileSlashAndBackslashForms() throws Exception {
        // A lock is first sent with 2 as the first argument, so the checks below also prove that
        // another slot's lock does not count for slot 1.
        game.sendChunks(2, 4, "y");
        game.sendChunks(1, 4, "x");
        game.until("locked", () -> LatticeMod.isResourcePackLockedForThisSlot("x"));
        // The file/ prefix, a trailing slash or backslash and surrounding spaces must all reduce
        // to the same name x.
        for (String form : List.of("file/x", "x/", "x\\", " file/x/ ")) {
            assertTrue(LatticeMod.isResourcePackLockedForThisSlot(form), form);
        }
        // file/x2 shows that matching compares the whole name, not a prefix.
        for (String other : List.of("file/x2", "y", "file/y")) {
            assertFalse(LatticeMod.isResourcePackLockedForThisSlot(other), other + " is not locked for P1");
        }
    }
}
