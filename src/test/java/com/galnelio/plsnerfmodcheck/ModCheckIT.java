/*
 * Runs the game jar named by the gameJar system property as real child processes and checks what
 * the mod does end to end: what it logs, who it kicks, and the JSON files it leaves under
 * config/plsnerfmodcheck. folder builds a fresh game folder, optionally with the mod jar (the
 * modJar property) and a partial config.json. Game starts one process in such a folder and
 * collects its output, and await polls that output for a given text. join waits until the server
 * logs its port, then starts a client against it and waits until it has joined. Each test declares
 * its Game objects in try-with-resources, so every process is killed when the test ends, clients
 * before servers.
 */
package com.galnelio.plsnerfmodcheck;

import com.galnelio.plsnerfmodcheck.main.ModListComparator;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;
import curseforge.CurseForgeApi;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

/**
 * Starts the stand-in server and clients as separate processes, each in its own game folder, as the README does.
 */
class ModCheckIT {
    /**
     * The entry that a client holding only the mod jar lists for itself (see the client test
     * below). Giving the server exactly this list makes such a client's hash match.
     */
    private static final String CLIENT_MOD_LIST = "[{\"id\": \"plsnerfmodcheck\", \"name\": \"plsnerfModCheck\", \"version\": \"1.0.0\"}]";

    /**
     * JUnit makes a new folder for each test and deletes it afterwards. Every game folder and
     * fixture file is created under it.
     */
    @TempDir
    Path dir;

    @Test
    void serverStartWritesItsConfigAndTheDefaultModList() throws Exception {
        Path server = folder("server", true, null);
        // Port 0 lets the operating system pick a free port. join reads the real port back from
        // the server's log.
        try (Game game = new Game(server, "server", "0")) {
            // await returns all output so far, so this passes only if the init line was printed no
            // later than the start line.
            assertTrue(game.await("Server started").contains("Initializing PlsnerfModCheck mod."));
        }
        // This is an exact key set, so adding or removing a config key breaks the test.
        assertEquals(Set.of("enableMod", "configPath", "useManifestFile", "multiClient", "TIMEOUT_SECONDS", "downloadLink", "curseForgeApiUrl", "curseForgeApiKey"),
                json(server, "config.json").getAsJsonObject().keySet());
        // Gson's toString prints compact JSON, hence the search for "id":"fabric-api" with no
        // spaces.
        String modList = json(server, "modlist.json").toString();
        assertTrue(modList.contains("\"id\":\"fabric-api\"") && modList.contains("\"id\":\"plsnerfmodcheck\""), modList);
    }

    @Test
    void clientStartListsTheInstalledModsAndSavesItsHash() throws Exception {
        Path client = folder("client", true, null);
        // A jar holding nothing but fabric.mod.json is enough for the loader to list it as an
        // installed mod.
        try (JarOutputStream jar = new JarOutputStream(Files.newOutputStream(client.resolve("mods/fabric-api.jar")))) {
            jar.putNextEntry(new JarEntry("fabric.mod.json"));
            jar.write("{\"id\": \"fabric-api\", \"name\": \"Fabric API\", \"version\": \"0.114.0+1.21.1\"}".getBytes());
        }
        // Nothing listens on localhost:1, so the client fails to connect and exits. The mods were
        // initialized before it tried.
        try (Game game = new Game(client, "client", "Alex", "localhost:1")) {
            assertTrue(game.await("Could not connect").contains("Initializing PlsnerfModCheck mod."));
        }
        // A client's config keeps only these two keys, unlike the server's eight.
        assertEquals(Set.of("enableMod", "configPath"), json(client, "config.json").getAsJsonObject().keySet());
        // Both sides are compared as sets, so the order in which the jars were listed does not
        // matter.
        assertEquals(Set.copyOf(JsonParser.parseString("[{\"id\": \"plsnerfmodcheck\", \"name\": \"plsnerfModCheck\", \"version\": \"1.0.0\"},"
                + "{\"id\": \"fabric-api\", \"name\": \"Fabric API\", \"version\": \"0.114.0+1.21.1\"}]").getAsJsonArray().asList()),
                Set.copyOf(json(client, "modlist.json").getAsJsonArray().asList()));
        // The saved hash must equal one recomputed from the modlist.json written in the same run.
        assertEquals(ModListComparator.generateModListHash(client.resolve("config/plsnerfmodcheck/modlist.json").toFile()),
                json(client, "single_client_modlist.hash").getAsJsonObject().get("hash").getAsString());
    }

