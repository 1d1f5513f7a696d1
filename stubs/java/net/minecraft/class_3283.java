// Stand-in for Minecraft 1.20.1 (intermediary names); not the game itself.
package net.minecraft;

import java.util.Collection;

public class class_3283 {
    public void method_14445() {
    }

    public void method_14447(Collection<String> enabled) {
    }
}
