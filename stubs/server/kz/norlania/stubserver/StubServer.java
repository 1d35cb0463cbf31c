/*
 * Stand-in for the app's own server (it cannot be had): a small working replacement on the JDK's
 * HTTP server. Each endpoint computes its reply from what was sent and from the plain data files
 * in stubs/data. Requests for the host names the app spells out arrive here through the JVM's
 * proxy settings (see use()), with the host in the request line.
 */
package kz.norlania.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StubServer {
    /** One endpoint: answers the requests whose path it accepts, or returns false. */
    public interface Endpoint {
        boolean handle(Call call) throws IOException;
    }

    /** One request and its reply. */
    public static class Call {
        public final HttpExchange exchange;
        public final String method;
        public final String host;
        public final String path;
        public final Map<String, String> query;
        public final String body;

        Call(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            method = exchange.getRequestMethod();
            String h = exchange.getRequestURI().getHost();
            host = h != null ? h : String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceAll(":.*", "");
            path = exchange.getRequestURI().getRawPath();
            query = form(exchange.getRequestURI().getRawQuery());
            body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        }

        public String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        public boolean reply(int code, String contentType, String text) throws IOException {
            byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", contentType + "; charset=utf-8");
            exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
            return true;
        }

        public boolean json(String text) throws IOException {
            return reply(200, "application/json", text);
        }
    }

    /** The folder of the plain data files: the setting "stubs.data", else stubs/data. */
    public static File dataDir() {
        return new File(System.getProperty("stubs.data", "stubs/data"));
    }

    public static String readData(String name) throws IOException {
        return new String(Files.readAllBytes(new File(dataDir(), name).toPath()), StandardCharsets.UTF_8);
    }

    public static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** The decoded fields of a query or a form body ("a=1&b=2"). */
    static Map<String, String> form(String text) {
        Map<String, String> values = new LinkedHashMap<>();
        if (text != null && !text.isEmpty())
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                values.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        return values;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; )
            out.write(buf, 0, n);
        return out.toByteArray();
    }

    private final HttpServer server;
    private final List<Endpoint> endpoints = new ArrayList<>();
    /** The PayBox gateway stand-in (HTTPS) and its CONNECT proxy for the https host names. */
    public PayBoxGateway payBox;
    /** The cabinet's endpoints; their card payment answers unpaid unless a test sets it paid. */
    public CabinetEndpoints cabinet;

    public StubServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try {
                Call call = new Call(exchange);
                System.out.println("stub server: " + call.method + " " + call.host + call.path);
                boolean handled = false;
                for (Endpoint endpoint : endpoints)
                    if (handled = endpoint.handle(call))
                        break;
                if (!handled)
                    call.reply(404, "text/plain", "no such endpoint: " + call.path);
            } catch (Exception e) {
                e.printStackTrace();
                exchange.sendResponseHeaders(500, -1);
            } finally {
                exchange.close();
            }
        });
    }

    public StubServer add(Endpoint endpoint) {
        endpoints.add(endpoint);
        return this;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public StubServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** The app's base address for its hidden server addresses (see the Encryption stand-in). */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    /**
     * Points the app at this server: the hidden addresses through "businformator.server", the host
     * names the code spells out through the HTTP proxy settings.
     */
    public StubServer use() {
        System.setProperty("businformator.server", baseUrl());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
        payBox.use();
        return this;
    }

    /** The server with every endpoint of the app. */
    public static StubServer create(int port) throws IOException {
        StubServer server = new StubServer(port);
        server.payBox = new PayBoxGateway();
        server.cabinet = new CabinetEndpoints();
        return server
                .add(new TransitEndpoints())
                .add(new AccountEndpoints())
                .add(new ComplaintEndpoints())
                .add(new NewsEndpoints())
                .add(new NotificationEndpoints())
                .add(server.cabinet);
    }
}
