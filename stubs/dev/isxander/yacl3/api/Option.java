package dev.isxander.yacl3.api;

import dev.isxander.yacl3.api.controller.CyclingListControllerBuilder;

import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;

/**
 * Stand-in for YetAnotherConfigLib's option: a pending value, read through the binding when the
 * option is built, changed by its controller, and written back through the binding on Save.
 */
public class Option<T> {
    private final Component name;
    private final OptionDescription description;
    private final Consumer<T> setter;
    private CyclingListControllerBuilder<T> controller;
    private T pending;

    Option(Component name, OptionDescription description, Supplier<T> getter, Consumer<T> setter) {
        this.name = name;
        this.description = description;
        this.setter = setter;
        this.pending = getter == null ? null : getter.get();
    }

    public static <T> Builder<T> createBuilder() {
        return new Builder<>();
    }

    public Component name() {
        return name;
    }

    /** A click: the controller's next value becomes pending. False when the option has no value. */
    boolean click() {
        if (controller == null) return false;
        pending = controller.next(pending);
        return true;
    }

    void applyValue() {
        if (setter != null) setter.accept(pending);
    }

    /** The option's line on the screen. */
    String line() {
        if (controller == null) return name.getString();
        String line = name.getString() + ": " + controller.format(pending).getString();
        return description == null ? line : line + "   (" + description.text().getString() + ")";
    }

    public static final class Builder<T> {
        private Component name;
        private OptionDescription description;
        private Supplier<T> getter;
        private Consumer<T> setter;
        private Function<Option<T>, CyclingListControllerBuilder<T>> controller;

        public Builder<T> name(Component name) {
            this.name = name;
            return this;
        }

        public Builder<T> description(OptionDescription description) {
            this.description = description;
            return this;
        }

        /** The default is what a reset would restore; this stand-in has no reset. */
        public Builder<T> binding(T defaultValue, Supplier<T> getter, Consumer<T> setter) {
            this.getter = getter;
            this.setter = setter;
            return this;
        }

        public Builder<T> controller(Function<Option<T>, CyclingListControllerBuilder<T>> controller) {
            this.controller = controller;
            return this;
        }

        public Option<T> build() {
            Option<T> option = new Option<>(name, description, getter, setter);
            option.controller = controller.apply(option);
            return option;
        }
    }
}
