package dev.isxander.yacl3.api.controller;

import dev.isxander.yacl3.api.Option;

import java.util.List;
import java.util.function.Function;

import net.minecraft.network.chat.Component;

/** Stand-in for YetAnotherConfigLib's cycling controller: a click steps to the next value, wrapping round. */
public final class CyclingListControllerBuilder<T> {
    private List<? extends T> values = List.of();
    private Function<T, Component> formatter = value -> Component.literal(String.valueOf(value));

    private CyclingListControllerBuilder() { }

    public static <T> CyclingListControllerBuilder<T> create(Option<T> option) {
        return new CyclingListControllerBuilder<>();
    }

    public CyclingListControllerBuilder<T> values(List<? extends T> values) {
        this.values = values;
        return this;
    }

    public CyclingListControllerBuilder<T> formatValue(Function<T, Component> formatter) {
        this.formatter = formatter;
        return this;
    }

    /** The value after this one; a value not in the list steps to the first. */
    public T next(T current) {
        return values.get((values.indexOf(current) + 1) % values.size());
    }

    public Component format(T value) {
        return formatter.apply(value);
    }
}
