package com.galnelio.plsnerfmodcheck.main;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.galnelio.plsnerfmodcheck.util.Logger;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Hashes the mod list file with MD5. In single mode it checks a client hash against that one
 * value; in multi mode it checks it against every hash stored in the multi-client file.
 */
public class ModListComparator {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private final boolean multiClient;
    private final File singleClientHashFile; // Path to single-client hash file
    private final File multiClientHashFile;  // Path to multi-client hash file

    private List<String> hashList;
    private String singleHash;

    /**
     * The order matters. In multi mode the hash list is loaded only after this server's own hash
     * has been added, so that hash is always among the accepted ones when hashing succeeds.
     */
    public ModListComparator(boolean multiClient) {
        this.multiClient = multiClient;
        this.singleClientHashFile = Config.SINGLE_CLIENT_HASH_FILE; // Set single-client hash file path
        this.multiClientHashFile = Config.MULTI_CLIENT_HASH_FILE;  // Set multi-client hash file path

        if (multiClient) {
            createHashFile(multiClientHashFile, true); // Create multi-client hash file if it does not exist
        }

        // Always create the single-client hash file and calculate the single hash
        createHashFile(singleClientHashFile, false); // Create single-client hash file if it does not exist
        // This is null when the mod list cannot be read or hashed. In single mode compareHash then
        // rejects every client.
        singleHash = generateHash(); // Compute single hash and store it in a field
        saveSingleHash(singleHash);  // Save the single hash

        // Add the single hash to the multi-client hash file, if the mod list could be hashed
        if (singleHash != null) {
            addSingleHashToMultiClientFile(singleHash);
        }

        // Load the accepted hashes once the single hash is among them
        if (multiClient) {
            // This stays null in single mode, which is fine because compareHash reads it only in
            // multi mode.
            hashList = loadHashList();
        }
    }

    /**
     * Adds the single hash to the multi-client hash file, if it is not already there.
     */
    private void addSingleHashToMultiClientFile(String singleHash) {
        if (!multiClientHashFile.exists()) {
            Logger.USER_LOGGER.warn("The multi-client hash file does not exist. It will be created.");
            Logger.DEV_LOGGER.debug("Creating missing multi-client hash file: {}", multiClientHashFile.getAbsolutePath());
            createHashFile(multiClientHashFile, true); // Create an empty file
        }

        try (Reader reader = new FileReader(multiClientHashFile)) {
            JsonElement element = GSON.fromJson(reader, JsonElement.class);
            JsonArray hashArray;

            if (element != null && element.isJsonArray()) {
                hashArray = element.getAsJsonArray();
            } else {
                // If the content is not an array, this replaces it, and the write below then
                // overwrites the file with a one-element array.
                hashArray = new JsonArray(); // Create a new array if the file is empty or invalid
            }

            // Check if the single hash is already in the file
            boolean exists = false;
            for (JsonElement hashElement : hashArray) {
                // Entries that are not primitives are skipped in this check but are kept when the
                // array is written back.
                if (hashElement.isJsonPrimitive() && hashElement.getAsString().equals(singleHash)) {
                    exists = true;
                    break;
                }
            }

            if (!exists) {
                hashArray.add(singleHash);

                // Save the updated hash array to the file
                try (Writer writer = new FileWriter(multiClientHashFile)) {
                    GSON.toJson(hashArray, writer);
                    Logger.USER_LOGGER.info("Single-client hash added to the multi-client hash file.");
                    Logger.DEV_LOGGER.debug("Added single-client hash '{}' to multi-client hash file.", singleHash);
                }
            } else {
                Logger.USER_LOGGER.info("The single-client hash already exists in the multi-client hash file.");
                Logger.DEV_LOGGER.debug("Hash '{}' already exists in the multi-client file.", singleHash);
            }
        } catch (IOException e) {
            Logger.DEV_LOGGER.error("Error adding the single-client hash to the multi-client hash file: {}", e.getMessage(), e);
        }
    }

