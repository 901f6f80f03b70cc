package net.minecraft.server.packs.repository;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.network.chat.Component;

/**
 * Stand-in for Minecraft's resource pack repository: the built-in packs plus the zips and folders
 * in the resource pack folder (ids "file/<name>"), and the selected ones in order.
 */
public class PackRepository {
    private final Path directory;
    private final Map<String, Pack> builtin = new LinkedHashMap<>();
    private final Map<String, Pack> available = new LinkedHashMap<>();
    private final List<String> selected = new ArrayList<>();

    public PackRepository(Path directory) {
        this.directory = directory;
    }

    /** A pack that ships with the game or a mod; it is available from the next reload on. */
    public void addBuiltin(Pack pack) {
        builtin.put(pack.getId(), pack);
    }

    /** Rescans the packs; selected packs that are gone are dropped. */
    public void reload() {
        available.clear();
        available.putAll(builtin);
        if (Files.isDirectory(directory)) {
            try (Stream<Path> files = Files.list(directory)) {
                for (Path file : files.sorted().toList()) {
                    String name = file.getFileName().toString();
                    if (!Files.isDirectory(file) && !name.endsWith(".zip")) continue;
                    try {
                        available.put("file/" + name, new Pack("file/" + name, Component.literal(name), file));
                    } catch (IOException | RuntimeException e) {
                        // Not a readable pack: the game leaves it out of the list.
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        selected.retainAll(available.keySet());
    }

    public Collection<Pack> getAvailablePacks() {
        return available.values();
    }

    public Collection<String> getSelectedIds() {
        return List.copyOf(selected);
    }

    public Pack getPack(String id) {
        return available.get(id);
    }

    public void setSelected(Collection<String> ids) {
        selected.clear();
        for (String id : ids) {
            if (available.containsKey(id) && !selected.contains(id)) selected.add(id);
        }
    }
}
