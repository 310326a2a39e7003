// Stand-in for Fabric API's server connection events: JOIN fires when a player has connected.
package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.network.PlayConnection;
import net.minecraft.server.MinecraftServer;

public class ServerPlayConnectionEvents {
    public static final Event<Join> JOIN = new Event<>();

    public interface Join {
        void onPlayReady(PlayConnection handler, Object sender, MinecraftServer server);
    }
}
