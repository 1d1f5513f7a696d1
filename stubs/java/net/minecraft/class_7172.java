// Stand-in for Minecraft 1.20.1 (intermediary names); not the game itself.
package net.minecraft;

public final class class_7172<T> {
    private final class_2561 field_38280;
    private T field_37868;

    public class_7172(class_2561 text, T value) {
        this.field_38280 = text;
        this.field_37868 = value;
    }

    public T method_41753() {
        return field_37868;
    }

    public void method_41748(T value) {
        this.field_37868 = value;
    }
}
