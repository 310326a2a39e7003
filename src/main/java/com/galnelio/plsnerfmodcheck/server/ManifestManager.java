/*
 * Writes a default modpack manifest to Config.manifestPath when no file exists there, and leaves
 * any existing file untouched. The template's 'files' array is empty, so running
 * CurseForgeIntegration.processManifest on it makes no requests and writes an empty mod list.
 * Errors are logged, not thrown.
 */
package com.galnelio.plsnerfmodcheck.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.galnelio.plsnerfmodcheck.main.Config;
import com.galnelio.plsnerfmodcheck.util.Logger;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

public class ManifestManager {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Creates the manifest.json file, if it does not already exist.
     * <p>
     * This method creates the manifest file with default content.
     * If the file already exists, no action is taken.
     */
    public static void createManifest() {
        // A relative path resolves against the process working directory.
        File manifestFile = new File(Config.manifestPath);

        if (!manifestFile.exists()) {
            // If the parent directory is missing, FileWriter throws and the error is only logged.
            try (FileWriter writer = new FileWriter(manifestFile)) {
                // Define the basic structure of the manifest file
                Map<String, Object> manifestTemplate = new LinkedHashMap<>();

                // LinkedHashMap keeps insertion order, so keys are written in the order they are
                // put.
                Map<String, Object> minecraft = new LinkedHashMap<>();
                minecraft.put("version", "1.21.1");
                // Serialized as a JSON array holding one object; Map.of gives no fixed order for
                // its two keys.
                minecraft.put("modLoaders", new Object[]{
                        Map.of("id", "fabric-0.16.9", "primary", true)
                });

                manifestTemplate.put("minecraft", minecraft);
                manifestTemplate.put("manifestType", "minecraftModpack");
                manifestTemplate.put("manifestVersion", 1);
                manifestTemplate.put("name", "PlsnerfModCheck");
                manifestTemplate.put("version", "1.0.0");
                manifestTemplate.put("author", "example-author");
                // Written as an empty JSON array, the section processManifest iterates.
                manifestTemplate.put("files", new Object[0]); // Empty files array by default
                manifestTemplate.put("overrides", "overrides");

                // Write the default structure as JSON
                GSON.toJson(manifestTemplate, writer);

                Logger.USER_LOGGER.info("The manifest.json file was successfully created.");
                Logger.DEV_LOGGER.debug("The manifest.json file was created at path: {}", manifestFile.getAbsolutePath());
            } catch (IOException e) {
                Logger.USER_LOGGER.error("An error occurred while creating the manifest.json file.");
                // Only the exception message is logged, without a stack trace.
                Logger.DEV_LOGGER.error("Error details while creating manifest.json: {}", e.getMessage());
            }
        } else {
            Logger.USER_LOGGER.info("The manifest.json file already exists. No action required.");
            Logger.DEV_LOGGER.debug("No action taken because manifest.json already exists at path: {}", manifestFile.getAbsolutePath());
        }
    }
}