    @Test
    void clientWithTheServersModListIsVerifiedAndStays() throws Exception {
        // A one-second timeout means any kick would arrive well inside the 2.5-second wait below.
        Path server = folder("server", true, "{\"TIMEOUT_SECONDS\": 1}");
        Files.writeString(server.resolve("config/plsnerfmodcheck/modlist.json"), CLIENT_MOD_LIST);
        try (Game game = new Game(server, "server", "0"); Game client = join(game, folder("client", true, null), "Alex")) {
            game.await("Player Alex successfully verified mod list.");
            // Waits past the timeout, so a late kick would already have ended the client process.
            Thread.sleep(2500);
            assertTrue(client.process.isAlive(), client.output.toString());
        }
    }

    @Test
    void multiClientServerVerifiesAClientWhoseHashItLists() throws Exception {
        Path server = folder("server", true, "{\"multiClient\": true}");
        // The client's list is written outside both game folders. Its hash reaches the server only
        // through the multi-client hash file, as a JSON array of strings.
        Path clientModList = Files.writeString(dir.resolve("client-modlist.json"), CLIENT_MOD_LIST);
        Files.writeString(server.resolve("config/plsnerfmodcheck/multi_client_modlist.hash"),
                "[\"" + ModListComparator.generateModListHash(clientModList.toFile()) + "\"]");
        try (Game game = new Game(server, "server", "0"); Game client = join(game, folder("client", true, null), "Alex")) {
            game.await("Player Alex successfully verified mod list.");
        }
    }

    @Test
    void clientWithAnotherModListIsKickedWithTheDownloadLink() throws Exception {
        Path server = folder("server", true, "{\"downloadLink\": \"https://example.test/pack\"}");
        try (Game game = new Game(server, "server", "0"); Game client = join(game, folder("client", true, null), "Alex")) {
            // The trailing newline checks that the message ends right after the configured link.
            client.await("Disconnected: Your mod list does not match the server's mod list! Please download the correct modpack here: https://example.test/pack\n");
        }
    }

    @Test
    void clientWithoutTheModIsKickedAfterTheTimeout() throws Exception {
        // This client has no mod jar, so it sends nothing and the server's one-second timeout
        // kicks it.
        try (Game game = new Game(folder("server", true, "{\"TIMEOUT_SECONDS\": 1}"), "server", "0");
             Game client = join(game, folder("client", false, null), "Steve")) {
            client.await("Disconnected: The server requires plsnerfModCheck version 1.0.0. Please download it from: https://mods.example/modcheck");
        }
    }

    @Test
    void serverWithTheModDisabledKicksNobody() throws Exception {
        Path server = folder("server", true, "{\"enableMod\": false, \"TIMEOUT_SECONDS\": 1}");
        try (Game game = new Game(server, "server", "0"); Game client = join(game, folder("client", false, null), "Steve")) {
            // No await is used here; this relies on join having already waited for the server's
            // start line.
            assertTrue(game.output.toString().contains("The mod is disabled in the configuration."));
            Thread.sleep(2500);
            assertTrue(client.process.isAlive(), client.output.toString());
        }
        // The server keeps the false it was given instead of rewriting config.json with the
        // default.
        assertFalse(json(server, "config.json").getAsJsonObject().get("enableMod").getAsBoolean());
    }

    @Test
    void serverStopShutsDownTheScheduler() throws Exception {
        try (Game game = new Game(folder("server", true, "{\"TIMEOUT_SECONDS\": 1}"), "server", "0");
             Game client = join(game, folder("client", false, null), "Steve")) {
            // With a one-second timeout and a client lacking the mod, a kick is pending when stop
            // is typed.
            game.await("Steve joined the game");
            // Goes to the server's standard input, which the server reads as console commands.
            game.type("stop");
            // The scheduler's thread keeps the server's JVM alive until it is shut down
            assertTrue(game.process.waitFor(15, TimeUnit.SECONDS), game.output.toString());
            assertTrue(game.output.toString().contains("Server is shutting down..."));
        }
    }

