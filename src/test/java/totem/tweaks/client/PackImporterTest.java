/*
 * Checks PackImporter.importAll against inputs built in a temporary folder: loose png and ogg
 * files, unpacked folders and zip bundles. A Minecraft is constructed before each test so imports
 * land in game/resourcepacks under that folder, where imported opens each resulting zip as a file
 * system to list its entries, and credit reads the description back out of its pack.mcmeta.
 * Result.created holds the display names of the new packs and Result.skipped a reason per rejected
 * input.
 */
package totem.tweaks.client;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.minecraft.client.Minecraft;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The import rules: single files, bundles split per slot, credits, and what is skipped. */
class PackImporterTest {
    /**
     * The full-heart sprite path; on its own it is enough for a folder to become a Hearts pack, as
     * the bare folder below shows.
     */
    private static final String HEART = "assets/minecraft/textures/gui/sprites/hud/heart/full.png";

    @TempDir
    Path dir;

    @BeforeEach
    void startGame() {
        // Only constructed, never kept: the game folder passed here is where imported later reads
        // the created zips from.
        new Minecraft(dir.resolve("game"), System.out);
    }

    private Path file(String name, String content) throws IOException {
        return Files.writeString(dir.resolve(name), content);
    }

    /**
     * Writes each entry under dir/name and creates its parent folders first, so a folder pack with
     * nested asset paths can be built from one map.
     */
    private Path folder(String name, Map<String, String> files) throws IOException {
        for (Map.Entry<String, String> e : files.entrySet()) {
            Path path = dir.resolve(name).resolve(e.getKey());
            Files.createDirectories(path.getParent());
            Files.writeString(path, e.getValue());
        }
        return dir.resolve(name);
    }

    private Path zip(String name, Map<String, String> files) throws IOException {
        Path zip = dir.resolve(name);
        // Closing the ZipOutputStream through try-with-resources writes the zip's central
        // directory; without it, the file would not open as a zip.
        try (OutputStream os = Files.newOutputStream(zip); ZipOutputStream out = new ZipOutputStream(os)) {
            for (Map.Entry<String, String> e : files.entrySet()) {
                out.putNextEntry(new ZipEntry(e.getKey()));
                out.write(e.getValue().getBytes(UTF_8));
            }
        }
        return zip;
    }

    /** Each file of an imported pack with its content. */
    private Map<String, String> imported(String zipName) throws IOException {
        try (FileSystem zip = FileSystems.newFileSystem(dir.resolve("game/resourcepacks").resolve(zipName));
             Stream<Path> walk = Files.walk(zip.getPath("/"))) {
            Map<String, String> files = new TreeMap<>();
            // Paths in a zip file system start with a slash, so substring(1) turns them into plain
            // entry names such as pack.mcmeta; the TreeMap keeps them sorted.
            for (Path p : walk.filter(Files::isRegularFile).toList()) files.put(p.toString().substring(1), Files.readString(p));
            return files;
        }
    }

    private String credit(String zipName) throws IOException {
        return JsonParser.parseString(imported(zipName).get("pack.mcmeta")).getAsJsonObject()
                .getAsJsonObject("pack").get("description").getAsString();
    }

    @Test
    void singleFilesBecomeTotemAndSoundPacksWithoutOverwriting() throws IOException {
        Path png = file("My Totem.png", "png");
        // The same png given twice yields a second pack, My 2, instead of overwriting; "My
        // Totem.png" becomes the name My and the zip totem_my.zip, while pop.ogg becomes Pop in
        // sound_pop.zip.
        PackImporter.Result result = PackImporter.importAll(List.of(png, png, file("pop.ogg", "ogg"),
                file("song.mp3", ""), file("notes.txt", "")));
        assertEquals(List.of("My", "My 2", "Pop"), result.created);
        // Skips keep the order given, and the reason follows the extension; the empty content of
        // both files is never looked at.
        assertEquals(List.of("song.mp3 (convert it to .ogg first, e.g. with Audacity)", "notes.txt (not a pack, .png or .ogg)"),
                result.skipped);
        assertEquals(Set.of("pack.mcmeta", "assets/minecraft/textures/item/totem_of_undying.png"), imported("totem_my_2.zip").keySet());
        assertEquals("png", imported("totem_my.zip").get("assets/minecraft/textures/item/totem_of_undying.png"));
        assertEquals("ogg", imported("sound_pop.zip").get("assets/minecraft/sounds/item/totem/use_totem.ogg"));
        // A loose file brings no pack.mcmeta, so the credit falls back to the name of the source
        // file.
        assertEquals("Imported from pop.ogg", credit("sound_pop.zip"));
    }

