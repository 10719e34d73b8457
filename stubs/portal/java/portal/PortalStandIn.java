package portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the outside portal and campaign server (portal.example over http and https,
 * www.baidu.com for the network check, beta.promo-cdn.example for images). It listens on
 * 127.0.0.1 ports 80 and 443 (the keystore named by javax.net.ssl.trustStore serves https), keeps
 * every request it receives, and answers the config, the version, the login page, the reports,
 * the draw, the claim and any image path. Built for the tests and the start command, not the app.
 */
public final class PortalStandIn {

    /** One received request. */
    public static final class Request {
        public final String host, method, path, query, form;

        Request(String host, String method, String path, String query, String form) {
            this.host = host;
            this.method = method;
            this.path = path;
            this.query = query == null ? "" : query;
            this.form = form;
        }

        /** The decoded value of a query or form parameter, or null. */
        public String param(String name) {
            for (String pair : (query + "&" + form).split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv.length == 2 && kv[0].equals(name)) {
                    return URLDecoder.decode(kv[1], StandardCharsets.UTF_8);
                }
            }
            return null;
        }

        @Override
        public String toString() {
            return method + " " + host + path + (query.isEmpty() ? "" : "?" + query)
                    + (form.isEmpty() ? "" : " form: " + form);
        }
    }

    public static final String HTTP = "http://portal.example";

    /** The config that /o serves: each URL points back here, the broker is the local mosquitto. */
    public static final String DEFAULT_CONFIG = "{\"previewdevices\":[\"" + HTTP + "/preview\"],"
            + "\"mqtt\":[\"127.0.0.1\",\"1883\"],\"activation\":[\"" + HTTP + "/activation\"],"
            + "\"arrived\":[\"" + HTTP + "/arrived\"],\"statics\":[\"" + HTTP + "/i\"],"
            + "\"pay\":[\"" + HTTP + "/pay\"],\"winning_result\":[\"" + HTTP + "/draw\"],"
            + "\"addWards\":[\"" + HTTP + "/claim\"]}";

    /** Prize campaigns by act_id: title and image URL. Any other act_id loses the draw. */
    public static final Map<String, String[]> PRIZES = Map.of(
            "2001", new String[] {"婚纱摄影套餐", "http://beta.promo-cdn.example/prizes/2001.png"},
            "2002", new String[] {"新娘捧花", "http://beta.promo-cdn.example/prizes/2002.png"});

    /** Settings: the dj_v the version call answers, the network check's status, the config body. */
    public static volatile String version = "1.0";
    public static volatile int networkStatus = 200;
    public static volatile String config = DEFAULT_CONFIG;

    private static final List<Request> REQUESTS = new CopyOnWriteArrayList<Request>();
    private static boolean started;
    private static byte[] png;

    private PortalStandIn() {
    }

    public static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        png = placeholderPng();
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        for (HttpServer server : new HttpServer[] {http, https}) {
            server.createContext("/", PortalStandIn::handle);
            server.start();
        }
        started = true;
    }

    /** Forgets the received requests and puts the settings back to their defaults. */
    public static void reset() {
        REQUESTS.clear();
        version = "1.0";
        networkStatus = 200;
        config = DEFAULT_CONFIG;
    }

    public static List<Request> requests() {
        return REQUESTS;
    }

    /** How many requests to path came so far. */
    public static long count(String path) {
        return REQUESTS.stream().filter(request -> request.path.equals(path)).count();
    }

    /** The first request to path, waiting up to ten seconds for it; null if none came. */
    public static Request await(String path) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            for (Request request : REQUESTS) {
                if (request.path.equals(path)) {
                    return request;
                }
            }
            Thread.sleep(100);
        }
        return null;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
        String path = exchange.getRequestURI().getPath();
        Request request = new Request(host, exchange.getRequestMethod(), path,
                exchange.getRequestURI().getRawQuery(),
                new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        REQUESTS.add(request);

        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;
        if (host.equals("www.baidu.com")) {
            status = networkStatus;
            type = "text/html; charset=utf-8";
            body = "<html><body>network check</body></html>".getBytes(StandardCharsets.UTF_8);
        } else if (path.endsWith(".png")) {
            type = "image/png";
            body = png;
        } else if (path.equals("/o")) {
            body = config.getBytes(StandardCharsets.UTF_8);
        } else if (path.equals("/webapp.php")) {
            body = ("{\"dj_v\":\"" + version + "\"}").getBytes(StandardCharsets.UTF_8);
        } else if (path.startsWith("/dgj.php/")) {
            type = "text/html; charset=utf-8";
            body = "<html><body><h1>登录</h1><form><input name=\"user\"/><input type=\"password\" name=\"pass\"/></form></body></html>"
                    .getBytes(StandardCharsets.UTF_8);
        } else if (path.equals("/draw")) {
            String[] prize = PRIZES.get(String.valueOf(request.param("act_id")));
            body = (prize == null ? "{\"code\":\"fail\"}"
                    : "{\"code\":\"success\",\"title\":\"" + prize[0] + "\",\"imgurl\":\"" + prize[1] + "\"}")
                    .getBytes(StandardCharsets.UTF_8);
        } else {
            body = "{\"result\":\"Success\"}".getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** A 64x64 solid placeholder image. */
    private static byte[] placeholderPng() throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics graphics = image.getGraphics();
        graphics.setColor(new Color(0xE0, 0x8E, 0x2B));
        graphics.fillRect(0, 0, 64, 64);
        graphics.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
