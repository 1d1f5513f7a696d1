// Stand-in for Minecraft 1.20.1 (intermediary names); not the game itself.
package net.minecraft;

public class class_429 extends class_437 {
    public class_429(class_2561 title) {
        super(title);
    }
}
