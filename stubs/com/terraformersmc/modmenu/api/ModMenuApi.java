package com.terraformersmc.modmenu.api;

/** Stand-in for Mod Menu's entrypoint ("modmenu"): what a mod's Configure button opens. */
public interface ModMenuApi {
    ConfigScreenFactory<?> getModConfigScreenFactory();
}
