package net.fabricmc.fabric.api.client.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.Minecraft;

/** Stand-in for Fabric API's client tick events. */
public final class ClientTickEvents {
    /** Run at the end of each client tick (see Minecraft.tick). */
    public static final Event<EndTick> END_CLIENT_TICK = new Event<>();

    private ClientTickEvents() { }

    public interface EndTick {
        void onEndTick(Minecraft client);
    }
}
