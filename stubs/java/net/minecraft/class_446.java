// Stand-in for Minecraft 1.20.1 (intermediary names); not the game itself.
package net.minecraft;

public class class_446 extends class_4667 {
    public class_446(class_437 parent, class_315 options) {
        super(parent, options, class_2561.method_43470("Video Settings"));
    }

    @Override
    protected void method_25426() {
        class_315 o = field_21336;
        addOption(0, o.method_42534(), 0, 0, 0);
        addOption(1, o.method_42503(), 2, 32, 1);
        addOption(2, o.method_42510(), 5, 32, 1);
        addOption(3, o.method_42474(), 0, 4, 1);
        addOption(4, o.method_42473(), 0, 1, 0.1);
        addOption(5, o.method_42528(), 0, 0, 0);
        addOption(6, o.method_42475(), 0, 0, 0);
        addOption(7, o.method_42447(), 0, 0, 0);
        addOption(8, o.method_42433(), 0, 0, 0);
        addOption(9, o.method_42435(), 0, 0, 0);
        addOption(10, o.method_42448(), 0, 0, 0);
        addOption(11, o.method_42524(), 10, 260, 10);
        addOption(12, o.method_42563(), 0, 4, 1);
        addOption(13, o.method_42565(), 0, 0, 0);
        addOption(14, o.method_42453(), 0, 1, 0.1);
        addOption(15, o.method_42454(), 0, 1, 0.1);
        addOption(16, o.method_42472(), 0, 1, 0.1);
        addOption(17, o.method_42452(), 0, 0, 0);
        addOption(18, o.method_41805(), 0, 7, 1);
        addOption(19, o.method_42517(), 0.5, 5, 0.25);
        addOption(20, o.method_41798(), 0, 2, 1);
        method_37063(class_4185.method_46430(class_2561.method_43470("Done"), button -> method_25419())
            .method_46434(field_22789 / 2 - 100, field_22790 - 27, 200, 20).method_46431());
    }

    private void addOption(int index, class_7172<?> option, double min, double max, double step) {
        // The game lists video options in a scrolling two-column list; this stub places them in a
        // fixed three-column grid that does not scroll.
        int x = field_22789 / 2 - 209 + index % 3 * 140;
        int y = 22 + index / 3 * 24;
        method_37063(new class_5676<>(x, y, 138, 20, option, min, max, step));
    }
}
