// Stand-in for Minecraft 1.20.1 (intermediary names); not the game itself.
package net.minecraft;

public class class_312 {
    private final class_310 field_1779;
    private double field_1795;
    private double field_1794;
    private boolean field_1783;
    private double field_1789;
    private double field_1787;

    public class_312(class_310 client) {
        this.field_1779 = client;
    }

    private void method_1601(long window, int button, int action, int mods) {
    }

    private void method_1598(long window, double horizontal, double vertical) {
    }

    private void method_1600(long window, double x, double y) {
    }

    public void method_1606() {
    }

    public void method_1612() {
    }

    public void method_1610() {
    }
}
