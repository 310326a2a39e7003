/*
 * Collects the id, name and friendly version of each mod container the Fabric loader reports, and
 * writes them as a pretty-printed JSON array to Config.MODLIST_FILE. initialize is the entry
 * point, and createModList does three steps in order: ensure the config folder, gather the
 * metadata, then write the file. Failures are logged and not thrown, so client startup continues
 * even when the list cannot be written. Each run opens the file with a new FileWriter, which
 * replaces any previous contents.
 */
package com.galnelio.plsnerfmodcheck.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.galnelio.plsnerfmodcheck.main.Config;
import com.galnelio.plsnerfmodcheck.util.Logger;

import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;

@Environment(EnvType.CLIENT)
public class ClientModListProvider {
    /**
     * Pretty printing only affects layout; the written array holds the same entries either way.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    public static void initialize() {
        Logger.USER_LOGGER.info("Initializing mod list creation and hash generation for the client...");
        Logger.DEV_LOGGER.debug("[ClientModListProvider] Starting mod list creation process.");

        createModList();
    }

    private static void createModList() {
        // Ensure config folder exists
        try {
            Logger.DEV_LOGGER.debug("[ClientModListProvider] Ensuring configuration folder exists...");
            Config.createConfigFolder();
            Logger.DEV_LOGGER.debug("[ClientModListProvider] Configuration folder exists or has been created.");
        } catch (Exception e) {
            Logger.USER_LOGGER.error("An error occurred while creating the configuration folder.");
            Logger.DEV_LOGGER.error("Error creating configuration folder at {}: {}", Config.MODLIST_FILE.getAbsolutePath(), e.getMessage(), e);
            // Returning skips the write when the folder step throws. createConfigFolder itself
            // only logs when mkdirs returns false, so in that case the problem shows up later as
            // the IOException caught at the write.
            return;
        }

        // Retrieve all installed mods and their metadata
        List<ModInfo> modList = new ArrayList<>();
        // Builds one entry per container in the order the loader returns them, for example id
        // "examplemod", name "Example Mod", version "1.2.3".
        for (ModContainer mod : FabricLoader.getInstance().getAllMods()) {
            ModInfo modInfo = new ModInfo(
                    mod.getMetadata().getId(),
                    mod.getMetadata().getName(),
                    mod.getMetadata().getVersion().getFriendlyString()
            );
            modList.add(modInfo);
        }

        // An empty list is still written, producing the JSON text "[]".
        if (modList.isEmpty()) {
            Logger.USER_LOGGER.warn("No mods were found. The mod list will be empty.");
            Logger.DEV_LOGGER.warn("[ClientModListProvider] No mods detected. Generating an empty mod list.");
        } else {
            Logger.USER_LOGGER.info("Found {} mods installed.", modList.size());
            Logger.DEV_LOGGER.debug("[ClientModListProvider] Collected mod information for {} mods.", modList.size());
        }

        // Write the mod list to a file
        try (FileWriter writer = new FileWriter(Config.MODLIST_FILE)) {
            Logger.DEV_LOGGER.debug("[ClientModListProvider] Writing mod list to file: {}", Config.MODLIST_FILE.getAbsolutePath());
            // Gson writes the private final fields of each ModInfo by reflection, so each entry
            // becomes an object with "id", "name" and "version" keys.
            GSON.toJson(modList, writer);
            Logger.USER_LOGGER.info("The mod list has been successfully created and saved.");
            Logger.DEV_LOGGER.debug("[ClientModListProvider] Mod list written to file successfully: {}", Config.MODLIST_FILE.getAbsolutePath());
        } catch (IOException e) {
            Logger.USER_LOGGER.error("Failed to write the mod list to the file.");
            Logger.DEV_LOGGER.error("Error writing mod list to file {}: {}", Config.MODLIST_FILE.getAbsolutePath(), e.getMessage(), e);
        }
    }

    /**
     * Exists only as the serialization shape for the list file; its field names become the JSON
     * keys, so renaming a field changes the file format. It is separate from the public
     * main.ModInfo class.
     */
    @Environment(EnvType.CLIENT)
    private static class ModInfo {
        private final String id;
        private final String name;
        private final String version;

        public ModInfo(String id, String name, String version) {
            this.id = id;
            this.name = name;
            this.version = version;
        }
    }
}
