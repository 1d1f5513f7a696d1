// Stand-in for Minecraft 1.20.1 (intermediary names); not the game itself.
package net.minecraft;

import java.util.function.Consumer;

public final class class_7172<T> {
    // The options.txt key this option is stored under (GameOptions keeps it in the real game).
    private final String key;
    private final class_2561 field_38280;
    private final T field_37866;
    private final Consumer<T> field_37867;
    private T field_37868;

    public class_7172(String key, class_2561 text, T defaultValue, Consumer<T> changeCallback) {
        this.key = key;
        this.field_38280 = text;
        this.field_37866 = defaultValue;
        this.field_37867 = changeCallback;
        this.field_37868 = defaultValue;
    }

    public T method_41753() {
        return field_37868;
    }

    /** Sets the value; one not of the option's type is refused (logged) and the value stays. */
    public void method_41748(T value) {
        Class<?> type = field_37866 instanceof Enum<?> e ? e.getDeclaringClass() : field_37866.getClass();
        if (!type.isInstance(value)) {
            System.out.println("[Game] Illegal option value " + value + " for " + field_38280.getString());
            return;
        }
        class_310 client = class_310.method_1551();
        if (client == null || client.field_1690 == null) {
            // Options still being loaded while the client starts.
            this.field_37868 = value;
            return;
        }
        if (!value.equals(field_37868)) {
            this.field_37868 = value;
            System.out.println("[Game] option " + key + " = " + value);
            if (field_37867 != null) {
                field_37867.accept(value);
            }
        }
    }

    @Override
    public String toString() {
        return field_38280.getString();
    }
}
