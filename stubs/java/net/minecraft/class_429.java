// Stand-in for Minecraft 1.20.1 (intermediary names); not the game itself.
package net.minecraft;

public class class_429 extends class_437 {
    private final class_437 field_2501;
    private final class_315 field_2502;

    public class_429(class_437 parent, class_315 gameOptions) {
        super(class_2561.method_43470("Options"));
        this.field_2501 = parent;
        this.field_2502 = gameOptions;
    }

    @Override
    protected void method_25426() {
        // The game's options screen has more controls, among them difficulty and buttons for
        // Controls and Language; this stub offers only the FOV slider, three sub-screens and Done.
        int left = field_22789 / 2 - 155;
        int right = field_22789 / 2 + 5;
        method_37063(new class_5676<>(left, 40, 150, 20, field_2502.method_41808(), 30, 110, 5));
        method_37063(class_4185.method_46430(class_2561.method_43470("Music & Sounds..."),
            button -> field_22787.method_1507(new class_443(this, field_2502))).method_46434(right, 40, 150, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("Video Settings..."),
            button -> field_22787.method_1507(new class_446(this, field_2502))).method_46434(left, 64, 150, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("Resource Packs..."),
            button -> field_22787.method_1507(new class_5375(field_22787.method_1520(), this::method_49626,
                field_22787.method_1479(), class_2561.method_43470("Select Resource Packs")))).method_46434(right, 64, 150, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("Done"), button -> method_25419())
            .method_46434(field_22789 / 2 - 100, field_22790 - 27, 200, 20).method_46431());
    }

    private void method_49626(class_3283 resourcePackManager) {
        field_2502.method_49598(resourcePackManager);
        field_22787.method_1507(this);
    }

    @Override
    public void method_25419() {
        field_22787.method_1507(field_2501);
    }

    @Override
    public void method_25432() {
        field_2502.method_1640();
    }
}
