/*
 * Vetoes two boolean methods on class_5369$class_5371 for packs LatticeMod locks to this slot,
 * keyed by the string that method_48276 returns. With remap = false the names are used exactly as
 * written, and require = 0 lets either injection be skipped without error if its target method is
 * not found. Unlike the other entry mixins, neither hook reports a screen change.
 */
package com.rallatec.mixin;

import com.rallatec.LatticeMod;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "net/minecraft/class_5369$class_5371", remap = false)
public interface ResourcePackEntryInterfaceMixin {
    /**
     * This shadowed abstract method supplies the string that every lock check in this mixin is
     * keyed on.
     */
    @Shadow
    String method_48276();

    @Inject(method = "method_29661", at = @At("HEAD"), cancellable = true, remap = false, require = 0)
    private void lattice$lockedPackCannotSelect(CallbackInfoReturnable<Boolean> cir) {
        if (LatticeMod.isResourcePackLockedForThisSlot(this.method_48276())) {
            cir.setReturnValue(false);
        }
    }

    @Inject(method = "method_29662", at = @At("HEAD"), cancellable = true, remap = false, require = 0)
    private void lattice$lockedPackCannotUnselect(CallbackInfoReturnable<Boolean> cir) {
        if (LatticeMod.isResourcePackLockedForThisSlot(this.method_48276())) {
            cir.setReturnValue(false);
        }
    }
}
