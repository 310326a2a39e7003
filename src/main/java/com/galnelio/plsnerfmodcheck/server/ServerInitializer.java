/*
 * Starts the mod on a dedicated server. It loads the config and prepares the mod list files, then
 * installs the network checks only when Config.enableMod is true.
 */
package com.galnelio.plsnerfmodcheck.server;

import com.galnelio.plsnerfmodcheck.main.Config;

import net.fabricmc.api.DedicatedServerModInitializer;

import static com.galnelio.plsnerfmodcheck.util.Logger.DEV_LOGGER;
import static com.galnelio.plsnerfmodcheck.util.Logger.USER_LOGGER;

public class ServerInitializer implements DedicatedServerModInitializer {

    @Override
    public void onInitializeServer() {
        USER_LOGGER.info("Starting server initialization for 'plsnerfModCheck'...");
        DEV_LOGGER.debug("Entering server initialization process. Class: {}", this.getClass().getName());

        // Must come before the enableMod test and before NetworkHandler is first touched, because
        // that class captures config values in static fields when it initializes.
        ServerConfigInitializer.initialize(this.getClass());

        DEV_LOGGER.debug("Server configuration initialized successfully.");

        if (Config.enableMod) {
            NetworkHandler.register();
            DEV_LOGGER.debug("Network handler registration completed.");
            USER_LOGGER.info("Server initialization completed.");
            DEV_LOGGER.debug("Server initialization finished successfully.");
        } else {
            // When the mod is disabled, no events are registered, so joining players are never
            // checked.
            USER_LOGGER.info("The mod is disabled in the configuration. Initialization will be terminated.");
            DEV_LOGGER.debug("Config.enableMod is false. Terminating initialization.");
        }
    }
}
