/*
 * Parses fabric.mod.json and uses its folder as the mod root, opening a zip file system first when
 * the file lies in a jar so that Path.of resolves. Each getEntrypoints call builds fresh instances
 * through no-argument constructors.
 */
package net.fabricmc.loader.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/** Stand-in for Fabric Loader's mod container: a mod's fabric.mod.json and the folder or jar it sits in. */
public final class ModContainer {
    private final JsonObject metadata;
    private final Path root;

    ModContainer(URL modJson) throws IOException, URISyntaxException {
        try (Reader reader = new InputStreamReader(modJson.openStream(), StandardCharsets.UTF_8)) {
            metadata = JsonParser.parseReader(reader).getAsJsonObject();
        }
        URI uri = modJson.toURI();
        if (uri.getScheme().equals("jar")) {
            try {
                FileSystems.newFileSystem(uri, Map.of());
            } catch (FileSystemAlreadyExistsException e) {
                // Already open: Path.of finds it.
            }
        }
        root = Path.of(uri).getParent();
    }

    public String getId() {
        return metadata.get("id").getAsString();
    }

    /** A file or folder inside the mod, if it is there. */
    public Optional<Path> findPath(String file) {
        Path path = root.resolve(file);
        return Files.exists(path) ? Optional.of(path) : Optional.empty();
    }

    /** New instances of the classes this mod names under the entrypoint key. */
    public <T> List<T> getEntrypoints(String key, Class<T> type) {
        List<T> found = new ArrayList<>();
        JsonObject entrypoints = metadata.getAsJsonObject("entrypoints");
        if (entrypoints == null || !entrypoints.has(key)) return found;
        for (JsonElement name : entrypoints.getAsJsonArray(key)) {
            try {
                Class<?> c = Class.forName(name.getAsString(), true, ModContainer.class.getClassLoader());
                found.add(type.cast(c.getDeclaredConstructor().newInstance()));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Could not create entrypoint " + name + " of " + getId(), e);
            }
        }
        return found;
    }
}
