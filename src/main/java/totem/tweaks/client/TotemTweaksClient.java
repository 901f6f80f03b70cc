package totem.tweaks.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import org.lwjgl.glfw.GLFW;

/**
 * Client entry point. We only need two things on startup:
 *   1. Find and register this mod's bundled slot packs with Minecraft.
 *   2. Register the hotkeys under the mod's own category in Controls.
 *
 * The options screen (see totem.tweaks.client.TotemTweaksConfigScreen) lets the
 * player pick which pack fills each slot.
 */
public class TotemTweaksClient implements ClientModInitializer {

    /**
     * Registered once when the class loads and shared by both keys.
     */
    private static final KeyMapping.Category CATEGORY = KeyMapping.Category.register(
            Identifier.fromNamespaceAndPath(PackManager.MOD_ID, "main"));

    private static KeyMapping nextTotemKey;
    private static KeyMapping nextSoundKey;

    @Override
    public void onInitializeClient() {
        PackManager.registerBuiltinPacks(); // makes the bundled slot packs selectable

        // Default keys are "J" and "K" — one advances the totem style, the
        // other the sound. Players can rebind both in Controls.
        nextTotemKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.totem-tweaks.next_totem", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_J, CATEGORY));
        nextSoundKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.totem-tweaks.next_sound", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_K, CATEGORY));

        // Checked once per client tick, at its end.
        ClientTickEvents.END_CLIENT_TICK.register(TotemTweaksClient::onTick);
    }

    private static void onTick(Minecraft client) {
        while (nextTotemKey.consumeClick()) cycle(client, PackManager.Kind.TOTEM);
        while (nextSoundKey.consumeClick()) cycle(client, PackManager.Kind.SOUND);
    }

    private static void cycle(Minecraft client, PackManager.Kind kind) {
        String id = PackManager.next(kind);
        PackManager.set(kind, id);
        // No player exists outside a world, for example on the title screen. The pack still
        // switches, only the message is skipped.
        if (client.player != null) {
            client.player.sendSystemMessage(Component.literal(kind.label + ": " + PackManager.prettyName(id)));
        }
    }

}
