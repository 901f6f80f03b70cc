/*
 * Builds the three-tab Visual Tweaks screen (Styles, Add Your Own, Credits) from PackManager's
 * per-kind option lists, and rebuilds it after files are dropped onto it. create refreshes the
 * packs, copies the active choices into a local map that the cycling controllers edit, and only
 * hands that map to PackManager.apply when the screen saves. handleDrop imports the files, keeps
 * the summary in a static field and swaps in a fresh screen for the parent remembered by the last
 * create call. That next create shows the summary once and then clears it.
 */
package totem.tweaks.client;

import dev.isxander.yacl3.api.ConfigCategory;
import dev.isxander.yacl3.api.LabelOption;
import dev.isxander.yacl3.api.Option;
import dev.isxander.yacl3.api.OptionDescription;
import dev.isxander.yacl3.api.YetAnotherConfigLib;
import dev.isxander.yacl3.api.controller.CyclingListControllerBuilder;

import java.nio.file.Path;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** Builds the Visual Tweaks config screen. */
public final class TotemTweaksConfigScreen {

    /**
     * Screens are recognised by this exact title, which create passes to the builder.
     */
    public static final String TITLE = "Visual Tweaks";

    /**
     * Parent of the most recently built screen, so a rebuilt screen still returns to the same
     * place when closed.
     */
    private static Screen lastParent;
    /**
     * Import summary waiting to be shown as a label on the next built screen; it is null once
     * shown.
     */
    private static String lastImport;

    private TotemTweaksConfigScreen() {}

    /**
     * Any screen whose title text is exactly "Visual Tweaks" counts as ours, whatever class built
     * it.
     */
    public static boolean isOurs(Screen screen) {
        return screen.getTitle().getString().equals(TITLE);
    }

    /** Import when files are drag-dropped onto the screen. */
    public static void handleDrop(List<Path> files) {
        PackImporter.Result result = PackImporter.importAll(files);
        lastImport = result.summary();
        // Rebuilding rather than refreshing in place is what makes newly imported packs appear,
        // since create calls refresh and reads the option lists again.
        Minecraft.getInstance().setScreen(create(lastParent));
    }

    public static Screen create(Screen parent) {
        lastParent = parent;
        // Refresh first so the option lists below include packs added since the last build.
        PackManager.refresh();

        Map<PackManager.Kind, List<String>> options = new EnumMap<>(PackManager.Kind.class);
        for (PackManager.Kind k : PackManager.Kind.values()) {
            options.put(k, PackManager.options(k));
        }
        // Working copy of the selections: the controllers write into it, and nothing reaches
        // PackManager until save passes it to apply.
        Map<PackManager.Kind, String> choice = PackManager.getAllActive();

        ConfigCategory.Builder styles = ConfigCategory.createBuilder().name(Component.literal("Styles"));
        if (lastImport != null && !lastImport.isEmpty()) {
            styles.option(LabelOption.create(Component.literal(lastImport)));
            // Cleared here so reopening the screen later does not repeat an old import message.
            lastImport = null;
        }
        styles.option(LabelOption.create(Component.literal("Tip: drag and drop resource packs onto this screen to add them.")));
        for (PackManager.Kind k : PackManager.Kind.values()) {
            // PackManager.DEFAULT is the reset value, and each kind's cycling list shows
            // options.get(k) through label.
            styles.option(Option.<String>createBuilder()
                    .name(Component.literal(k.label))
                    .description(OptionDescription.of(Component.literal(k.description)))
                    .binding(PackManager.DEFAULT, () -> choice.get(k), v -> choice.put(k, v))
                    .controller(opt -> CyclingListControllerBuilder.create(opt)
                            .values(options.get(k))
                            .formatValue(TotemTweaksConfigScreen::label))
                    .build());
        }

        ConfigCategory addTab = ConfigCategory.createBuilder()
                .name(Component.literal("Add Your Own"))
                .option(LabelOption.create(Component.literal("Drag and drop onto this screen:")))
                .option(LabelOption.create(Component.literal("  - Any resource pack (.zip). It gets split into parts:")))
                .option(LabelOption.create(Component.literal("    totem, totem sound, glint, elytra, hearts, crosshair and GUI.")))
                .option(LabelOption.create(Component.literal("    Each part becomes its own option. Other stuff in the pack is ignored.")))
                .option(LabelOption.create(Component.literal("  - A .png: used as a totem texture.")))
                .option(LabelOption.create(Component.literal("  - An .ogg: used as a totem pop sound.")))
                .option(LabelOption.create(Component.literal("MP3 or WAV? Convert it to .ogg first (Audacity works).")))
                .option(LabelOption.create(Component.literal("The pack's description is used as its credit.")))
                .build();

        ConfigCategory.Builder credits = ConfigCategory.createBuilder()
                .name(Component.literal("Credits"))
                .option(LabelOption.create(Component.literal("Visual Tweaks by Marlowen")));
        // Kinds with only the default entry add no heading at all.
        for (PackManager.Kind k : PackManager.Kind.values()) {
            addCredits(credits, k.label, options.get(k));
        }

        // isOurs recognises the screen by this title, so file drops reach handleDrop.
        return YetAnotherConfigLib.createBuilder()
                .title(Component.literal(TITLE))
                .category(styles.build())
                .category(addTab)
                .category(credits.build())
                .save(() -> PackManager.apply(choice))
                .build()
                .generateScreen(parent);
    }

    private static void addCredits(ConfigCategory.Builder tab, String title, List<String> ids) {
        // For example, a list holding just the default id has size 1 and adds nothing.
        if (ids.size() <= 1) return; // only the default entry, nothing to credit
        tab.option(LabelOption.create(Component.literal(title + ":")));
        for (String id : ids) {
            if (id.equals(PackManager.DEFAULT)) continue;
            String name = PackManager.prettyName(id);
            Component credit = PackManager.credit(id);
            // Avoids repeating the name: if the pretty name is "Blue", a credit of "Blue by
            // someone" is kept as is, while "by someone" becomes "Blue - by someone".
            Component line = credit.getString().startsWith(name)
                ? credit
                : Component.literal(name + " - ").append(credit);
            tab.option(LabelOption.create(Component.literal("  ").append(line)));
        }
    }

    private static Component label(String id) {
        String name = PackManager.prettyName(id);
        // Imported ids get a " (Custom)" suffix so they stand apart from built-in styles in the
        // cycling list.
        return Component.literal(PackManager.isCustom(id) ? name + " (Custom)" : name);
    }

}
