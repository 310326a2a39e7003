// Stand-in for Fabric API's client networking: sends payloads over the client's connection to the server.
package net.fabricmc.fabric.api.client.networking.v1;

import net.minecraft.class_8710;
import net.minecraft.network.PlayConnection;

public class ClientPlayNetworking {
    public static PlayConnection connection;

    public static void send(class_8710 payload) {
        // Before a join, connection is null and this throws NullPointerException; Fabric API
        // throws IllegalStateException.
        connection.send(payload);
    }
}
