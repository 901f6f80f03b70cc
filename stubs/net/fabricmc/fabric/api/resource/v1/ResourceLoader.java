package net.fabricmc.fabric.api.resource.v1;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Optional;

import net.fabricmc.fabric.api.resource.v1.pack.PackActivationType;
import net.fabricmc.loader.api.ModContainer;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.repository.Pack;

/** Stand-in for Fabric API's resource loader: built-in packs that a mod ships. */
public final class ResourceLoader {
    private ResourceLoader() { }

    /**
     * Makes the mod's folder resourcepacks/&lt;id path&gt; an available pack with the id and title given;
     * false when the folder is missing or not a readable pack.
     */
    public static boolean registerBuiltinPack(Identifier id, ModContainer mod, Component title, PackActivationType type) {
        Optional<Path> folder = mod.findPath("resourcepacks/" + id.path());
        if (folder.isEmpty()) return false;
        try {
            Minecraft.getInstance().getResourcePackRepository().addBuiltin(new Pack(id.toString(), title, folder.get()));
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