    /**
     * Generates the hash of the current mod list.
     */
    public String generateHash() {
        try {
            return generateModListHash(Config.MODLIST_FILE);
        } catch (IOException | NoSuchAlgorithmException e) {
            Logger.DEV_LOGGER.error("Error generating hash: {}", e.getMessage(), e);
            return null;
        }
    }

    /**
     * Compares the server hash with the client hash.
     */
    public boolean compareHash(String clientHash) {
        // Matching is exact and case-sensitive. Generated hashes are lowercase hex, so hand-added
        // entries must be lowercase too. A null client hash never matches.
        if (multiClient) {
            return hashList != null && hashList.contains(clientHash);
        } else {
            return singleHash != null && singleHash.equals(clientHash);
        }
    }

    /**
     * Saves the single modpack hash.
     */
    public void saveSingleHash(String hash) {
        try (Writer writer = new FileWriter(this.singleClientHashFile)) {
            JsonObject hashJson = new JsonObject();
            hashJson.addProperty("hash", hash);
            GSON.toJson(hashJson, writer);
            Logger.USER_LOGGER.info("Single-client hash has been saved.");
            Logger.DEV_LOGGER.debug("Single-client hash '{}' saved to file: {}", hash, this.singleClientHashFile.getAbsolutePath());
        } catch (IOException e) {
            Logger.DEV_LOGGER.error("Error saving single-client hash: {}", e.getMessage(), e);
        }
    }

    /**
     * Saves the list of multi-modpack hashes.
     */
    public void saveHashList(List<String> hashList) {
        try (Writer writer = new FileWriter(this.multiClientHashFile)) {
            JsonArray hashArray = new JsonArray();
            for (String hash : hashList) {
                hashArray.add(hash);
            }
            GSON.toJson(hashArray, writer);
            Logger.USER_LOGGER.info("Multi-client hash list has been saved.");
            Logger.DEV_LOGGER.debug("Saved multi-client hash list '{}' to file: {}", hashList, this.multiClientHashFile.getAbsolutePath());
        } catch (IOException e) {
            Logger.DEV_LOGGER.error("Error saving the multi-client hash list: {}", e.getMessage(), e);
        }
    }

    /**
     * Creates the hash file if it does not exist.
     */
    private void createHashFile(File file, boolean multiClient) {
        if (!file.exists()) {
            try (Writer writer = new FileWriter(file)) {
                if (multiClient) {
                    // Create a JSON array for multi-client mode
                    JsonArray hashArray = new JsonArray(); // Empty array for the hash list
                    GSON.toJson(hashArray, writer); // Save the array as JSON
                    Logger.USER_LOGGER.info("An empty hash list for multi-client mode has been created.");
                    Logger.DEV_LOGGER.debug("Created empty hash list file for multi-client mode at: {}", file.getAbsolutePath());
                } else {
                    // Create a JSON object for single-client mode
                    JsonObject hashJson = new JsonObject();
                    hashJson.addProperty("hash", ""); // Store an empty hash value
                    GSON.toJson(hashJson, writer); // Save the hash as JSON
                    Logger.USER_LOGGER.info("An empty hash for single-client mode has been created.");
                    Logger.DEV_LOGGER.debug("Created empty hash file for single-client mode at: {}", file.getAbsolutePath());
                }
            } catch (IOException e) {
                Logger.DEV_LOGGER.error("Error while creating hash file: {}", e.getMessage(), e);
            }
        } else {
            Logger.USER_LOGGER.info("Hash file already exists. No need to create a new one.");
            Logger.DEV_LOGGER.debug("Hash file exists at: {}", file.getAbsolutePath());
        }
    }

