// Stand-in for the app's real backend, which can't be had: it computes every reply from its own
// seeded H2 store (schema.sql + seed.sql), and saves write to that store.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * HTTP server on 127.0.0.1. Routes by request path only (the host is ignored); every known path
 * answers HTTP 200 with a JSON object, app errors as {"error":true,"message":...}, or with a page;
 * the images under {@link #IMAGE_FOLDERS} come from the class path beside the seed. An unknown
 * path or image answers 404. Each start gets a fresh in-memory database.
 */
public final class BackendServer {

    /** Answers one request of a path; the reply map is sent as JSON. */
    public interface Handler {
        Map<String, Object> handle(Params params) throws Exception;
    }

    /** Answers one request of a path with an HTML page. */
    public interface PageHandler {
        String handle(Params params) throws Exception;
    }

    /** The app's image paths; each is also the class path folder that holds the images. */
    private static final List<String> IMAGE_FOLDERS = List.of("/img/deposit_slip/", "/product_images/");

    private static final AtomicInteger DATABASES = new AtomicInteger();

    private final Db db;
    private final Map<String, Handler> routes = new HashMap<>();
    private final Map<String, PageHandler> pages = new HashMap<>();
    private final HttpServer http;

    private BackendServer(int port) throws IOException, SQLException {
        db = new Db("jdbc:h2:mem:itl" + DATABASES.incrementAndGet() + ";DB_CLOSE_DELAY=-1");
        db.runScript("schema.sql");
        db.runScript("seed.sql");

        // One line per area: each area class puts its paths into routes (and its pages into pages).
        new AccountRoutes(db).addTo(routes);
        new DashboardRoutes(db).addTo(routes, pages);
        new ReportsRoutes(db).addTo(routes);
        new CashRoutes(db).addTo(routes);
        new CollectionsRoutes(db).addTo(routes);
        new SalesRoutes(db).addTo(routes);
        new GrrRoutes(db).addTo(routes);
        new IndentRoutes(db).addTo(routes);

        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext("/", this::serve);
        http.start();
    }

    /** Starts a server with a freshly seeded store; port 0 picks a free port. */
    public static BackendServer start(int port) {
        try {
            return new BackendServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** Stops the server and drops its database. */
    public void stop() {
        http.stop(0);
        try {
            db.close();
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs a parameterised query on this server's store (for tests to inspect it). */
    public List<Map<String, Object>> query(String sql, Object... params) {
        try {
            return db.query(sql, params);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs a parameterised insert, update or delete on this server's store (for tests to set it up). */
    public int update(String sql, Object... params) {
        try {
            return db.update(sql, params);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Port from the first argument, else system property backend.port, else 8080. */
    public static void main(String[] args) {
        int port = args.length > 0 && !args[0].isBlank()
                ? Integer.parseInt(args[0].trim())
                : Integer.getInteger("backend.port", 8080);
        BackendServer server = start(port);
        System.out.println("Backend stub listening on http://127.0.0.1:" + server.port() + "/");
    }

    /** A reply that starts with "error": false. */
    static Map<String, Object> ok() {
        return Json.obj("error", false);
    }

    /** {"error": true, "message": message} */
    static Map<String, Object> error(String message) {
        return Json.obj("error", true, "message", message);
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Handler handler = routes.get(path);
            PageHandler page = pages.get(path);
            byte[] image = image(path);
            int status = 200;
            String type = null;
            Map<String, Object> reply = null;
            byte[] bytes = null;
            if (image != null) {
                type = path.endsWith(".png") ? "image/png" : "image/jpeg";
                bytes = image;
            } else if (handler == null && page == null) {
                status = 404;
                reply = error("Not found: " + path);
            } else {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                Params params = new Params(exchange.getRequestURI().getRawQuery(), body);
                try {
                    if (page != null) {
                        type = "text/html; charset=utf-8";
                        bytes = page.handle(params).getBytes(StandardCharsets.UTF_8);
                    } else {
                        reply = handler.handle(params);
                    }
                } catch (Params.Missing e) {
                    reply = error(e.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                    reply = error("Server error: " + e);
                }
            }
            if (bytes == null) {
                type = "application/json; charset=utf-8";
                bytes = Json.encode(reply).getBytes(StandardCharsets.UTF_8);
            }
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        } finally {
            exchange.close();
        }
    }

    /** The image file that the path names in one of the image folders, or null when none is held. */
    private static byte[] image(String path) throws IOException {
        for (String folder : IMAGE_FOLDERS) {
            String name = path.substring(Math.min(folder.length(), path.length()));
            if (path.startsWith(folder) && name.matches("[A-Za-z0-9_-]+\\.(png|jpg)")) {
                try (InputStream in = BackendServer.class.getResourceAsStream(path)) {
                    return in == null ? null : in.readAllBytes();
                }
            }
        }
        return null;
    }
}
