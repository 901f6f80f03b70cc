package net.fabricmc.api;

/** Stand-in for Fabric Loader's client entrypoint, called once as the game starts. */
public interface ClientModInitializer {
    void onInitializeClient();
}
