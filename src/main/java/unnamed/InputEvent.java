/*
 * Holds one event as a type tag and two integers, set once in the constructor and readable under
 * either pair of field names.
 */
package unnamed;

public class InputEvent {
    public enum EventType {
        MOUSE_MOVE, MOUSE_BUTTON, MOUSE_SCROLL, KEY_PRESS, KEY_RELEASE, CHAR_INPUT,
        CAPTURE_STATE, ACK, SLOT_BUSY, SLOT_ACTIVE, SLOT_INACTIVE, RUNTIME_SETTINGS,
        PROFILE_RELOAD, STATUS_NOTIFY, MASTER_STATE_SYNC, SLOT_SETTINGS_UPDATE,
        SLAVE_STATUS_UPDATE, CLAIMED_DEVICE_STATUS, SLAVE_CAPABILITIES,
        BULK_APPLY_BEGIN, BULK_APPLY_END, ROUTING_STATE
    }

    public final EventType type;
    public final int data;
    public final int extra;
    // The same two words read as a mouse or scroll delta.
    public final int deltaX;
    public final int deltaY;

    /**
     * No check is made: a null type or any pair of values is stored as given, and data1 always
     * equals deltaX and data2 deltaY.
     */
    public InputEvent(EventType type, int data1, int data2) {
        this.type = type;
        this.data = data1;
        this.extra = data2;
        this.deltaX = data1;
        this.deltaY = data2;
    }
}
