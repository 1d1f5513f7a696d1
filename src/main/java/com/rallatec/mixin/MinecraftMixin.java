/*
 * Runs LatticeMod.processInput at the head of class_310's method_1574, before that method's own
 * body, on every call.
 */
package com.rallatec.mixin;

import com.rallatec.LatticeMod;

import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_310.class)
public abstract class MinecraftMixin {
    @Inject(method = "method_1574", at = @At("HEAD"))
    private void onTickStart(CallbackInfo ci) {
        LatticeMod.processInput();
    }
}
