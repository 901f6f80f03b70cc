package net.minecraft.client.gui.screens;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

/** Stand-in for Minecraft's screen, shown as text in place of being drawn. */
public abstract class Screen {
    protected final Component title;

    protected Screen(Component title) {
        this.title = title;
    }

    public Component getTitle() {
        return title;
    }

    /** Files dragged onto the window while this screen is open; a plain screen ignores them. */
    public void onFilesDrop(List<Path> files) {
    }

    public void onClose() {
        Minecraft.getInstance().setScreen(null);
    }

    /** What the screen shows. */
    public String render() {
        return title.getString();
    }

    /** A click on the widget with this label; false when the screen has none. */
    public boolean click(String label) {
        return false;
    }
}
