// Stands for the outside web services' hosts: one in-process HTTP (port 80) and HTTPS (port 443) launcher.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public final class Servers {
    /** Every host the servers answer for (the protocol service's host is added at run time). */
    static final String[] HOSTS = {
        "apps.example", "data.example", "schedule.example", "files.example", // S6
        "pnr-service.example", // S1
        "erail.in", "trainservice.example", "service.example", // S2
        "apps.railservice.example", "apps.railinfo.example", // S4 (and apps.example)
        "live.example", "www.namniart.in", // S8, S9
        "api.railinfo.example", "seat.example", // S3, S7
        "www.railyatri.in", // S10
        "api.sandbox.amadeus.com", "www.trivago.com", // S11, S12
        "weather.example", // S13
    };

    /** Every service's endpoints. */
    private static void registerAll() {
        Timetable.register(); // S6
        PnrService.register(); // S1
        TrainSearch.register(); // S2
        Schedule.register(); // S4
        Protocol.register(); // P
        LiveRunning.register(); // S8, S9
        TrainsBetween.register(); // S3, S5
        Seats.register(); // S7
        RunningTrains.register(); // S10
        Hotels.register(); // S11, S12
        Weather.register(); // S13
    }

    private static final String STARTED = "stubs.server.started";
    private static final String PASSWORD = "stubs-pass";
    private static final Map<String, HttpHandler> ROUTES = new LinkedHashMap<>();

    private Servers() {}

    /** Starts both servers once per JVM; later calls (from any class loader) do nothing. */
    public static synchronized void start() {
        if (System.getProperty(STARTED) != null) return;
        try {
            String addr = System.getProperty("stubs.address", "127.0.0.1");
            Set<String> hosts = hosts();
            writeHostsFile(addr, hosts);
            SSLContext ssl = sslContext(addr, hosts);
            registerAll();
            HttpServer http = HttpServer.create(new InetSocketAddress(addr, 80), 0);
            HttpsServer https = HttpsServer.create(new InetSocketAddress(addr, 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            for (HttpServer server : List.of(http, https)) {
                ROUTES.forEach(server::createContext);
                server.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "stubs-server");
                    t.setDaemon(true);
                    return t;
                }));
                server.start();
            }
            System.setProperty(STARTED, addr);
        } catch (Exception e) {
            throw new IllegalStateException("replacement servers did not start", e);
        }
    }

    /** An endpoint: reads the request and replies (any exception becomes a 500 reply). */
    public interface Handler {
        void handle(HttpExchange exchange) throws Exception;
    }

    /** Registers a handler for a path (a prefix, as HttpServer routes) on both servers. */
    public static void route(String path, Handler handler) {
        ROUTES.put(path, exchange -> {
            try {
                handler.handle(exchange);
            } catch (Exception e) {
                e.printStackTrace();
                reply(exchange, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } finally {
                exchange.close();
            }
        });
    }

    /** Replies 200 with UTF-8 text. */
    public static void text(HttpExchange exchange, String body) throws IOException {
        reply(exchange, 200, "text/plain; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    /** Replies with the given status and body, always with a Content-Length. */
    public static void reply(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        boolean head = "HEAD".equalsIgnoreCase(exchange.getRequestMethod());
        exchange.sendResponseHeaders(status, head || body.length == 0 ? -1 : body.length);
        if (!head && body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    /** The request's query parameters (decoded; a name's first '=' splits it from its value). */
    public static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> params = new LinkedHashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw == null || raw.isEmpty()) return params;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    /** The request body as UTF-8 text. */
    public static String body(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static Set<String> hosts() throws IOException {
        Set<String> hosts = new LinkedHashSet<>(List.of(HOSTS));
        try {
            hosts.add(new URL(in.velnodex.pnrstatus.AppState.decodedString).getHost());
        } catch (java.net.MalformedURLException e) {
            throw new IllegalStateException("the protocol service's URL is not a URL"); // value kept out of the message
        }
        return hosts;
    }

    private static void writeHostsFile(String addr, Set<String> hosts) throws IOException {
        String file = System.getProperty("jdk.net.hosts.file");
        if (file == null) throw new IllegalStateException("-Djdk.net.hosts.file is not set");
        StringBuilder lines = new StringBuilder("127.0.0.1 localhost\n");
        for (String host : hosts) lines.append(addr).append(' ').append(host).append('\n');
        File hostsFile = new File(file);
        hostsFile.getAbsoluteFile().getParentFile().mkdirs();
        Files.writeString(hostsFile.toPath(), lines);
    }

    /** Makes a self-signed certificate for every host with keytool, and makes the JVM trust it. */
    private static SSLContext sslContext(String addr, Set<String> hosts) throws Exception {
        File dir = new File("target/stubs");
        dir.mkdirs();
        File keystore = new File(dir, "tls-" + addr + ".p12");
        Files.deleteIfExists(keystore.toPath());
        List<String> san = new ArrayList<>();
        for (String host : hosts) san.add("dns:" + host);
        san.add("ip:" + addr);
        String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
        Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "stubs", "-keyalg", "RSA",
                "-keysize", "2048", "-validity", "3650", "-dname", "CN=stubs",
                "-ext", "SAN=" + String.join(",", san), "-storetype", "PKCS12",
                "-keystore", keystore.getPath(), "-storepass", PASSWORD, "-keypass", PASSWORD)
                .redirectErrorStream(true).start();
        p.getInputStream().readAllBytes();
        if (p.waitFor() != 0) throw new IOException("keytool failed with exit code " + p.exitValue());

        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            ks.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD.toCharArray());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(ks);
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);

        System.setProperty("javax.net.ssl.trustStore", keystore.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        SSLContext.setDefault(ssl);
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
        return ssl;
    }
}
