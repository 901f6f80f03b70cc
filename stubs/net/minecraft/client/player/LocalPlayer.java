package net.minecraft.client.player;

import java.io.PrintStream;

import net.minecraft.network.chat.Component;

/** Stand-in for Minecraft's client player: its chat is a line on the console. */
public class LocalPlayer {
    private final PrintStream chat;

    public LocalPlayer(PrintStream chat) {
        this.chat = chat;
    }

    public void sendSystemMessage(Component message) {
        chat.println("[Chat] " + message.getString());
    }
}
