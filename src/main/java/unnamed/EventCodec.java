/*
 * Converts between fixed 12-byte packets and typed input events: decodeEvent reads a message type
 * from byte 0 and two little-endian ints from bytes 4 and 8, and maps recognised types to an
 * InputEvent. encodeEvent builds the same layout for outgoing messages. Bytes 1 to 3 are neither
 * written nor read here, so a caller such as the handshake sender can fill them itself. Both
 * directions share the message-type constants, but decodeEvent recognises only a subset of them
 * and returns null for the rest. The other integer constants are plain values and setting bit
 * masks that the codec never applies itself.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class EventCodec {
    /**
     * Every packet is exactly this size in both directions; decodeEvent rejects shorter arrays,
     * and PipeClient reads and writes in units of it.
     */
    public static final int PACKET_SIZE = 12;
    /**
     * Sent in the upper 16 bits of the handshake's first int, above the instance id.
     */
    public static final int PROTOCOL_VERSION = 2;

    /**
     * Message-type values stored at offset 0. All of them lie in 0x00 to 0x20, so comparing them
     * with a signed byte never depends on sign extension.
     */
    private static final byte MSG_MOUSE_MOVE = 0x00;
    private static final byte MSG_MOUSE_BUTTON = 0x01;
    private static final byte MSG_MOUSE_SCROLL = 0x02;
    private static final byte MSG_KEY_PRESS = 0x03;
    private static final byte MSG_KEY_RELEASE = 0x04;

    private static final byte MSG_CAPTURE_STATE = 0x05;
    public static final byte MSG_HANDSHAKE = 0x06;
    public static final byte MSG_HEARTBEAT = 0x07;
    private static final byte MSG_ACK = 0x08;
    private static final byte MSG_RESERVED_9 = 0x09;
    private static final byte MSG_CHAR_INPUT = 0x0A;

    private static final byte MSG_SLOT_BUSY = 0x0B;

    private static final byte MSG_SLOT_ACTIVE = 0x0C;
    private static final byte MSG_SLOT_INACTIVE = 0x0D;
    private static final byte MSG_RUNTIME_SETTINGS = 0x0E;
    private static final byte MSG_PROFILE_RELOAD = 0x10;
    public static final byte MSG_PROFILE_RELOAD_REQUEST = 0x11;
    private static final byte MSG_STATUS_NOTIFY = 0x12;
    private static final byte MSG_MASTER_STATE_SYNC = 0x13;
    public static final byte MSG_SLOT_SETTINGS_UPDATE = 0x14;
    public static final byte MSG_SLAVE_STATUS_UPDATE = 0x15;
    public static final byte MSG_PROFILE_CONTROL = 0x16;
    private static final byte MSG_CLAIMED_DEVICE_STATUS = 0x17;
    public static final byte MSG_INVENTORY_CHUNK = 0x18;
    public static final byte MSG_FILE_SYNC_REQUEST = 0x19;
    public static final byte MSG_INVENTORY_REQUEST = 0x1A;
    public static final byte MSG_SLAVE_CAPABILITIES = 0x1B;
    public static final byte MSG_BULK_APPLY_BEGIN = 0x1C;
    public static final byte MSG_BULK_APPLY_END = 0x1D;
    public static final byte MSG_INSTANCE_SWITCH = 0x1E;
    public static final byte MSG_ADAPTER_HELLO = 0x1F;
    private static final byte MSG_ROUTING_STATE = 0x20;

    /**
     * Describes a 16-bit setting word: bits 15 and 14 are flags and the low 14 bits hold a value
     * from 0 to 16383. For example, (0x8000 | 250) & SETTING_VALUE_MASK gives back 250.
     */
    public static final int SETTING_LOCKED = 0x8000;
    public static final int SETTING_UNLOCK_ONLY = 0x4000;
    public static final int SETTING_VALUE_MASK = 0x3FFF;
    public static final int ACTION_1 = 1;
    public static final int ACTION_2 = 2;
    public static final int ACTION_3 = 3;
    public static final int ACTION_4 = 4;
    public static final int ACTION_5 = 5;
    public static final int ACTION_6 = 6;
    public static final int ACTION_7 = 7;
    public static final int ACTION_8 = 8;
    public static final int ACTION_9 = 9;
    public static final int BUTTON_1 = 1;
    public static final int BUTTON_2 = 2;
    public static final int BUTTON_3 = 3;
    public static final int BUTTON_4 = 4;
    public static final int BUTTON_5 = 5;
    public static final int BUTTON_6 = 6;
    public static final int BUTTON_7 = 7;
    public static final int BUTTON_8 = 8;
    public static final int BUTTON_9 = 9;
    public static final int BUTTON_10 = 10;
    public static final int BUTTON_11 = 11;
    public static final int BUTTON_12 = 12;
    public static final int BUTTON_13 = 13;
    public static final int BUTTON_14 = 14;
    public static final int BUTTON_15 = 15;
    public static final int BUTTON_16 = 16;
    public static final int BUTTON_17 = 17;
    public static final int BUTTON_18 = 18;
    public static final int BUTTON_19 = 19;
    public static final int BUTTON_21 = 21;
    public static final int BUTTON_22 = 22;
    public static final int BUTTON_23 = 23;
    public static final int BUTTON_24 = 24;
    public static final int BUTTON_25 = 25;
    public static final int BUTTON_26 = 26;
    public static final int BUTTON_27 = 27;
    public static final int BUTTON_28 = 28;
    public static final int BUTTON_29 = 29;
    public static final int BUTTON_30 = 30;
    public static final int BUTTON_31 = 31;
    public static final int BUTTON_32 = 32;
    public static final int BUTTON_33 = 33;
    public static final int BUTTON_34 = 34;
    public static final int BUTTON_35 = 35;
    public static final int BUTTON_36 = 36;
    public static final int BUTTON_37 = 37;
    public static final int BUTTON_38 = 38;
    public static final int BUTTON_39 = 39;
    public static final int BUTTON_40 = 40;
    public static final int BUTTON_41 = 41;
    public static final int BUTTON_42 = 42;
    public static final int BUTTON_43 = 43;
    public static final int BUTTON_44 = 44;
    public static final int BUTTON_45 = 45;
    public static final int BUTTON_46 = 46;
    public static final int BUTTON_47 = 47;
    public static final int BUTTON_48 = 48;
    public static final int MODE_1 = 1;
    public static final int MODE_2 = 2;
    public static final int MODE_3 = 3;
    public static final int MODE_4 = 4;
    public static final int STATE_0 = 0;
    public static final int STATE_1 = 1;
    public static final int STATE_2 = 2;
    public static final int FLAG_0 = 0;
    public static final int FLAG_1 = 1;

    /**
     * Returns null for arrays shorter than 12 bytes and for any type byte without a case below.
     * Bytes past the twelfth are ignored, and only the two ints are kept, so the caller may reuse
     * the array afterwards.
     */
    public static InputEvent decodeEvent(byte[] buffer) {
        if (buffer.length < PACKET_SIZE) {
            return null;
        }
        // Reads by absolute index, so bytes 1 to 3 are skipped without moving a position. The byte
        // order must match encodeEvent.
        ByteBuffer buf = ByteBuffer.wrap(buffer).order(ByteOrder.LITTLE_ENDIAN);
        byte msgType = buf.get(0);
        int data1 = buf.getInt(4);
        int data2 = buf.getInt(8);

        // Any type without a case here maps to null, and decodeEvent then returns null. That
        // covers handshake, heartbeat, profile reload request, profile control, inventory chunk,
        // file sync request, inventory request, instance switch, adapter hello and 0x09.
        InputEvent.EventType eventType = switch (msgType) {
            case MSG_MOUSE_MOVE -> InputEvent.EventType.MOUSE_MOVE;
            case MSG_MOUSE_BUTTON -> InputEvent.EventType.MOUSE_BUTTON;
            case MSG_MOUSE_SCROLL -> InputEvent.EventType.MOUSE_SCROLL;
            case MSG_KEY_PRESS -> InputEvent.EventType.KEY_PRESS;
            case MSG_KEY_RELEASE -> InputEvent.EventType.KEY_RELEASE;
            case MSG_CHAR_INPUT -> InputEvent.EventType.CHAR_INPUT;
            case MSG_CAPTURE_STATE -> InputEvent.EventType.CAPTURE_STATE;
            case MSG_ACK -> InputEvent.EventType.ACK;
            case MSG_SLOT_BUSY -> InputEvent.EventType.SLOT_BUSY;
            case MSG_SLOT_ACTIVE -> InputEvent.EventType.SLOT_ACTIVE;
            case MSG_SLOT_INACTIVE -> InputEvent.EventType.SLOT_INACTIVE;
            case MSG_RUNTIME_SETTINGS -> InputEvent.EventType.RUNTIME_SETTINGS;
            case MSG_PROFILE_RELOAD -> InputEvent.EventType.PROFILE_RELOAD;
            case MSG_STATUS_NOTIFY -> InputEvent.EventType.STATUS_NOTIFY;
            case MSG_MASTER_STATE_SYNC -> InputEvent.EventType.MASTER_STATE_SYNC;
            case MSG_SLOT_SETTINGS_UPDATE -> InputEvent.EventType.SLOT_SETTINGS_UPDATE;
            case MSG_SLAVE_STATUS_UPDATE -> InputEvent.EventType.SLAVE_STATUS_UPDATE;
            case MSG_CLAIMED_DEVICE_STATUS -> InputEvent.EventType.CLAIMED_DEVICE_STATUS;
            case MSG_SLAVE_CAPABILITIES -> InputEvent.EventType.SLAVE_CAPABILITIES;
            case MSG_BULK_APPLY_BEGIN -> InputEvent.EventType.BULK_APPLY_BEGIN;
            case MSG_BULK_APPLY_END -> InputEvent.EventType.BULK_APPLY_END;
            case MSG_ROUTING_STATE -> InputEvent.EventType.ROUTING_STATE;
            default -> null;
        };
        if (eventType == null) return null;
        return new InputEvent(eventType, data1, data2);
    }

    /**
     * Writes the type at offset 0 and the two ints little-endian at offsets 4 and 8, leaving bytes
     * 1 to 3 zero. For example, encodeEvent((byte) 0x01, 3, -1) yields 01 00 00 00 03 00 00 00 FF
     * FF FF FF. The handshake sender patches bytes 1 to 3 after this call.
     */
    public static byte[] encodeEvent(byte msgType, int data1, int data2) {
        byte[] buffer = new byte[PACKET_SIZE];
        buffer[0] = msgType;
        // Uses two separate wraps with absolute puts on the same array, so the order of the two
        // writes does not matter.
        ByteBuffer.wrap(buffer).order(ByteOrder.LITTLE_ENDIAN).putInt(4, data1);
        ByteBuffer.wrap(buffer).order(ByteOrder.LITTLE_ENDIAN).putInt(8, data2);
        return buffer;
    }
}
