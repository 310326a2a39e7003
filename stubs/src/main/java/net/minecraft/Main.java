// Stand-in for the game's launcher. The working folder is the game folder: the mods in its mods/ folder are loaded
// and initialized, then "server [port]" runs a dedicated server and "client <player name> [host:port]" a client.
package net.minecraft;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.MinecraftClient;
import net.minecraft.server.MinecraftServer;

public class Main {
    public static void main(String[] args) throws Exception {
        if (args.length >= 1 && args[0].equals("server")) {
            FabricLoader.getInstance().launch("server");
            new MinecraftServer().run(args.length > 1 ? Integer.parseInt(args[1]) : 25565);
        } else if (args.length >= 2 && args[0].equals("client")) {
            FabricLoader.getInstance().launch("client");
            MinecraftClient.run(args[1], args.length > 2 ? args[2] : "localhost:25565");
            System.exit(0);
        } else {
            System.err.println("Usage: java -jar game.jar server [port] | client <player name> [host:port]");
            System.exit(2);
        }
    }
}