    @Test
    void aBundleIsSplitPerSlotWithTheFilesItsTotemAndSoundReference() throws IOException {
        // Built in two maps because Map.of takes at most ten pairs; the TreeMap fixes the order in
        // which entries are written to the zip.
        Map<String, String> bundle = new TreeMap<>(Map.of(
                "pack.mcmeta", "{\"pack\":{\"description\":\"Fancy by Ann\"}}",
                "pack.png", "icon",
                "assets/minecraft/items/totem_of_undying.json", "{\"model\":{\"model\":\"minecraft:item/fancy\"}}",
                "assets/minecraft/models/item/fancy.json", "{\"parent\":\"item/generated\",\"textures\":{\"layer0\":\"item/shiny\"}}",
                "assets/minecraft/textures/item/shiny.png", "shiny",
                "assets/minecraft/textures/item/shiny.png.mcmeta", "{}",
                "assets/minecraft/models/item/stick.json", "{\"textures\":{\"layer0\":\"item/stick\"}}",
                "assets/minecraft/sounds.json", "{\"item.totem.use\":{\"sounds\":[\"custom/pop\",{\"name\":\"mine:boom\"}]},"
                        + "\"block.stone.break\":{\"sounds\":[\"custom/crack\"]}}",
                "assets/minecraft/sounds/custom/pop.ogg", "pop",
                "assets/mine/sounds/boom.ogg", "boom"));
        bundle.putAll(Map.of(
                "assets/minecraft/sounds/custom/crack.ogg", "crack",
                HEART, "heart",
                "assets/minecraft/textures/gui/sprites/hud/crosshair.png", "crosshair",
                "assets/minecraft/textures/misc/enchanted_glint_item.png", "glint",
                "assets/minecraft/textures/entity/equipment/wings/elytra.png", "elytra",
                "assets/minecraft/textures/gui/container/inventory.png", "inventory",
                "assets/minecraft/lang/en_us.json", "{}",
                "assets/minecraft/textures/block/stone.png", "stone"));
        PackImporter.Result result = PackImporter.importAll(List.of(zip("Fancy Pack.zip", bundle)));

        // The slots come out in a fixed order, totem first, each named after the zip without its
        // extension; the stone texture and the block.stone.break sound belong to no slot and show
        // up in none of the checked packs.
        assertEquals(List.of("Totem Style: Fancy Pack", "Totem Sound: Fancy Pack", "Enchant Glint: Fancy Pack",
                "Elytra: Fancy Pack", "Hearts: Fancy Pack", "Crosshair: Fancy Pack", "GUI: Fancy Pack"), result.created);
        // The totem pack follows references: the items file names model item/fancy, whose layer0
        // names texture item/shiny, so shiny.png and its .mcmeta come along while the unrelated
        // stick model stays out; pack.mcmeta and pack.png are copied into each checked pack.
        assertEquals(Set.of("pack.mcmeta", "pack.png", "assets/minecraft/items/totem_of_undying.json",
                "assets/minecraft/models/item/fancy.json", "assets/minecraft/textures/item/shiny.png",
                "assets/minecraft/textures/item/shiny.png.mcmeta"), imported("totem_fancy_pack.zip").keySet());
        Map<String, String> sound = imported("sound_fancy_pack.zip");
        assertEquals(Set.of("pack.mcmeta", "pack.png", "assets/minecraft/sounds.json", "assets/minecraft/sounds/custom/pop.ogg",
                "assets/mine/sounds/boom.ogg"), sound.keySet());
        // sounds.json is cut down to item.totem.use, and both of its entries are kept: custom/pop
        // as a bare string, and mine:boom as an object in another namespace, which resolves to
        // assets/mine/sounds/boom.ogg; crack.ogg is left behind.
        assertEquals(Set.of("item.totem.use"), JsonParser.parseString(sound.get("assets/minecraft/sounds.json")).getAsJsonObject().keySet());
        // The GUI pack takes the container texture and the lang file but not the hud sprites,
        // which go to the Hearts and Crosshair packs instead.
        assertEquals(Set.of("pack.mcmeta", "pack.png", "assets/minecraft/textures/gui/container/inventory.png",
                "assets/minecraft/lang/en_us.json"), imported("gui_fancy_pack.zip").keySet());
        assertEquals(Set.of("pack.mcmeta", "pack.png", HEART), imported("hearts_fancy_pack.zip").keySet());
        // A split pack keeps the bundle's own description as its credit rather than a generated
        // one.
        assertEquals("Fancy by Ann", credit("elytra_fancy_pack.zip"));
    }

    @Test
    void theCreditIsReadFromAStringComponentOrArrayDescription() throws IOException {
        // All three description forms flatten to plain text: in the plain string the § codes are
        // removed, the newline becomes a space and the double space collapses, giving Gold Pack by
        // Ann; the component and array forms join their text parts, giving Gold by Ann.
        Map<String, String> descriptions = Map.of(
                "plain", "\"§6Gold §rPack\\nby  Ann\"",
                "component", "{\"text\":\"Gold \",\"extra\":[{\"text\":\"by Ann\"}]}",
                "array", "[{\"text\":\"Gold\"},\" by Ann\"]");
        for (Map.Entry<String, String> e : descriptions.entrySet()) {
            PackImporter.importAll(List.of(folder(e.getKey(), Map.of(HEART, "heart",
                    "pack.mcmeta", "{\"pack\":{\"description\":" + e.getValue() + "}}"))));
            assertEquals(e.getKey().equals("plain") ? "Gold Pack by Ann" : "Gold by Ann", credit("hearts_" + e.getKey() + ".zip"));
        }
        // A folder without pack.mcmeta falls back to its folder name for the credit, just as a
        // loose file does.
        PackImporter.importAll(List.of(folder("bare", Map.of(HEART, "heart"))));
        assertEquals("Imported from bare", credit("hearts_bare.zip"));
    }

    @Test
    void bundlesWithNothingUsableOrThatCannotBeReadAreSkipped() throws IOException {
        // Only the heart's .mcmeta is present, not the heart png, and block textures belong to no
        // slot, so the folder yields no pack.
        Path plain = folder("plain", Map.of("pack.mcmeta", "{}", HEART + ".mcmeta", "{}",
                "assets/minecraft/textures/block/stone.png", "stone"));
        // A file named .zip that is not a zip is skipped as unreadable, and importAll still
        // returns a result with both skips.
        PackImporter.Result result = PackImporter.importAll(List.of(plain, file("broken.zip", "not a zip")));
        assertEquals(List.of(), result.created);
        assertEquals(List.of("plain (nothing Visual Tweaks can use in it)", "broken.zip (could not read it)"), result.skipped);
    }
}
