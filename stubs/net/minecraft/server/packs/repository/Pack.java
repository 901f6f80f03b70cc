/*
 * Reads a folder or zip pack's pack.mcmeta description; a non-string one stays raw JSON text,
 * where Minecraft parses it as a text component.
 */
package net.minecraft.server.packs.repository;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.network.chat.Component;

/** Stand-in for Minecraft's resource pack entry: its id, title and the description from its pack.mcmeta. */
public class Pack {
    private final String id;
    private final Component title;
    private final Component description;

    /** Reads a pack from a folder or a zip. */
    public Pack(String id, Component title, Path location) throws IOException {
        this.id = id;
        this.title = title;
        if (Files.isDirectory(location)) {
            this.description = readDescription(location.resolve("pack.mcmeta"));
        } else {
            try (FileSystem zip = FileSystems.newFileSystem(location)) {
                this.description = readDescription(zip.getPath("pack.mcmeta"));
            }
        }
    }

    private static Component readDescription(Path mcmeta) throws IOException {
        JsonElement d = JsonParser.parseString(Files.readString(mcmeta))
                .getAsJsonObject().getAsJsonObject("pack").get("description");
        return Component.literal(d.isJsonPrimitive() ? d.getAsString() : d.toString());
    }

    public String getId() {
        return id;
    }

    public Component getTitle() {
        return title;
    }

    public Component getDescription() {
        return description;
    }
}
