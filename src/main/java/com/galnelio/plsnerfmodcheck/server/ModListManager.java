package com.galnelio.plsnerfmodcheck.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.galnelio.plsnerfmodcheck.main.Config;
import com.galnelio.plsnerfmodcheck.util.Logger;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ModListManager {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Creates the mod list file if it does not already exist.
     * <p>
     * This method generates a default mod list file.
     */
    public static void createModList() {
        // A relative modListPath is resolved against the working directory. An existing file is
        // left exactly as it is.
        File modlistFile = new File(Config.modListPath);

        if (!modlistFile.exists()) {
            try (FileWriter writer = new FileWriter(modlistFile)) {
                // List that contains the initial content of the modlist file
                List<Map<String, String>> initialContent = new ArrayList<>();

                // Example structure of a mod list entry
                Map<String, String> fabricApiMod = new HashMap<>();
                fabricApiMod.put("id", "fabric-api");
                fabricApiMod.put("name", "Fabric API");
                fabricApiMod.put("version", "0.114.0+1.21.1");

                Map<String, String> plsnerfModCheck = new HashMap<>();
                plsnerfModCheck.put("id", "plsnerfmodcheck");
                plsnerfModCheck.put("name", "plsnerfModCheck");
                plsnerfModCheck.put("version", "1.0.0");

                // Add the mods to the list
                initialContent.add(fabricApiMod);
                // Each entry's text, and so the hash, depends on its id, name and version values.
                // Changing any of them changes the hash of a freshly created list.
                initialContent.add(plsnerfModCheck);

                // Write the content to the file as JSON
                GSON.toJson(initialContent, writer);

                // Log success
                Logger.USER_LOGGER.info("The mod list file has been successfully created at: {}", modlistFile.getAbsolutePath());
                Logger.DEV_LOGGER.debug("File creation details: path={}, initialContent={}", modlistFile.getAbsolutePath(), initialContent);

            } catch (IOException e) {
                // User error message
                Logger.USER_LOGGER.error("An error occurred while creating the mod list file.");
                // Developer debug message
                Logger.DEV_LOGGER.error("Technical error details: {}", e.getMessage());
            }
        } else {
            Logger.USER_LOGGER.info("The mod list file already exists. No changes required.");
            Logger.DEV_LOGGER.debug("File existence confirmed at: {}", modlistFile.getAbsolutePath());
        }
    }
}
