/*
 * Stand-in for the frames server and the exit-ads server, which can't be had here. A small HTTP
 * server over a data folder: it answers the frame list from the PNG files that it finds in
 * <category>/frame, <category>/mask and <category>/thumb, and serves every file of the folder.
 * The app's addresses stay as written; the JVM's proxy setting (http.proxyHost=127.0.0.1,
 * http.proxyPort) points them at this server.
 */
package framesserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

public class FramesServer {
    public static final String LIST_PATH = "/pipframes/allpipframes/allpipphotoframes.json";
    private static final String[] CATEGORIES = {"flower", "scenery", "creative", "love"};

    private final File dataFolder;
    private final HttpServer server;

    /** A server on 127.0.0.1 at this port (0: a free one) over the data folder. */
    public FramesServer(File dataFolder, int port) throws IOException {
        this.dataFolder = dataFolder.getCanonicalFile();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    /** Starts serving and returns the port. */
    public int start() {
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        exchange.getRequestBody().readAllBytes();
        String path = exchange.getRequestURI().getPath();
        if (LIST_PATH.equals(path)) {
            String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
            respond(exchange, 200, "application/json", frameList(base).getBytes(StandardCharsets.UTF_8));
            return;
        }
        File file = new File(dataFolder, path).getCanonicalFile();
        if (!file.toPath().startsWith(dataFolder.toPath()) || !file.isFile()) {
            respond(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = file.getName().endsWith(".png") ? "image/png"
                : file.getName().endsWith(".json") ? "application/json" : "application/octet-stream";
        respond(exchange, 200, type, Files.readAllBytes(file.toPath()));
    }

    /** {"flower": [{"id", "url", "maskurl", "thumburl"}, ...], "scenery": [...], ...} */
    String frameList(String base) {
        StringBuilder json = new StringBuilder("{");
        for (String category : CATEGORIES) {
            json.append(json.length() > 1 ? "," : "").append(quote(category)).append(":[");
            String[] names = new File(dataFolder, category + "/frame").list((dir, name) -> name.endsWith(".png"));
            names = names == null ? new String[0] : names;
            Arrays.sort(names);
            boolean first = true;
            for (String name : names) {
                if (!new File(dataFolder, category + "/mask/" + name).isFile()
                        || !new File(dataFolder, category + "/thumb/" + name).isFile()) {
                    continue;
                }
                String prefix = base + "/" + category + "/";
                json.append(first ? "" : ",").append("{\"id\":").append(quote(name.substring(0, name.length() - 4)))
                        .append(",\"url\":").append(quote(prefix + "frame/" + name))
                        .append(",\"maskurl\":").append(quote(prefix + "mask/" + name))
                        .append(",\"thumburl\":").append(quote(prefix + "thumb/" + name)).append('}');
                first = false;
            }
            json.append(']');
        }
        return json.append('}').toString();
    }

    private static String quote(String text) {
        return '"' + text.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }

    private static void respond(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** java framesserver.FramesServer [data folder] [port] */
    public static void main(String[] args) throws IOException {
        File data = new File(args.length > 0 ? args[0] : "stubs/frames-data");
        int port = new FramesServer(data, args.length > 1 ? Integer.parseInt(args[1]) : 8080).start();
        System.out.println("frames server stand-in on 127.0.0.1:" + port + " over " + data);
    }
}
