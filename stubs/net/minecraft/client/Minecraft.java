package net.minecraft.client;

import java.io.PrintStream;
import java.nio.file.Path;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.packs.repository.PackRepository;

/**
 * Stand-in for Minecraft's client: the game folder, options, the player in a world, the open
 * screen, the resource pack repository and the client tick. What the window would show is printed
 * on the console.
 */
public class Minecraft {
    private static Minecraft instance;

    public final Options options = new Options();
    public final PrintStream console;
    /** Null outside a world. */
    public LocalPlayer player;
    /** Null when no screen is open. */
    public Screen screen;
    private final Path gameDirectory;
    private final PackRepository resourcePackRepository;

    public Minecraft(Path gameDirectory, PrintStream console) {
        this.gameDirectory = gameDirectory;
        this.console = console;
        this.resourcePackRepository = new PackRepository(getResourcePackDirectory());
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public Path getResourcePackDirectory() {
        return gameDirectory.resolve("resourcepacks");
    }

    public PackRepository getResourcePackRepository() {
        return resourcePackRepository;
    }

    public void setScreen(Screen screen) {
        this.screen = screen;
    }

    /** One client tick; Fabric API's end-of-tick listeners run at its end. */
    public void tick() {
        for (ClientTickEvents.EndTick listener : ClientTickEvents.END_CLIENT_TICK.listeners()) listener.onEndTick(this);
    }
}
