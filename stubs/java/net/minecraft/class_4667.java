// Stand-in for Minecraft 1.20.1 (intermediary names); not the game itself.
package net.minecraft;

public class class_4667 extends class_437 {
    protected final class_437 field_21335;
    protected final class_315 field_21336;

    public class_4667(class_437 parent, class_315 gameOptions, class_2561 title) {
        super(title);
        this.field_21335 = parent;
        this.field_21336 = gameOptions;
    }

    @Override
    public void method_25419() {
        field_22787.method_1507(field_21335);
    }

    @Override
    public void method_25432() {
        field_21336.method_1640();
    }
}
