package totem.tweaks.client;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Stream;

import net.fabricmc.fabric.api.resource.v1.ResourceLoader;
import net.fabricmc.fabric.api.resource.v1.pack.PackActivationType;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackRepository;

/**
 * The visual slots a player can switch between, and how they map to
 * Minecraft's own resource-pack system.
 *
 * Each choice is its own small resource pack whose name starts with the
 * slot's prefix. Switching a slot enables that pack and drops the slot's
 * other packs, leaving every other slot as it was.
 */
public final class PackManager {

    /**
     * Also the namespace of built-in pack ids; matches requires it in the id.
     */
    public static final String MOD_ID = "totem-tweaks";
    /**
     * Not a real pack id; it means none of the slot's packs are selected.
     */
    public static final String DEFAULT = "default";

    /** A visual slot with a label and its short tooltip explanation. */
    public enum Kind {
        /**
         * Prefixes must end in "_", since slug and prettyName cut there. kindOf takes the first
         * prefix that matches, so a prefix must not begin another.
         */
        TOTEM("totem_", "Totem Style", "What the totem looks like. Press J in-game to cycle."),
        SOUND("sound_", "Totem Sound", "The sound when a totem pops. Press K in-game to cycle."),
        GLINT("glint_", "Enchant Glint", "The shimmer on enchanted items and armor."),
        ELYTRA("elytra_", "Elytra", "The elytra texture, worn and as an item."),
        HEARTS("hearts_", "Hearts", "The health hearts on your HUD."),
        CROSSHAIR("crosshair_", "Crosshair", "The crosshair in the middle of the screen."),
        GUI("gui_", "GUI", "Inventory, chest, furnace and other menu textures.");

        public final String prefix;
        public final String label;
        public final String description;

        Kind(String prefix, String label, String description) {
            this.prefix = prefix;
            this.label = label;
            this.description = description;
        }
    }

    /** The names of the mod's bundled pack folders, found at startup. */
    private static final List<String> BUILTINS = new ArrayList<>();

    private PackManager() { }

    /** Finds and registers this mod's bundled slot packs. Call once on startup. */
    public static void registerBuiltinPacks() {
        // Throws when this mod is not loaded under MOD_ID.
        ModContainer mod = FabricLoader.getInstance().getModContainer(MOD_ID).orElseThrow();
        Path root = mod.findPath("resourcepacks").orElse(null);
        if (root == null) return; // nothing bundled
        try (Stream<Path> dirs = Files.list(root)) {
            for (Path dir : dirs.sorted().toList()) {
                if (!Files.isDirectory(dir)) continue;
                // Folder names from a jar file system can carry a trailing "/".
                String name = dir.getFileName().toString().replace("/", "");
                if (kindOf(name) == null) continue; // not one of ours
                BUILTINS.add(name);
                ResourceLoader.registerBuiltinPack(
                        Identifier.fromNamespaceAndPath(MOD_ID, name), mod,
                        Component.literal("Visual Tweaks: " + prettyName(name)),
                        PackActivationType.NORMAL);
            }
        } catch (Exception e) {
            // Any failure here aborts client startup.
            throw new RuntimeException("Visual Tweaks: failed to load built-in packs", e);
        }
    }

    /** Re-reads the available packs, so newly added files show up. */
    public static void refresh() { repo().reload(); }

    /** Every pack that belongs to this slot — ours and the player's — with the
     *  vanilla option first. */
    public static List<String> options(Kind kind) {
        List<String> list = new ArrayList<>();
        for (Pack pack : repo().getAvailablePacks()) {
            if (matches(pack.getId(), kind)) list.add(pack.getId());
        }
        // Sorted by display name; DEFAULT is inserted afterwards so it stays first.
        list.sort(Comparator.comparing(PackManager::prettyName));
        list.add(0, DEFAULT);
        return list;
    }

    /** The one active option for this slot (vanilla when it has no packs on). */
    public static String getActive(Kind kind) {
        // If several of the slot's packs are selected, the first in options order counts.
        for (String id : options(kind)) {
            if (repo().getSelectedIds().contains(id)) return id;
        }
        return DEFAULT;
    }

