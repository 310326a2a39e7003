// Stand-in for the CurseForge API, for tests and tries on this machine: answers the one call that the mod makes,
// GET <base>/mods/{modId}/files/{fileId}, with {"data": <file>} from a JSON array of file objects (each with its
// "modId" and "id"), and 404 for a pair it doesn't hold. Listens on loopback.
package curseforge;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CurseForgeApi {
    private static final Pattern FILE_PATH = Pattern.compile(".*/mods/(\\d+)/files/(\\d+)");

    /**
     * Usage: java -cp game.jar curseforge.CurseForgeApi <port> <files.json>
     */
    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), Path.of(args[1]));
        System.out.println("CurseForge API stand-in at http://127.0.0.1:" + server.getAddress().getPort() + "/v1");
    }

    public static HttpServer start(int port, Path filesJson) throws IOException {
        JsonArray files = JsonParser.parseString(Files.readString(filesJson)).getAsJsonArray();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        // Ignores the x-api-key header, which the real CurseForge API requires; any key, or none,
        // is answered.
        server.createContext("/", exchange -> {
            Matcher matcher = FILE_PATH.matcher(exchange.getRequestURI().getPath());
            JsonObject answer = new JsonObject();
            if (matcher.matches() && exchange.getRequestMethod().equals("GET")) {
                for (JsonElement file : files) {
                    JsonObject object = file.getAsJsonObject();
                    if (object.get("modId").getAsString().equals(matcher.group(1)) && object.get("id").getAsString().equals(matcher.group(2))) {
                        answer.add("data", object);
                    }
                }
            }
            byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(answer.has("data") ? 200 : 404, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }
}
