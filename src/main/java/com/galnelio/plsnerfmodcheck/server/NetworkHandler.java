/*
 * Checks the mod list of players who join the dedicated server. Each joining player goes into a
 * pending set, and a timed task on one background thread removes them with a message unless a
 * Payload arrives first with a hash that the comparator accepts. The handlers and payload codec
 * are installed only after the server has started and server.method_3816() returns true. The
 * pending set is the only state that the join handler, the receiver and the timeout task share.
 */
package com.galnelio.plsnerfmodcheck.server;

import com.galnelio.plsnerfmodcheck.main.Config;
import com.galnelio.plsnerfmodcheck.main.ModInfo;
import com.galnelio.plsnerfmodcheck.main.ModListComparator;
import com.galnelio.plsnerfmodcheck.net.Payload;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

import static com.galnelio.plsnerfmodcheck.main.Config.multiClient;
import static com.galnelio.plsnerfmodcheck.util.Logger.DEV_LOGGER;
import static com.galnelio.plsnerfmodcheck.util.Logger.USER_LOGGER;

public class NetworkHandler {

    /**
     * Built once when the class initializes, from Config.multiClient, so the config must be loaded
     * before this class is first used; in ServerInitializer, register() is that first use.
     */
    private static final ModListComparator serverComparator = new ModListComparator(multiClient);
    /**
     * Copied once when the class initializes, so later config changes do not alter the timeout.
     */
    private static final int TIMEOUT_SECONDS = Config.TIMEOUT_SECONDS;
    // Accessed from both the server thread and the scheduler thread
    private static final Set<class_3222> playerPendingValidation = ConcurrentHashMap.newKeySet();
    /**
     * A single thread runs every timeout task in the order the tasks fall due.
     */
    private static final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();

    public static void register() {
        ServerLifecycleEvents.SERVER_STARTED.register(server -> {
            USER_LOGGER.info("Initializing network handling...");
            DEV_LOGGER.debug("[Server] Registering NetworkHandler with the server...");

            if (server.method_3816()) {
                // The payload type is registered before modCheck installs a receiver for
                // Payload.ID.
                PayloadTypeRegistry.playC2S().register(Payload.ID, Payload.PACKET_CODEC);

                modCheck();
                handShake();

                USER_LOGGER.info("Network handler successfully registered.");
                DEV_LOGGER.debug("[Server] NetworkHandler successfully registered and ready to use.");
            }
        });

        ServerLifecycleEvents.SERVER_STOPPING.register(server -> {
            USER_LOGGER.info("Server is shutting down...");
            DEV_LOGGER.debug("[Server] Stopping server and shutting down scheduler...");
            // By default, shutdown still lets already scheduled timeouts run, so pending kicks can
            // fire during the 5-second wait; shutdownNow then drops any that remain.
            scheduler.shutdown();
            try {
                if (!scheduler.awaitTermination(5, TimeUnit.SECONDS)) {
                    scheduler.shutdownNow();
                }
            } catch (InterruptedException e) {
                scheduler.shutdownNow();
                // Restores the interrupt flag that the caught exception cleared.
                Thread.currentThread().interrupt();
            }
        });
    }

    public static void handShake() {
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            class_3222 player = handler.method_32311();
            playerPendingValidation.add(player);

            // Kick the player if no valid mod list arrives before the timeout
            scheduler.schedule(() -> {
                // Example: with a 10-second timeout, a player whose matching hash arrives at 3
                // seconds has already left the set, so this check does nothing at 10 seconds.
                if (playerPendingValidation.contains(player)) {
                    USER_LOGGER.warn("Player {} disconnected: Missing required mod.", player.method_5477().getString());
                    DEV_LOGGER.debug("Player {} failed to validate the required mod in the allocated timeout.", player.method_5477().getString());
                    player.field_13987.method_52396(class_2561.method_43470("The server requires plsnerfModCheck version " + ModInfo.getModVersion() + ". Please download it from: " + ModInfo.getModHomepage()));
                    playerPendingValidation.remove(player);
                }
            }, TIMEOUT_SECONDS, TimeUnit.SECONDS);
        });
    }

    public static void modCheck() {
        ServerPlayNetworking.registerGlobalReceiver(Payload.ID, (payload, context) -> {
            // Skips the payload unless the server passes the same method_3816() check that
            // register() uses.
            if (!context.server().method_3816()) {
                return;
            }

            DEV_LOGGER.info("[Server] ModCheck message received.");

            if (payload instanceof Payload(String clientHash)) {

                if (!serverComparator.compareHash(clientHash)) {
                    context.player().field_13987.method_52396(class_2561.method_43470("Your mod list does not match the server's mod list! Please download the correct modpack here: " + Config.downloadLink));
                    USER_LOGGER.warn("Player {} disconnected: Mod list mismatch.", context.player().method_5477().getString());
                    DEV_LOGGER.debug("[Server] Player {} was disconnected due to a client hash mismatching the server hash.", context.player().method_5477().getString());
                } else {
                    // Removing the player here stops the scheduled timeout task from acting on
                    // them.
                    if(playerPendingValidation.contains(context.player())) {
                        playerPendingValidation.remove(context.player());
                    }
                    USER_LOGGER.info("Player {} successfully verified mod list.", context.player().method_5477().getString());
                    DEV_LOGGER.debug("[Server] Player {} passed the mod list validation.", context.player().method_5477().getString());
                }
            }
        });
    }
}
