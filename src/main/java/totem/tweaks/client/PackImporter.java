package totem.tweaks.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.minecraft.client.Minecraft;

/**
 * Turns dropped files (single textures, sounds, zipped or folder packs) into
 * small Resource Packs, sorted by slot.
 *
 * A bundle can hold files for several slots at once. We look at where each
 * file sits and deal out a small focused pack per slot, so it shows up in the
 * right dropdown on its own.
 *
 * For the Totem Style, every kept JSON file is followed out to the models,
 * item definitions and textures it references, so the totem keeps the files
 * it needs.
 */
public final class PackImporter {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Matches an optional lowercase namespace and colon, then a lowercase path. Strings with
     * spaces or capitals never match, so display names and similar text are not followed. Example:
     * "item/totem_of_undying" has no namespace and is read as minecraft.
     */
    private static final Pattern RESOURCE_REF = Pattern.compile("^(?:([a-z0-9_.-]+):)?([a-z0-9_./-]+)$");

    /** Which packs were made, and which files we could not use. */
    public static final class Result {
        public final List<String> created = new ArrayList<>(); // pack names, "<label>: <pack name>" for split bundles
        public final List<String> skipped = new ArrayList<>(); // "<file> (<reason>)"

        /** One friendly line, e.g. "Added: Totem Style: x, Hearts: y". */
        public String summary() {
            StringBuilder s = new StringBuilder();
            if (!created.isEmpty()) s.append("Added: ").append(String.join(", ", created));
            if (!skipped.isEmpty()) {
                if (!s.isEmpty()) s.append("  |  ");
                s.append("Skipped: ").append(String.join(", ", skipped));
            }
            return s.toString();
        }
    }

    private PackImporter() { }

    /** Imports each dropped file on its own; one bad file never hides the others. */
    public static Result importAll(List<Path> files) {
        Result result = new Result();
        for (Path file : files) {
            // Packs already written for this file before a failure stay on disk and in created.
            try {
                importOne(file, result);
            } catch (Exception e) {
                result.skipped.add(file.getFileName() + " (could not read it)");
            }
        }
        return result;
    }

    private static void importOne(Path file, Result result) throws IOException {
        String fileName = file.getFileName().toString();
        // Lower-cased only for extension checks, so ".PNG" matches too.
        String lower = fileName.toLowerCase(Locale.ROOT);
        String base = slug(stripExtension(fileName));

        // A single image is a totem — drop it in as the one texture it is.
        if (lower.endsWith(".png")) {
            Map<String, byte[]> files = new LinkedHashMap<>();
            files.put("assets/minecraft/textures/item/totem_of_undying.png", Files.readAllBytes(file));
            result.created.add(write(PackManager.Kind.TOTEM, base, files, "Imported from " + fileName, null));
            return;
        }

        // A single sound is the pop sound itself.
        if (lower.endsWith(".ogg")) {
            Map<String, byte[]> files = new LinkedHashMap<>();
            files.put("assets/minecraft/sounds/item/totem/use_totem.ogg", Files.readAllBytes(file));
            result.created.add(write(PackManager.Kind.SOUND, base, files, "Imported from " + fileName, null));
            return;
        }

        // Only .ogg is used for pack sounds.
        if (lower.endsWith(".mp3") || lower.endsWith(".wav") || lower.endsWith(".m4a")) {
            result.skipped.add(fileName + " (convert it to .ogg first, e.g. with Audacity)");
            return;
        }

        if (lower.endsWith(".zip")) {
            // The zip stays open only while splitPack runs. readAll copies every entry into memory
            // first, so nothing reads from the zip after it closes.
            try (FileSystem zip = FileSystems.newFileSystem(file)) {
                splitPack(zip.getPath("/"), fileName, base, result);
            }
            return;
        }

        if (Files.isDirectory(file)) {
            splitPack(file, fileName, base, result);
            return;
        }

        result.skipped.add(fileName + " (not a pack, .png or .ogg)");
    }

