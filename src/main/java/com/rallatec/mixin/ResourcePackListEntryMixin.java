/*
 * Applies the slot lock by string target to class_521$class_4271, with remap = false and require =
 * 0, so any target method that is missing is skipped silently. Each hook asks LatticeMod whether
 * the entry's method_48279 string is locked. If it is, boolean targets return false and void
 * targets are cancelled. Every hook except method_20152 and the click then calls
 * markResourcePackScreenChanged for unlocked entries before the original body runs.
 */
package com.rallatec.mixin;

import com.rallatec.LatticeMod;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "net/minecraft/class_521$class_4271", remap = false)
public abstract class ResourcePackListEntryMixin {
    @Shadow
    public abstract String method_48279();

    /**
     * method_20152 is only queried, so a refusal here returns false without reporting any change.
     */
    @Inject(method = "method_20152", at = @At("HEAD"), cancellable = true, remap = false, require = 0)
    private void lattice$lockedPackIsNotSelectable(CallbackInfoReturnable<Boolean> cir) {
        if (LatticeMod.isResourcePackLockedForThisSlot(this.method_48279())) {
            cir.setReturnValue(false);
        }
    }

    @Inject(method = "method_48280", at = @At("HEAD"), cancellable = true, remap = false, require = 0)
    private void lattice$lockedPackCannotToggle(CallbackInfo ci) {
        if (LatticeMod.isResourcePackLockedForThisSlot(this.method_48279())) {
            ci.cancel();
            // Returning before markResourcePackScreenChanged keeps a blocked toggle from being
            // recorded as a change.
            return;
        }

        // Reached only for unlocked entries; the change is reported before the original body runs,
        // so it is recorded even if that body then changes nothing.
        LatticeMod.markResourcePackScreenChanged();
    }

    @Inject(method = "method_48281", at = @At("HEAD"), cancellable = true, remap = false, require = 0)
    private void lattice$lockedPackCannotMoveTowardStart(CallbackInfo ci) {
        // Moves toward either end are gated the same way, so this hook never reorders a locked
        // entry from its own row.
        if (LatticeMod.isResourcePackLockedForThisSlot(this.method_48279())) {
            ci.cancel();
            return;
        }

        LatticeMod.markResourcePackScreenChanged();
    }

    @Inject(method = "method_48282", at = @At("HEAD"), cancellable = true, remap = false, require = 0)
    private void lattice$lockedPackCannotMoveTowardEnd(CallbackInfo ci) {
        if (LatticeMod.isResourcePackLockedForThisSlot(this.method_48279())) {
            ci.cancel();
            return;
        }

        LatticeMod.markResourcePackScreenChanged();
    }

    /**
     * method_48478 is also hooked by ResourcePackEntryMixin on the same class with the same check,
     * so both hooks run at its head.
     */
    @Inject(method = "method_48478", at = @At("HEAD"), cancellable = true, remap = false, require = 0)
    private void lattice$lockedPackCannotEnable(CallbackInfoReturnable<Boolean> cir) {
        if (LatticeMod.isResourcePackLockedForThisSlot(this.method_48279())) {
            cir.setReturnValue(false);
            return;
        }

        LatticeMod.markResourcePackScreenChanged();
    }

    @Inject(method = "method_25402", at = @At("HEAD"), cancellable = true, remap = false, require = 0)
    private void lattice$lockedPackCannotClick(double mouseX, double mouseY, int button, CallbackInfoReturnable<Boolean> cir) {
        // A click on a locked entry is reported as not handled, and no change is marked whether or
        // not the entry is locked.
        if (LatticeMod.isResourcePackLockedForThisSlot(this.method_48279())) {
            cir.setReturnValue(false);
        }
    }
}
