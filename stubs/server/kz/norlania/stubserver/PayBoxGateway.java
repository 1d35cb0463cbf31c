/*
 * Stand-in for the PayBox payment gateway, a billing service that cannot be had: HTTPS on
 * 127.0.0.1 with a self-signed certificate for api.paybox.money made at start (keytool), behind a
 * small CONNECT proxy that the app reaches through the https.proxyHost/https.proxyPort settings.
 * The app's own payment host (payments.transit.example, also https) reaches PaymentEndpoints the
 * same way: the certificate names it too.
 * It checks the signature of every request and answers every payment unpaid: the payment and
 * add-card pages end at the failure address and a recurring charge is refused. Only a test may
 * set it to paid (setPaid). Card lists come from stubs/data/paybox-cards.json and what was added
 * or removed; the zone fare is computed from the zones sent.
 */
package kz.norlania.stubserver;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class PayBoxGateway {
    private static final String URL = "https://api.paybox.money/";
    private static final String PASSWORD = "paybox";
    /** Zone fare: the fare of one zone and what each further zone adds, in tenge. */
    private static final int ZONE_FARE = 150;
    private static final int NEXT_ZONE_FARE = 50;

    private final HttpsServer server;
    private final ServerSocket proxy;
    private final File trustStore;
    private final Map<String, List<Map<String, String>>> cards;
    private final Map<Integer, Map<String, String>> payments = new ConcurrentHashMap<>();
    private final AtomicInteger nextId = new AtomicInteger(5001);
    private volatile boolean paid;
    private final PaymentEndpoints paymentHost = new PaymentEndpoints(this);

    public PayBoxGateway() throws IOException {
        cards = new Gson().fromJson(StubServer.readData("paybox-cards.json"),
                new TypeToken<ConcurrentHashMap<String, List<Map<String, String>>>>() {
                }.getType());
        File dir = Files.createTempDirectory("paybox").toFile();
        File keys = new File(dir, "gateway.p12");
        trustStore = new File(dir, "trust.p12");
        dir.deleteOnExit();
        keys.deleteOnExit();
        trustStore.deleteOnExit();
        try {
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-alias", "gateway", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=api.paybox.money", "-ext", "SAN=dns:api.paybox.money,dns:payments.transit.example", "-storetype", "PKCS12",
                    "-keystore", keys.getPath(), "-storepass", PASSWORD, "-keypass", PASSWORD).inheritIO().start();
            if (keytool.waitFor() != 0)
                throw new IOException("keytool failed");
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(keys)) {
                keyStore.load(in, PASSWORD.toCharArray());
            }
            KeyStore trust = KeyStore.getInstance("PKCS12");
            trust.load(null, PASSWORD.toCharArray());
            trust.setCertificateEntry("gateway", keyStore.getCertificate("gateway"));
            try (OutputStream out = new FileOutputStream(trustStore)) {
                trust.store(out, PASSWORD.toCharArray());
            }
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509");
            keyManagers.init(keyStore, PASSWORD.toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keyManagers.getKeyManagers(), null, null);
            server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(context));
        } catch (GeneralSecurityException | InterruptedException e) {
            throw new IOException(e);
        }
        server.createContext("/", this::handle);
        server.start();
        proxy = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        daemon(() -> {
            while (!proxy.isClosed()) {
                try {
                    Socket client = proxy.accept();
                    daemon(() -> tunnel(client));
                } catch (IOException e) {
                    return;
                }
            }
        });
    }

    /**
     * Points the https host names at the gateway and makes the JVM's own TLS trust its certificate
     * (under Robolectric: with ConscryptMode OFF, as Conscrypt ignores these settings).
     */
    public void use() {
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(proxy.getLocalPort()));
        System.setProperty("javax.net.ssl.trustStore", trustStore.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }

    /** For tests alone: from now on the payment pages end paid and recurring charges go through. */
    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    /** The parameters of a paid payment, or null. */
    public Map<String, String> paidPayment(int id) {
        Map<String, String> payment = payments.get(id);
        return payment != null && "1".equals(payment.get("paid")) ? payment : null;
    }

    private static void daemon(Runnable runnable) {
        Thread thread = new Thread(runnable, "paybox stand-in");
        thread.setDaemon(true);
        thread.start();
    }

    /** The CONNECT proxy: every tunnel leads to the gateway, whatever host was asked for. */
    private void tunnel(Socket client) {
        try (Socket c = client) {
            InputStream in = c.getInputStream();
            StringBuilder head = new StringBuilder();
            for (int b; !head.toString().endsWith("\r\n\r\n") && (b = in.read()) >= 0; )
                head.append((char) b);
            OutputStream out = c.getOutputStream();
            if (!head.toString().startsWith("CONNECT ")) {
                out.write("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                return;
            }
            System.out.println("paybox proxy: " + head.substring(0, head.indexOf("\r\n")));
            try (Socket gateway = new Socket("127.0.0.1", server.getAddress().getPort())) {
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                out.flush();
                daemon(() -> {
                    pipe(in, gateway);
                });
                pipe(gateway.getInputStream(), c);
            }
        } catch (IOException e) {
            // the client or the gateway closed the tunnel
        }
    }

    private static void pipe(InputStream in, Socket to) {
        byte[] buf = new byte[8192];
        try {
            OutputStream out = to.getOutputStream();
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
                out.flush();
            }
            to.shutdownOutput();
        } catch (IOException e) {
            // closed
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            StubServer.Call call = new StubServer.Call(exchange);
            String path = call.path;
            Map<String, String> form = call.method.equals("POST") ? StubServer.form(call.body) : call.query;
            System.out.println("paybox gateway: " + call.method + " " + path);
            String script = path.substring(path.lastIndexOf('/') + 1);
            if (call.host.equals("payments.transit.example")) {
                if (!paymentHost.handle(call))
                    call.reply(404, "text/plain", "no such endpoint: " + path);
            } else if (path.equals("/pay")) {
                // A hosted payment page normally asks for the card details; this handler asks for
                // nothing and answers at once with a redirect to the failure or success address.
                exchange.getResponseHeaders().set("Location", page(form.get("pg_payment_id")));
                exchange.sendResponseHeaders(302, -1);
            } else if (!signed(script, form)) {
                call.reply(200, "text/xml", error(9998, "Invalid signature"));
            } else if (path.equals("/smsbus/get_amount.php")) {
                int zones = Math.abs(Integer.parseInt(form.get("zone_b")) - Integer.parseInt(form.get("zone_a")));
                call.json("{\"amount\":" + (ZONE_FARE + NEXT_ZONE_FARE * zones) + "}");
            } else {
                String xml = answer(path, script, form);
                if (xml == null)
                    exchange.sendResponseHeaders(404, -1);
                else
                    call.reply(200, "text/xml", xml);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    private String answer(String path, String script, Map<String, String> form) {
        String user = String.valueOf(form.get("pg_user_id"));
        List<Map<String, String>> userCards = cards.computeIfAbsent(user, u -> new ArrayList<>());
        if (script.equals("init_payment.php") || script.equals("add") && path.startsWith("/v1/merchant/")) {
            if (script.equals("init_payment.php") && !form.getOrDefault("pg_amount", "").matches("[1-9]\\d*"))
                return error(9997, "Invalid amount");
            int id = nextId.getAndIncrement();
            form.put("kind", script);
            payments.put(id, form);
            return xml("pg_status", "ok", "pg_payment_id", String.valueOf(id),
                    "pg_redirect_url", URL + "pay?pg_payment_id=" + id, "pg_redirect_url_type", "need data");
        } else if (script.equals("make_recurring_payment.php")) {
            if (!paid)
                return error(9996, "The recurring payment is declined: the card was not charged");
            int id = nextId.getAndIncrement();
            form.put("paid", "1");
            payments.put(id, form);
            return xml("pg_status", "ok", "pg_payment_id", String.valueOf(id),
                    "pg_recurring_profile", form.get("pg_recurring_profile"), "pg_amount", form.get("pg_amount"),
                    "pg_currency", form.get("pg_currency"));
        } else if (script.equals("get_status.php")) {
            Map<String, String> payment = payments.get(Integer.parseInt(form.get("pg_payment_id")));
            if (payment == null)
                return error(9995, "Unknown payment");
            return xml("pg_status", "ok", "pg_payment_id", form.get("pg_payment_id"),
                    "pg_captured", "1".equals(payment.get("paid")) ? "1" : "0");
        } else if (script.equals("list") && path.startsWith("/v1/merchant/")) {
            StringBuilder list = new StringBuilder("<response><pg_status>ok</pg_status>");
            for (Map<String, String> card : userCards)
                list.append(card(card, form.get("pg_merchant_id"), "approved"));
            return list.append("</response>").toString();
        } else if (script.equals("remove") && path.startsWith("/v1/merchant/")) {
            for (Map<String, String> card : userCards)
                if (card.get("pg_card_id").equals(form.get("pg_card_id"))) {
                    userCards.remove(card);
                    return "<response>" + card(card, form.get("pg_merchant_id"), "deleted") + "</response>";
                }
            return error(9994, "Unknown card");
        }
        return null;
    }

    /** The payment page: unpaid ends at the failure address; paid at the success address. */
    private String page(String id) {
        Map<String, String> payment = payments.get(Integer.parseInt(String.valueOf(id)));
        if (payment == null)
            return "about:blank";
        if (!paid)
            return payment.get("pg_failure_url") + "?pg_payment_id=" + id + "&pg_failure_code=9990&pg_failure_description="
                    + encode(payment.get("kind").equals("add") ? "The card was not added: it was not charged"
                    : "The payment was not made: the card was not charged");
        payment.put("paid", "1");
        if (payment.get("kind").equals("add")) {
            Map<String, String> card = new HashMap<>();
            card.put("pg_card_id", id);
            card.put("pg_card_hash", "4405-00XX-XXXX-" + id.substring(id.length() - 4));
            card.put("pg_recurring_profile_id", String.valueOf(nextId.getAndIncrement()));
            card.put("created_at", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
            cards.get(String.valueOf(payment.get("pg_user_id"))).add(card);
        }
        return payment.get("pg_success_url") + "?pg_payment_id=" + id;
    }

    private boolean signed(String script, Map<String, String> form) {
        TreeMap<String, String> sorted = new TreeMap<>(form);
        String signature = sorted.remove("pg_sig");
        StringBuilder text = new StringBuilder(script);
        for (String value : sorted.values())
            text.append(';').append(value);
        // The merchant's secret key: what the app's hidden secret decrypts to (the Encryption stand-in).
        text.append(';').append(System.getProperty("businformator.server", ""));
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8)))
                hex.append(String.format("%02x", b & 0xff));
            return hex.toString().equals(signature);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String card(Map<String, String> card, String merchant, String status) {
        return "<card><pg_status>" + status + "</pg_status><pg_merchant_id>" + merchant + "</pg_merchant_id>"
                + "<pg_card_id>" + card.get("pg_card_id") + "</pg_card_id><pg_card_hash>" + card.get("pg_card_hash")
                + "</pg_card_hash><pg_recurring_profile_id>" + card.get("pg_recurring_profile_id")
                + "</pg_recurring_profile_id><created_at>" + card.get("created_at") + "</created_at></card>";
    }

    private static String error(int code, String description) {
        return xml("pg_status", "error", "pg_error_code", String.valueOf(code), "pg_error_description", description);
    }

    private static String xml(String... pairs) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><response>");
        for (int i = 0; i < pairs.length; i += 2)
            xml.append('<').append(pairs[i]).append('>')
                    .append(pairs[i + 1].replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"))
                    .append("</").append(pairs[i]).append('>');
        return xml.append("</response>").toString();
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
