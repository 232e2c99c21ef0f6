// Stand-in for the news site's server, which can't be reached here: a small HTTPS server for
// www., dev. and crm.newsportal.example on 127.0.0.1, serving the app's login API, menu and screens list
// from the data files beside it. The app reaches it through the hosts file and the trust store beside
// it (see pom.xml's surefire argLine). By hand, as root: java stubs/site/newsportal/SiteServer.java
package newsportal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class SiteServer {
    public static final int PORT = 443;
    private static final String APP_DATA = "/wp-content/themes/vendor-mobile/app/";

    private final Path dir;

    private SiteServer(Path dir) {
        this.dir = dir;
    }

    public static void main(String[] args) throws Exception {
        start(Paths.get(args.length > 0 ? args[0] : "stubs/site"), PORT);
        System.out.println("site stand-in serving on 127.0.0.1:" + PORT);
    }

    public static HttpsServer start(Path dir, int port) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(dir.resolve("site.p12").toFile())) {
            keyStore.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        SiteServer site = new SiteServer(dir);
        server.createContext("/", exchange -> {
            try {
                site.handle(exchange);
            } finally {
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        if (method.equals("POST") && path.equals("/api/login")) {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            login(exchange, field(body, "email"), field(body, "password"));
        } else if (method.equals("GET") && path.equals(APP_DATA + "menu3.json")) {
            send(exchange, 200, Files.readString(dir.resolve("menu3.json")));
        } else if (method.equals("GET") && path.equals(APP_DATA + "ga_categories.json")) {
            send(exchange, 200, Files.readString(dir.resolve("ga_categories.json")));
        } else {
            send(exchange, 404, "{\"error\":\"not_found\",\"message\":\"Not found\"}");
        }
    }

    /**
     * users.txt holds one user a line: id, email and password, tab-separated.
     */
    private void login(HttpExchange exchange, String email, String password) throws IOException {
        if (email.isEmpty() || password.isEmpty()) {
            send(exchange, 400, "{\"error\":\"missing_fields\",\"message\":\"Please enter your email and password.\"}");
            return;
        }
        List<String> users = Files.readAllLines(dir.resolve("users.txt"));
        for (String line : users) {
            String[] user = line.split("\t");
            if (!line.startsWith("#") && user.length == 3 && user[1].equalsIgnoreCase(email) && user[2].equals(password)) {
                send(exchange, 200, "{\"id\":" + Integer.parseInt(user[0]) + "}");
                return;
            }
        }
        send(exchange, 401, "{\"error\":\"invalid_credentials\",\"message\":\"The email or password is incorrect.\"}");
    }

    /**
     * The string value of a top-level field of a JSON object, unescaped; "" when it is absent.
     */
    private static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        if (!m.find()) {
            return "";
        }
        StringBuilder value = new StringBuilder();
        String raw = m.group(1);
        for (int i = 0; i < raw.length(); i++) {
            char c = raw.charAt(i);
            if (c != '\\') {
                value.append(c);
                continue;
            }
            char e = raw.charAt(++i);
            switch (e) {
                case 'n': value.append('\n'); break;
                case 't': value.append('\t'); break;
                case 'r': value.append('\r'); break;
                case 'b': value.append('\b'); break;
                case 'f': value.append('\f'); break;
                case 'u': value.append((char) Integer.parseInt(raw.substring(i + 1, i + 5), 16)); i += 4; break;
                default: value.append(e);
            }
        }
        return value.toString();
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
