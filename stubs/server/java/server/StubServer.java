package server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

/**
 * Stands in for the app's backend server: HTTPS on 127.0.0.1 at the port and path of serverUrl in
 * server.properties as the build packs it (target/assets, read from the project's root), with the
 * self-signed certificate of server.p12 (for IP 127.0.0.1, subject CN=127.0.0.1 alone, which every
 * provider writes alike for the pin's name check; clients trust stubs/server/truststore.p12, and the
 * app's raw certificate_keystore pins it as its levels 0 and 1).
 * Requests go to a Backend seeded from seed.json; the other paths below the root to the pictures and
 * pages of web/. Tests call start(), which starts one server per JVM whatever class loader asks (later
 * calls find it running); main() runs it alone until stopped.
 */
public final class StubServer {

    static final String SETTINGS_FILE = "target/assets/server.properties";
    private static final char[] KEY_STORE_PASSWORD = "mena-server-pass".toCharArray();
    /** Set once the JVM's server runs (a system property, so every class loader sees it). */
    private static final String RUNNING_PROPERTY = "mena.stubserver.url";
    private static final int PORT_WAIT_SECONDS = 1800;

    private final HttpsServer httpsServer;
    private final Backend backend;

    private StubServer(URI serverUrl, Backend backend) throws IOException, GeneralSecurityException {
        this.backend = backend;
        httpsServer = bind(serverUrl.getPort());
        httpsServer.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        httpsServer.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "stub-server");
            thread.setDaemon(true);
            return thread;
        }));
        String basePath = serverUrl.getPath();
        httpsServer.createContext(basePath.isEmpty() ? "/" : basePath, exchange -> serve(exchange, basePath));
        if (!basePath.isEmpty()) {
            httpsServer.createContext("/", StubServer::serveFile);
        }
        httpsServer.start();
    }

    /**
     * Test runs of other checkouts on this machine hold the same port while they run: wait for it
     * (up to PORT_WAIT_SECONDS) rather than fail or answer with another build's server.
     */
    private static HttpsServer bind(int port) throws IOException {
        for (int second = 0; ; second++) {
            try {
                return HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            } catch (BindException e) {
                if (second >= PORT_WAIT_SECONDS) {
                    throw e;
                }
                if (second == 0) {
                    System.err.println("stub server: port " + port + " is in use, waiting for it");
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException interrupted) {
                    throw new IOException(interrupted);
                }
            }
        }
    }

    public static void main(String[] args) throws Exception {
        System.out.println("stub server at " + start());
    }

    /** Starts the JVM's server unless it runs already; returns serverUrl. */
    public static String start() throws IOException {
        synchronized (System.getProperties()) {
            String running = System.getProperty(RUNNING_PROPERTY);
            if (running != null) {
                return running;
            }
            URI serverUrl = serverUrl();
            try {
                new StubServer(serverUrl, new Backend(ServerState.seeded()));
            } catch (GeneralSecurityException e) {
                throw new IOException(e);
            }
            System.setProperty(RUNNING_PROPERTY, serverUrl.toString());
            return serverUrl.toString();
        }
    }

    static URI serverUrl() throws IOException {
        Properties settings = new Properties();
        try (Reader reader = Files.newBufferedReader(Paths.get(SETTINGS_FILE), StandardCharsets.ISO_8859_1)) {
            settings.load(reader);
        }
        return URI.create(settings.getProperty("serverUrl"));
    }

    /** Server side TLS from the JDK's own provider, whatever provider a test host put first. */
    private static SSLContext sslContext() throws IOException, GeneralSecurityException {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = StubServer.class.getResourceAsStream("server.p12")) {
            if (in == null) {
                throw new IOException("server/server.p12 is not on the class path");
            }
            keyStore.load(in, KEY_STORE_PASSWORD);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        keyManagers.init(keyStore, KEY_STORE_PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
        context.init(keyManagers.getKeyManagers(), null, null);
        return context;
    }

    private void serve(HttpExchange exchange, String basePath) throws IOException {
        try {
            URI uri = exchange.getRequestURI();
            String path = uri.getPath().substring(basePath.length());
            Map<String, String> headers = new HashMap<>();
            for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
                headers.put(header.getKey(), header.getValue().isEmpty() ? "" : header.getValue().get(0));
            }
            Request request = new Request(exchange.getRequestMethod(), path, query(uri.getRawQuery()), headers,
                    readBody(exchange.getRequestBody()));
            Backend.Reply reply = backend.handle(request);
            byte[] body = reply.body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", reply.contentType);
            exchange.sendResponseHeaders(reply.status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } finally {
            exchange.close();
        }
    }

    /**
     * GET below the server's root, beside serverUrl: the pictures (/images/*.png) and web pages (/pages/*,
     * /help) that the seed and the app's string resources name, from web/ beside these classes (a page
     * as its .html file).
     */
    private static void serveFile(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            boolean picture = path.endsWith(".png");
            byte[] body = null;
            try (InputStream in = path.contains("..") ? null
                    : StubServer.class.getResourceAsStream("web" + path + (picture ? "" : ".html"))) {
                if (in != null) {
                    body = in.readAllBytes();
                }
            }
            if (body == null) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            exchange.getResponseHeaders().set("Content-Type", picture ? "image/png" : "text/html; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } finally {
            exchange.close();
        }
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int equals = pair.indexOf('=');
                String name = equals < 0 ? pair : pair.substring(0, equals);
                String value = equals < 0 ? "" : pair.substring(equals + 1);
                query.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        in.transferTo(bytes);
        return bytes.toString(StandardCharsets.UTF_8);
    }
}
