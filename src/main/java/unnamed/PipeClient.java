/*
 * Runs a reconnecting client for one instance over a pair of Windows named pipes. run() opens the
 * -out pipe for reading and the -in pipe for writing, sends a handshake, adapter hello, instance
 * path and first heartbeat, then starts a heartbeat thread and loops reading 12-byte packets.
 * Inventory chunks go straight to LatticeMod.handleInventoryChunk; other packets are decoded and,
 * when recognised, submitted to the InputAccumulator. The reader, the heartbeat thread and outside
 * callers share the volatile writePipe, connected and heartbeatThread fields, and the send methods
 * synchronize on this object so packets cannot interleave. An IOException tears the session down
 * and retries after 500 ms until stop() clears running.
 */
package unnamed;

import com.rallatec.LatticeMod;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.class_310;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PipeClient implements Runnable {
    private static final Logger LOGGER = LoggerFactory.getLogger("rallatec");
    private static final long RECONNECT_DELAY_MS = 500;
    private static final long HEARTBEAT_INTERVAL_MS = 5000;
    
    private final int instanceId;
    private final String pipeName;
    private final InputAccumulator listener;
    private volatile boolean running = true;
    private volatile boolean connected = false;
    /**
     * run() publishes this once both pipes are open and nulls it on disconnect. The send methods
     * copy it to a local first, so a concurrent reset cannot null it between the check and the
     * write.
     */
    private volatile RandomAccessFile writePipe = null;
    private volatile Thread heartbeatThread = null;
    /**
     * A random value from 1 to 16777215 that is fixed for this client's lifetime and resent in
     * bytes 1 to 3 of every handshake, including after reconnects.
     */
    private final int requestId;

    public PipeClient(int instanceId, InputAccumulator listener) {
        this.instanceId = instanceId;
        this.pipeName = "\\\\.\\pipe\\latticework-" + instanceId;
        this.listener = listener;
        this.requestId = ThreadLocalRandom.current().nextInt(1, 1 << 24);
    }

    /**
     * Only clears the flag. A reader blocked in readFully notices the change after its current
     * read returns or fails.
     */
    public void stop() {
        running = false;
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * Write failures are logged and swallowed here; only an IOException in the reader or handshake
     * path resets the session.
     */
    public synchronized void sendEvent(byte type, int data1, int data2) {
        RandomAccessFile wp = writePipe;
        if (wp == null) {
            LatticeMod.debugLog("[Lattice] P{} sendEvent type=0x{} but write pipe is null!",
                    instanceId, String.format("%02X", type));
            return;
        }
        try {
            wp.write(EventCodec.encodeEvent(type, data1, data2));
        } catch (IOException e) {
            LatticeMod.debugLog("[Lattice] P{} sendEvent type=0x{} FAILED: {}",
                    instanceId, String.format("%02X", type), e.getMessage());
        }
    }

    public synchronized void sendRawEvent(byte[] packet) {
        if (packet == null || packet.length != EventCodec.PACKET_SIZE) {
            return;
        }
        RandomAccessFile wp = writePipe;
        if (wp == null) {
            LatticeMod.debugLog("[Lattice] P{} sendRawEvent type=0x{} but write pipe is null!",
                    instanceId, String.format("%02X", packet[0]));
            return;
        }
        try {
            wp.write(packet);
        } catch (IOException e) {
            LatticeMod.debugLog("[Lattice] P{} sendRawEvent type=0x{} FAILED: {}",
                    instanceId, String.format("%02X", packet[0]), e.getMessage());
        }
    }

    @Override
    public void run() {
        LatticeMod.debugLog("[Lattice] P{} pipe reader starting for {}", instanceId, pipeName);
        while (running) {
            String pipeOutPath = pipeName + "-out";
            String pipeInPath = pipeName + "-in";
            try (RandomAccessFile readPipe = new RandomAccessFile(pipeOutPath, "rw");
                 RandomAccessFile writePipeLocal = new RandomAccessFile(pipeInPath, "rw")) {
                // Must be assigned before the handshake, because sendHandshake and
                // sendInstancePath throw IOException on a null pipe.
                writePipe = writePipeLocal;
                connected = true;
                LatticeMod.debugLog("[Lattice] P{} connected (read={}, write={})", instanceId, pipeOutPath, pipeInPath);

                // Send handshake + gameVersion + instanceId right after the connection is established.
                int protocolAndSlot = (EventCodec.PROTOCOL_VERSION << 16) | (instanceId & 0xFFFF);
                int gameVersion = getGameVersion();
                Adapter adapter = Adapter.create(instanceId, gameVersion);
                LatticeMod.debugLog("[Lattice] P{} sending handshake (proto={}, mc={}, rid={})",
                        instanceId, EventCodec.PROTOCOL_VERSION, gameVersion, String.format("%06X", this.requestId));
                // The order is handshake, then adapter hello, then instance path, then the first
                // heartbeat. protocolAndSlot holds PROTOCOL_VERSION in its high 16 bits and
                // instanceId's low 16 bits; version 2 with instance 3 gives 0x00020003.
                sendHandshake(protocolAndSlot, gameVersion);
                adapter.sendHello(this);
                sendInstancePath();

                // Send first heartbeat immediately after handshake instead of
                // waiting for the 5s interval.
                LatticeMod.debugLog("[Lattice] P{} sending initial heartbeat", instanceId);
                sendEvent(EventCodec.MSG_HEARTBEAT, 0, 0);

                // A new heartbeat thread is created for each session. It sleeps before each beat
                // and exits once connected or running is false, or when the disconnect cleanup
                // interrupts it.
                Thread heartbeat = new Thread(() -> {
                    int beatCount = 0;
                    LatticeMod.debugLog("[Lattice] P{} heartbeat thread started", instanceId);
                    while (connected && running) {
                        try {
                            Thread.sleep(HEARTBEAT_INTERVAL_MS);
                            sendEvent(EventCodec.MSG_HEARTBEAT, 0, 0);
                            beatCount++;
                            LatticeMod.debugLog("[Lattice] P{} heartbeat #{} sent", instanceId, beatCount);
                        } catch (InterruptedException ignored) {
                            LatticeMod.debugLog("[Lattice] P{} heartbeat thread interrupted", instanceId);
                            break;
                        }
                    }
                    LatticeMod.debugLog("[Lattice] P{} heartbeat thread exiting (connected={} running={})",
                            instanceId, connected, running);
                }, "rallatec-heartbeat-" + instanceId);
                heartbeat.setDaemon(true);
                heartbeatThread = heartbeat;
                heartbeat.start();

                // A single buffer is reused for every packet. decodeEvent copies its ints out, but
                // handleInventoryChunk receives the shared array itself, and the next read
                // overwrites it.
                byte[] buffer = new byte[EventCodec.PACKET_SIZE];
                long packetCount = 0;
                while (running) {
                    readFully(readPipe, buffer);
                    packetCount++;
                    byte evtType = buffer[0];
                    if (evtType != 0) {
                        LatticeMod.debugLog("[Lattice] P{} recv type=0x{} (total={})",
                                instanceId, String.format("%02X", evtType), packetCount);
                    }
                    // Inventory chunks bypass decodeEvent, which has no case for this type and
                    // would return null.
                    if (evtType == EventCodec.MSG_INVENTORY_CHUNK) {
                        LatticeMod.handleInventoryChunk(buffer);
                        continue;
                    }
                    InputEvent event = EventCodec.decodeEvent(buffer);
                    if (event != null) {
                        listener.submit(event);
                    }
                }
            } catch (IOException error) {
                // Marks the session disconnected and drops writePipe first so the send methods
                // stop writing. It then interrupts the heartbeat thread so the thread does not
                // sleep out its interval.
                boolean wasConnected = connected;
                connected = false;
                writePipe = null;
                Thread hb = heartbeatThread;
                if (hb != null) {
                    hb.interrupt();
                    heartbeatThread = null;
                }
                if (running) {
                    LatticeMod.debugLog("[Lattice] P{} pipe disconnected (wasConnected={}, error={}), reconnecting in {}ms...",
                            instanceId, wasConnected, error.getMessage(), RECONNECT_DELAY_MS);
                    try {
                        Thread.sleep(RECONNECT_DELAY_MS);
                    } catch (InterruptedException e) {
                        // Restores the interrupt flag and leaves the outer loop, so an interrupt
                        // during the reconnect delay stops the client for good.
                        Thread.currentThread().interrupt();
                        break;
                    }
                }
            }
        }
        // Also covers a normal exit, where running went false inside the read loop without an
        // IOException and the catch cleanup never ran.
        writePipe = null;
        Thread hb = heartbeatThread;
        if (hb != null) {
            hb.interrupt();
            heartbeatThread = null;
        }
        LatticeMod.debugLog("[Lattice] P{} pipe reader stopped", instanceId);
    }

    /**
     * A pipe read may return fewer bytes than requested, so this loops until the array is full. A
     * -1 end of stream becomes an IOException, which leads to the reconnect path.
     */
    private static void readFully(RandomAccessFile pipe, byte[] bytes) throws IOException {
        int offset = 0;
        while (offset < bytes.length) {
            int read = pipe.read(bytes, offset, bytes.length - offset);
            if (read < 0) {
                throw new IOException("Pipe closed");
            }
            offset += read;
        }
    }

    private synchronized void sendHandshake(int protocolAndSlot, int gameVersion) throws IOException {
        RandomAccessFile wp = writePipe;
        if (wp == null) {
            throw new IOException("Write pipe is null");
        }
        byte[] hs = EventCodec.encodeEvent(EventCodec.MSG_HANDSHAKE, protocolAndSlot, gameVersion);
        // Bytes 1 to 3, which encodeEvent leaves zero, carry requestId in little-endian order;
        // 0x123456 becomes 0x56, 0x34, 0x12.
        hs[1] = (byte) (this.requestId & 0xFF);
        hs[2] = (byte) ((this.requestId >> 8) & 0xFF);
        hs[3] = (byte) ((this.requestId >> 16) & 0xFF);
        wp.write(hs);
    }

    private synchronized void sendInstancePath() throws IOException {
        RandomAccessFile wp = writePipe;
        if (wp == null) {
            throw new IOException("Write pipe is null");
        }
        String directory = getGameDirectory();
        if (directory.isEmpty()) {
            LatticeMod.debugLog("[Lattice] P{} could not resolve game directory for instance profile sync", instanceId);
            return;
        }
        byte[] payload = directory.getBytes(StandardCharsets.UTF_8);
        // Sends the UTF-8 path in 10-byte chunks, each packet holding type byte 0x0F, a flag byte,
        // then the data. The flag is 0x01 on the first chunk and 0x02 on the last. A 25-byte path
        // gives chunks of 10, 10 and 5 with flags 0x01, 0x00 and 0x02, while a path of 10 bytes or
        // fewer is one packet with flag 0x03. Unused tail bytes stay zero.
        for (int offset = 0; offset < payload.length; ) {
            byte[] packet = new byte[EventCodec.PACKET_SIZE];
            packet[0] = 0x0F;
            int chunkLen = Math.min(10, payload.length - offset);
            int flags = 0;
            if (offset == 0) {
                flags |= 0x01;
            }
            if (offset + chunkLen >= payload.length) {
                flags |= 0x02;
            }
            packet[1] = (byte) flags;
            System.arraycopy(payload, offset, packet, 2, chunkLen);
            wp.write(packet);
            offset += chunkLen;
        }
        LatticeMod.debugLog("[Lattice] P{} sent instance path ({})", instanceId, directory);
    }

    /**
     * Uses the absolute, normalized path of field_1697 from class_310.method_1551() when both are
     * non-null. Otherwise it falls back to the user.dir property, or to an empty string, which
     * makes sendInstancePath send nothing.
     */
    private static String getGameDirectory() {
        class_310 client = class_310.method_1551();
        if (client != null && client.field_1697 != null) {
            return client.field_1697.getAbsoluteFile().toPath().normalize().toString();
        }
        String userDir = System.getProperty("user.dir", "");
        return userDir == null ? "" : userDir;
    }

    private static int getGameVersion() {
        int runtime = readGameVersion();
        if (runtime > 0) {
            return runtime;
        }
        return 12001;
    }

    private static int readGameVersion() {
        // Catches Throwable so that any failure reaching class_310 or its version string becomes
        // 0, and getGameVersion then uses its fixed fallback.
        try {
            return parseVersion(class_310.method_1551().method_1515());
        } catch (Throwable ignored) {
            return 0;
        }
    }

    /**
     * Accepts two or three dot-separated non-negative integers, with minor and patch at most 99,
     * and packs them as major*10000 + minor*100 + patch. For example, "1.2.3" gives 10203 and
     * "2.5" gives 20500. Null, one or four parts, non-numeric parts, negatives or values over 99
     * give 0.
     */
    private static int parseVersion(String raw) {
        if (raw == null) return 0;
        String[] parts = raw.trim().split("\\.");
        if (parts.length < 2 || parts.length > 3) return 0;
        int major;
        int minor;
        int patch;
        try {
            major = Integer.parseInt(parts[0]);
            minor = Integer.parseInt(parts[1]);
            patch = (parts.length == 3) ? Integer.parseInt(parts[2]) : 0;
        } catch (NumberFormatException ignored) {
            return 0;
        }
        if (major < 0 || minor < 0 || patch < 0 || minor > 99 || patch > 99) {
            return 0;
        }
        return major * 10000 + minor * 100 + patch;
    }
}
