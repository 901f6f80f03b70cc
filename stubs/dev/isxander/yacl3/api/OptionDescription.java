package dev.isxander.yacl3.api;

import net.minecraft.network.chat.Component;

/** Stand-in for YetAnotherConfigLib's option description: the text shown beside an option. */
public record OptionDescription(Component text) {
    public static OptionDescription of(Component text) {
        return new OptionDescription(text);
    }
}
