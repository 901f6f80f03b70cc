/*
 * Builds a config screen drawn as text: render lists each tab and its option lines, a Save click
 * writes every pending value and then runs the save action, and any other label cycles the first
 * matching option.
 */
package dev.isxander.yacl3.api;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Stand-in for YetAnotherConfigLib: a titled set of tabs, and the save action that runs after Save
 * has written every pending value through its binding.
 */
public final class YetAnotherConfigLib {
    private final Component title;
    private final List<ConfigCategory> categories;
    private final Runnable save;

    private YetAnotherConfigLib(Component title, List<ConfigCategory> categories, Runnable save) {
        this.title = title;
        this.categories = categories;
        this.save = save;
    }

    public static Builder createBuilder() {
        return new Builder();
    }

    public Screen generateScreen(Screen parent) {
        return new ConfigScreen(parent);
    }

    public static final class Builder {
        private Component title;
        private final List<ConfigCategory> categories = new ArrayList<>();
        private Runnable save = () -> { };

        public Builder title(Component title) {
            this.title = title;
            return this;
        }

        public Builder category(ConfigCategory category) {
            categories.add(category);
            return this;
        }

        public Builder save(Runnable save) {
            this.save = save;
            return this;
        }

        public YetAnotherConfigLib build() {
            return new YetAnotherConfigLib(title, List.copyOf(categories), save);
        }
    }

    /** The generated screen: every tab with its lines, and a Save button. */
    private final class ConfigScreen extends Screen {
        private final Screen parent;

        ConfigScreen(Screen parent) {
            super(YetAnotherConfigLib.this.title);
            this.parent = parent;
        }

        @Override
        public String render() {
            StringBuilder out = new StringBuilder("== " + title.getString() + " ==");
            for (ConfigCategory category : categories) {
                out.append("\n[").append(category.name().getString()).append("]");
                for (Option<?> option : category.options()) out.append("\n  ").append(option.line());
            }
            return out.append("\n[Save]").toString();
        }

        @Override
        public boolean click(String label) {
            if (label.equals("Save")) {
                for (ConfigCategory category : categories) category.options().forEach(Option::applyValue);
                save.run();
                return true;
            }
            for (ConfigCategory category : categories) {
                for (Option<?> option : category.options()) {
                    // A label that names a valueless option falls through to later options with
                    // the same name.
                    if (option.name().getString().equals(label) && option.click()) return true;
                }
            }
            return false;
        }

        @Override
        public void onClose() {
            Minecraft.getInstance().setScreen(parent);
        }
    }
}
