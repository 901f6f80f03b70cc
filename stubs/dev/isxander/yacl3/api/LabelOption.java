package dev.isxander.yacl3.api;

import net.minecraft.network.chat.Component;

/** Stand-in for YetAnotherConfigLib's label: a line of text with no value. */
public final class LabelOption extends Option<Component> {
    private LabelOption(Component text) {
        super(text, null, null, null);
    }

    public static LabelOption create(Component text) {
        return new LabelOption(text);
    }
}
