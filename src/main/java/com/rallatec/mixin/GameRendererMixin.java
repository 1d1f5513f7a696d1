/*
 * Hooks the head of class_757's method_3192 so LatticeMod.processCamera runs on each call, before
 * any of that method's own body.
 */
package com.rallatec.mixin;

import com.rallatec.LatticeMod;

import net.minecraft.class_757;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_757.class)
public abstract class GameRendererMixin {
    /**
     * The three parameters mirror the target method's signature so the injection matches it; none
     * of them is used here.
     */
    @Inject(method = "method_3192", at = @At("HEAD"))
    private void onRenderStart(float tickDelta, long timeNanos, boolean tick, CallbackInfo ci) {
        LatticeMod.processCamera();
    }
}
