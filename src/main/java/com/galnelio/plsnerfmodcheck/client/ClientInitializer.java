/*
 * Runs the client-side startup in a fixed order: it loads the client's share of the config, writes
 * the installed-mod list to disk, and then registers the network hooks that send a mod-list hash
 * when the client joins a server.
 */
package com.galnelio.plsnerfmodcheck.client;

import com.galnelio.plsnerfmodcheck.main.Config;
import com.galnelio.plsnerfmodcheck.util.Logger;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public class ClientInitializer implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        // Initial client setup
        Logger.USER_LOGGER.info("Initializing the mod on the client...");
        Logger.DEV_LOGGER.debug("[Client] Starting client initialization.");

        // Load client-specific configuration
        Logger.DEV_LOGGER.debug("[Client] Loading client configuration...");
        // Passing this class matters, because Config picks the client attribute list by comparing
        // the caller's fully qualified class name, so moving or renaming this class changes which
        // settings are read.
        Config.loadConfig(getClass());
        Logger.USER_LOGGER.info("Configuration loaded successfully.");
        Logger.DEV_LOGGER.debug("[Client] Client configuration loaded successfully.");
        // Initialize client-specific logic
        Logger.DEV_LOGGER.debug("[Client] Initializing client-specific logic...");
        ClientModListProvider.initialize();

        Logger.USER_LOGGER.info("Client-specific logic initialized.");
        Logger.DEV_LOGGER.debug("[Client] Client-specific logic initialized successfully.");

        // Register client network handlers
        Logger.DEV_LOGGER.debug("[Client] Registering client network handlers...");

        // ClientNetworkHandler builds its comparator from Config.multiClient when the class is
        // first used here, so it sees whatever value Config holds after loading above.
        ClientNetworkHandler.register();

        Logger.USER_LOGGER.info("Client network handlers registered.");
        Logger.DEV_LOGGER.debug("[Client] Client network handlers registered successfully.");

        Logger.USER_LOGGER.info("Client initialization completed.");
        Logger.DEV_LOGGER.debug("[Client] Client initialization process completed.");
    }
}
