// Stand-in for Minecraft 1.20.1 (intermediary names); not the game itself.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;

public abstract class class_437 extends class_362 implements class_4068 {
    protected final class_2561 field_22785;
    private final List<class_364> field_22786 = new ArrayList<>();
    protected class_310 field_22787;
    public int field_22789;
    public int field_22790;
    protected class_327 field_22793;

    protected class_437(class_2561 title) {
        this.field_22785 = title;
    }

    public class_2561 method_25440() {
        return field_22785;
    }

    public final void method_25423(class_310 client, int width, int height) {
        this.field_22787 = client;
        this.field_22793 = client.field_1772;
        this.field_22789 = width;
        this.field_22790 = height;
        field_22786.clear();
        method_25395(null);
        ScreenEvents.clearScreen(this);
        ScreenEvents.BEFORE_INIT.invoker().beforeInit(client, this, width, height);
        method_25426();
        ScreenEvents.AFTER_INIT.invoker().afterInit(client, this, width, height);
    }

    protected void method_25426() {
    }

    public void method_25410(class_310 client, int width, int height) {
        method_25423(client, width, height);
    }

    public void method_25393() {
    }

    protected <T extends class_364> T method_37063(T child) {
        field_22786.add(child);
        return child;
    }

    @Override
    public List<? extends class_364> method_25396() {
        return field_22786;
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // Unlike the game, whose screens draw only their drawables and leave titles to subclasses,
        // this stub paints every screen's title centred at y 8.
        context.method_27534(field_22793, field_22785, field_22789 / 2, 8, 0xFFFFFFFF);
        for (class_364 child : field_22786) {
            if (child instanceof class_4068 drawable) {
                drawable.method_25394(context, mouseX, mouseY, delta);
            }
        }
    }

    @Override
    public void method_16014(double mouseX, double mouseY) {
        for (class_364 child : field_22786) {
            child.method_16014(mouseX, mouseY);
        }
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Only Escape is handled; the game also moves focus with Tab and the arrow keys.
        if (keyCode == 256 && method_25422()) {
            method_25419();
            return true;
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    public boolean method_25422() {
        return true;
    }

    public void method_25419() {
        field_22787.method_1507(null);
    }

    public void method_25432() {
    }
}
