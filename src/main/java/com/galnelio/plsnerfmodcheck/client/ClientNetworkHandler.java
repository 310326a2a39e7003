/*
 * On the client, registers the client-to-server payload type and hooks the join event so that
 * every join sends one Payload carrying a hash from a ModListComparator. register must run once at
 * startup, before any join, because the send relies on the payload type already being registered.
 * The comparator is shared static state that is created once and reused for every join.
 */
package com.galnelio.plsnerfmodcheck.client;

import com.galnelio.plsnerfmodcheck.main.Config;
import com.galnelio.plsnerfmodcheck.main.ModListComparator;
import com.galnelio.plsnerfmodcheck.net.Payload;
import com.galnelio.plsnerfmodcheck.util.Logger;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;

@Environment(EnvType.CLIENT)
public class ClientNetworkHandler {
    /**
     * Created during class initialization with the value Config.multiClient has at that moment, so
     * later changes to that flag do not reach this comparator.
     */
    private static final ModListComparator clientComparator = new ModListComparator(Config.multiClient);

    /**
     * Each call adds another JOIN listener, so calling this twice would send the payload twice per
     * join.
     */
    public static void register() {
        Logger.USER_LOGGER.info("Initializing client network handler...");
        Logger.DEV_LOGGER.debug("[ClientNetworkHandler] Registering client network handler components.");

        // Register the payload type for client-to-server communication
        PayloadTypeRegistry.playC2S().register(Payload.ID, Payload.PACKET_CODEC);
        Logger.DEV_LOGGER.debug("[ClientNetworkHandler] Payload type registered for CLIENTBOUND communication.");

        // Send the mod check once the client joins a server
        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> {
            // The lambda's handler, sender and client arguments are unused; sending goes through
            // the static ClientPlayNetworking API instead.
            Logger.USER_LOGGER.info("Player joined the server. Initializing handshake and mod verification...");
            Logger.DEV_LOGGER.debug("[ClientNetworkHandler] Client joined the server. Preparing to send ModCheck payload.");

            // Send ModCheck payload
            sendModCheck();

            Logger.USER_LOGGER.info("Client network handler registered successfully.");
        });
    }

    /**
     * The hash is generated again on every join rather than cached, so it reflects the
     * comparator's state at the moment of joining.
     */
    private static void sendModCheck() {
        // Generate the hash of the client's mod list
        Payload payload = new Payload(clientComparator.generateHash());

        // Send the ModCheck payload to the server
        ClientPlayNetworking.send(payload);

        Logger.USER_LOGGER.info("Sent ModCheck packet with mod list hash to the server.");
        Logger.DEV_LOGGER.debug("[ClientNetworkHandler] ModCheck payload sent to the server: {}", payload);
    }
}
