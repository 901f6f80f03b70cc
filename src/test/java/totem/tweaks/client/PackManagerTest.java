/*
 * Sets up four folder packs and extra built-in packs, then checks which packs PackManager offers
 * for a slot and how apply rewrites the selection. The console of the Minecraft instance is
 * captured so that the reload message can be compared exactly.
 */
package totem.tweaks.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackRepository;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Which packs fill a slot, in what order, and how a set of choices is applied. */
class PackManagerTest {
    @TempDir
    Path gameDir;

    private final ByteArrayOutputStream console = new ByteArrayOutputStream();
    private PackRepository repo;

    @BeforeEach
    void startGame() throws IOException {
        // Three names carry the slot prefixes totem_ and hearts_; other matches no slot and plays
        // a pack the player chose for other reasons.
        for (String name : List.of("totem_zeta", "totem_alpha", "hearts_red", "other")) {
            Path dir = Files.createDirectories(gameDir.resolve("resourcepacks").resolve(name));
            Files.writeString(dir.resolve("pack.mcmeta"), "{\"pack\":{\"description\":\"" + name + "\"}}");
        }
        Minecraft mc = new Minecraft(gameDir, new PrintStream(console, true));
        // After this, totem-tweaks:totem_blank is among the totem options, while the two built-ins
        // added below are not.
        PackManager.registerBuiltinPacks();
        repo = mc.getResourcePackRepository();
        // Built-in packs of the slot's prefix that another mod ships, or that this mod did not find at start.
        repo.addBuiltin(new Pack("other-mod:totem_blank", Component.literal("x"), gameDir.resolve("resourcepacks/other")));
        repo.addBuiltin(new Pack("totem-tweaks:totem_extra", Component.literal("x"), gameDir.resolve("resourcepacks/other")));
        repo.reload();
    }

    @Test
    void aSlotOffersDefaultThenItsOwnPacksByPrettyName() {
        // Default comes first, then the slot's packs ordered by shown name rather than id, so the
        // blank built-in sits between alpha and zeta; the other-mod pack and totem_extra are left
        // out despite their totem_ names.
        assertEquals(List.of("default", "file/totem_alpha", "totem-tweaks:totem_blank", "file/totem_zeta"),
                PackManager.options(PackManager.Kind.TOTEM));
        assertEquals(List.of("default", "file/hearts_red"), PackManager.options(PackManager.Kind.HEARTS));
    }

    @Test
    void applyKeepsThePlayersOtherPacksAndPutsTheSlotPacksLast() {
        repo.setSelected(List.of("file/totem_zeta", "file/other"));
        Map<PackManager.Kind, String> choices = new EnumMap<>(PackManager.Kind.class);
        choices.put(PackManager.Kind.TOTEM, "file/totem_alpha");
        choices.put(PackManager.Kind.HEARTS, "file/hearts_red");
        // zeta, a totem pack, gives way to the new choice, other stays first, and the chosen packs
        // follow in slot order; the single reload line shows one reload for the whole map.
        PackManager.apply(choices);
        assertEquals(List.of("file/other", "file/totem_alpha", "file/hearts_red"), List.copyOf(repo.getSelectedIds()));
        assertEquals("Reloading resources: file/other, file/totem_alpha, file/hearts_red\n", console.toString());
    }
}
