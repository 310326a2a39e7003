// Stand-in for Fabric Loader's "main" entrypoint type, run on server and client alike.
package net.fabricmc.api;

public interface ModInitializer {
    void onInitialize();
}
