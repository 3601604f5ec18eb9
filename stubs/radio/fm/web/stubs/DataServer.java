package radio.fm.web.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the app's data server (the static JSON host behind the string resources
 * data_version, data, properties_specific_data and properties_language_data): plain http on
 * 127.0.0.1 serving the files of stubs/data by name (/data_version.json, /radios.json,
 * /properties.json, /languages.json, /stream/radio.mp3). Tests may replace what a path
 * serves with put() and count its requests with hits().
 * <p>
 * The state is kept in JDK objects under a system property, so that every class loader of the
 * JVM (Robolectric makes one per sandbox) reaches the one server.
 */
public class DataServer {

    private static final String KEY = "radio.fm.web.stubs.DataServer";
    private final HttpServer server;
    private final Map<String, String> overrides;
    private final Map<String, AtomicInteger> hits;

    @SuppressWarnings("unchecked")
    private DataServer(Object[] state) {
        server = (HttpServer) state[0];
        overrides = (Map<String, String>) state[1];
        hits = (Map<String, AtomicInteger>) state[2];
    }

    /** Starts the server on that port, or gives the one already running in this JVM. */
    public static DataServer start(int port) {
        synchronized (System.getProperties()) {
            Object[] state = (Object[]) System.getProperties().get(KEY);
            if (state == null) {
                try {
                    HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
                    state = new Object[]{server, new ConcurrentHashMap<String, String>(), new ConcurrentHashMap<String, AtomicInteger>()};
                    server.createContext("/", new FileHandler(state));
                    server.start();
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
                System.getProperties().put(KEY, state);
            }
            return new DataServer(state);
        }
    }

    public void stop() {
        synchronized (System.getProperties()) {
            server.stop(0);
            System.getProperties().remove(KEY);
        }
    }

    /** Serves body (as JSON) at path instead of its file, until reset(). */
    public void put(String path, String body) {
        overrides.put(path, body);
    }

    /** Drops the put() bodies and the request counts. */
    public void reset() {
        overrides.clear();
        hits.clear();
    }

    /** How many requests path had since the start or the last reset(). */
    public int hits(String path) {
        AtomicInteger count = hits.get(path);
        return count == null ? 0 : count.get();
    }

    public static void main(String[] args) {
        start(8089);
        System.out.println("DataServer: http://127.0.0.1:8089/ serving " + new File("stubs/data").getAbsolutePath());
    }

    private static class FileHandler implements HttpHandler {
        private final Object[] state;

        FileHandler(Object[] state) {
            this.state = state;
        }

        @Override
        @SuppressWarnings("unchecked")
        public void handle(HttpExchange exchange) throws IOException {
            String path = exchange.getRequestURI().getPath();
            ((Map<String, AtomicInteger>) state[2]).computeIfAbsent(path, p -> new AtomicInteger()).incrementAndGet();
            String override = ((Map<String, String>) state[1]).get(path);
            File file = new File("stubs/data", path);
            byte[] body = override != null ? override.getBytes(StandardCharsets.UTF_8)
                    : file.isFile() ? java.nio.file.Files.readAllBytes(file.toPath()) : null;
            exchange.getResponseHeaders().set("Content-Type", path.endsWith(".mp3") ? "audio/mpeg" : "application/json; charset=utf-8");
            if (body == null) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        }
    }
}
