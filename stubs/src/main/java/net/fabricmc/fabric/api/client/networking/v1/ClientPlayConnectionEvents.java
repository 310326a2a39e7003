// Stand-in for Fabric API's client connection events: JOIN fires once the client has joined a server.
package net.fabricmc.fabric.api.client.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.network.PlayConnection;

public class ClientPlayConnectionEvents {
    public static final Event<Join> JOIN = new Event<>();

    public interface Join {
        void onPlayReady(PlayConnection handler, Object sender, Object client);
    }
}