    /** The active option for every slot. */
    public static Map<Kind, String> getAllActive() {
        Map<Kind, String> map = new EnumMap<>(Kind.class);
        for (Kind k : Kind.values()) map.put(k, getActive(k));
        return map;
    }

    /** The option after the current one, wrapping around (used by the hotkeys). */
    public static String next(Kind kind) {
        List<String> all = options(kind);
        int i = all.indexOf(getActive(kind));
        // Example: options [default, a, b] with b active gives index 3 % 3 = 0, back to default.
        // The list always holds DEFAULT, so the size is never zero.
        return all.get((i + 1) % all.size());
    }

    /** Whether this option is a zip the player added themselves. */
    public static boolean isCustom(String id) { return id.startsWith("file/"); }

    /** A readable name for the menu: strips the ids down to what people recognise. */
    public static String prettyName(String id) {
        if (id.equals(DEFAULT)) return "Default (Vanilla)";
        String s = baseName(id);
        // Drops the slot prefix; a name without "_" is kept whole.
        s = s.substring(s.indexOf('_') + 1).replace('_', ' ');
        StringBuilder out = new StringBuilder();
        for (String word : s.split(" ")) {
            if (!word.isEmpty()) out.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1)).append(' ');
        }
        return out.toString().trim();
    }

    /** The credit line a pack wrote for itself, for the menu to show. */
    public static Component credit(String id) {
        Pack pack = repo().getPack(id);
        return pack == null ? Component.literal("Unknown") : pack.getDescription();
    }

    /** Applies a whole set of choices. Everything else the player has switched
     *  on stays exactly as it is. */
    public static void apply(Map<Kind, String> choices) {
        PackRepository repo = repo();
        List<String> selected = new ArrayList<>(repo.getSelectedIds());
        // Nothing to do when the selection ends up unchanged; this skips a
        // needless resource reload.
        List<String> before = List.copyOf(selected);
        // Drop every slot pack first so each slot ends up with at most one.
        for (Kind k : Kind.values()) selected.removeAll(options(k));
        for (String id : choices.values()) {
            // Choices for packs no longer in the repository are ignored, and DEFAULT adds nothing.
            if (id != null && !id.equals(DEFAULT) && repo.getPack(id) != null) {
                // Chosen slot packs go after the player's other packs.
                selected.add(id);
            }
        }
        // The comparison is order-sensitive, so a first apply may still reload when slot packs
        // move to the end.
        if (selected.equals(before)) return;
        repo.setSelected(selected);
        Minecraft.getInstance().options.updateResourcePacks(repo);
    }

    /** Applies one slot's new choice. */
    public static void set(Kind kind, String id) {
        // Starts from the current state so every other slot keeps its pack.
        Map<Kind, String> choices = getAllActive();
        choices.put(kind, id);
        apply(choices);
    }

    private static PackRepository repo() {
        return Minecraft.getInstance().getResourcePackRepository();
    }

    /** Which slot a pack belongs to, or null when it is nobody's pack. */
    public static Kind kindOf(String name) {
        String base = name.toLowerCase(Locale.ROOT);
        for (Kind k : Kind.values()) {
            if (base.startsWith(k.prefix)) return k;
        }
        return null;
    }

    private static boolean matches(String id, Kind kind) {
        String base = baseName(id);
        if (kindOf(base) != kind) return false;
        if (isCustom(id)) return true;
        // Player zips need only the prefix. Built-in packs must carry MOD_ID and have been found
        // at startup. Other prefixed packs are left out.
        return id.contains(MOD_ID) && BUILTINS.contains(base);
    }

    /** The file or folder name of an id, without the .zip part. */
    private static String baseName(String id) {
        // Cuts after whichever of '/' or ':' comes last. Example: "file/totem_my_pack.zip" becomes
        // "totem_my_pack".
        String s = id.substring(Math.max(id.lastIndexOf('/'), id.lastIndexOf(':')) + 1);
        if (s.toLowerCase(Locale.ROOT).endsWith(".zip")) s = s.substring(0, s.length() - 4);
        return s.toLowerCase(Locale.ROOT);
    }
}
