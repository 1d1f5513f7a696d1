/*
 * Blocks mouse handling on class_312 while LatticeMod restricts input. Move, button and scroll
 * callbacks are cancelled unless flagged as synthetic, and method_1606 is cancelled outright. The
 * two cursor methods are replaced by direct writes to field_1783, which are mirrored into
 * LatticeMod.setCursorGrabbed so both sides agree on the grab state.
 */
package com.rallatec.mixin;

import com.rallatec.LatticeMod;

import net.minecraft.class_310;
import net.minecraft.class_312;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_312.class)
public abstract class MouseHandlerMixin {
    /**
     * Shadowed so the cursor hooks can flip the target's own flag and read field_1779 without
     * running the methods they cancel.
     */
    @Shadow private boolean field_1783;
    @Shadow private class_310 field_1779;

    @Inject(method = "method_1600", at = @At("HEAD"), cancellable = true)
    private void onMouseMove(long window, double xpos, double ypos, CallbackInfo ci) {
        if (LatticeMod.isInputRestricted() && !LatticeMod.isSyntheticInput()) {
            ci.cancel();
        }
    }

    @Inject(method = "method_1601", at = @At("HEAD"), cancellable = true)
    private void onMouseButton(long window, int button, int action, int mods, CallbackInfo ci) {
        if (LatticeMod.isInputRestricted() && !LatticeMod.isSyntheticInput()) {
            ci.cancel();
        }
    }

    @Inject(method = "method_1598", at = @At("HEAD"), cancellable = true)
    private void onMouseScroll(long window, double xoffset, double yoffset, CallbackInfo ci) {
        if (LatticeMod.isInputRestricted() && !LatticeMod.isSyntheticInput()) {
            ci.cancel();
        }
    }

    @Inject(method = "method_1606", at = @At("HEAD"), cancellable = true)
    private void onUpdateMouse(CallbackInfo ci) {
        // There is no synthetic exemption here: method_1606 takes no event arguments, and every
        // call to it is skipped while input is restricted.
        if (LatticeMod.isInputRestricted()) {
            ci.cancel();
        }
    }

    @Inject(method = "method_1612", at = @At("HEAD"), cancellable = true)
    private void onLockCursor(CallbackInfo ci) {
        if (LatticeMod.isInputRestricted()) {
            // The flag is set and reported as true, but the rest of method_1612's body never runs,
            // so only this state change happens.
            this.field_1783 = true;
            LatticeMod.setCursorGrabbed(true);
            ci.cancel();
        }
    }

    @Inject(method = "method_1610", at = @At("HEAD"), cancellable = true)
    private void onUnlockCursor(CallbackInfo ci) {
        if (LatticeMod.isInputRestricted()) {
            // When field_1755 of field_1779 is null, the call is still cancelled, but field_1783
            // and the mirrored LatticeMod state keep their previous values.
            if (this.field_1779.field_1755 != null) {
                this.field_1783 = false;
                LatticeMod.setCursorGrabbed(false);
            }
            ci.cancel();
        }
    }
}
