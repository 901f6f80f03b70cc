package net.fabricmc.fabric.api.resource.v1.pack;

/** Stand-in for Fabric API's built-in pack activation: NORMAL packs are available but not selected. */
public enum PackActivationType {
    NORMAL
}
