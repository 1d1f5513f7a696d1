// Stand-in for Fabric Loader's client launcher: checks that every mixin applies, calls the mods' client
// entrypoints, then starts the Minecraft stand-in; not the real loader.
package net.fabricmc.loader.stub;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.fabricmc.api.ClientModInitializer;

public final class Launcher {
    private static final String MAIN_CLASS = "net.minecraft.client.main.Main";
    // One instance per entrypoint class, shared by every key that names it.
    private static final Map<String, Object> INSTANCES = new HashMap<>();

    private Launcher() {
    }

    public static void main(String[] args) throws Throwable {
        Set<String> errors = new LinkedHashSet<>(MixinAgent.audit());
        errors.addAll(MixinAgent.errors());
        if (!errors.isEmpty()) {
            System.err.println("[Loader] " + errors.size() + " mixin error(s), not starting the game:");
            for (String error : errors) {
                System.err.println("[Loader]   " + error);
            }
            System.exit(1);
        }
        for (ClientModInitializer initializer : getEntrypoints("client", ClientModInitializer.class)) {
            initializer.onInitializeClient();
        }
        try {
            Class.forName(MAIN_CLASS).getMethod("main", String[].class).invoke(null, (Object) args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    public static synchronized <T> List<T> getEntrypoints(String key, Class<T> type) {
        List<T> entrypoints = new ArrayList<>();
        for (JsonObject mod : MixinAgent.modJsons()) {
            JsonObject keys = mod.getAsJsonObject("entrypoints");
            if (keys == null || !keys.has(key)) {
                continue;
            }
            for (JsonElement entry : keys.getAsJsonArray(key)) {
                // Each value is used only as a class name built through its no-argument
                // constructor, and any adapter key is ignored; Fabric Loader's default adapter
                // also accepts Class::field and Class::method references.
                String className = entry.isJsonObject()
                        ? entry.getAsJsonObject().get("value").getAsString() : entry.getAsString();
                Object instance = INSTANCES.get(className);
                if (instance == null) {
                    try {
                        instance = Class.forName(className).getDeclaredConstructor().newInstance();
                    } catch (ReflectiveOperationException e) {
                        throw new RuntimeException("Cannot create entrypoint " + className + " for '" + key + "'", e);
                    }
                    INSTANCES.put(className, instance);
                }
                entrypoints.add(type.cast(instance));
            }
        }
        return entrypoints;
    }
}
