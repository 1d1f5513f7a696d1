// Stand-in for Minecraft 1.20.1 (intermediary names); not the game itself.
package net.minecraft;

public class class_315 {
    public boolean field_1837 = true;

    public class_7172<?> method_42503() {
        return null;
    }

    public class_7172<?> method_42510() {
        return null;
    }

    public class_7172<?> method_41808() {
        return null;
    }

    public class_7172<?> method_42447() {
        return null;
    }

    public class_7172<?> method_42433() {
        return null;
    }

    public class_7172<?> method_42534() {
        return null;
    }

    public class_7172<?> method_42474() {
        return null;
    }

    public class_7172<?> method_42473() {
        return null;
    }

    public class_7172<?> method_42528() {
        return null;
    }

    public class_7172<?> method_42475() {
        return null;
    }

    public class_7172<?> method_42435() {
        return null;
    }

    public class_7172<?> method_42448() {
        return null;
    }

    public class_7172<?> method_42443() {
        return null;
    }

    public class_7172<?> method_42563() {
        return null;
    }

    public class_7172<?> method_42565() {
        return null;
    }

    public class_7172<?> method_41805() {
        return null;
    }

    public class_7172<?> method_42517() {
        return null;
    }

    public class_7172<?> method_41798() {
        return null;
    }

    public class_7172<?> method_42453() {
        return null;
    }

    public class_7172<?> method_42454() {
        return null;
    }

    public class_7172<?> method_42472() {
        return null;
    }

    public class_7172<?> method_42452() {
        return null;
    }

    public class_7172<?> method_47395() {
        return null;
    }

    public class_7172<?> method_42444() {
        return null;
    }

    public class_7172<?> method_42524() {
        return null;
    }

    public class_7172<?> method_42495() {
        return null;
    }

    public class_7172<Double> method_45578(class_3419 category) {
        return null;
    }

    public void method_1636() {
    }
}