    /** Which slot owns this file inside a pack bundle, or null to leave it out. */
    private static PackManager.Kind classify(String path) {
        String p = path.toLowerCase(Locale.ROOT);
        // Paths are pack-relative with "/" separators, as readAll builds them.
        if (!p.startsWith("assets/")) return null; // only asset files are sorted into slots
        if (p.contains("/sounds/")) {
            // sounds.json has no "/sounds/" segment and comes back null here; the loop below
            // handles it.
            return p.contains("totem") && p.endsWith(".ogg") ? PackManager.Kind.SOUND : null;
        }
        if (p.contains("/textures/gui/sprites/hud/heart/")) return PackManager.Kind.HEARTS;
        if (p.contains("/textures/gui/sprites/hud/crosshair")) return PackManager.Kind.CROSSHAIR;
        if (p.contains("/textures/misc/enchanted_glint") || p.contains("/textures/misc/enchanted_item_glint")) {
            return PackManager.Kind.GLINT;
        }
        if (p.contains("elytra") && p.contains("/textures/")) return PackManager.Kind.ELYTRA;
        if (p.contains("totem")
                && (p.contains("/textures/") || p.contains("/models/") || p.contains("/items/")
                        || p.contains("/optifine/") || p.contains("/mcpatcher/"))) {
            return PackManager.Kind.TOTEM;
        }
        if (p.contains("/textures/gui/")) return PackManager.Kind.GUI;
        return null;
    }

    private static void splitPack(Path root, String fileName, String base, Result result) throws IOException {
        Map<String, byte[]> all = readAll(root);
        // With no pack.mcmeta this receives null, and readDescription falls back to the file name.
        String credit = readDescription(all.get("pack.mcmeta"), fileName);
        byte[] icon = all.get("pack.png");

        Map<PackManager.Kind, Map<String, byte[]>> parts = new EnumMap<>(PackManager.Kind.class);
        // Every slot gets a map up front, so parts.get never returns null below.
        for (PackManager.Kind k : PackManager.Kind.values()) parts.put(k, new LinkedHashMap<>());
        for (Map.Entry<String, byte[]> e : all.entrySet()) {
            PackManager.Kind kind = classify(e.getKey());
            if (kind != null) parts.get(kind).put(e.getKey(), e.getValue());
        }

        // Follow every reference out of the totem JSON files we already kept.
        resolveDependencies(all, parts.get(PackManager.Kind.TOTEM));

        // Keep only the totem binding from each sounds.json and pull along
        // just the .ogg files it names.
        for (Map.Entry<String, byte[]> e : all.entrySet()) {
            String path = e.getKey();
            if (!path.startsWith("assets/") || !path.endsWith("/sounds.json")) continue;
            JsonObject json;
            try {
                // A sounds.json that does not parse as an object is skipped without a note.
                json = JsonParser.parseString(new String(e.getValue(), StandardCharsets.UTF_8)).getAsJsonObject();
            } catch (Exception ex) { continue; }
            if (!json.has("item.totem.use")) continue;
            Map<String, byte[]> sound = parts.get(PackManager.Kind.SOUND);
            JsonObject kept = new JsonObject();
            kept.add("item.totem.use", json.get("item.totem.use"));
            // Replaces the file at the same path in the sound slot. Every other event is dropped,
            // so the pack changes only the totem sound.
            sound.put(path, GSON.toJson(kept).getBytes(StandardCharsets.UTF_8));
            JsonElement list = json.getAsJsonObject("item.totem.use").get("sounds");
            if (list instanceof JsonArray arr) {
                for (JsonElement s : arr) {
                    // Entries are a plain string or an object with "name". Example: "custom/pop"
                    // becomes assets/minecraft/sounds/custom/pop.ogg, and "mypack:pop" becomes
                    // assets/mypack/sounds/pop.ogg. A file the bundle lacks is just not copied.
                    String ref = s.isJsonObject() ? s.getAsJsonObject().get("name").getAsString() : s.getAsString();
                    String refNs = ref.contains(":") ? ref.substring(0, ref.indexOf(':')) : "minecraft";
                    String refPath = ref.contains(":") ? ref.substring(ref.indexOf(':') + 1) : ref;
                    copyIfPresent(all, sound, "assets/" + refNs + "/sounds/" + refPath + ".ogg");
                }
            }
        }

        // Language files go along with GUI textures.
        if (!parts.get(PackManager.Kind.GUI).isEmpty()) {
            for (Map.Entry<String, byte[]> e : all.entrySet()) {
                if (e.getKey().startsWith("assets/") && e.getKey().contains("/lang/")) {
                    parts.get(PackManager.Kind.GUI).put(e.getKey(), e.getValue());
                }
            }
        }

        boolean any = false;
        for (PackManager.Kind k : PackManager.Kind.values()) {
            Map<String, byte[]> files = parts.get(k);
            // A slot holding only .mcmeta files is not a pack worth having.
            if (files.isEmpty() || files.keySet().stream().allMatch(p -> p.endsWith(".mcmeta"))) continue;
            // Every slot pack shares base, credit and icon; the prefix keeps the zip names apart.
            result.created.add(k.label + ": " + write(k, base, files, credit, icon));
            any = true;
        }
        if (!any) result.skipped.add(fileName + " (nothing Visual Tweaks can use in it)");
    }

