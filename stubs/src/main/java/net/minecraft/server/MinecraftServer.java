// Stand-in for Minecraft's dedicated server: fires the lifecycle events, accepts players on a loopback TCP port,
// hands their payloads to the mods' receivers, and stops when "stop" is typed on its console.
package net.minecraft.server;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.network.PlayConnection;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MinecraftServer {
    private final List<PlayConnection> connections = new CopyOnWriteArrayList<>();

    public boolean method_3816() {
        return true;
    }

    /**
     * Serves until "stop" is typed; without a console it serves on until the process is ended.
     */
    public void run(int port) throws IOException {
        ServerSocket serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        ServerLifecycleEvents.SERVER_STARTED.listeners().forEach(listener -> listener.accept(this));
        System.out.println("Server started on port " + serverSocket.getLocalPort() + ". Type stop to end it.");
        new Thread(() -> {
            while (!serverSocket.isClosed()) {
                try {
                    Socket socket = serverSocket.accept();
                    Thread thread = new Thread(() -> serve(socket));
                    thread.setDaemon(true);
                    thread.start();
                } catch (IOException e) {
                    // The server socket closed: the server stops
                }
            }
        }).start();
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
        for (String line = console.readLine(); line != null; line = console.readLine()) {
            if (line.trim().equals("stop")) {
                System.out.println("Stopping the server");
                ServerLifecycleEvents.SERVER_STOPPING.listeners().forEach(listener -> listener.accept(this));
                serverSocket.close();
                connections.forEach(PlayConnection::close);
                return;
            }
        }
    }

    private void serve(Socket socket) {
        String name = "A client";
        try {
            PlayConnection connection = new PlayConnection(socket);
            connections.add(connection);
            name = connection.join().method_5477().getString();
            System.out.println(name + " joined the game");
            // The sender is always null in this stub, unlike Fabric API, which passes one that can
            // send payloads to the player.
            ServerPlayConnectionEvents.JOIN.listeners().forEach(listener -> listener.onPlayReady(connection, null, this));
            while (true) {
                connection.receive(this);
            }
        } catch (IOException e) {
            System.out.println(name + " left the game");
        }
    }
}
