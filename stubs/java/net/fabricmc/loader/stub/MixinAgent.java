// Stand-in for Fabric Loader's mixin bootstrap: a java agent that boots the real Mixin and applies the
// configs named by fabric.mod.json files as classes load; not the real loader.
package net.fabricmc.loader.stub;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.objectweb.asm.tree.ClassNode;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.MixinService;

public final class MixinAgent {
    private static final String[] SKIPPED_PACKAGES = {
        "java.", "javax.", "jdk.", "sun.", "com.sun.", "org.spongepowered.", "org.objectweb.asm.",
        "org.junit.", "org.apache.maven.surefire.", "net.fabricmc.loader.stub."
    };
    private static final List<String> ERRORS = Collections.synchronizedList(new ArrayList<>());
    private static volatile IMixinTransformer transformer;

    private MixinAgent() {
    }

    public static void premain(String agentArgs, Instrumentation instrumentation) {
        MixinBootstrap.init();
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        for (JsonObject mod : modJsons()) {
            if (mod.has("mixins")) {
                for (JsonElement config : mod.getAsJsonArray("mixins")) {
                    Mixins.addConfiguration(config.isJsonObject()
                            ? config.getAsJsonObject().get("config").getAsString() : config.getAsString());
                }
            }
        }
        LoaderMixinService service = (LoaderMixinService) MixinService.getService();
        service.enterPhase(MixinEnvironment.Phase.INIT);
        service.enterPhase(MixinEnvironment.Phase.DEFAULT);
        transformer = service.createTransformer();
        // Mixin selects and prepares the configs on the first class it transforms: do it now, so that
        // their errors show at start and audit() sees every target.
        transformer.transformClass(MixinEnvironment.getCurrentEnvironment(), MixinAgent.class.getName(), new ClassNode());
        instrumentation.addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader loader, String internalName, Class<?> classBeingRedefined,
                    ProtectionDomain protectionDomain, byte[] bytes) {
                if (loader == null || classBeingRedefined != null || internalName == null) {
                    return null;
                }
                String name = internalName.replace('/', '.');
                for (String skipped : SKIPPED_PACKAGES) {
                    if (name.startsWith(skipped)) {
                        return null;
                    }
                }
                try {
                    byte[] transformed = transformer.transformClassBytes(name, name, bytes);
                    return transformed == bytes ? null : transformed;
                } catch (Throwable t) {
                    // The JVM would swallow this and load the class untransformed.
                    System.err.println("[MixinAgent] Failed to transform " + name);
                    t.printStackTrace(System.err);
                    addError("transforming " + name + ": " + describe(t));
                    return null;
                }
            }
        });
    }

    // Every fabric.mod.json on the class path.
    static List<JsonObject> modJsons() {
        List<JsonObject> mods = new ArrayList<>();
        try {
            for (URL url : Collections.list(ClassLoader.getSystemResources("fabric.mod.json"))) {
                try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    mods.add(JsonParser.parseReader(reader).getAsJsonObject());
                }
            }
        } catch (IOException e) {
            throw new RuntimeException("Cannot read fabric.mod.json", e);
        }
        return mods;
    }

    static void addError(String error) {
        ERRORS.add(error);
    }

    // A throwable and its causes on one line.
    static String describe(Throwable t) {
        StringBuilder text = new StringBuilder(t.toString());
        for (Throwable cause = t.getCause(); cause != null; cause = cause.getCause()) {
            text.append(" / caused by ").append(cause);
        }
        return text.toString();
    }

    // Every error kept so far: transformer exceptions and Mixin's ERROR/FATAL log lines.
    public static List<String> errors() {
        synchronized (ERRORS) {
            return new ArrayList<>(ERRORS);
        }
    }

    // Applies every config's remaining targets at once and returns the errors this raised.
    public static List<String> audit() {
        if (transformer == null) {
            return List.of("Mixin agent not loaded: start the JVM with -javaagent:<lattice agent jar>");
        }
        int before = ERRORS.size();
        transformer.audit(MixinEnvironment.getCurrentEnvironment());
        synchronized (ERRORS) {
            return new ArrayList<>(ERRORS.subList(before, ERRORS.size()));
        }
    }
}
