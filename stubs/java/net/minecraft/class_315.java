// Stand-in for Minecraft 1.20.1 (intermediary names); not the game itself.
package net.minecraft;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class class_315 {
    private final class_310 field_1863;
    private final File field_1897;
    // Every option by its options.txt key, and the lines of options.txt this stand-in does not know.
    private final Map<String, class_7172<?>> options = new LinkedHashMap<>();
    private final Map<String, String> otherLines = new LinkedHashMap<>();

    public boolean field_1837 = true;
    public List<String> field_1887 = new ArrayList<>();

    private final class_7172<Integer> field_1870 = add("renderDistance", "Render Distance", 12);
    private final class_7172<Integer> field_34959 = add("simulationDistance", "Simulation Distance", 12);
    /**
     * Stored and written here as degrees, so fov:70; the game's options.txt holds fov as (degrees
     * - 70) / 40, which gives 0.0 for 70.
     */
    private final class_7172<Integer> field_1826 = add("fov", "FOV", 70);
    private final class_7172<Boolean> field_1857 = add("fullscreen", "Fullscreen", false);
    private final class_7172<Boolean> field_1884 = add("enableVsync", "VSync", true);
    private final class_7172<class_5365> field_25444 = add("graphicsMode", "Graphics", class_5365.FANCY);
    private final class_7172<Integer> field_1868;
    private final class_7172<Double> field_1840 = add("gamma", "Brightness", 0.5);
    private final class_7172<class_4063> field_1814 = add("clouds", "Clouds", class_4063.FANCY);
    private final class_7172<class_4066> field_1882 = add("particles", "Particles", class_4066.ALL);
    private final class_7172<Boolean> field_1888 = add("entityShadows", "Entity Shadows", true);
    private final class_7172<Boolean> field_1891 = add("bobView", "View Bobbing", true);
    private final class_7172<Boolean> field_1818 = add("showSubtitles", "Show Subtitles", false);
    private final class_7172<Integer> field_1909 = add("maxFps", "Max Framerate", 120);
    private final class_7172<Integer> field_1856 = add("mipmapLevels", "Mipmap Levels", 4);
    private final class_7172<class_4061> field_1895 = add("attackIndicator", "Attack Indicator", class_4061.CROSSHAIR);
    private final class_7172<Integer> field_1878 = add("biomeBlendRadius", "Biome Blend", 2);
    private final class_7172<Double> field_24214 = add("entityDistanceScaling", "Entity Distance", 1.0);
    private final class_7172<class_6597> field_34787 = add("prioritizeChunkUpdates", "Chunk Builder", class_6597.NONE);
    private final class_7172<Double> field_26675 = add("screenEffectScale", "Distortion Effects", 1.0);
    private final class_7172<Double> field_26676 = add("fovEffectScale", "FOV Effects", 1.0);
    private final class_7172<Double> field_38293 = add("darknessEffectScale", "Darkness Pulsing", 1.0);
    private final class_7172<Boolean> field_35426 = add("showAutosaveIndicator", "Autosave Indicator", true);
    private final class_7172<Boolean> operatorItemsTab = add("operatorItemsTab", "Operator Items Tab", false);
    private final class_7172<Boolean> field_37877 = add("directionalAudio", "Directional Audio", false);
    private final class_7172<Double> field_1843 = add("mouseSensitivity", "Sensitivity", 0.5);
    private final Map<class_3419, class_7172<Double>> field_1916 = new EnumMap<>(class_3419.class);

    public class_315(class_310 client, File optionsFile) {
        this.field_1863 = client;
        this.field_1897 = optionsFile;
        this.field_1868 = register("guiScale", new class_7172<>("guiScale", class_2561.method_43470("GUI Scale"), 0,
                value -> client.method_15993()));
        String[] captions = {"Master Volume", "Music", "Jukebox/Note Blocks", "Weather", "Blocks", "Hostile Creatures",
                "Friendly Creatures", "Players", "Ambient/Environment", "Voice/Speech"};
        for (class_3419 category : class_3419.values()) {
            field_1916.put(category, add("soundCategory_" + category.method_14840(), captions[category.ordinal()], 1.0));
        }
        method_1636();
    }

    private <T> class_7172<T> add(String key, String caption, T defaultValue) {
        // Captions are literal English text here, where the game's options build theirs from
        // translation keys.
        return register(key, new class_7172<>(key, class_2561.method_43470(caption), defaultValue, null));
    }

    private <T> class_7172<T> register(String key, class_7172<T> option) {
        options.put(key, option);
        return option;
    }

    public class_7172<Integer> method_42503() {
        return field_1870;
    }

    public class_7172<Integer> method_42510() {
        return field_34959;
    }

    public class_7172<Integer> method_41808() {
        return field_1826;
    }

    public class_7172<Boolean> method_42447() {
        return field_1857;
    }

    public class_7172<Boolean> method_42433() {
        return field_1884;
    }

    public class_7172<class_5365> method_42534() {
        return field_25444;
    }

    public class_7172<Integer> method_42474() {
        return field_1868;
    }

    public class_7172<Double> method_42473() {
        return field_1840;
    }

    public class_7172<class_4063> method_42528() {
        return field_1814;
    }

    public class_7172<class_4066> method_42475() {
        return field_1882;
    }

    public class_7172<Boolean> method_42435() {
        return field_1888;
    }

    public class_7172<Boolean> method_42448() {
        return field_1891;
    }

    public class_7172<Boolean> method_42443() {
        return field_1818;
    }

    public class_7172<Integer> method_42524() {
        return field_1909;
    }

    public class_7172<Integer> method_42563() {
        return field_1856;
    }

    public class_7172<class_4061> method_42565() {
        return field_1895;
    }

    public class_7172<Integer> method_41805() {
        return field_1878;
    }

    public class_7172<Double> method_42517() {
        return field_24214;
    }

    public class_7172<class_6597> method_41798() {
        return field_34787;
    }

    public class_7172<Double> method_42453() {
        return field_26675;
    }

    public class_7172<Double> method_42454() {
        return field_26676;
    }

    public class_7172<Double> method_42472() {
        return field_38293;
    }

    public class_7172<Boolean> method_42452() {
        return field_35426;
    }

    public class_7172<Boolean> method_47395() {
        return operatorItemsTab;
    }

    public class_7172<Boolean> method_42444() {
        return field_37877;
    }

    public class_7172<Double> method_42495() {
        return field_1843;
    }

    public final class_7172<Double> method_45578(class_3419 category) {
        return field_1916.get(category);
    }

    /** Reads options.txt; values that do not parse are logged and left as they are. */
    public void method_1636() {
        if (!field_1897.exists()) {
            return;
        }
        List<String> lines;
        try {
            lines = Files.readAllLines(field_1897.toPath());
        } catch (IOException e) {
            System.out.println("[Game] Failed to load options: " + e);
            return;
        }
        for (String line : lines) {
            int colon = line.indexOf(':');
            if (colon <= 0) {
                continue;
            }
            String key = line.substring(0, colon);
            String raw = line.substring(colon + 1);
            class_7172<?> option = options.get(key);
            if (key.equals("resourcePacks")) {
                field_1887 = parseList(raw);
            } else if (option == null) {
                otherLines.put(key, raw);
            } else {
                Object value = parse(option.method_41753(), raw.trim());
                if (value == null) {
                    System.out.println("[Game] Skipping bad option: " + key + ":" + raw);
                } else {
                    @SuppressWarnings({"unchecked", "rawtypes"})
                    class_7172 rawOption = option;
                    rawOption.method_41748(value);
                }
            }
        }
    }

    private static Object parse(Object current, String raw) {
        try {
            if (current instanceof Boolean) {
                return raw.equals("true") ? Boolean.TRUE : raw.equals("false") ? Boolean.FALSE : null;
            }
            if (current instanceof Integer) {
                return Integer.valueOf(raw);
            }
            if (current instanceof Double) {
                return Double.valueOf(raw);
            }
        } catch (NumberFormatException e) {
            return null;
        }
        Object[] values = ((Enum<?>) current).getDeclaringClass().getEnumConstants();
        for (Object value : values) {
            if (((Enum<?>) value).name().equalsIgnoreCase(raw) || String.valueOf(((Enum<?>) value).ordinal()).equals(raw)) {
                return value;
            }
        }
        return null;
    }

    private static List<String> parseList(String raw) {
        List<String> list = new ArrayList<>();
        String inner = raw.trim();
        if (inner.startsWith("[") && inner.endsWith("]")) {
            inner = inner.substring(1, inner.length() - 1);
        }
        for (String part : inner.split(",")) {
            String item = part.trim();
            if (item.length() >= 2 && item.startsWith("\"") && item.endsWith("\"")) {
                item = item.substring(1, item.length() - 1).replace("\\\"", "\"").replace("\\\\", "\\");
            }
            if (!item.isEmpty()) {
                list.add(item);
            }
        }
        return list;
    }

    /** Writes options.txt: this stand-in's options, the resource pack list and every line it did not know. */
    public void method_1640() {
        List<String> lines = new ArrayList<>();
        for (Map.Entry<String, class_7172<?>> entry : options.entrySet()) {
            Object value = entry.getValue().method_41753();
            String text;
            // Only these two enums are written as ordinals; the others go out as lower-case names,
            // whereas the game writes graphicsMode and particles as numbers too.
            if (value instanceof class_4061 || value instanceof class_6597) {
                text = String.valueOf(((Enum<?>) value).ordinal());
            } else if (value instanceof Enum<?> e) {
                text = e.name().toLowerCase(Locale.ROOT);
            } else {
                text = String.valueOf(value);
            }
            lines.add(entry.getKey() + ":" + text);
        }
        List<String> quoted = new ArrayList<>();
        for (String pack : field_1887) {
            quoted.add("\"" + pack.replace("\\", "\\\\").replace("\"", "\\\"") + "\"");
        }
        lines.add("resourcePacks:[" + String.join(",", quoted) + "]");
        // Lines not known here are written back unchanged; the game writes only the options it
        // knows, so unknown keys are dropped when it saves.
        for (Map.Entry<String, String> entry : otherLines.entrySet()) {
            lines.add(entry.getKey() + ":" + entry.getValue());
        }
        try {
            Files.write(field_1897.toPath(), lines);
        } catch (IOException e) {
            System.out.println("[Game] Failed to save options: " + e);
        }
    }

    /** Enables the listed resource packs in the manager, dropping those that no longer exist. */
    public void method_1627(class_3283 manager) {
        Set<String> enabled = new LinkedHashSet<>();
        Iterator<String> iterator = field_1887.iterator();
        while (iterator.hasNext()) {
            String name = iterator.next();
            // No pack compatibility check is made here; the game also drops a pack of the wrong
            // format unless it is listed under incompatibleResourcePacks.
            if (!manager.method_29206().contains(name) && !name.startsWith("file/")
                    && manager.method_29206().contains("file/" + name)) {
                name = "file/" + name;
            }
            if (!manager.method_29206().contains(name)) {
                System.out.println("[Game] Removed resource pack " + name + " from options because it doesn't seem to exist anymore");
                iterator.remove();
            } else {
                enabled.add(name);
            }
        }
        manager.method_14447(enabled);
    }

    /** Stores the manager's enabled packs, writes the options and reloads resources if the list changed. */
    public void method_49598(class_3283 manager) {
        List<String> before = new ArrayList<>(field_1887);
        field_1887.clear();
        // Every enabled name is stored here; the game leaves out pinned packs such as vanilla and
        // also rebuilds its incompatible-pack list.
        field_1887.addAll(manager.method_29210());
        method_1640();
        if (!field_1887.equals(before)) {
            field_1863.method_1521();
        }
    }
}