    /**
     * Loads a single saved hash.
     */
    private String loadSingleHash() {
        if (!this.singleClientHashFile.exists()) {
            Logger.USER_LOGGER.warn("The single-client hash file does not exist.");
            Logger.DEV_LOGGER.debug("Missing single-client hash file: {}", this.singleClientHashFile.getAbsolutePath());
            return null;
        }

        try (Reader reader = new FileReader(this.singleClientHashFile)) {
            JsonElement element = GSON.fromJson(reader, JsonElement.class);
            if (element.isJsonObject()) {
                JsonObject hashJson = element.getAsJsonObject();
                return hashJson.has("hash") ? hashJson.get("hash").getAsString() : null;
            } else {
                Logger.DEV_LOGGER.error("The single-client hash file does not contain a valid JSON object.");
                return null;
            }
        } catch (IOException e) {
            Logger.DEV_LOGGER.error("Error loading saved hash: {}", e.getMessage(), e);
            return null;
        }
    }

    /**
     * Loads the list of multi-modpack hashes.
     */
    private List<String> loadHashList() {
        if (!this.multiClientHashFile.exists()) {
            Logger.USER_LOGGER.warn("The multi-client hash file does not exist.");
            Logger.DEV_LOGGER.debug("Missing multi-client hash file at: {}", this.multiClientHashFile.getAbsolutePath());
            return Collections.emptyList();
        }

        try (Reader reader = new FileReader(this.multiClientHashFile)) {
            JsonElement element = GSON.fromJson(reader, JsonElement.class);
            if (element.isJsonArray()) {
                List<String> hashList = new ArrayList<>();
                for (JsonElement hashElement : element.getAsJsonArray()) {
                    hashList.add(hashElement.getAsString());
                }
                return hashList;
            } else {
                Logger.DEV_LOGGER.error("The multi-client hash file does not contain a valid JSON array.");
                return Collections.emptyList();
            }
        } catch (IOException e) {
            Logger.DEV_LOGGER.error("Error loading hash list: {}", e.getMessage(), e);
            return Collections.emptyList();
        }
    }

    /**
     * Generates the hash of the mod list based on individual mod objects.
     */
    public static String generateModListHash(File modListFile) throws IOException, NoSuchAlgorithmException {
        JsonArray modList = readModList(modListFile);
        if (modList == null) {
            throw new IOException("Modliste konnte nicht gelesen werden: " + modListFile.getAbsolutePath());
        }

        // Convert the JSON array entries into JsonObjects and sort them
        List<JsonObject> modObjects = new ArrayList<>();
        // An array with no objects still yields a hash. Every such list gives the same value.
        for (JsonElement element : modList) {
            if (element.isJsonObject()) {
                modObjects.add(element.getAsJsonObject());
            }
        }

        // Sort by string comparison of the JsonObjects
        modObjects.sort(Comparator.comparing(JsonElement::toString));

        // Create the string representation of the modpack
        StringBuilder modListString = new StringBuilder();
        for (JsonObject modObject : modObjects) {
            modListString.append(modObject.toString());
        }

        // Generate the hash from the modpack string
        MessageDigest digest = MessageDigest.getInstance("MD5");
        byte[] hashBytes = digest.digest(modListString.toString().getBytes(StandardCharsets.UTF_8));

        StringBuilder hexString = new StringBuilder();
        for (byte b : hashBytes) {
            // Masking turns the signed byte into 0–255, e.g. -1 becomes 255 and then "ff". Padding
            // turns 10 into "0a", so the result is always 32 hex characters.
            String hex = Integer.toHexString(0xff & b);
            if (hex.length() == 1) {
                hexString.append('0');
            }
            hexString.append(hex);
        }
        return hexString.toString();
    }

    /**
     * Reads the mod list from a provided file.
     */
    public static JsonArray readModList(File modListFile) {
        try (Reader reader = new FileReader(modListFile)) {
            JsonElement element = JsonParser.parseReader(reader);
            if (element.isJsonArray()) {
                return element.getAsJsonArray();
            } else {
                Logger.DEV_LOGGER.error("The mod list file does not contain a valid JSON array.");
                return null;
            }
        } catch (IOException | JsonParseException e) {
            Logger.DEV_LOGGER.error("Error reading mod list file: {}", e.getMessage(), e);
            return null;
        }
    }
}
