/*
 * Holds the mod's settings as mutable static fields with defaults, plus fixed file locations under
 * the Fabric config directory, and moves them to and from config.json using reflection. loadConfig
 * picks an attribute whitelist from the caller's class name and makes sure the folder exists. If
 * the file is present, it copies the listed keys onto the same-named fields; if not, it writes the
 * current defaults for those keys through saveConfig and filterConfigForAttributes. Client and
 * server share one file, but each side reads or writes only its own keys, and other keys are
 * ignored. Errors are logged, and fields that were not yet set keep their defaults.
 */
package com.galnelio.plsnerfmodcheck.main;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.galnelio.plsnerfmodcheck.util.Logger;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;

public class Config {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Built by string concatenation with "/", and each File below sits directly inside this
     * folder.
     */
    public static final String CONFIG_FOLDER = FabricLoader.getInstance().getConfigDir() + "/plsnerfmodcheck";
    public static final File CONFIG_FILE = new File(CONFIG_FOLDER, "config.json");
    public static final File MANIFEST_FILE = new File(CONFIG_FOLDER, "manifest.json");
    public static final File MODLIST_FILE = new File(CONFIG_FOLDER, "modlist.json");
    public static final File SINGLE_CLIENT_HASH_FILE = new File(CONFIG_FOLDER, "single_client_modlist.hash");
    public static final File MULTI_CLIENT_HASH_FILE = new File(CONFIG_FOLDER, "multi_client_modlist.hash");
    /**
     * The only int setting, and the one loadConfig has to convert from the Double that Gson
     * produces.
     */
    public static int TIMEOUT_SECONDS = 3;
    public static boolean enableMod = true;
    public static String configPath = CONFIG_FILE.getPath();
    public static String manifestPath = MANIFEST_FILE.getPath();
    public static String modListPath = MODLIST_FILE.getPath();
    public static boolean useManifestFile = false;
    public static boolean enableLogging = true;
    public static boolean multiClient = false;
    public static String downloadLink = "https://downloads.example/modpack/client";
    public static String curseForgeApiUrl = "https://api.curseforge.com/v1";
    public static String curseForgeApiKey = "";

    public static void loadConfig(Class<?> callerClass) {
        createConfigFolder();
        // Each side only reads and writes the attributes relevant to it
        List<String> clientAttributes = List.of("enableMod", "configPath");
        List<String> serverAttributes = List.of("enableMod", "configPath", "useManifestFile", "multiClient", "TIMEOUT_SECONDS", "downloadLink", "curseForgeApiUrl", "curseForgeApiKey");
        List<String> selectedAttributes = null;
        // Matching uses exact class names; a caller matching neither name leaves
        // selectedAttributes null.
        if (callerClass.getName().equals("com.galnelio.plsnerfmodcheck.client.ClientInitializer")) {
            selectedAttributes = clientAttributes;
        } else if (callerClass.getName().equals("com.galnelio.plsnerfmodcheck.server.ServerInitializer")) {
            selectedAttributes = serverAttributes;
        }
        // If the client creates the file first, it contains only enableMod and configPath, so the
        // server then reads only those keys and keeps its own defaults for the rest.
        if (CONFIG_FILE.exists()) {
            try (FileReader reader = new FileReader(CONFIG_FILE)) {
                Logger.DEV_LOGGER.debug("Reading configuration file: {}", CONFIG_FILE.getPath());
                // Parsing into a raw Map gives Double for numbers, Boolean for booleans and String
                // for strings. The null check below covers a parse that returns null, as happens
                // with an empty file.
                Map<String, Object> filteredConfig = GSON.fromJson(reader, Map.class);
                for (String attribute : selectedAttributes) {
                    if (filteredConfig != null && filteredConfig.containsKey(attribute)) {
                        Field field = Config.class.getDeclaredField(attribute);
                        field.setAccessible(true);
                        Object value = filteredConfig.get(attribute);
                        // Gson reads JSON numbers as Double
                        if (field.getType() == int.class && value instanceof Double) {
                            field.set(null, ((Double) value).intValue());
                        } else {
                            field.set(null, value);
                        }
                    }
                }
                Logger.USER_LOGGER.info("Configuration loaded successfully.");
                Logger.DEV_LOGGER.debug("Configuration loaded with filtered attributes: {}", selectedAttributes);
            } catch (IOException | NoSuchFieldException | IllegalAccessException | JsonParseException | IllegalArgumentException e) {
                Logger.DEV_LOGGER.error("Error while loading configuration: {}", e.getMessage(), e);
                Logger.USER_LOGGER.warn("Failed to load configuration. Using default values.");
            }
        } else {
            Logger.USER_LOGGER.info("No configuration file found. Creating default configuration.");
            Logger.DEV_LOGGER.debug("Creating and saving default configuration.");
            // Writes only the caller's whitelisted keys, holding their current in-memory values.
            saveConfig(selectedAttributes);
        }
    }

    public static void saveConfig(List<String> attributeNames) {
        createConfigFolder();
        try (FileWriter writer = new FileWriter(CONFIG_FILE)) {
            Logger.DEV_LOGGER.debug("Saving configuration to file: {}", CONFIG_FILE.getPath());
            // With isSaving set to true, each listed field's current value is copied into the map
            // that Gson writes.
            Map<String, Object> filteredConfig = filterConfigForAttributes(attributeNames, true);
            GSON.toJson(filteredConfig, writer);
            Logger.USER_LOGGER.info("Configuration saved successfully.");
            Logger.DEV_LOGGER.debug("Configuration saved with filtered attributes: {}", attributeNames);
        } catch (IOException e) {
            Logger.DEV_LOGGER.error("Error while saving configuration: {}", e.getMessage(), e);
            Logger.USER_LOGGER.error("Failed to save configuration.");
        }
    }

    /**
     * Scans every declared field of Config and keeps only those whose names appear in
     * attributeNames, so a listed name with no matching field is silently skipped. Any reflection
     * error is logged, and the map built up to that point is returned.
     */
    public static Map<String, Object> filterConfigForAttributes(List<String> attributeNames, boolean isSaving) {
        Map<String, Object> config = new HashMap<>();
        try {
            Field[] fields = Config.class.getDeclaredFields();
            for (Field field : fields) {
                field.setAccessible(true);
                if (attributeNames.contains(field.getName())) {
                    if (isSaving) {
                        config.put(field.getName(), field.get(null));
                    } else {
                        Object value = config.get(field.getName());
                        if (value != null) {
                            field.set(null, value);
                        }
                    }
                }
            }
            Logger.DEV_LOGGER.debug("Filtered configuration: {}", config);
        } catch (Exception e) {
            Logger.DEV_LOGGER.error("Error while filtering configuration: {}", e.getMessage(), e);
        }
        return config;
    }

    /**
     * Creates the folder and any missing parent folders, and never throws on failure, only logs.
     */
    public static void createConfigFolder() {
        File folder = new File(CONFIG_FOLDER);
        // The else branch covers both an existing folder and a failed mkdirs, so the log cannot
        // tell the two apart.
        if (!folder.exists() && folder.mkdirs()) {
            Logger.USER_LOGGER.info("Configuration folder created: {}", CONFIG_FOLDER);
            Logger.DEV_LOGGER.debug("Configuration folder successfully created.");
        } else {
            Logger.DEV_LOGGER.debug("Configuration folder already exists or failed to create: {}", CONFIG_FOLDER);
        }
    }
}
