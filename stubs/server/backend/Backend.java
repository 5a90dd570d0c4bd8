/* The backend replacement (stubs/server): one small server on 127.0.0.1, over HTTP (80) and HTTPS
 * (443), that answers every JSON-RPC call of the app from the data in stubs/server/data.json, and
 * serves plain placeholder PNGs for map tiles, icons and pictures. Kept apart from the app's
 * classes; run alone with `bash stubs/server/run`. */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ObjectNode;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class Backend {

    static final ObjectMapper JSON = new ObjectMapper();
    private static final Pattern RPC_PATH = Pattern.compile("/\\d+\\.\\d+/json/(\\w+)/([^/]*)");
    private static Backend running;
    private static volatile boolean unreachable;

    private final Methods methods;
    private HttpServer http;
    private HttpsServer https;

    private Backend(Methods methods) {
        this.methods = methods;
    }

    public static void main(String[] args) throws Exception {
        if (ensureRunning() == null) {
            System.err.println("ports 80 and 443 are taken: is the backend already running?");
            System.exit(1);
        }
        System.out.println("backend listening on 127.0.0.1:80 and 127.0.0.1:443");
    }

    /**
     * Starts the server in this JVM once. Returns it, or null when another process holds its ports
     * (a backend started alone), which then answers in its place.
     */
    public static synchronized Backend ensureRunning() throws Exception {
        if (running == null) {
            Backend backend = new Backend(new Methods(JSON.readTree(new File(System.getProperty("backend.data", "stubs/server/data.json")))));
            try {
                backend.start();
            } catch (BindException e) {
                return null;
            }
            running = backend;
        }
        return running;
    }

    /** The data the server answers from, for a test to look at. */
    public static Methods methods() {
        return running.methods;
    }

    /** While set, every call fails as when the server is out of reach (HTTP 503), for a test. */
    public static void setUnreachable(boolean value) {
        unreachable = value;
    }

    private void start() throws Exception {
        // The JDK's TLS sets up its named groups once, from the security providers in place. Done
        // now, before Robolectric puts Conscrypt first (which lacks the binary curves the JDK
        // lists), the server's TLS works in the device's JVM too.
        Class.forName("sun.security.ssl.NamedGroup");
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        http = HttpServer.create(new InetSocketAddress(loopback, 80), 50);
        https = HttpsServer.create(new InetSocketAddress(loopback, 443), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        for (HttpServer server : new HttpServer[]{http, https}) {
            server.createContext("/", this::handle);
            server.setExecutor(Executors.newFixedThreadPool(4, r -> {
                Thread thread = new Thread(r, "backend");
                thread.setDaemon(true);
                return thread;
            }));
            server.start();
        }
    }

    private static SSLContext sslContext() throws Exception {
        String path = System.getProperty("backend.keystore", "target/backend.jks");
        char[] password = System.getProperty("backend.keystore.password", "changeit").toCharArray();
        KeyStore store = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(path)) {
            store.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            if (unreachable) {
                exchange.sendResponseHeaders(503, -1);
                return;
            }
            Matcher rpc = RPC_PATH.matcher(exchange.getRequestURI().getPath());
            if ("POST".equals(exchange.getRequestMethod()) && rpc.matches()) {
                String body = text(exchange.getRequestBody().readAllBytes());
                String answer = answer(rpc.group(1), rpc.group(2), body, exchange instanceof HttpsExchange);
                send(exchange, "application/json; charset=utf-8", answer.getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, "image/png", picture(exchange.getRequestURI().getPath()));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    /**
     * One JSON-RPC call: its answer, or its error, always as a JSON-RPC envelope. A log in, which
     * carries a password or a user's key, is taken over HTTPS only.
     */
    String answer(String service, String token, String body, boolean secure) {
        ObjectNode envelope = JSON.createObjectNode();
        envelope.put("jsonrpc", "2.0");
        JsonNode request;
        try {
            request = JSON.readTree(body);
        } catch (IOException e) {
            return error(envelope, -32700, "Parse error").toString();
        }
        envelope.put("id", request.get("id"));
        String method = request.path("method").asText();
        if (!secure && method.startsWith("logIn")) {
            return error(envelope, 4031, "Log in over HTTPS only").toString();
        }
        try {
            envelope.put("result", methods.call(service, method, token, request.path("params")));
        } catch (Methods.RpcError e) {
            error(envelope, e.code, e.getMessage());
        }
        return envelope.toString();
    }

    private static ObjectNode error(ObjectNode envelope, int code, String message) {
        ObjectNode error = envelope.putObject("error");
        error.put("code", code);
        error.put("message", message);
        return envelope;
    }

    /** The body as UTF-8 where it is that, else as ISO-8859-1, the default of Apache's StringEntity. */
    private static String text(byte[] bytes) {
        try {
            return StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(bytes)).toString();
        } catch (CharacterCodingException e) {
            return new String(bytes, StandardCharsets.ISO_8859_1);
        }
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.getResponseHeaders().set("Cache-Control", "no-store");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** A plain square: tiles light green, markers red, avatars blue, stars amber, the rest grey. */
    private static byte[] picture(String path) throws IOException {
        int size = 64, color = 0xff9e9e9e;
        if (path.matches(".*/\\d+/\\d+/\\d+\\.png")) {
            size = 256;
            color = 0xffc8e6c9;
        } else if (path.contains("/marker/")) {
            color = 0xffd32f2f;
        } else if (path.contains("/avatar/")) {
            color = 0xff1976d2;
        } else if (path.contains("/star/")) {
            color = 0xffffa000;
        }
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        for (int x = 0; x < size; x++) {
            for (int y = 0; y < size; y++) {
                image.setRGB(x, y, color);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
