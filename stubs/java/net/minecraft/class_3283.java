// Stand-in for Minecraft 1.20.1 (intermediary names); not the game itself.
package net.minecraft;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

public class class_3283 {
    // The folder that holds the player's packs (<run dir>/resourcepacks).
    private final Path packDir;
    private Collection<String> profiles = new TreeSet<>();
    private List<String> enabled = new ArrayList<>();

    public class_3283(Path packDir) {
        this.packDir = packDir;
    }

    /** Finds the packs again: "vanilla" plus each folder and .zip file in the pack folder as "file/<name>". */
    public void method_14445() {
        List<String> enabledNames = new ArrayList<>(enabled);
        TreeSet<String> names = new TreeSet<>();
        names.add("vanilla");
        File dir = packDir.toFile();
        dir.mkdirs();
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory() || file.getName().endsWith(".zip")) {
                    names.add("file/" + file.getName());
                }
            }
        }
        this.profiles = names;
        this.enabled = buildEnabledProfiles(enabledNames);
    }

    public void method_14447(Collection<String> names) {
        this.enabled = buildEnabledProfiles(names);
    }

    // The known packs among the names, in their order; "vanilla" is always enabled, at the bottom.
    private List<String> buildEnabledProfiles(Collection<String> names) {
        List<String> list = new ArrayList<>();
        for (String name : names) {
            if (profiles.contains(name) && !list.contains(name)) {
                list.add(name);
            }
        }
        if (!list.contains("vanilla")) {
            list.add(0, "vanilla");
        }
        return list;
    }

    public Collection<String> method_29206() {
        return Collections.unmodifiableCollection(profiles);
    }

    public Collection<String> method_29210() {
        return Collections.unmodifiableList(enabled);
    }
}
