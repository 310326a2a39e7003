// Stand-in for Fabric Loader's "server" entrypoint type, run on a dedicated server after every "main" one.
package net.fabricmc.api;

public interface DedicatedServerModInitializer {
    void onInitializeServer();
}
