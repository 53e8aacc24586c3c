package testsupport;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The app's servers for tests and the start: serves stubs/data on loopback and points the HTTP
 * stand-in at it (system property http.hostOverride). A test may replace one path's answer with
 * {@link #answers}; a missing file answers 404. The image loader does not go through the HTTP
 * stand-in, so a JSON answer names this server's own address for the pictures it serves.
 */
public final class DataServer {
    public static final Path ROOT = Paths.get("stubs/data");
    /** Path (host first, e.g. "/www.mall.example/...") to the body served instead of the file. */
    public static final Map<String, String> answers = new ConcurrentHashMap<>();
    /** How long each answer waits, so that a test can see what a screen shows meanwhile. */
    public static volatile long delayMillis;
    private static HttpServer server;
    static final Pattern PICTURE = Pattern.compile("https?://([A-Za-z0-9.-]+)(/[^\"\\s]*\\.(png|jpe?g|gif|webp))");

    public static synchronized void start() throws IOException {
        answers.clear();
        delayMillis = 0;
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", exchange -> {
                try {
                    Thread.sleep(delayMillis);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                String path = exchange.getRequestURI().getPath();
                String answer = answers.get(path);
                Path file = ROOT.resolve(path.substring(1)).normalize();
                byte[] body = answer != null ? answer.getBytes(StandardCharsets.UTF_8)
                        : file.startsWith(ROOT) && Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
                if (body != null && body.length > 0 && (body[0] == '{' || body[0] == '[')) {
                    body = pictures(new String(body, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
                }
                exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    if (body != null) {
                        out.write(body);
                    }
                }
            });
            server.start();
        }
        System.setProperty("http.hostOverride", "127.0.0.1:" + server.getAddress().getPort());
    }

    /** Picture addresses whose file is served here, pointed at this server. */
    static String pictures(String json) {
        Matcher m = PICTURE.matcher(json);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            boolean here = Files.isRegularFile(ROOT.resolve(m.group(1) + m.group(2)).normalize());
            m.appendReplacement(out, Matcher.quoteReplacement(here
                    ? "http://127.0.0.1:" + server.getAddress().getPort() + "/" + m.group(1) + m.group(2) : m.group()));
        }
        return m.appendTail(out).toString();
    }
}
