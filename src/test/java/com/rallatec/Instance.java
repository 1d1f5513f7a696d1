package com.rallatec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Comparator;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.loader.stub.Launcher;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_638;
import net.minecraft.class_746;

import unnamed.EventCodec;
import unnamed.HudOverlay;

/**
 * One game instance as the host joins it: the fork's working directory is the instance folder, the mod is
 * initialised through the Fabric Loader stand-in's client entrypoints, and the companion's pipe pair is two
 * FIFOs that the test writes (what the mod reads) and reads (what the mod writes).
 */
final class Instance {
    /**
     * The working directory at class load, made absolute.
     */
    static final File DIR = new File("").getAbsoluteFile();
    private static final ByteArrayOutputStream LOG = new ByteArrayOutputStream();

    static {
        PrintStream out = System.out;
        // Everything printed still reaches the console and is also kept for gameLog. The lock
        // guards against writes from other threads while gameLog reads and resets.
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                out.write(b);
                synchronized (LOG) {
                    LOG.write(b);
                }
            }
        }, true));
    }

    final class_310 client;
    private final RandomAccessFile toMod;
    private final BlockingQueue<byte[]> fromMod = new LinkedBlockingQueue<>();

    private Instance(int slot, boolean slotByProperty, String config, Companion companion) throws Exception {
        // The property is JVM-wide, so it is set or cleared on every start to avoid carrying over
        // from an earlier instance.
        if (slotByProperty) {
            System.setProperty("lattice.player", String.valueOf(slot));
        } else {
            System.clearProperty("lattice.player");
        }
        // Guards the delete below, which empties everything under the working directory.
        assertEquals("test-instance", DIR.getName(), "tests run in target/test-instance");
        // skip(1) keeps the folder itself. Reverse order deletes children before the folders
        // holding them.
        try (Stream<File> files = Files.walk(DIR.toPath()).skip(1).map(java.nio.file.Path::toFile)) {
            files.sorted(Comparator.reverseOrder()).forEach(File::delete);
        }
        Files.createDirectories(DIR.toPath().resolve("config"));
        Files.writeString(DIR.toPath().resolve("config/lattice.properties"), config);
        if (companion != null) {
            companion.start(slot);
            // With the companion there is no FIFO to write, so send and sendRaw cannot be used on
            // this instance.
            toMod = null;
            initializeAgain();
            client = new class_310(DIR);
            return;
        }
        String pipe = "\\\\.\\pipe\\latticework-" + slot;
        // Both FIFOs are named after the pipe the mod opens. The mod reads -out and writes -in.
        new ProcessBuilder("mkfifo", pipe + "-out", pipe + "-in").directory(DIR).start().waitFor();
        // Opened "rw" so that, on Linux, opening a FIFO does not wait for the other end.
        toMod = new RandomAccessFile(new File(DIR, pipe + "-out"), "rw");
        RandomAccessFile reader = new RandomAccessFile(new File(DIR, pipe + "-in"), "rw");
        // Reads whole packets of PACKET_SIZE bytes into the queue. The first IOException ends the
        // thread.
        Thread thread = new Thread(() -> {
            try {
                while (true) {
                    byte[] packet = new byte[EventCodec.PACKET_SIZE];
                    reader.readFully(packet);
                    fromMod.add(packet);
                }
            } catch (IOException ignored) {
            }
        }, "test-companion");
        // Daemon, so the blocked reader does not keep the JVM running.
        thread.setDaemon(true);
        thread.start();
        // The entrypoints run only after the pipe files exist.
        initializeAgain();
        client = new class_310(DIR);
    }

    /** Starts the game with the mod for the slot given by -Dlattice.player, with these config/lattice.properties lines. */
    static Instance start(int slot, String... configLines) throws Exception {
        // The config lines are joined and end with a newline, so an empty call writes one blank
        // line.
        return new Instance(slot, true, String.join("\n", configLines) + "\n", null);
    }

    /** Starts the game with the companion stand-in (stubs/companion.py) serving its pipe pair instead of FIFOs. */
    static Instance startWithCompanion(int slot, Companion companion) throws Exception {
        return new Instance(slot, true, "\n", companion);
    }

    /** Starts the game for the slot, waits for the pipe link and joins a world. */
    static Instance joined(int slot, String... configLines) throws Exception {
        Instance game = start(slot, configLines);
        game.connected();
        return game.join();
    }

    /** Starts the game with no -Dlattice.player; the pipe pair is made for the given slot all the same. */
    static Instance startWithoutProperty(int pipeSlot, String... configLines) throws Exception {
        return new Instance(pipeSlot, false, String.join("\n", configLines) + "\n", null);
    }

    /** Calls the client entrypoints again, as a new start of the game would (after the config changed). */
    void initializeAgain() {
        for (ClientModInitializer entrypoint : Launcher.getEntrypoints("client", ClientModInitializer.class)) {
            entrypoint.onInitializeClient();
        }
    }

    /** The companion stand-in, serving one slot's pipe pair in the instance folder; its console takes commands. */
    static final class Companion {
        private Process process;
        private int slot;

        void start(int slot) throws Exception {
            this.slot = slot;
            String script = new File(System.getProperty("basedir"), "stubs/companion.py").getPath();
            // Output is discarded. Its input is kept open for command.
            process = new ProcessBuilder("python3", script, slot + "=" + DIR).redirectErrorStream(true)
                    .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            // The -out symlink appearing means the companion has its pipes ready. The wait gives
            // up after five seconds.
            File link = new File(DIR, "\\\\.\\pipe\\latticework-" + slot + "-out");
            long end = System.currentTimeMillis() + 5000;
            while (!Files.isSymbolicLink(link.toPath())) {
                assertTrue(System.currentTimeMillis() < end, "the companion links the pipe pair");
                Thread.sleep(20);
            }
        }

        void command(String line) throws IOException {
            process.getOutputStream().write((line + "\n").getBytes(StandardCharsets.UTF_8));
            process.getOutputStream().flush();
        }

        void stop() throws InterruptedException {
            // Waits for the exit so a restart does not overlap the old process.
            process.destroy();
            process.waitFor();
        }

        void restart() throws Exception {
            start(slot);
        }
    }

    /** Renders the HUD the way the game does, into a draw context that records what is drawn. */
    Recorder hud() {
        Recorder recorder = new Recorder(client);
        HudRenderCallback.EVENT.invoker().onHudRender(recorder, 1.0F);
        return recorder;
    }

    /** Draw context that keeps the texts and fill colours drawn into it. */
    static final class Recorder extends class_332 {
        final List<String> texts = new ArrayList<>();
        final List<Integer> fills = new ArrayList<>();

        Recorder(class_310 client) {
            // The image is the size of the game window.
            super(new BufferedImage(client.method_22683().method_4486(), client.method_22683().method_4502(), BufferedImage.TYPE_INT_ARGB));
        }

        @Override
        public void method_25294(int x1, int y1, int x2, int y2, int color) {
            fills.add(color);
            super.method_25294(x1, y1, x2, y2, color);
        }

        @Override
        public int method_25303(class_327 textRenderer, String text, int x, int y, int color) {
            texts.add(text);
            return super.method_25303(textRenderer, text, x, y, color);
        }

        boolean hasText(String part) {
            return texts.stream().anyMatch(t -> t.contains(part));
        }
    }

    /** Opens a probe screen and renders it the way class_757 does, into a recording draw context. */
    Recorder openScreenAndRender() {
        // An open probe is reused, so its event list keeps growing across calls.
        if (!(client.field_1755 instanceof Probe)) {
            client.method_1507(new Probe());
        }
        Recorder recorder = new Recorder(client);
        client.field_1755.method_25394(recorder, 0, 0, 1.0F);
        ScreenEvents.afterRender(client.field_1755).invoker().afterRender(client.field_1755, recorder, 0, 0, 1.0F);
        return recorder;
    }

    /** A screen that keeps the input it receives, one line an event. */
    static final class Probe extends class_437 {
        final List<String> events = new ArrayList<>();

        Probe() {
            super(class_2561.method_43470("Probe"));
        }

        @Override
        public boolean method_25404(int keyCode, int scanCode, int modifiers) {
            events.add("key " + keyCode + " mods " + modifiers);
            return true;
        }

        @Override
        public boolean method_25400(char chr, int modifiers) {
            events.add("char " + chr);
            return true;
        }

        @Override
        public boolean method_25402(double mouseX, double mouseY, int button) {
            events.add("click " + button + " at " + (int) mouseX + "," + (int) mouseY);
            return true;
        }

        @Override
        public boolean method_25406(double mouseX, double mouseY, int button) {
            events.add("release " + button);
            return true;
        }

        @Override
        public void method_16014(double mouseX, double mouseY) {
            events.add("move " + (int) mouseX + "," + (int) mouseY);
        }

        @Override
        public boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
            events.add("drag " + button);
            return true;
        }

        @Override
        public boolean method_25401(double mouseX, double mouseY, double amount) {
            events.add("scroll " + amount);
            return true;
        }
    }

    /** The first lines of the toasts the HUD is showing. */
    @SuppressWarnings("unchecked")
    static List<String> toasts() throws ReflectiveOperationException {
        Field field = HudOverlay.class.getDeclaredField("toasts");
        field.setAccessible(true);
        List<String> titles = new ArrayList<>();
        // Each toast's lines[0] is taken as its title.
        for (Object toast : (List<Object>) field.get(null)) {
            Field lines = toast.getClass().getDeclaredField("lines");
            lines.setAccessible(true);
            titles.add(((String[]) lines.get(toast))[0]);
        }
        return titles;
    }

    /** Whether a toast with this title is showing; if so, all toasts are cleared so the next one can be told apart. */
    @SuppressWarnings("unchecked")
    static boolean takeToast(String title) {
        try {
            if (!toasts().contains(title)) {
                return false;
            }
            Field field = HudOverlay.class.getDeclaredField("toasts");
            field.setAccessible(true);
            ((List<Object>) field.get(null)).clear();
            return true;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The player joins a world, as the host's console does. */
    Instance join() {
        // Sets the player and world, then closes any open screen.
        client.field_1724 = new class_746();
        client.method_1481(new class_638());
        client.method_1507(null);
        return this;
    }

    /** What the companion sends the mod. */
    void send(int type, int data1, int data2) throws IOException {
        toMod.write(EventCodec.encodeEvent((byte) type, data1, data2));
    }

    void sendRaw(byte[] packet) throws IOException {
        toMod.write(packet);
    }

    /** The next packet of this type that the mod sends, skipping others, while the game runs; fails after five seconds. */
    byte[] expect(int type) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        // Packets of other types are dropped, not kept for a later expect. A frame runs only when
        // 20 ms pass with no packet.
        while (System.currentTimeMillis() < end) {
            byte[] packet = fromMod.poll(20, TimeUnit.MILLISECONDS);
            if (packet == null) {
                frame();
            } else if (packet[0] == (byte) type) {
                return packet;
            }
        }
        throw new AssertionError("the mod sent no packet of type " + type);
    }

    /** What the game printed since the last call. */
    static String gameLog() {
        synchronized (LOG) {
            String text = LOG.toString(StandardCharsets.UTF_8);
            LOG.reset();
            return text;
        }
    }

    void drain() {
        fromMod.clear();
    }

    static int word(byte[] packet, int offset) {
        // Little-endian. The bytes 01 00 02 00 give 0x00020001.
        return ByteBuffer.wrap(packet).order(ByteOrder.LITTLE_ENDIAN).getInt(offset);
    }

    /** One frame of the game loop (with a tick), as class_310.method_1514 runs it. */
    void frame() {
        client.method_1523(true);
    }

    /** Runs frames until the condition holds; fails after five seconds. */
    void until(String what, BooleanSupplier condition) throws InterruptedException {
        until(what, 5000, condition);
    }

    /** Runs frames until the condition holds; fails after the given milliseconds. */
    void until(String what, long millis, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < end, "timed out waiting for " + what);
            frame();
            Thread.sleep(20);
        }
    }

    /** Waits until the pipe reader has connected and the game has seen the link; returns the mod's handshake. */
    byte[] connected() throws InterruptedException {
        byte[] handshake = expect(EventCodec.MSG_HANDSHAKE);
        until("pipe connected", LatticeMod::isPipeConnected);
        frame();
        return handshake;
    }

    /** An inventory chunk as the companion relays it: [0]=0x18, [1]=slot, [2]=kind, [3]=flags (1 first, 2 last), [4..11]=text. */
    static byte[] chunk(int slot, int kind, int flags, String text) {
        byte[] packet = new byte[EventCodec.PACKET_SIZE];
        packet[0] = EventCodec.MSG_INVENTORY_CHUNK;
        packet[1] = (byte) slot;
        packet[2] = (byte) kind;
        packet[3] = (byte) flags;
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(bytes, 0, packet, 4, bytes.length);
        return packet;
    }

    /** Sends the text as a run of inventory chunks of eight bytes each. */
    void sendChunks(int slot, int kind, String text) throws IOException {
        for (int at = 0; at < text.length(); at += 8) {
            // The first chunk gets flag 1 and the last gets flag 2, so a single chunk gets 3.
            // Twenty characters go as chunks at 0, 8 and 16 with flags 1, 0 and 2.
            int flags = (at == 0 ? 1 : 0) | (at + 8 >= text.length() ? 2 : 0);
            sendRaw(chunk(slot, kind, flags, text.substring(at, Math.min(text.length(), at + 8))));
        }
    }

    /** The lines of a file in the instance folder. */
    static List<String> lines(String path) throws IOException {
        return Files.readAllLines(DIR.toPath().resolve(path));
    }

    static String text(byte[] packet, int from) {
        int end = packet.length;
        while (end > from && packet[end - 1] == 0) end--;
        return new String(packet, from, end - from, StandardCharsets.UTF_8);
    }
}
