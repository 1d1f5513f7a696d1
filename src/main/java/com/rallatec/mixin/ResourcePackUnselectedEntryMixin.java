package com.rallatec.mixin;

import com.rallatec.LatticeMod;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net/minecraft/class_5369$class_5374", remap = false)
public abstract class ResourcePackUnselectedEntryMixin {
    @Shadow
    public abstract String method_48276();

    @Inject(method = "method_29656", at = @At("HEAD"), cancellable = true, remap = false)
    private void lattice$lockedPackCannotSelect(CallbackInfo ci) {
        if (LatticeMod.isResourcePackLockedForThisSlot(this.method_48276())) {
            ci.cancel();
        }
    }
}
