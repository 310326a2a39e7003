/*
 * Loads the config for the given initializer class, then builds the mod reference file that the
 * config selects. When useManifestFile is set, it creates a manifest and passes it to
 * CurseForgeIntegration together with the mod list path; otherwise it creates the mod list
 * directly.
 */
package com.galnelio.plsnerfmodcheck.server;

import com.galnelio.plsnerfmodcheck.main.Config;

import java.io.File;

import static com.galnelio.plsnerfmodcheck.util.Logger.DEV_LOGGER;
import static com.galnelio.plsnerfmodcheck.util.Logger.USER_LOGGER;

public class ServerConfigInitializer {
    public static void initialize(Class<? extends ServerInitializer> serverInitializerClass) {
        DEV_LOGGER.debug("Starting configuration load process for: {}", serverInitializerClass);
        // Must run first, because each branch below reads fields that loadConfig fills.
        Config.loadConfig(serverInitializerClass);

        if (Config.useManifestFile) {
            USER_LOGGER.info("The configuration is using manifest.json.");
            DEV_LOGGER.debug("Manifest file creation is starting.");
            ManifestManager.createManifest();
            // Runs after createManifest, so the manifest already exists when its path is handed
            // over.
            CurseForgeIntegration.processManifest(new File(Config.manifestPath), new File(Config.modListPath));
            DEV_LOGGER.debug("Manifest file creation completed.");
        } else {
            USER_LOGGER.info("The configuration is using modlist.json.");
            DEV_LOGGER.debug("Modlist file creation is starting.");
            ModListManager.createModList();
            DEV_LOGGER.debug("Modlist file creation completed.");
        }
    }
}
