/*
 * Rebuilds a mod list file from a modpack manifest: processManifest reads the manifest's 'files'
 * array, asks the CurseForge API for each projectID/fileID pair, adds that entry's 'required' flag
 * to each answer and writes all answers as one pretty-printed JSON array. The API base URL and key
 * are copied from Config once. Failures are logged, not thrown: an entry whose lookup fails is
 * left out, while a malformed entry or an unreadable manifest stops the run before anything is
 * written.
 */
package com.galnelio.plsnerfmodcheck.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.galnelio.plsnerfmodcheck.main.Config;
import com.galnelio.plsnerfmodcheck.util.Logger;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class CurseForgeIntegration {

    /**
     * Copied when the class is first initialized, so later changes to these Config values are not
     * seen here.
     */
    private static final String CURSEFORGE_API_URL = Config.curseForgeApiUrl;
    private static final String API_KEY = Config.curseForgeApiKey;

    public static void processManifest(File manifestFile, File modlistFile) {
        try {
            Logger.USER_LOGGER.info("Processing manifest file: {}", manifestFile.getName());
            Logger.DEV_LOGGER.debug("Full path of manifest file: {}", manifestFile.getAbsolutePath());

            JsonObject manifest = readJsonFile(manifestFile);

            // Without a 'files' key no request is made and the existing mod list file stays as it
            // was.
            if (manifest == null || !manifest.has("files")) {
                Logger.USER_LOGGER.warn("The manifest.json is invalid or does not contain a 'files' section.");
                Logger.DEV_LOGGER.warn("Manifest file validation failed: 'files' section missing or null.");
                return;
            }

            JsonArray filesArray = manifest.getAsJsonArray("files");
            List<JsonObject> modDataList = new ArrayList<>();

            // Each entry must be an object with projectID, fileID and required; a missing key or
            // wrong type throws into the outer catch, discarding all lookups made so far.
            for (JsonElement fileElement : filesArray) {
                JsonObject file = fileElement.getAsJsonObject();
                int projectId = file.get("projectID").getAsInt();
                int fileId = file.get("fileID").getAsInt();
                boolean required = file.get("required").getAsBoolean();

                Logger.DEV_LOGGER.debug("Fetching mod information for Project ID: {}, File ID: {}", projectId, fileId);

                // Requests run one after another, each allowed 5 s to connect and 5 s per read, so
                // 20 entries that each hit both timeouts take about 200 s.
                JsonObject modInfo = fetchModInfoFromCurseForge(projectId, fileId);
                if (modInfo != null) {
                    // Written into the returned 'data' object itself, replacing any 'required'
                    // field the API sent.
                    modInfo.addProperty("required", required);
                    modDataList.add(modInfo);
                    Logger.USER_LOGGER.info("Successfully retrieved information for mod with Project ID: {}", projectId);
                    Logger.DEV_LOGGER.debug("Full mod information retrieved: {}", modInfo);
                } else {
                    Logger.USER_LOGGER.warn("No mod information found for mod with Project ID: {}", projectId);
                    Logger.DEV_LOGGER.warn("Unable to retrieve information for Project ID: {}, File ID: {}", projectId, fileId);
                }
            }

            // Overwrites the file even when every lookup failed, leaving an empty array.
            writeModList(modlistFile, modDataList);
            Logger.DEV_LOGGER.debug("Die Mod-Liste wurde erfolgreich aktualisiert und in {} geschrieben.", modlistFile.getAbsolutePath());

        } catch (Exception e) {
            Logger.DEV_LOGGER.debug("Fehler beim Verarbeiten der Manifest-Datei.", e);
        }
    }

    private static JsonObject readJsonFile(File file) throws IOException {
        Logger.DEV_LOGGER.debug("Reading JSON file: {}", file.getAbsolutePath());
        try (Reader reader = new FileReader(file)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    /**
     * Returns the response's 'data' object, or null on a non-200 status, on any exception, or when
     * 'data' is absent. Example: projectId 123 and fileId 456 request <base>/mods/123/files/456.
     */
    private static JsonObject fetchModInfoFromCurseForge(int projectId, int fileId) {
        try {
            URI uri = new URI(CURSEFORGE_API_URL + "/mods/" + projectId + "/files/" + fileId);
            URL url = uri.toURL();
            Logger.DEV_LOGGER.debug("Sending request to CurseForge API: {}", url);

            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("x-api-key", API_KEY);
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);

            // Sends the request; only 200 counts as success, so other 2xx codes also give null.
            int responseCode = connection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                try (Reader reader = new InputStreamReader(connection.getInputStream())) {
                    JsonObject response = JsonParser.parseReader(reader).getAsJsonObject();
                    Logger.DEV_LOGGER.debug("Response received from CurseForge API: {}", response);
                    return response.getAsJsonObject("data");
                }
            } else {
                Logger.DEV_LOGGER.warn("Error fetching mod information: HTTP {} for Project ID: {}, File ID: {}", responseCode, projectId, fileId);
                Logger.USER_LOGGER.warn("Unable to retrieve mod details for Project ID: {}", projectId);
            }
        } catch (Exception e) {
            Logger.DEV_LOGGER.error("Error while fetching mod information for Project ID: {}, File ID: {}", projectId, fileId, e);
        }
        return null;
    }

    /**
     * FileWriter truncates an existing file; the list is serialized as a top-level JSON array, the
     * shape ModListComparator.readModList accepts.
     */
    private static void writeModList(File modlistFile, List<JsonObject> modDataList) throws IOException {
        Logger.DEV_LOGGER.debug("Writing mod list to file: {}", modlistFile.getAbsolutePath());
        Logger.USER_LOGGER.info("Saving fetched mod information...");

        try (Writer writer = new FileWriter(modlistFile)) {
            Gson gson = new GsonBuilder().setPrettyPrinting().create();
            gson.toJson(modDataList, writer);
        }
    }
}
