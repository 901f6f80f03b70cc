package totem.tweaks.client.mixin;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.gui.screens.Screen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import totem.tweaks.client.TotemTweaksConfigScreen;

/**
 * Hooks {@code Screen.onFilesDrop} so the Visual Tweaks screen can receive
 * drag-dropped resource packs. Runs only on our own screen.
 */
@Mixin(Screen.class)
public abstract class FileDropMixin {

    /**
     * HEAD with cancellable lets this skip the normal drop handling, but only when the screen is
     * ours.
     */
    @Inject(method = "onFilesDrop", at = @At("HEAD"), cancellable = true)
    private void totemTweaks$onFilesDrop(List<Path> files, CallbackInfo ci) {
        // The double cast is needed because the mixin class is not a Screen subtype at compile
        // time.
        Screen self = (Screen) (Object) this;
        if (!TotemTweaksConfigScreen.isOurs(self)) return;
        ci.cancel();
        TotemTweaksConfigScreen.handleDrop(files);
    }
}
