/*
 * Filters key and character events at the head of class_309's handlers. A recognised
 * instance-switch hotkey is consumed first. Then, while LatticeMod restricts input, every event
 * not flagged as synthetic is dropped, so only input LatticeMod marks as its own reaches the game.
 */
package com.rallatec.mixin;

import com.rallatec.LatticeMod;

import net.minecraft.class_309;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_309.class)
public abstract class KeyboardHandlerMixin {
    @Inject(method = "method_1466", at = @At("HEAD"), cancellable = true)
    private void onKeyPress(long window, int key, int scancode, int action, int modifiers, CallbackInfo ci) {
        // The hotkey check runs before the restriction check, so the switch hotkey still works
        // while input is restricted, and its key event never reaches the original handler.
        if (LatticeMod.handleNativeInstanceSwitchHotkey(key, action, modifiers)) {
            ci.cancel();
            return;
        }
        if (LatticeMod.isInputRestricted() && !LatticeMod.isSyntheticInput()) {
            ci.cancel();
        }
    }

    @Inject(method = "method_1457", at = @At("HEAD"), cancellable = true)
    private void onCharTyped(long window, int codePoint, int modifiers, CallbackInfo ci) {
        // Typed characters get only the restriction check; the hotkey test applies to key presses
        // alone.
        if (LatticeMod.isInputRestricted() && !LatticeMod.isSyntheticInput()) {
            ci.cancel();
        }
    }
}
