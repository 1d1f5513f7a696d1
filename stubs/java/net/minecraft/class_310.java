// Stand-in for Minecraft 1.20.1 (intermediary names); not the game itself.
package net.minecraft;

import java.io.File;
import java.nio.file.Path;
import java.util.Queue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.lwjgl.glfw.GLFW;

public class class_310 {
    private static class_310 field_1700;
    private static int field_1738;

    public final File field_1697;
    public final class_315 field_1690;
    public final class_312 field_1729;
    public final class_309 field_1774;
    public final class_327 field_1772;
    public final class_757 field_1773;
    public class_437 field_1755;
    public class_746 field_1724;
    public class_638 field_1687;
    private final class_1041 field_1704;
    private final class_3283 field_1715;
    private final Path field_1757;
    private final Thread field_1696;
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private volatile boolean field_1698 = true;
    private int field_1735;
    private long field_1712;
    private boolean windowDecorated;

    /** Starts the game in the run directory: options from options.txt, a real window, the enabled resource packs. */
    public class_310(File runDirectory) {
        field_1700 = this;
        this.field_1696 = Thread.currentThread();
        this.field_1697 = runDirectory;
        this.field_1690 = new class_315(this, new File(runDirectory, "options.txt"));
        this.field_1704 = new class_1041(this, 854, 480, "Minecraft* " + method_1515());
        this.windowDecorated = GLFW.glfwGetWindowAttrib(field_1704.method_4490(), GLFW.GLFW_DECORATED) == GLFW.GLFW_TRUE;
        this.field_1729 = new class_312(this);
        field_1729.method_1607(field_1704.method_4490());
        this.field_1774 = new class_309(this);
        field_1774.method_1472(field_1704.method_4490());
        method_15993();
        this.field_1757 = runDirectory.toPath().resolve("resourcepacks");
        this.field_1715 = new class_3283(field_1757);
        field_1715.method_14445();
        field_1690.method_1627(field_1715);
        this.field_1772 = new class_327();
        this.field_1773 = new class_757(this);
        System.out.println("[Game] Minecraft " + method_1515() + " started in " + runDirectory.getAbsolutePath()
                + ", resource packs " + field_1715.method_29210());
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
        return field_1738;
    }

    public boolean method_18854() {
        return Thread.currentThread() == field_1696;
    }

    /** Runs the task now on the game thread, otherwise queues it for the game thread's next frame. */
    public void execute(Runnable runnable) {
        if (method_18854()) {
            runnable.run();
        } else {
            tasks.add(runnable);
        }
    }

    /** Applies the resource pack manager's selection (this stand-in has no resources to load beyond that). */
    public CompletableFuture<Void> method_1521() {
        field_1715.method_14445();
        System.out.println("[Game] Reloading resources: " + String.join(", ", field_1715.method_29210()));
        return CompletableFuture.completedFuture(null);
    }

    public class_3283 method_1520() {
        return field_1715;
    }

    public Path method_1479() {
        return field_1757;
    }

    public void method_1507(class_437 screen) {
        if (field_1755 != null) {
            field_1755.method_25432();
        }
        this.field_1755 = screen;
        if (screen != null) {
            field_1729.method_1610();
            screen.method_25423(this, field_1704.method_4486(), field_1704.method_4502());
        } else if (field_1687 != null) {
            field_1729.method_1612();
        }
    }

    /** Enters the world (the game does this when the server's join packet arrives). */
    public void method_1481(class_638 world) {
        this.field_1687 = world;
        System.out.println("[Game] Joined world");
    }

    /** The window's size or the GUI scale changed: recompute the scale and lay the open screen out again. */
    public void method_15993() {
        field_1704.method_15997(field_1704.method_4476(field_1690.method_42474().method_41753(), false));
        if (field_1755 != null) {
            field_1755.method_25410(this, field_1704.method_4486(), field_1704.method_4502());
        }
    }

    public void method_1574() {
        if (field_1755 != null) {
            field_1755.method_25393();
        }
        boolean decorated = GLFW.glfwGetWindowAttrib(field_1704.method_4490(), GLFW.GLFW_DECORATED) == GLFW.GLFW_TRUE;
        if (decorated != windowDecorated) {
            this.windowDecorated = decorated;
            System.out.println("[Game] window border " + (decorated ? "on" : "off"));
        }
    }

    /** One frame: queued tasks, window events, a tick when asked, the mouse look, then rendering. */
    public void method_1523(boolean tick) {
        if (GLFW.glfwWindowShouldClose(field_1704.method_4490())) {
            method_1592();
        }
        Runnable task;
        while ((task = tasks.poll()) != null) {
            task.run();
        }
        GLFW.glfwPollEvents();
        if (tick) {
            method_1574();
        }
        field_1729.method_1606();
        field_1773.method_3192(1.0F, System.nanoTime(), tick);
        field_1735++;
        long now = System.currentTimeMillis();
        if (now >= field_1712 + 1000L) {
            field_1738 = field_1735;
            field_1735 = 0;
            field_1712 = now;
        }
    }

    /** The game loop: 20 frames (each with a tick) a second until stopped, then the window closes. */
    public void method_1514() {
        while (field_1698) {
            long start = System.nanoTime();
            method_1523(true);
            long sleep = 50L - (System.nanoTime() - start) / 1_000_000L;
            if (sleep > 0) {
                try {
                    Thread.sleep(sleep);
                } catch (InterruptedException e) {
                    break;
                }
            }
        }
        method_1490();
    }

    public void method_1592() {
        this.field_1698 = false;
    }

    public void method_1490() {
        System.out.println("[Game] Stopping!");
        field_1704.close();
    }
}
