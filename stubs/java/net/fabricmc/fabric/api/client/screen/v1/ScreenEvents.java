// Stand-in for Fabric API; not the real library.
package net.fabricmc.fabric.api.client.screen.v1;

import java.util.Map;
import java.util.WeakHashMap;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;

public final class ScreenEvents {
    private static final Map<class_437, Event<AfterRender>> AFTER_RENDER = new WeakHashMap<>();

    public static final Event<BeforeInit> BEFORE_INIT = new Event<>(listeners -> (client, screen, scaledWidth, scaledHeight) -> {
        for (BeforeInit listener : listeners) {
            listener.beforeInit(client, screen, scaledWidth, scaledHeight);
        }
    });

    public static final Event<AfterInit> AFTER_INIT = new Event<>(listeners -> (client, screen, scaledWidth, scaledHeight) -> {
        for (AfterInit listener : listeners) {
            listener.afterInit(client, screen, scaledWidth, scaledHeight);
        }
    });

    private ScreenEvents() {
    }

    /** The after-render event of one screen; Fabric makes it anew for each screen when it is initialised. */
    public static synchronized Event<AfterRender> afterRender(class_437 screen) {
        // Any screen gets an event here, even one not yet initialised. Fabric throws
        // IllegalStateException for such a screen.
        return AFTER_RENDER.computeIfAbsent(screen, s -> new Event<>(listeners -> (rendered, drawContext, mouseX, mouseY, tickDelta) -> {
            for (AfterRender listener : listeners) {
                listener.afterRender(rendered, drawContext, mouseX, mouseY, tickDelta);
            }
        }));
    }

    /** Called by the Minecraft stand-in before a screen is (re)initialised: its listeners start empty again. */
    public static synchronized void clearScreen(class_437 screen) {
        AFTER_RENDER.remove(screen);
    }

    @FunctionalInterface
    public interface BeforeInit {
        void beforeInit(class_310 client, class_437 screen, int scaledWidth, int scaledHeight);
    }

    @FunctionalInterface
    public interface AfterInit {
        void afterInit(class_310 client, class_437 screen, int scaledWidth, int scaledHeight);
    }

    @FunctionalInterface
    public interface AfterRender {
        void afterRender(class_437 screen, class_332 drawContext, int mouseX, int mouseY, float tickDelta);
    }
}
