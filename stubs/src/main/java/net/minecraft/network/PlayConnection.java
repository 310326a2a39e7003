// Stand-in for Minecraft's play connection, on the server (a player's network handler) and on the client.
// Over TCP the client sends its player name, then each payload as its id, its length and its bytes;
// the server sends only the text of a disconnect, then closes the connection.
package net.minecraft.network;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;
import net.minecraft.server.MinecraftServer;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.Socket;

@SuppressWarnings({"unchecked", "rawtypes"})
public class PlayConnection {
    private final Socket socket;
    private final DataInputStream in;
    private final DataOutputStream out;
    private class_3222 player;

    public PlayConnection(Socket socket) throws IOException {
        this.socket = socket;
        this.in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
        this.out = new DataOutputStream(socket.getOutputStream());
    }

    /**
     * Server side: reads the name that the client gives and makes its player.
     */
    public class_3222 join() throws IOException {
        player = new class_3222(in.readUTF(), this);
        return player;
    }

    /**
     * Client side: gives the player's name to the server.
     */
    public synchronized void login(String name) throws IOException {
        out.writeUTF(name);
        out.flush();
    }

    public class_3222 method_32311() {
        return player;
    }

    /**
     * Disconnects: sends the text to the client and closes the connection. Does nothing once it is closed.
     */
    public synchronized void method_52396(class_2561 reason) {
        if (socket.isClosed()) {
            return;
        }
        try {
            // Only the plain string of the text is sent in this stub, unlike Minecraft, which
            // sends the whole text with its styling.
            out.writeUTF(reason.getString());
            out.flush();
        } catch (IOException ignored) {
            // The client has gone already
        }
        close();
    }

    public void close() {
        try {
            socket.close();
        } catch (IOException ignored) {
            // Closed either way
        }
    }

    /**
     * Client side: encodes the payload with the codec registered for its id and writes it to the server.
     */
    public synchronized void send(class_8710 payload) {
        String id = payload.method_56479().id().toString();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ((class_9139) PayloadTypeRegistry.playC2S().codec(id)).encode(new class_9129(bytes), payload);
        try {
            out.writeUTF(id);
            out.writeInt(bytes.size());
            bytes.writeTo(out);
            out.flush();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Server side: reads the next payload and hands it, decoded, to the receiver registered for its id.
     * A payload with no codec or no receiver is dropped.
     */
    public void receive(MinecraftServer server) throws IOException {
        String id = in.readUTF();
        byte[] data = in.readNBytes(in.readInt());
        class_9139 codec = PayloadTypeRegistry.playC2S().codec(id);
        ServerPlayNetworking.PlayPayloadHandler handler = ServerPlayNetworking.receiver(id);
        if (codec != null && handler != null) {
            handler.receive((class_8710) codec.decode(new class_9129(data)), new ServerPlayNetworking.Context(server, player));
        }
    }

    /**
     * Client side: waits for the server's disconnect and gives its text, or null when the connection closed without one.
     */
    public String awaitDisconnect() {
        try {
            return in.readUTF();
        } catch (IOException e) {
            return null;
        }
    }
}
