package catalogserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/**
 * Stand-in for the app's catalog server, which can't be had here. It serves a catalog kept in
 * plain files in one folder (stubs/catalog ships one): categories.txt ("ID|name|icon"),
 * stickers.txt ("categoryID|ID|name|image|mask") and the image files in images/. Answers:
 * GET /MitaTra/back/getAllEmotifyMes.php one mitaTra element per category, GET
 * /MitaTra/back/getAllCategories.php?id=N one per sticker of category N, GET /images/NAME the
 * file. URLs in answers point at the address the request came to.
 * <p>
 * Alone: java -cp target/classes catalogserver.CatalogServer stubs/catalog 8080
 */
public class CatalogServer {
    private final File folder;
    private final HttpServer server;

    public CatalogServer(File folder, int port) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    answer(exchange);
                } finally {
                    exchange.close();
                }
            }
        });
    }

    public static void main(String[] args) throws IOException {
        CatalogServer server = new CatalogServer(new File(args[0]), Integer.parseInt(args[1]));
        server.start();
        System.out.println("Catalog server at " + server.getUrl());
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The base URL to put into the app's serverURL setting. */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/images/";
        if (path.equals("/MitaTra/back/getAllEmotifyMes.php")) {
            StringBuilder xml = new StringBuilder("<mitaTras>");
            for (String[] c : rows("categories.txt")) {
                xml.append("<mitaTra ID=\"").append(escape(c[0])).append("\" name=\"").append(escape(c[1]))
                        .append("\" icon=\"").append(escape(base + c[2])).append("\"/>");
            }
            send(exchange, 200, "text/xml", xml.append("</mitaTras>").toString().getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/MitaTra/back/getAllCategories.php")) {
            String id = query(exchange, "id");
            StringBuilder xml = new StringBuilder("<mitaTras>");
            for (String[] s : rows("stickers.txt")) {
                if (!s[0].equals(id)) continue;
                xml.append("<mitaTra ID=\"").append(escape(s[1])).append("\" name=\"").append(escape(s[2]))
                        .append("\" image=\"").append(escape(base + s[3])).append("\" mask=\"")
                        .append(escape(base + s[4])).append("\"/>");
            }
            send(exchange, 200, "text/xml", xml.append("</mitaTras>").toString().getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/images/")) {
            File file = new File(new File(folder, "images"), new File(path.substring("/images/".length())).getName());
            if (file.isFile()) send(exchange, 200, "image/png", Files.readAllBytes(file.toPath()));
            else send(exchange, 404, "text/plain", new byte[0]);
        } else {
            send(exchange, 404, "text/plain", new byte[0]);
        }
    }

    private List<String[]> rows(String name) throws IOException {
        List<String[]> rows = new java.util.ArrayList<>();
        for (String line : Files.readAllLines(new File(folder, name).toPath(), StandardCharsets.UTF_8)) {
            if (!line.trim().isEmpty() && !line.startsWith("#")) rows.add(line.trim().split("\\|"));
        }
        return rows;
    }

    private static String query(HttpExchange exchange, String key) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        if (query == null) return null;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(key)) return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
        }
        return null;
    }

    private static String escape(String value) {
        return value.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
