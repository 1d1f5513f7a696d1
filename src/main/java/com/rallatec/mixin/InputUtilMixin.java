/*
 * Lets LatticeMod report keys as held: at the head of class_3675's method_15987, the query answers
 * true while input is restricted and LatticeMod marks that key as pressed.
 */
package com.rallatec.mixin;

import com.rallatec.LatticeMod;

import net.minecraft.class_3675;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_3675.class)
public class InputUtilMixin {
    @Inject(method = "method_15987", at = @At("HEAD"), cancellable = true)
    private static void onIsKeyDown(long window, int key, CallbackInfoReturnable<Boolean> cir) {
        // In every other case the callback is left alone, so the original method runs and returns
        // the real key state.
        if (LatticeMod.isInputRestricted() && LatticeMod.isKeyPressed(key)) {
            cir.setReturnValue(true);
        }
    }
}