    /** Pulls every model, item definition, texture and texture .mcmeta that the
     *  picked JSON files reference into {@code picked}, following newly added
     *  JSON files in turn. Tag references (starting with "#") are skipped. */
    private static void resolveDependencies(Map<String, byte[]> all, Map<String, byte[]> picked) {
        // Breadth-first. A file is queued only when first added to picked, so models that
        // reference each other still finish.
        ArrayDeque<String> queue = new ArrayDeque<>();
        for (String p : picked.keySet()) if (p.endsWith(".json")) queue.add(p);
        while (!queue.isEmpty()) {
            String path = queue.poll();
            JsonElement json;
            try {
                json = JsonParser.parseString(new String(picked.get(path), StandardCharsets.UTF_8));
            } catch (Exception e) { continue; }
            List<String> refs = new ArrayList<>();
            collectStrings(json, refs);
            for (String ref : refs) {
                // A tag maps to "", which never matches because the path needs at least one
                // character.
                Matcher m = RESOURCE_REF.matcher(ref.startsWith("#") ? "" : ref);
                if (!m.matches()) continue;
                String ns = m.group(1) != null ? m.group(1) : "minecraft";
                String res = m.group(2);
                // Example: "minecraft:item/totem_of_undying" tries
                // models/item/totem_of_undying.json, items/…, textures/….png and .png.mcmeta. Only
                // paths that exist in the bundle are taken.
                String[] candidates = {
                        "assets/" + ns + "/models/" + res + ".json",
                        "assets/" + ns + "/items/" + res + ".json",
                        "assets/" + ns + "/textures/" + res + ".png",
                        "assets/" + ns + "/textures/" + res + ".png.mcmeta",
                };
                for (String c : candidates) {
                    if (all.containsKey(c) && !picked.containsKey(c)) {
                        picked.put(c, all.get(c));
                        // Only JSON is followed further; textures and .mcmeta are leaves.
                        if (c.endsWith(".json")) queue.add(c);
                    }
                }
            }
        }
    }