    @Test
    void manifestModeBuildsTheModListThroughTheCurseForgeApi() throws Exception {
        // The API fixture knows only file 200 of project 100.
        Path files = Files.writeString(dir.resolve("files.json"), "[{\"modId\": 100, \"id\": 200, \"fileName\": \"known.jar\"}]");
        HttpServer api = CurseForgeApi.start(0, files);
        try {
            // The base URL is built from the port the API actually bound.
            Path server = folder("server", true, "{\"useManifestFile\": true, \"curseForgeApiUrl\": \"http://127.0.0.1:" + api.getAddress().getPort() + "/v1\"}");
            // Project 300 is missing from the fixture, so the API answers 404 for it.
            Files.writeString(server.resolve("config/plsnerfmodcheck/manifest.json"), "{\"files\": ["
                    + "{\"projectID\": 100, \"fileID\": 200, \"required\": true}, {\"projectID\": 300, \"fileID\": 400, \"required\": false}]}");
            try (Game game = new Game(server, "server", "0")) {
                assertTrue(game.await("Server started").contains("No mod information found for mod with Project ID: 300"));
            }
            // Expected is the API's file object with the manifest's required flag added. Project
            // 300 is dropped instead of failing the start.
            assertEquals(JsonParser.parseString("[{\"modId\": 100, \"id\": 200, \"fileName\": \"known.jar\", \"required\": true}]"), json(server, "modlist.json"));
        } finally {
            // Stops the API even when an assertion above fails.
            api.stop(0);
        }
    }

    private Path folder(String name, boolean withMod, String config) throws IOException {
        // createTempDirectory adds a unique suffix to the name, so two folders named "client"
        // never collide. getParent returns the game folder, not mods.
        Path folder = Files.createDirectories(Files.createTempDirectory(dir, name).resolve("mods")).getParent();
        if (withMod) {
            Files.copy(Path.of(System.getProperty("modJar")), folder.resolve("mods/plsnerfmodcheck.jar"));
        }
        if (config != null) {
            // Only the given keys are written; the mod fills in the rest when it starts.
            Files.writeString(Files.createDirectories(folder.resolve("config/plsnerfmodcheck")).resolve("config.json"), config);
        }
        return folder;
    }

    private static JsonElement json(Path folder, String file) throws IOException {
        return JsonParser.parseString(Files.readString(folder.resolve("config/plsnerfmodcheck").resolve(file)));
    }

    private static Game join(Game server, Path folder, String player) throws Exception {
        // The port comes from the server's log line, which is needed because the server was
        // started on port 0.
        Matcher port = Pattern.compile("Server started on port (\\d+)").matcher(server.await("Server started"));
        assertTrue(port.find());
        Game client = new Game(folder, "client", player, "localhost:" + port.group(1));
        // Returning only after the join line means the test body always sees a client that is
        // already connected.
        client.await("Joined localhost");
        return client;
    }

    private static final class Game implements AutoCloseable {
        final Process process;
        /**
         * A StringBuffer because the reader thread appends to it while the test thread reads it.
         */
        final StringBuffer output = new StringBuffer();

        Game(Path folder, String... args) throws IOException {
            // Uses the same Java installation that runs the tests.
            List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-jar", System.getProperty("gameJar")));
            command.addAll(List.of(args));
            // Merging stderr into stdout lets await match error messages and stack traces too.
            process = new ProcessBuilder(command).directory(folder.toFile()).redirectErrorStream(true).start();
            Thread reader = new Thread(() -> {
                try (BufferedReader lines = process.inputReader()) {
                    lines.lines().forEach(line -> output.append(line).append('\n'));
                } catch (IOException | UncheckedIOException ignored) {
                    // The process ended
                }
            });
            // As a daemon, a reader blocked on a process that is still alive cannot keep the test
            // JVM running.
            reader.setDaemon(true);
            reader.start();
        }

        String await(String text) throws InterruptedException {
            // Checks every 50 ms for up to 20 seconds. fail throws, which ends the loop and the
            // test, with the output so far in the message.
            for (long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(20); !output.toString().contains(text); Thread.sleep(50)) {
                if (System.nanoTime() > end) {
                    fail("Not seen: " + text + "\n" + output);
                }
            }
            // Returns the whole output, so callers can also check for lines printed earlier.
            return output.toString();
        }

        void type(String line) throws IOException {
            OutputStream console = process.getOutputStream();
            // Flushed at once so the process sees the line without waiting for a buffer to fill.
            console.write((line + "\n").getBytes());
            console.flush();
        }

        @Override
        public void close() {
            // Kills the process without a graceful stop, so it does not finish shutdown work such
            // as saving files.
            process.destroyForcibly();
        }
    }
}
