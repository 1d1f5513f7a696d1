// Stand-in for Minecraft 1.20.1 (intermediary names); not the game itself.
package net.minecraft;

public class class_521 {
    public class class_4271 implements class_364 {
        public String method_48279() {
            return "";
        }

        private boolean method_48478() {
            return false;
        }

        @Override
        public boolean method_25402(double mouseX, double mouseY, int button) {
            return false;
        }
    }
}
