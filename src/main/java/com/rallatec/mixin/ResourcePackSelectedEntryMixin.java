/*
 * Cancels three void methods on class_5369$class_5373 when the entry's pack is locked to this
 * slot, and leaves them untouched otherwise. Unlike the model-entry mixin, it never reports a
 * screen change.
 */
package com.rallatec.mixin;

import com.rallatec.LatticeMod;

import net.minecraft.class_5369;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net/minecraft/class_5369$class_5373", remap = false)
public abstract class ResourcePackSelectedEntryMixin {
    @Inject(method = "method_29657", at = @At("HEAD"), cancellable = true, remap = false)
    private void lattice$lockedPackCannotUnselect(CallbackInfo ci) {
        // The mixin instance is cast through Object to class_5369.class_5371 to reach
        // method_48276. That cast succeeds only if the target class is of that type at runtime;
        // otherwise it throws ClassCastException.
        if (LatticeMod.isResourcePackLockedForThisSlot(((class_5369.class_5371) (Object) this).method_48276())) {
            ci.cancel();
        }
    }

    @Inject(method = "method_29658", at = @At("HEAD"), cancellable = true, remap = false)
    private void lattice$lockedPackCannotMoveUp(CallbackInfo ci) {
        // This gets the same lock check as the unselect hook, so a locked entry cannot be shifted
        // in either direction through this class.
        if (LatticeMod.isResourcePackLockedForThisSlot(((class_5369.class_5371) (Object) this).method_48276())) {
            ci.cancel();
        }
    }

    @Inject(method = "method_29659", at = @At("HEAD"), cancellable = true, remap = false)
    private void lattice$lockedPackCannotMoveDown(CallbackInfo ci) {
        if (LatticeMod.isResourcePackLockedForThisSlot(((class_5369.class_5371) (Object) this).method_48276())) {
            ci.cancel();
        }
    }
}
