/*
 * Part of the stand-in for the app's own server: each user's complaints (seeded from
 * stubs/data/complaints.json, new ones kept in memory); 401 without a valid token.
 */
package kz.norlania.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ComplaintEndpoints implements StubServer.Endpoint {
    private final JsonArray complaints;

    public ComplaintEndpoints() throws IOException {
        complaints = JsonParser.parseString(StubServer.readData("complaints.json")).getAsJsonArray();
    }

    @Override
    public boolean handle(StubServer.Call call) throws IOException {
        if (!call.path.startsWith("/api/complaint/"))
            return false;
        JsonObject user = UserStore.get().byToken(call.header("Authorization"));
        if (user == null)
            return call.reply(401, "application/json", "{\"message\":\"Unauthenticated.\"}");
        long userId = user.get("id").getAsLong();
        synchronized (complaints) {
            if (call.method.equals("POST") && call.path.equals("/api/complaint/store")) {
                JsonObject sent = JsonParser.parseString(call.body).getAsJsonObject();
                JsonObject complaint = new JsonObject();
                complaint.addProperty("id", complaints.size() + 1);
                complaint.addProperty("user_id", userId);
                for (String key : new String[]{"route_number", "gos_number", "complain_type_id", "content",
                        "driver_full_name", "conductor_full_name", "event_time"})
                    complaint.add(key, sent.has(key) ? sent.get(key) : JsonNull.INSTANCE);
                String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                complaint.addProperty("created_at", now);
                complaint.addProperty("updated_at", now);
                complaint.add("photos", new JsonArray());
                complaint.add("cc_answer", JsonNull.INSTANCE);
                complaint.add("answer_date", JsonNull.INSTANCE);
                complaints.add(complaint);
                JsonObject reply = new JsonObject();
                reply.addProperty("success", 1);
                reply.add("data", complaint);
                return call.json(reply.toString());
            }
            if (call.method.equals("GET") && call.path.equals("/api/complaint/getComplaints")) {
                JsonArray own = new JsonArray();
                for (JsonElement c : complaints)
                    if (c.getAsJsonObject().get("user_id").getAsLong() == userId)
                        own.add(c);
                return call.json(own.toString());
            }
            if (call.method.equals("GET") && call.path.matches("/api/complaint/getComplaint/\\d+")) {
                long id = Long.parseLong(call.path.substring(call.path.lastIndexOf('/') + 1));
                for (JsonElement c : complaints)
                    if (c.getAsJsonObject().get("id").getAsLong() == id
                            && c.getAsJsonObject().get("user_id").getAsLong() == userId)
                        return call.json(c.toString());
                return call.reply(404, "application/json", "{\"message\":\"No such complaint.\"}");
            }
        }
        return false;
    }
}
