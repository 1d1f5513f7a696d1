/*
 * Applies the slot lock to class_5369$class_5372, keyed by its method_48276 string, through seven
 * hooks. When the entry is locked, boolean targets are forced to false and void ones are
 * cancelled. Every hook except the click otherwise calls markResourcePackScreenChanged before the
 * original body runs. remap = false and require = 0 let any absent target be skipped.
 */
package com.rallatec.mixin;

import com.rallatec.LatticeMod;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "net/minecraft/class_5369$class_5372", remap = false)
public abstract class ResourcePackModelEntryMixin {
    @Shadow
    public abstract String method_48276();

    @Inject(method = "method_29661", at = @At("HEAD"), cancellable = true, remap = false, require = 0)
    private void lattice$lockedPackCannotSelect(CallbackInfoReturnable<Boolean> cir) {
        if (LatticeMod.isResourcePackLockedForThisSlot(this.method_48276())) {
            cir.setReturnValue(false);
            return;
        }

        // The change is reported before the original body runs, so it is recorded even if that
        // body then does nothing.
        LatticeMod.markResourcePackScreenChanged();
    }

    @Inject(method = "method_29662", at = @At("HEAD"), cancellable = true, remap = false, require = 0)
    private void lattice$lockedPackCannotUnselect(CallbackInfoReturnable<Boolean> cir) {
        if (LatticeMod.isResourcePackLockedForThisSlot(this.method_48276())) {
            cir.setReturnValue(false);
            return;
        }

        LatticeMod.markResourcePackScreenChanged();
    }

    /**
     * method_29663 and method_29664 return booleans here, so a locked entry makes them answer
     * false instead of being cancelled silently.
     */
    @Inject(method = "method_29663", at = @At("HEAD"), cancellable = true, remap = false, require = 0)
    private void lattice$lockedPackCannotMoveUp(CallbackInfoReturnable<Boolean> cir) {
        if (LatticeMod.isResourcePackLockedForThisSlot(this.method_48276())) {
            cir.setReturnValue(false);
            return;
        }

        LatticeMod.markResourcePackScreenChanged();
    }

    @Inject(method = "method_29664", at = @At("HEAD"), cancellable = true, remap = false, require = 0)
    private void lattice$lockedPackCannotMoveDown(CallbackInfoReturnable<Boolean> cir) {
        if (LatticeMod.isResourcePackLockedForThisSlot(this.method_48276())) {
            cir.setReturnValue(false);
            return;
        }

        LatticeMod.markResourcePackScreenChanged();
    }

    /**
     * method_29668 is void, so a locked entry simply cancels it, with no return value to set.
     */
    @Inject(method = "method_29668", at = @At("HEAD"), cancellable = true, remap = false, require = 0)
    private void lattice$lockedPackCannotToggle(CallbackInfo ci) {
        if (LatticeMod.isResourcePackLockedForThisSlot(this.method_48276())) {
            ci.cancel();
            return;
        }

        LatticeMod.markResourcePackScreenChanged();
    }

    /**
     * The amount argument is received but never read: a locked entry is blocked whatever the step,
     * so amount 1 and amount -3 are both cancelled.
     */
    @Inject(method = "method_29665", at = @At("HEAD"), cancellable = true, remap = false, require = 0)
    private void lattice$lockedPackCannotMove(int amount, CallbackInfo ci) {
        if (LatticeMod.isResourcePackLockedForThisSlot(this.method_48276())) {
            ci.cancel();
            return;
        }

        LatticeMod.markResourcePackScreenChanged();
    }

    /**
     * The click is vetoed for locked entries but never marks a change, so a press on an unlocked
     * entry does not by itself record one.
     */
    @Inject(method = "method_25402", at = @At("HEAD"), cancellable = true, remap = false, require = 0)
    private void lattice$lockedPackCannotClick(double mouseX, double mouseY, int button, CallbackInfoReturnable<Boolean> cir) {
        if (LatticeMod.isResourcePackLockedForThisSlot(this.method_48276())) {
            cir.setReturnValue(false);
        }
    }
}
