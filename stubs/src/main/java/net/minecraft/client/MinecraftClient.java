// Stand-in for Minecraft's client: joins a server under a player name, fires the join event,
// and ends when the server disconnects it.
package net.minecraft.client;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.network.PlayConnection;

import java.io.IOException;
import java.net.Socket;

public class MinecraftClient {
    public static void run(String name, String address) {
        int colon = address.lastIndexOf(':');
        PlayConnection connection;
        try {
            connection = new PlayConnection(new Socket(address.substring(0, colon), Integer.parseInt(address.substring(colon + 1))));
            connection.login(name);
        } catch (IOException e) {
            System.out.println("Could not connect to " + address + ": " + e.getMessage());
            System.exit(1);
            return;
        }
        ClientPlayNetworking.connection = connection;
        System.out.println("Joined " + address + " as " + name);
        // Passes null as sender and client, which Fabric API always supplies.
        ClientPlayConnectionEvents.JOIN.listeners().forEach(listener -> listener.onPlayReady(connection, null, null));
        String reason = connection.awaitDisconnect();
        System.out.println(reason == null ? "Connection closed." : "Disconnected: " + reason);
    }
}
