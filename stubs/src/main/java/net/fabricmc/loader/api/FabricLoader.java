// Stand-in for Fabric Loader: the game folder is the working folder, and the installed mods are the jars
// in its mods/ folder that hold a fabric.mod.json. Loads them and runs their entrypoints.
package net.fabricmc.loader.api;

import com.google.gson.Gson;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.DedicatedServerModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.metadata.ModMetadata;

import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    private final Path gameDir = Path.of("").toAbsolutePath();
    private final List<ModContainer> mods = new ArrayList<>();

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    /**
     * Only resolves the path and never creates the folder, whereas Fabric Loader creates it.
     */
    public Path getConfigDir() {
        return gameDir.resolve("config");
    }

    /**
     * Hands out the live list, where Fabric Loader returns a read-only view.
     */
    public Collection<ModContainer> getAllMods() {
        return mods;
    }

    public Optional<ModContainer> getModContainer(String id) {
        return mods.stream().filter(mod -> mod.getMetadata().getId().equals(id)).findFirst();
    }

    /**
     * Loads the mods in mods/ and runs every "main" entrypoint, then those of the side ("server" or "client").
     */
    public void launch(String side) throws Exception {
        List<URL> jars = new ArrayList<>();
        // Jars lacking fabric.mod.json are skipped, and no dependency or version checks are made.
        // Fabric Loader does check dependencies and versions.
        File[] files = gameDir.resolve("mods").toFile().listFiles((dir, name) -> name.endsWith(".jar"));
        for (File file : files == null ? new File[0] : files) {
            try (JarFile jar = new JarFile(file)) {
                JarEntry metadata = jar.getJarEntry("fabric.mod.json");
                if (metadata == null) {
                    continue;
                }
                try (InputStreamReader reader = new InputStreamReader(jar.getInputStream(metadata), StandardCharsets.UTF_8)) {
                    mods.add(new ModContainer(new Gson().fromJson(reader, ModMetadata.class)));
                    jars.add(file.toURI().toURL());
                }
            }
        }
        System.out.println("Loading " + mods.size() + " mod(s): " + mods.stream().map(mod -> mod.getMetadata().getId()).toList());
        ClassLoader loader = new URLClassLoader(jars.toArray(URL[]::new), FabricLoader.class.getClassLoader());
        Thread.currentThread().setContextClassLoader(loader);
        for (String key : List.of("main", side)) {
            for (ModContainer mod : mods) {
                for (String name : mod.getMetadata().getEntrypoints(key)) {
                    Object entrypoint = loader.loadClass(name).getDeclaredConstructor().newInstance();
                    switch (key) {
                        case "main" -> ((ModInitializer) entrypoint).onInitialize();
                        case "server" -> ((DedicatedServerModInitializer) entrypoint).onInitializeServer();
                        default -> ((ClientModInitializer) entrypoint).onInitializeClient();
                    }
                }
            }
        }
    }
}
