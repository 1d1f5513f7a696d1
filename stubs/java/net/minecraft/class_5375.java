// Stand-in for Minecraft 1.20.1 (intermediary names); not the game itself.
package net.minecraft;

import java.nio.file.Path;
import java.util.function.Consumer;
import java.util.stream.Stream;

public class class_5375 extends class_437 {
    private final class_5369 field_25468;
    private final Path field_25474;
    private class_521 field_25472;
    private class_521 field_25473;
    private class_4185 field_25475;

    public class_5375(class_3283 resourcePackManager, Consumer<class_3283> applier, Path file, class_2561 title) {
        super(title);
        this.field_25468 = new class_5369(this::method_29678, resourcePackManager, applier);
        this.field_25474 = file;
    }

    @Override
    public void method_25419() {
        field_25468.method_29642();
    }

    @Override
    protected void method_25426() {
        // The game's pack screen also adds an open-folder button and watches the pack folder for
        // changes; this stub adds only Done and never uses the stored folder path.
        field_25475 = method_37063(class_4185.method_46430(class_2561.method_43470("Done"), button -> method_25419())
            .method_46434(field_22789 / 2 - 75, field_22790 - 48, 150, 20).method_46431());
        field_25472 = method_37063(new class_521(field_22787, this, 200, field_22790, class_2561.method_43470("Available")));
        field_25472.method_25333(field_22789 / 2 - 4 - 200);
        field_25473 = method_37063(new class_521(field_22787, this, 200, field_22790, class_2561.method_43470("Selected")));
        field_25473.method_25333(field_22789 / 2 + 4);
        method_29680();
    }

    private void method_29678() {
        method_29673(field_25473, field_25468.method_29643());
        method_29673(field_25472, field_25468.method_29639());
        field_25475.field_22763 = !field_25473.method_25396().isEmpty();
    }

    private void method_29673(class_521 widget, Stream<class_5369.class_5371> packs) {
        widget.method_25396().clear();
        packs.forEach(pack -> widget.method_25396().add(new class_521.class_4271(field_22787, widget, pack)));
    }

    private void method_29680() {
        field_25468.method_29981();
        method_29678();
    }
}
