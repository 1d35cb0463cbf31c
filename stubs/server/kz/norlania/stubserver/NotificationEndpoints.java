/*
 * Part of the stand-in for the app's own server: the push switch (POST send/setnots.php, a
 * multipart form with the parts "token" and "send"). It keeps each device token's choice and
 * answers with what it kept.
 */
package kz.norlania.stubserver;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class NotificationEndpoints implements StubServer.Endpoint {
    /** Push token → "1" (send) or "0" (don't). */
    private static final Map<String, String> SEND = new ConcurrentHashMap<>();

    /** What the server last heard for a push token, or null. */
    public static String sendFlag(String token) {
        return SEND.get(token);
    }

    @Override
    public boolean handle(StubServer.Call call) throws IOException {
        if (!call.path.endsWith("/send/setnots.php"))
            return false;
        String type = String.valueOf(call.header("Content-Type"));
        int b = type.indexOf("boundary=");
        if (!"POST".equals(call.method) || b < 0)
            return call.reply(400, "application/json", "{\"success\":0,\"message\":\"multipart form expected\"}");
        Map<String, String> parts = parts(call.body, type.substring(b + "boundary=".length()));
        String token = parts.get("token"), send = parts.get("send");
        if (token == null || !("1".equals(send) || "0".equals(send)))
            return call.reply(400, "application/json", "{\"success\":0,\"message\":\"token and send (1/0) expected\"}");
        SEND.put(token, send);
        return call.json("{\"success\":1,\"token\":\"" + token.replace("\"", "") + "\",\"send\":" + send + "}");
    }

    /** The named parts of a form body; one without its closing delimiter has none. */
    static Map<String, String> parts(String body, String boundary) {
        Map<String, String> parts = new LinkedHashMap<>();
        int end = body.indexOf("--" + boundary + "--");
        for (String part : body.substring(0, Math.max(end, 0)).split("--" + java.util.regex.Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (head < 0 || name < 0 || name > head)
                continue;
            String value = part.substring(head + 4);
            if (value.endsWith("\r\n"))
                value = value.substring(0, value.length() - 2);
            parts.put(part.substring(name + 6, part.indexOf('"', name + 6)), value);
        }
        return parts;
    }
}
