/*
 * Drives whole play sessions end to end: each test feeds newline-separated commands to the
 * launcher as its standard input, captures everything the game prints, then asserts on that text.
 * The game folder is a fresh temporary directory per test, so packs made with folderPack exist
 * only for that test and must be written before play starts. Assertions either search the whole
 * output or compare, in order, the lines that begin with a fixed prefix.
 */
package totem.tweaks.client;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.loader.launch.Launcher;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The jobs as a player does them: the game started through the launcher, with the mod's mixin woven. */
class GameTest {
    @TempDir
    Path gameDir;

    /**
     * Runs one complete session in gameDir; the commands are joined with newlines so each one is
     * read as its own input line, and both input and output use UTF-8.
     */
    private String play(String... commands) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Launcher.launch(new String[] {"--gameDir", gameDir.toString()},
                new ByteArrayInputStream(String.join("\n", commands).getBytes(UTF_8)), new PrintStream(out, true, UTF_8));
        return out.toString(UTF_8);
    }

    /**
     * Keeps matching lines in output order, so an equality assert checks both the lines and their
     * sequence; for example, lines(out, "[Chat]") drops every line that was not printed as chat.
     */
    private static List<String> lines(String out, String prefix) {
        return out.lines().filter(line -> line.startsWith(prefix)).toList();
    }

    /**
     * Creates an unzipped pack folder under resourcepacks, which the output then names
     * file/<name>, as in file/sound_pop; the description is pasted into pack.mcmeta as is, without
     * JSON escaping.
     */
    private void folderPack(String name, String description) throws IOException {
        Path dir = Files.createDirectories(gameDir.resolve("resourcepacks").resolve(name));
        Files.writeString(dir.resolve("pack.mcmeta"), "{\"pack\":{\"pack_format\":75,\"description\":\"" + description + "\"}}");
    }

    @Test
    void startRegistersTheBundledPackAndBothKeys() throws Exception {
        String out = play("packs", "controls");
        assertTrue(out.contains("Available: totem-tweaks:totem_blank \"Visual Tweaks: Blank\""));
        assertTrue(out.contains("Next Totem Style [key.totem-tweaks.next_totem] in Visual Tweaks [totem-tweaks:main]: J"));
        assertTrue(out.contains("Next Totem Sound [key.totem-tweaks.next_sound] in Visual Tweaks [totem-tweaks:main]: K"));
    }

    @Test
    void jCyclesTheTotemStyleAndWrapsToDefaultWithAChatLineOnlyInAWorld() throws Exception {
        // The J press before join selects the blank pack with no chat line; the press after join
        // wraps back to default, which prints the only chat line and leaves an empty selection.
        String out = play("key J", "packs", "join", "key J", "packs");
        assertEquals(List.of("Selected: totem-tweaks:totem_blank", "Selected: "), lines(out, "Selected:"));
        assertEquals(List.of("[Chat] Totem Style: Default (Vanilla)"), lines(out, "[Chat]"));
    }

    @Test
    void kCyclesTheTotemSound() throws Exception {
        folderPack("sound_pop", "Pop");
        // With one sound pack present, a single K press selects it, and the chat line shows the
        // pack's description, Pop.
        String out = play("join", "key K", "packs");
        assertEquals(List.of("[Chat] Totem Sound: Pop"), lines(out, "[Chat]"));
        assertEquals(List.of("Selected: file/sound_pop"), lines(out, "Selected:"));
    }

    @Test
    void configureOpensTheStylesTabSetToTheActivePacks() throws Exception {
        // The J press first makes the screen open on Blank, which shows that the tab reads the
        // current selection rather than a stored default.
        String out = play("key J", "configure totem-tweaks", "screen");
        assertTrue(out.contains("== Visual Tweaks ==\n[Styles]\n  Tip: drag and drop resource packs onto this screen to add them.\n"
                + "  Totem Style: Blank   (What the totem looks like. Press J in-game to cycle.)\n"
                + "  Totem Sound: Default (Vanilla)"));
        assertTrue(out.contains("  GUI: Default (Vanilla)"));
    }

    @Test
    void saveAppliesTheChoicesAndReloadsOnlyWhenTheyChange() throws Exception {
        folderPack("hearts_red", "Red");
        // Hearts moves from default to the red pack and Totem Style from default to Blank; the
        // second save follows no change, so exactly one reload line is expected, with the totem
        // pack ahead of the hearts pack.
        String out = play("configure totem-tweaks", "click Hearts", "click Totem Style", "save", "save", "packs");
        assertEquals(List.of("Reloading resources: totem-tweaks:totem_blank, file/hearts_red"), lines(out, "Reloading"));
        assertEquals(List.of("Selected: totem-tweaks:totem_blank, file/hearts_red"), lines(out, "Selected:"));
    }

    @Test
    void creditsAndAddYourOwnTabs() throws Exception {
        folderPack("hearts_red", "by Ann");
        String out = play("configure totem-tweaks", "screen");
        assertTrue(out.contains("[Credits]\n  Visual Tweaks by Marlowen\n  Totem Style:\n    Blank placeholder totem by Visual Tweaks\n"
                + "  Hearts:\n    Red - by Ann\n"));
        assertTrue(out.contains("[Add Your Own]\n  Drag and drop onto this screen:\n"));
    }

    @Test
    void droppedFilesAreImportedAndTheSummaryShowsOnce(@TempDir Path downloads) throws Exception {
        Path png = Files.writeString(downloads.resolve("My Totem.png"), "png");
        Path mp3 = Files.writeString(downloads.resolve("song.mp3"), "mp3");
        // The png path is quoted because it contains a space; the two Totem Style clicks step from
        // default through Blank to the imported pack, shown as My (Custom).
        String out = play("configure totem-tweaks", "drop \"" + png + "\" " + mp3, "click Totem Style", "click Totem Style",
                "screen", "close", "configure totem-tweaks", "screen");
        // Splitting on the title gives the text before any screen, then one piece per printed
        // screen, so screens[1] is the screen after the drop and screens[2] the one reopened after
        // close.
        String[] screens = out.split("== Visual Tweaks ==");
        assertTrue(screens[1].contains("  Added: My  |  Skipped: song.mp3 (convert it to .ogg first, e.g. with Audacity)\n"));
        assertTrue(screens[1].contains("  Totem Style: My (Custom)"));
        assertFalse(screens[2].contains("Added:"));
        // Any other screen keeps its own drop handling.
        assertFalse(TotemTweaksConfigScreen.isOurs(new Screen(Component.literal("Resource Packs")) { }));
    }
}
