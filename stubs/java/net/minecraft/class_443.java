// Stand-in for Minecraft 1.20.1 (intermediary names); not the game itself.
package net.minecraft;

public class class_443 extends class_4667 {
    public class_443(class_437 parent, class_315 options) {
        super(parent, options, class_2561.method_43470("Music & Sound Options"));
    }

    @Override
    protected void method_25426() {
        int index = 0;
        for (class_3419 category : class_3419.values()) {
            addOption(index++, field_21336.method_45578(category), 0, 1, 0.1);
        }
        addOption(index++, field_21336.method_42443(), 0, 0, 0);
        addOption(index, field_21336.method_42444(), 0, 0, 0);
        method_37063(class_4185.method_46430(class_2561.method_43470("Done"), button -> method_25419())
            .method_46434(field_22789 / 2 - 100, field_22790 - 27, 200, 20).method_46431());
    }

    private void addOption(int index, class_7172<?> option, double min, double max, double step) {
        // The game places these options in a scrolling list; this stub uses a fixed two-column
        // grid without scrolling.
        int x = field_22789 / 2 - 155 + index % 2 * 160;
        int y = 22 + index / 2 * 24;
        method_37063(new class_5676<>(x, y, 150, 20, option, min, max, step));
    }
}