    private static void collectStrings(JsonElement e, List<String> out) {
        // Only string values are gathered. Object keys, numbers and booleans are ignored.
        if (e == null || e.isJsonNull()) return;
        if (e.isJsonPrimitive()) {
            if (e.getAsJsonPrimitive().isString()) out.add(e.getAsString());
        } else if (e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) collectStrings(x, out);
        } else {
            for (Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet()) collectStrings(x.getValue(), out);
        }
    }

    /** Every file in a folder or zip as path (with "/" separators) -> bytes. */
    private static Map<String, byte[]> readAll(Path root) throws IOException {
        Map<String, byte[]> out = new LinkedHashMap<>();
        try (Stream<Path> walk = Files.walk(root)) {
            for (Path p : walk.filter(Files::isRegularFile).toList()) {
                // Backslashes become "/" so folder imports match the "assets/…" checks. Zip paths
                // can keep a leading "/", removed next.
                String rel = root.relativize(p).toString().replace('\\', '/');
                if (rel.startsWith("/")) rel = rel.substring(1);
                out.put(rel, Files.readAllBytes(p));
            }
        }
        return out;
    }

    private static void copyIfPresent(Map<String, byte[]> from, Map<String, byte[]> to, String path) {
        if (from.containsKey(path)) to.put(path, from.get(path));
    }

    /** The bundle's own description, or a friendly fallback. Description fields
     *  can be a plain string, a text component, or an array of components. */
    private static String readDescription(byte[] mcmeta, String fileName) {
        try {
            // Expects {"pack":{"description":…}}. Any missing or wrongly typed part throws and
            // uses the fallback.
            JsonElement d = JsonParser.parseString(new String(mcmeta, StandardCharsets.UTF_8))
                    .getAsJsonObject().getAsJsonObject("pack").get("description");
            // Drops each "§" plus the character after it, then folds whitespace. Example: "§6Gold
            // §rPack\nby x" becomes "Gold Pack by x".
            String text = flattenText(d).replaceAll("\u00a7.", "").replace('\n', ' ')
                    .replaceAll("\\s+", " ").trim();
            if (!text.isEmpty()) return text;
        } catch (Exception ignored) { }
        return "Imported from " + fileName;
    }

    private static String flattenText(JsonElement e) {
        if (e == null || e.isJsonNull()) return "";
        if (e.isJsonPrimitive()) return e.getAsString();
        StringBuilder sb = new StringBuilder();
        if (e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) sb.append(flattenText(x));
        } else {
            JsonObject o = e.getAsJsonObject();
            // Only "text" and "extra" count; other component fields add nothing.
            if (o.has("text")) sb.append(o.get("text").getAsString());
            if (o.has("extra")) sb.append(flattenText(o.get("extra")));
        }
        return sb.toString();
    }

    private static String write(PackManager.Kind kind, String base, Map<String, byte[]> files,
                                String credit, byte[] icon) throws IOException {
        Path dir = Minecraft.getInstance().getResourcePackDirectory();
        Files.createDirectories(dir);
        Path target = dir.resolve(kind.prefix + base + ".zip");
        // Never overwrites an existing zip. Example: if totem_my_pack.zip exists, this tries
        // totem_my_pack_2.zip, then _3.
        for (int i = 2; Files.exists(target); i++) target = dir.resolve(kind.prefix + base + "_" + i + ".zip");

        JsonObject pack = new JsonObject();
        pack.addProperty("pack_format", 75);
        // Both the supported_formats range and the min_format/max_format fields are written, so
        // the game's version check accepts the pack across a wide span of formats.
        JsonArray range = new JsonArray();
        range.add(1);
        range.add(1000);
        pack.add("supported_formats", range);
        pack.addProperty("min_format", 1);
        pack.addProperty("max_format", 1000);
        pack.addProperty("description", credit);
        JsonObject meta = new JsonObject();
        meta.add("pack", pack);

        try (OutputStream os = Files.newOutputStream(target); ZipOutputStream zip = new ZipOutputStream(os)) {
            put(zip, "pack.mcmeta", GSON.toJson(meta).getBytes(StandardCharsets.UTF_8));
            if (icon != null) put(zip, "pack.png", icon);
            for (Map.Entry<String, byte[]> e : files.entrySet()) put(zip, e.getKey(), e.getValue());
        }
        // "file/" plus the zip name is the id form isCustom and prettyName expect. Example:
        // "file/totem_my_pack.zip" shows as "My Pack".
        return PackManager.prettyName("file/" + target.getFileName());
    }

    private static void put(ZipOutputStream zip, String path, byte[] data) throws IOException {
        zip.putNextEntry(new ZipEntry(path));
        zip.write(data);
        zip.closeEntry();
    }

    private static String stripExtension(String name) {
        int dot = name.lastIndexOf('.');
        // dot > 0 keeps a name like ".hidden" whole.
        return dot > 0 ? name.substring(0, dot) : name;
    }

    private static String slug(String s) {
        // Example: "My Totem Pack" becomes "my_totem_pack", then "my_pack" once the slot word is
        // removed.
        String out = s.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "_").replaceAll("^_+|_+$", "");
        // Strip our own slot words so the generated name does not repeat the
        // slot prefix it gets in front.
        for (PackManager.Kind k : PackManager.Kind.values()) {
            // Relies on every prefix ending in "_".
            String word = k.prefix.substring(0, k.prefix.length() - 1); // e.g. "totem"
            // Removes only whole underscore-separated words, so "totems" stays. A name made only
            // of slot words ends up empty and becomes "imported".
            out = out.replaceAll("(^|_)" + word + "(_|$)", "$1").replaceAll("^_+|_+$", "");
        }
        return out.isEmpty() ? "imported" : out;
    }
}
