/*
 * Cancels method_29656 on class_5369$class_5374 when the entry's pack is locked to this slot;
 * otherwise the method runs unchanged.
 */
package com.rallatec.mixin;

import com.rallatec.LatticeMod;

import net.minecraft.class_5369;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net/minecraft/class_5369$class_5374", remap = false)
public abstract class ResourcePackUnselectedEntryMixin {
    @Inject(method = "method_29656", at = @At("HEAD"), cancellable = true, remap = false)
    private void lattice$lockedPackCannotSelect(CallbackInfo ci) {
        // Uses the same Object cast as ResourcePackSelectedEntryMixin to reach method_48276; a
        // blocked call is not reported as a screen change.
        if (LatticeMod.isResourcePackLockedForThisSlot(((class_5369.class_5371) (Object) this).method_48276())) {
            ci.cancel();
        }
    }
}
