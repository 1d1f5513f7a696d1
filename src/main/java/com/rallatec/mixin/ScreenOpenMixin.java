package com.rallatec.mixin;

import com.rallatec.LatticeMod;

import net.minecraft.class_310;
import net.minecraft.class_437;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_310.class)
public abstract class ScreenOpenMixin {
    // The class name is an intermediary one at run time (class_446), so the title without spaces
    // ("VideoSettings", "Music&SoundOptions") is what names the screen.
    @Inject(method = "method_1507(Lnet/minecraft/class_437;)V", at = @At("HEAD"), cancellable = true)
    private void lattice$blockForcedVanillaScreen(class_437 screen, CallbackInfo ci) {
        if (screen == null) {
            return;
        }
        String title = screen.method_25440().getString();
        if (LatticeMod.shouldBlockForcedVanillaScreen(screen.getClass().getName() + title.replace(" ", ""))) {
            LatticeMod.notifyUser("Screen Locked", title + ": P0 has locked its settings");
            ci.cancel();
        }
    }
}
