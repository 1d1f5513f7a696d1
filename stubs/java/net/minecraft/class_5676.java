// Stand-in for Minecraft 1.20.1 (intermediary names); not the game itself.
package net.minecraft;

public class class_5676<T> extends class_4264 {
    private final class_7172<T> option;
    private final double min;
    private final double max;
    private final double step;

    public class_5676(int x, int y, int width, int height, class_7172<T> option, double min, double max, double step) {
        super(x, y, width, height, class_2561.method_43470(""));
        this.option = option;
        this.min = min;
        this.max = max;
        this.step = step;
        method_25355(valueText());
    }

    @Override
    @SuppressWarnings("unchecked")
    public void method_25306() {
        // The game's cycling button steps through a fixed list of values, backward with Shift;
        // this stub derives the next value from the current one's type and wraps numbers past max
        // to min.
        option.method_41748((T) nextValue(option.method_41753()));
        method_25355(valueText());
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        method_25355(valueText());
        super.method_25394(context, mouseX, mouseY, delta);
    }

    private Object nextValue(Object value) {
        if (value instanceof Boolean on) {
            return !on;
        }
        if (value instanceof Enum<?> constant) {
            Object[] constants = constant.getDeclaringClass().getEnumConstants();
            return constants[(constant.ordinal() + 1) % constants.length];
        }
        if (value instanceof Integer number) {
            int next = number + (int) step;
            return next > max ? (int) min : next;
        }
        if (value instanceof Double number) {
            double next = Math.round((number + step) * 1000.0) / 1000.0;
            return next > max ? min : next;
        }
        return value;
    }

    private class_2561 valueText() {
        Object value = option.method_41753();
        String shown;
        if (value instanceof Boolean on) {
            shown = on ? "ON" : "OFF";
        } else if (value instanceof Double number) {
            shown = Math.round(number * 100.0) + "%";
        } else {
            shown = String.valueOf(value);
        }
        return class_2561.method_43470(option + ": " + shown);
    }
}
