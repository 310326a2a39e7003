// Stand-in for Fabric Loader's contact information of a mod.
package net.fabricmc.loader.api.metadata;

import java.util.Optional;

public interface ContactInformation {
    Optional<String> get(String key);
}
