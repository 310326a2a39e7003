// Stand-in for Fabric Loader's mod metadata, read from a mod's fabric.mod.json.
package net.fabricmc.loader.api.metadata;

import net.fabricmc.loader.api.Version;

import java.util.List;
import java.util.Map;
import java.util.Optional;

public class ModMetadata {
    private String id;
    private String name;
    private String version;
    private Map<String, String> contact = Map.of();
    private Map<String, List<String>> entrypoints = Map.of();

    public String getId() {
        return id;
    }

    /**
     * Null when fabric.mod.json has no name, whereas Fabric Loader falls back to the id.
     */
    public String getName() {
        return name;
    }

    public Version getVersion() {
        return () -> version;
    }

    public ContactInformation getContact() {
        return key -> Optional.ofNullable(contact.get(key));
    }

    public List<String> getEntrypoints(String key) {
        return entrypoints.getOrDefault(key, List.of());
    }
}
