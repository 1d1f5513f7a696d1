/*
 * Translates incoming key codes in the range 0 to 255 into GLFW key constants through a table that
 * a static initializer fills once. Unmapped codes and codes outside the table both return -1, so
 * callers need only one check on the result.
 */
package unnamed;

import java.util.Arrays;

import org.lwjgl.glfw.GLFW;

public class KeyCodeMap {
    private static final int[] VK_TO_GLFW_MAP = new int[256];

    static {
        // Pre-filling with -1 makes every code not assigned below report no mapping instead of 0.
        Arrays.fill(VK_TO_GLFW_MAP, -1);
        // These ranged loops rely on GLFW numbering letters, digits, F1 to F12 and keypad digits
        // consecutively, so code 0x41 + i maps to GLFW_KEY_A + i. For example, 0x43 becomes
        // GLFW_KEY_C.
        for (int i = 0; i < 26; i++) {
            VK_TO_GLFW_MAP[0x41 + i] = GLFW.GLFW_KEY_A + i;
        }
        for (int i = 0; i < 10; i++) {
            VK_TO_GLFW_MAP[0x30 + i] = GLFW.GLFW_KEY_0 + i;
        }
        for (int i = 0; i < 12; i++) {
            VK_TO_GLFW_MAP[0x70 + i] = GLFW.GLFW_KEY_F1 + i;
        }
        for (int i = 0; i < 10; i++) {
            VK_TO_GLFW_MAP[0x60 + i] = GLFW.GLFW_KEY_KP_0 + i;
        }
        VK_TO_GLFW_MAP[0x08] = GLFW.GLFW_KEY_BACKSPACE;
        VK_TO_GLFW_MAP[0x09] = GLFW.GLFW_KEY_TAB;
        VK_TO_GLFW_MAP[0x0D] = GLFW.GLFW_KEY_ENTER;
        // 0x10, 0x11 and 0x12 map to the left-hand GLFW keys, the same targets as 0xA0, 0xA2 and
        // 0xA4. After translation, a side-less code cannot be told apart from the left-specific
        // one.
        VK_TO_GLFW_MAP[0x10] = GLFW.GLFW_KEY_LEFT_SHIFT;
        VK_TO_GLFW_MAP[0x11] = GLFW.GLFW_KEY_LEFT_CONTROL;
        VK_TO_GLFW_MAP[0x12] = GLFW.GLFW_KEY_LEFT_ALT;
        VK_TO_GLFW_MAP[0x13] = GLFW.GLFW_KEY_PAUSE;
        VK_TO_GLFW_MAP[0x14] = GLFW.GLFW_KEY_CAPS_LOCK;
        VK_TO_GLFW_MAP[0x1B] = GLFW.GLFW_KEY_ESCAPE;
        VK_TO_GLFW_MAP[0x20] = GLFW.GLFW_KEY_SPACE;
        VK_TO_GLFW_MAP[0x21] = GLFW.GLFW_KEY_PAGE_UP;
        VK_TO_GLFW_MAP[0x22] = GLFW.GLFW_KEY_PAGE_DOWN;
        VK_TO_GLFW_MAP[0x23] = GLFW.GLFW_KEY_END;
        VK_TO_GLFW_MAP[0x24] = GLFW.GLFW_KEY_HOME;
        VK_TO_GLFW_MAP[0x25] = GLFW.GLFW_KEY_LEFT;
        VK_TO_GLFW_MAP[0x26] = GLFW.GLFW_KEY_UP;
        VK_TO_GLFW_MAP[0x27] = GLFW.GLFW_KEY_RIGHT;
        VK_TO_GLFW_MAP[0x28] = GLFW.GLFW_KEY_DOWN;
        VK_TO_GLFW_MAP[0x2C] = GLFW.GLFW_KEY_PRINT_SCREEN;
        VK_TO_GLFW_MAP[0x2D] = GLFW.GLFW_KEY_INSERT;
        VK_TO_GLFW_MAP[0x2E] = GLFW.GLFW_KEY_DELETE;
        VK_TO_GLFW_MAP[0x5B] = GLFW.GLFW_KEY_LEFT_SUPER;
        VK_TO_GLFW_MAP[0x5C] = GLFW.GLFW_KEY_RIGHT_SUPER;
        VK_TO_GLFW_MAP[0x6A] = GLFW.GLFW_KEY_KP_MULTIPLY;
        VK_TO_GLFW_MAP[0x6B] = GLFW.GLFW_KEY_KP_ADD;
        VK_TO_GLFW_MAP[0x6D] = GLFW.GLFW_KEY_KP_SUBTRACT;
        VK_TO_GLFW_MAP[0x6E] = GLFW.GLFW_KEY_KP_DECIMAL;
        VK_TO_GLFW_MAP[0x6F] = GLFW.GLFW_KEY_KP_DIVIDE;
        VK_TO_GLFW_MAP[0x90] = GLFW.GLFW_KEY_NUM_LOCK;
        VK_TO_GLFW_MAP[0x91] = GLFW.GLFW_KEY_SCROLL_LOCK;
        VK_TO_GLFW_MAP[0xA0] = GLFW.GLFW_KEY_LEFT_SHIFT;
        VK_TO_GLFW_MAP[0xA1] = GLFW.GLFW_KEY_RIGHT_SHIFT;
        VK_TO_GLFW_MAP[0xA2] = GLFW.GLFW_KEY_LEFT_CONTROL;
        VK_TO_GLFW_MAP[0xA3] = GLFW.GLFW_KEY_RIGHT_CONTROL;
        VK_TO_GLFW_MAP[0xA4] = GLFW.GLFW_KEY_LEFT_ALT;
        VK_TO_GLFW_MAP[0xA5] = GLFW.GLFW_KEY_RIGHT_ALT;
        VK_TO_GLFW_MAP[0xBA] = GLFW.GLFW_KEY_SEMICOLON;
        VK_TO_GLFW_MAP[0xBB] = GLFW.GLFW_KEY_EQUAL;
        VK_TO_GLFW_MAP[0xBC] = GLFW.GLFW_KEY_COMMA;
        VK_TO_GLFW_MAP[0xBD] = GLFW.GLFW_KEY_MINUS;
        VK_TO_GLFW_MAP[0xBE] = GLFW.GLFW_KEY_PERIOD;
        VK_TO_GLFW_MAP[0xBF] = GLFW.GLFW_KEY_SLASH;
        VK_TO_GLFW_MAP[0xC0] = GLFW.GLFW_KEY_GRAVE_ACCENT;
        VK_TO_GLFW_MAP[0xDB] = GLFW.GLFW_KEY_LEFT_BRACKET;
        VK_TO_GLFW_MAP[0xDC] = GLFW.GLFW_KEY_BACKSLASH;
        VK_TO_GLFW_MAP[0xDD] = GLFW.GLFW_KEY_RIGHT_BRACKET;
        VK_TO_GLFW_MAP[0xDE] = GLFW.GLFW_KEY_APOSTROPHE;
    }

    /**
     * The bounds check covers negative codes and codes of 256 or more; for example, 300 returns -1
     * instead of throwing ArrayIndexOutOfBoundsException.
     */
    public static int toGlfwKey(int vk) {
        if (vk < 0 || vk >= VK_TO_GLFW_MAP.length) {
            return -1;
        }
        return VK_TO_GLFW_MAP[vk];
    }
}
