/*
 * Guards class_521.class_4271 entries: for a pack locked to this slot, method_48478 and
 * method_25402 return false without running. For an unlocked pack, method_48478 first tells
 * LatticeMod that the pack screen changed and then proceeds as normal.
 */
package com.rallatec.mixin;

import com.rallatec.LatticeMod;

import net.minecraft.class_521;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_521.class_4271.class)
public abstract class ResourcePackEntryMixin {
    @Shadow
    public abstract String method_48279();

    @Inject(method = "method_48478", at = @At("HEAD"), cancellable = true)
    private void lattice$blockLockedSelection(CallbackInfoReturnable<Boolean> cir) {
        if (LatticeMod.isResourcePackLockedForThisSlot(this.method_48279())) {
            cir.setReturnValue(false);
            return;
        }

        // This line is reached only after the lock check passes, so a refused attempt never counts
        // as a change; the original method still runs afterwards.
        LatticeMod.markResourcePackScreenChanged();
    }

    /**
     * The click hook never marks a change; it only applies the lock veto.
     */
    @Inject(method = "method_25402", at = @At("HEAD"), cancellable = true)
    private void lattice$blockLockedMouseClick(double mouseX, double mouseY, int button, CallbackInfoReturnable<Boolean> cir) {
        if (LatticeMod.isResourcePackLockedForThisSlot(this.method_48279())) {
            cir.setReturnValue(false);
        }
    }
}
