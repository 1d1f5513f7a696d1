/*
 * Lists toggleable features, each with a distinct bit index 0 to 12 that matches its declaration
 * order.
 */
package unnamed;

public enum Feature {
    KEYBOARD(0), MOUSE(1), VIRTUAL_CURSOR(2), SCROLL(3), MIDDLE_CLICK(4),
    SETTINGS_SYNC(5), LIVE_SETTINGS_APPLY(6), RESOURCEPACKS(7), MOD_CONFIGS(8), HUD(9), PROFILES(10), WINDOW_LAYOUT(11), MULTI_INSTANCE_SWITCHING(12);

    private final int bit;

    public static Feature[] all() {
        return values().clone();
    }
    public static Feature parse(String s) {
        // Needs the exact constant name; an unknown name throws IllegalArgumentException and null
        // throws NullPointerException.
        return Feature.valueOf(s);
    }

    Feature(int bit) {
        this.bit = bit;
    }

    public int getBit() {
        return bit;
    }
}
