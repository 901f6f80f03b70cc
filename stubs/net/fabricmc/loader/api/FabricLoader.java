/*
 * Finds mods by scanning the class path for fabric.mod.json on the first getInstance; a later
 * duplicate id replaces the earlier mod.
 */
package net.fabricmc.loader.api;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/** Stand-in for Fabric Loader: the mods are found by their fabric.mod.json on the class path. */
public final class FabricLoader {
    private static FabricLoader instance;

    private final Map<String, ModContainer> mods = new LinkedHashMap<>();

    private FabricLoader() {
        try {
            for (URL modJson : Collections.list(FabricLoader.class.getClassLoader().getResources("fabric.mod.json"))) {
                ModContainer mod = new ModContainer(modJson);
                mods.put(mod.getId(), mod);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }

    public static FabricLoader getInstance() {
        if (instance == null) instance = new FabricLoader();
        return instance;
    }

    public Optional<ModContainer> getModContainer(String id) {
        return Optional.ofNullable(mods.get(id));
    }

    /** Every mod's entrypoints under this key, in mod order. */
    public <T> List<T> getEntrypoints(String key, Class<T> type) {
        List<T> all = new ArrayList<>();
        for (ModContainer mod : mods.values()) all.addAll(mod.getEntrypoints(key, type));
        return all;
    }
}
