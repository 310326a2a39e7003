// Stand-in for Fabric Loader's "client" entrypoint type, run on a client after every "main" one.
package net.fabricmc.api;

public interface ClientModInitializer {
    void onInitializeClient();
}
