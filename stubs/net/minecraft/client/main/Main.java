/*
 * Plays the client from typed commands: mod client entrypoints run and packs are scanned first,
 * then each input line is one player action until quit or end of input.
 */
package net.minecraft.client.main;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.terraformersmc.modmenu.api.ModMenuApi;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.repository.Pack;

/**
 * Stand-in for Minecraft's client start. In place of a window it reads the player's actions as
 * typed commands and prints what the player would see: the open screen as text, chat lines, the
 * key mappings and the packs. The launcher calls run with the game's classes woven.
 */
public final class Main {
    private Main() { }

    public static void run(String[] args, InputStream in, PrintStream out) throws IOException {
        // Minecraft takes --gameDir anywhere among its options and defaults to the working
        // directory; here it counts only as the first argument and the default is run.
        Path gameDir = Path.of(args.length > 1 && args[0].equals("--gameDir") ? args[1] : "run");
        Minecraft mc = new Minecraft(gameDir, out);
        FabricLoader loader = FabricLoader.getInstance();
        for (ClientModInitializer mod : loader.getEntrypoints("client", ClientModInitializer.class)) mod.onInitializeClient();
        mc.getResourcePackRepository().reload();

        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        for (String line; (line = reader.readLine()) != null; ) {
            String[] words = line.trim().split("\\s+", 2);
            String arg = words.length > 1 ? words[1] : "";
            switch (words[0]) {
                case "screen" -> out.println(mc.screen != null ? mc.screen.render() : mc.player != null ? "In game" : "Title screen");
                case "configure" -> {
                    // Mod Menu's Configure button, with the open screen to return to.
                    List<ModMenuApi> menus = loader.getModContainer(arg)
                            .map(mod -> mod.getEntrypoints("modmenu", ModMenuApi.class)).orElse(List.of());
                    if (menus.isEmpty()) out.println("No config screen for " + arg);
                    else mc.setScreen(menus.get(0).getModConfigScreenFactory().create(mc.screen));
                }
                case "click", "save" -> {
                    String label = words[0].equals("save") ? "Save" : arg;
                    if (mc.screen == null || !mc.screen.click(label)) out.println("Nothing to click: " + label);
                }
                case "close" -> {
                    if (mc.screen != null) mc.screen.onClose();
                }
                case "drop" -> {
                    // Paths are separated by spaces; a path with spaces goes in double quotes.
                    List<Path> files = new ArrayList<>();
                    Matcher path = Pattern.compile("\"([^\"]*)\"|(\\S+)").matcher(arg);
                    while (path.find()) files.add(Path.of(path.group(1) != null ? path.group(1) : path.group(2)));
                    if (mc.screen != null) mc.screen.onFilesDrop(files);
                }
                case "key" -> {
                    // Letter and digit keys have their character as key code.
                    KeyMapping.click(Character.toUpperCase(arg.charAt(0)));
                    mc.tick();
                }
                case "join" -> {
                    mc.player = new LocalPlayer(out);
                    mc.setScreen(null);
                }
                case "leave" -> mc.player = null;
                case "controls" -> {
                    for (KeyMapping key : mc.options.keyMappings) {
                        Identifier category = key.getCategory().id();
                        String categoryName = "key.category." + category.namespace() + "." + category.path();
                        out.println(translate(loader, key.getName(), category.namespace()) + " [" + key.getName() + "] in "
                                + translate(loader, categoryName, category.namespace()) + " [" + category + "]: "
                                + (char) key.getKey());
                    }
                }
                case "packs" -> {
                    for (Pack pack : mc.getResourcePackRepository().getAvailablePacks()) {
                        out.println("Available: " + pack.getId() + " \"" + pack.getTitle().getString() + "\"");
                    }
                    out.println("Selected: " + String.join(", ", mc.getResourcePackRepository().getSelectedIds()));
                }
                case "quit" -> {
                    return;
                }
                case "" -> { }
                default -> out.println("Unknown command: " + words[0]);
            }
        }
    }

    /** The English text for a translation key from the mod's own lang file, or the key itself. */
    private static String translate(FabricLoader loader, String key, String modId) throws IOException {
        // Minecraft translates from the merged language files of all loaded resources; this reads
        // only the en_us.json of the mod whose id is the category's namespace, for the key name
        // too.
        Path lang = loader.getModContainer(modId).flatMap(mod -> mod.findPath("assets/" + modId + "/lang/en_us.json")).orElse(null);
        if (lang == null) return key;
        JsonObject names = JsonParser.parseString(Files.readString(lang)).getAsJsonObject();
        return names.has(key) ? names.get(key).getAsString() : key;
    }
}
