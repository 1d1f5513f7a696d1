/*
 * Exposes class_309's method_1466 and method_1457 as public invokers, so other code can feed key
 * presses and typed characters into that class directly.
 */
package com.rallatec.mixin;

import net.minecraft.class_309;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(class_309.class)
public interface KeyboardAccessor {
    @Invoker("method_1466")
    void invokeKeyPress(long window, int key, int scancode, int action, int modifiers);

    @Invoker("method_1457")
    void invokeCharTyped(long window, int codePoint, int modifiers);
}
