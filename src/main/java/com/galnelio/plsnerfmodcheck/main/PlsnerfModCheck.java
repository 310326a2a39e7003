/*
 * Fabric mod entry point; initialization only writes one user info line and one developer debug
 * line.
 */
package com.galnelio.plsnerfmodcheck.main;

import com.galnelio.plsnerfmodcheck.util.Logger;

import net.fabricmc.api.ModInitializer;

public class PlsnerfModCheck implements ModInitializer {

    /**
     * Namespace also used to build the payload channel identifier.
     */
    public static final String MOD_ID = "plsnerfmodcheck";

    @Override
    public void onInitialize() {
        // Log mod initialization
        Logger.USER_LOGGER.info("Initializing PlsnerfModCheck mod.");
        Logger.DEV_LOGGER.debug("PlsnerfModCheck mod started. Loading configurations...");
    }
}
