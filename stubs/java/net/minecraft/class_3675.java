// Stand-in for Minecraft 1.20.1 (intermediary names); not the game itself.
package net.minecraft;

import org.lwjgl.glfw.GLFW;

public class class_3675 {
    public static boolean method_15987(long handle, int code) {
        return GLFW.glfwGetKey(handle, code) == GLFW.GLFW_PRESS;
    }

    public static void method_15984(long handle, int inputModeValue, double x, double y) {
        GLFW.glfwSetCursorPos(handle, x, y);
        GLFW.glfwSetInputMode(handle, GLFW.GLFW_CURSOR, inputModeValue);
    }
}
