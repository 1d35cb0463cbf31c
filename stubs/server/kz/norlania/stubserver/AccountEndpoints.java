/*
 * Part of the stand-in for the app's own server: sign-in by phone and SMS code, the profile, and
 * the agreement page (stubs/data/agreement.html).
 */
package kz.norlania.stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;

public class AccountEndpoints implements StubServer.Endpoint {
    @Override
    public boolean handle(StubServer.Call call) throws IOException {
        UserStore store = UserStore.get();
        switch (call.method + " " + call.path) {
            case "POST /api/register": {
                String phone = field(call, "phone");
                JsonObject reply = new JsonObject();
                // The app strips the mask's spaces and dashes: "+7" and ten digits.
                if (phone.matches("\\+7\\d{10}")) {
                    store.issueCode(phone);
                    reply.addProperty("success", 1);
                    reply.addProperty("message", "The code was sent to " + phone);
                } else {
                    reply.addProperty("success", 0);
                    reply.addProperty("message", "Wrong phone number");
                }
                return call.json(reply.toString());
            }
            case "POST /api/check": {
                String phone = field(call, "phone");
                JsonObject reply = new JsonObject();
                if (store.checkCode(phone, field(call, "code"))) {
                    reply.addProperty("success", 1);
                    reply.addProperty("message", "");
                    // A known phone signs in with its token; a new one goes on to the profile.
                    reply.add("data", store.byPhone(phone));
                } else {
                    reply.addProperty("success", 0);
                    reply.addProperty("message", "Wrong code");
                }
                return call.json(reply.toString());
            }
            case "POST /api/user": {
                JsonObject body = JsonParser.parseString(call.body).getAsJsonObject();
                String phone = field(call, "phone");
                JsonObject reply = new JsonObject();
                boolean ok = store.isVerified(phone) && !field(call, "name").isEmpty();
                reply.addProperty("success", ok);
                if (ok)
                    reply.add("data", store.save(phone, body));
                return call.json(reply.toString());
            }
            case "GET /api/user": {
                JsonObject user = store.byToken(call.header("Authorization"));
                if (user == null)
                    return call.reply(401, "application/json", "{\"message\":\"Unauthenticated.\"}");
                JsonObject reply = new JsonObject();
                reply.addProperty("success", true);
                reply.add("data", user);
                return call.json(reply.toString());
            }
            case "GET /agreement":
                return call.reply(200, "text/html", StubServer.readData("agreement.html"));
        }
        return false;
    }

    /** A string field of the JSON body, "" when it is missing. */
    static String field(StubServer.Call call, String name) {
        JsonObject body = call.body.isEmpty() ? new JsonObject() : JsonParser.parseString(call.body).getAsJsonObject();
        return body.has(name) && !body.get(name).isJsonNull() ? body.get(name).getAsString() : "";
    }
}
