package totem.tweaks.mixin.client;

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
 * drag-dropped resource packs. Runs only on our own screen, leaving normal
 * screens' drop handling untouched.
 */
@Mixin(Screen.class)
public abstract class FileDropMixin {

    /**
     * Runs at HEAD and is cancellable, so the normal handling is skipped only for our screen.
     * Every other screen returns early.
     */
    @Inject(method = "onFilesDrop", at = @At("HEAD"), cancellable = true)
    private void totemTweaks$onFilesDrop(List<Path> files, CallbackInfo ci) {
        // Cast through Object because this mixin class is not declared as a Screen subtype.
        Screen self = (Screen) (Object) this;
        if (!TotemTweaksConfigScreen.isOurs(self)) return;
        ci.cancel(); // intercept only our screen's drop
        TotemTweaksConfigScreen.handleDrop(files);
    }
}
