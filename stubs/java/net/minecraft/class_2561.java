// Stand-in for Minecraft 1.20.1 (intermediary names); not the game itself.
package net.minecraft;

public interface class_2561 {
    String getString();

    static class_5250 method_43470(String string) {
        return new class_5250(string);
    }
}
