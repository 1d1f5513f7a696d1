// Stand-in for Minecraft 1.20.1 (intermediary names); not the game itself.
package net.minecraft;

public class class_746 {
    private final class_1661 field_7514 = new class_1661();
    // Position (the game keeps a Vec3d) and look direction.
    private double x = 0.5;
    private double y = 64.0;
    private double z = 0.5;
    private float field_6031;
    private float field_5965;

    /** Turns the view as the game does: 0.15 degrees per unit, pitch held within +-90. */
    public void method_5872(double cursorDeltaX, double cursorDeltaY) {
        field_5965 = Math.max(-90.0F, Math.min(90.0F, field_5965 + (float) cursorDeltaY * 0.15F));
        field_6031 += (float) cursorDeltaX * 0.15F;
        // Unlike the game, this stub logs every turn to stdout.
        System.out.printf("[Game] look yaw=%.2f pitch=%.2f%n", field_6031, field_5965);
    }

    public float method_36454() {
        return field_6031;
    }

    public class_1661 method_31548() {
        return field_7514;
    }

    public final int method_31477() {
        return (int) Math.floor(x);
    }

    public final int method_31478() {
        return (int) Math.floor(y);
    }

    public final int method_31479() {
        return (int) Math.floor(z);
    }
}
