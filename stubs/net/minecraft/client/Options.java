package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.packs.repository.PackRepository;

/** Stand-in for Minecraft's options: the key mappings in Controls and the resource pack reload. */
public class Options {
    public final List<KeyMapping> keyMappings = new ArrayList<>();

    /** Takes the repository's selected packs as the game's resources, as a resource reload does. */
    public void updateResourcePacks(PackRepository repository) {
        Minecraft.getInstance().console.println("Reloading resources: " + String.join(", ", repository.getSelectedIds()));
    }
}
