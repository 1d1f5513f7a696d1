// Stand-in for Minecraft 1.20.1 (intermediary names); not the game itself.
package net.minecraft;

public abstract class class_362 implements class_4069 {
    private class_364 field_22767;
    private boolean field_22768;

    @Override
    public boolean method_25397() {
        return field_22768;
    }

    @Override
    public void method_25398(boolean dragging) {
        this.field_22768 = dragging;
    }

    @Override
    public class_364 method_25399() {
        return field_22767;
    }

    @Override
    public void method_25395(class_364 focused) {
        if (this.field_22767 != null) {
            this.field_22767.method_25365(false);
        }
        if (focused != null) {
            focused.method_25365(true);
        }
        this.field_22767 = focused;
    }
}
