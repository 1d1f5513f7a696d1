package unnamed;

import java.util.Arrays;

public class KeyCodeMap {
    private static final int[] VK_TO_GLFW_MAP = new int[256];

    static {
        Arrays.fill(VK_TO_GLFW_MAP, -1);
        for (int i = 0; i < 26; i++) {
            VK_TO_GLFW_MAP[0x41 + i] = 0x41 + i;
        }
        for (int i = 0; i < 10; i++) {
            VK_TO_GLFW_MAP[0x30 + i] = 0x30 + i;
        }
        for (int i = 0; i < 12; i++) {
            VK_TO_GLFW_MAP[0x70 + i] = 290 + i;
        }
        for (int i = 0; i < 10; i++) {
            VK_TO_GLFW_MAP[0x60 + i] = 320 + i;
        }
        VK_TO_GLFW_MAP[0x08] = 259;
        VK_TO_GLFW_MAP[0x09] = 258;
        VK_TO_GLFW_MAP[0x0D] = 257;
        VK_TO_GLFW_MAP[0x10] = 340;
        VK_TO_GLFW_MAP[0x11] = 341;
        VK_TO_GLFW_MAP[0x12] = 342;
        VK_TO_GLFW_MAP[0x13] = 284;
        VK_TO_GLFW_MAP[0x14] = 280;
        VK_TO_GLFW_MAP[0x1B] = 256;
        VK_TO_GLFW_MAP[0x20] = 32;
        VK_TO_GLFW_MAP[0x21] = 266;
        VK_TO_GLFW_MAP[0x22] = 267;
        VK_TO_GLFW_MAP[0x23] = 269;
        VK_TO_GLFW_MAP[0x24] = 268;
        VK_TO_GLFW_MAP[0x25] = 263;
        VK_TO_GLFW_MAP[0x26] = 265;
        VK_TO_GLFW_MAP[0x27] = 262;
        VK_TO_GLFW_MAP[0x28] = 264;
        VK_TO_GLFW_MAP[0x2C] = 283;
        VK_TO_GLFW_MAP[0x2D] = 260;
        VK_TO_GLFW_MAP[0x2E] = 261;
        VK_TO_GLFW_MAP[0x5B] = 343;
        VK_TO_GLFW_MAP[0x5C] = 347;
        VK_TO_GLFW_MAP[0x6A] = 332;
        VK_TO_GLFW_MAP[0x6B] = 334;
        VK_TO_GLFW_MAP[0x6D] = 333;
        VK_TO_GLFW_MAP[0x6E] = 330;
        VK_TO_GLFW_MAP[0x6F] = 331;
        VK_TO_GLFW_MAP[0x90] = 282;
        VK_TO_GLFW_MAP[0x91] = 281;
        VK_TO_GLFW_MAP[0xA0] = 340;
        VK_TO_GLFW_MAP[0xA1] = 344;
        VK_TO_GLFW_MAP[0xA2] = 341;
        VK_TO_GLFW_MAP[0xA3] = 345;
        VK_TO_GLFW_MAP[0xA4] = 342;
        VK_TO_GLFW_MAP[0xA5] = 346;
        VK_TO_GLFW_MAP[0xBA] = 59;
        VK_TO_GLFW_MAP[0xBB] = 61;
        VK_TO_GLFW_MAP[0xBC] = 44;
        VK_TO_GLFW_MAP[0xBD] = 45;
        VK_TO_GLFW_MAP[0xBE] = 46;
        VK_TO_GLFW_MAP[0xBF] = 47;
        VK_TO_GLFW_MAP[0xC0] = 96;
        VK_TO_GLFW_MAP[0xDB] = 91;
        VK_TO_GLFW_MAP[0xDC] = 92;
        VK_TO_GLFW_MAP[0xDD] = 93;
        VK_TO_GLFW_MAP[0xDE] = 39;
    }

    public static int toGlfwKey(int vk) {
        if (vk < 0 || vk >= VK_TO_GLFW_MAP.length) {
            return -1;
        }
        return VK_TO_GLFW_MAP[vk];
    }
}
