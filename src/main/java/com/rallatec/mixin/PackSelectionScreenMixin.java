/*
 * Skips class_5375's method_29680 entirely whenever
 * LatticeMod.shouldSuppressVanillaPackScreenReload returns true; otherwise the method runs
 * unchanged.
 */
package com.rallatec.mixin;

import com.rallatec.LatticeMod;

import net.minecraft.class_5375;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_5375.class)
public abstract class PackSelectionScreenMixin {
    @Inject(method = "method_29680", at = @At("HEAD"), cancellable = true)
    private void lattice$suppressVanillaReloadUntilClose(CallbackInfo ci) {
        // Cancelling at the head skips the whole body, and nothing in this hook runs that body
        // again later.
        if (LatticeMod.shouldSuppressVanillaPackScreenReload()) {
            ci.cancel();
        }
    }
}
