/*
 * Exposes class_312's move, button and scroll handlers as invokers, along with accessors for five
 * of its fields. Code outside the class can use them to replay mouse events and to read or
 * overwrite cursor position, grab state and two accumulated deltas.
 */
package com.rallatec.mixin;

import net.minecraft.class_312;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(class_312.class)
public interface MouseAccessor {
    @Invoker("method_1600")
    void invokeOnMove(long window, double xpos, double ypos);

    @Invoker("method_1601")
    void invokeOnPress(long window, int button, int action, int mods);

    @Invoker("method_1598")
    void invokeOnScroll(long window, double xoffset, double yoffset);

    @Accessor("field_1795")
    double getXpos();

    @Accessor("field_1794")
    double getYpos();

    /**
     * field_1795 and field_1794 have both a getter and a setter, while field_1789 and field_1787
     * can only be written through this interface.
     */
    @Accessor("field_1795")
    void setXpos(double xpos);

    @Accessor("field_1794")
    void setYpos(double ypos);

    /**
     * field_1783 is the same field MouseHandlerMixin shadows and sets when it cancels method_1612
     * and method_1610.
     */
    @Accessor("field_1783")
    boolean getMouseGrabbed();

    @Accessor("field_1783")
    void setMouseGrabbed(boolean mouseGrabbed);

    @Accessor("field_1789")
    void setAccumulatedDX(double dx);

    @Accessor("field_1787")
    void setAccumulatedDY(double dy);
}
