// Stand-in for Minecraft 1.20.1 (intermediary names); not the game itself.
package net.minecraft;

import java.io.File;
import java.util.concurrent.CompletableFuture;

public class class_310 {
    private static class_310 field_1700;

    public final File field_1697;
    public final class_315 field_1690;
    public final class_312 field_1729;
    public final class_309 field_1774;
    public final class_327 field_1772;
    public class_437 field_1755;
    public class_746 field_1724;
    public class_638 field_1687;
    private final class_1041 field_1704;
    private final class_3283 field_1715;

    public class_310(File runDirectory) {
        field_1700 = this;
        this.field_1697 = runDirectory;
        this.field_1690 = new class_315();
        this.field_1729 = new class_312(this);
        this.field_1774 = new class_309(this);
        this.field_1772 = new class_327();
        this.field_1704 = new class_1041(0L);
        this.field_1715 = new class_3283();
    }

    public static class_310 method_1551() {
        return field_1700;
    }

    public String method_1515() {
        return "1.20.1";
    }

    public class_1041 method_22683() {
        return field_1704;
    }

    public class_642 method_1558() {
        return null;
    }

    public int method_47599() {
        return 0;
    }

    public boolean method_18854() {
        return true;
    }

    public void execute(Runnable runnable) {
        runnable.run();
    }

    public CompletableFuture<Void> method_1521() {
        return CompletableFuture.completedFuture(null);
    }

    public class_3283 method_1520() {
        return field_1715;
    }

    public void method_1507(class_437 screen) {
        this.field_1755 = screen;
    }

    public void method_1574() {
    }
}
