/*
 * Part of the stand-in for the app's own server: schedules (edges), payment places
 * (get-astraplat), arrivals at a stop (transit-time), bus positions (buscoordinates), the banner
 * (show-adv) and the update check (update). Replies are computed from the request and the data
 * files schedules.json, payment_places.json, arrivals.json, buses.json, adv.json (+ its image)
 * and update.json.
 */
package kz.norlania.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;

public class TransitEndpoints implements StubServer.Endpoint {

    @Override
    public boolean handle(StubServer.Call call) throws IOException {
        if (!call.method.equals("GET"))
            return false;
        String path = call.path;
        if (path.equals("/edges"))
            return call.json(localized("schedules.json", call.query.get("locale")).toString());
        if (path.equals("/get-astraplat"))
            return call.json(localized("payment_places.json", call.query.get("locale")).toString());
        if (path.equals("/transit-time"))
            return call.json(arrivals(call.query.get("stopid")));
        if (path.startsWith("/buscoordinates"))
            return call.json(busPositions(StubServer.decode(path.substring("/buscoordinates".length()))).toString());
        if (path.equals("/show-adv"))
            return call.json(adv().toString());
        if (path.equals("/update"))
            return call.json(update(call.query.get("version")).toString());
        return false;
    }

    private static JsonElement data(String name) throws IOException {
        return JsonParser.parseString(StubServer.readData(name));
    }

    /**
     * The data file's elements with every {"ru":..,"kz":..,"en":..} value put in the asked
     * language (Russian when it has none).
     */
    static JsonArray localized(String name, String locale) throws IOException {
        JsonArray reply = new JsonArray();
        for (JsonElement element : data(name).getAsJsonArray()) {
            JsonObject item = new JsonObject();
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                JsonElement value = entry.getValue();
                if (value.isJsonObject())
                    value = value.getAsJsonObject().has(locale) ? value.getAsJsonObject().get(locale) : value.getAsJsonObject().get("ru");
                item.add(entry.getKey(), value);
            }
            reply.add(item);
        }
        return reply;
    }

    /**
     * Each route serving the stop runs every "every" minutes from "offset" past midnight; "clock"
     * routes are told by arrival time, the others by minutes left. An unknown stop gets an array.
     */
    static String arrivals(String stopId) throws IOException {
        JsonObject stops = data("arrivals.json").getAsJsonObject();
        if (stopId == null || !stops.has(stopId))
            return "[]";
        OffsetDateTime now = OffsetDateTime.now().withNano(0);
        int minuteOfDay = now.getHour() * 60 + now.getMinute();
        JsonArray buses = new JsonArray();
        for (JsonElement element : stops.getAsJsonArray(stopId)) {
            JsonObject route = element.getAsJsonObject();
            int every = route.get("every").getAsInt();
            int minsLeft = Math.floorMod(route.get("offset").getAsInt() - minuteOfDay, every);
            JsonObject bus = new JsonObject();
            bus.addProperty("route", route.get("route").getAsString());
            if (route.get("clock").getAsBoolean())
                bus.addProperty("arrival_time", now.plusMinutes(minsLeft).format(DateTimeFormatter.ISO_OFFSET_DATE_TIME));
            else
                bus.addProperty("mins_left", minsLeft);
            buses.add(bus);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("time", now.format(DateTimeFormatter.ISO_OFFSET_DATE_TIME));
        reply.add("buses", buses);
        return reply.toString();
    }

    /**
     * The buses of the routes named in the path ("/1/12"; a "B" in a number is not sent), each
     * moving along its route's track once a lap, from its own phase of the lap.
     */
    static JsonObject busPositions(String routesPath) throws IOException {
        List<String> asked = Arrays.asList(routesPath.split("/"));
        LocalDateTime now = LocalDateTime.now().withNano(0);
        String time = now.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        JsonObject reply = new JsonObject();
        for (JsonElement element : data("buses.json").getAsJsonArray()) {
            JsonObject route = element.getAsJsonObject();
            String number = route.get("route").getAsString();
            if (!asked.contains(number.replace("B", "")))
                continue;
            JsonArray track = route.getAsJsonArray("track");
            double lapSeconds = route.get("lap").getAsDouble() * 60;
            for (Map.Entry<String, JsonElement> bus : route.getAsJsonObject("buses").entrySet()) {
                double lapPart = (now.toLocalTime().toSecondOfDay() / lapSeconds + bus.getValue().getAsDouble()) % 1;
                double along = lapPart * (track.size() - 1);
                int segment = Math.min((int) along, track.size() - 2);
                double part = along - segment;
                double[] a = point(track, segment), b = point(track, segment + 1);
                JsonObject position = new JsonObject();
                position.addProperty("route", number);
                position.addProperty("latitude", a[0] + (b[0] - a[0]) * part);
                position.addProperty("longitude", a[1] + (b[1] - a[1]) * part);
                position.addProperty("angle", (int) Math.round((Math.toDegrees(Math.atan2(
                        (b[1] - a[1]) * Math.cos(Math.toRadians(a[0])), b[0] - a[0])) + 360) % 360));
                position.addProperty("time", time);
                reply.add(bus.getKey(), position);
            }
        }
        return reply;
    }

    private static double[] point(JsonArray track, int i) {
        JsonArray p = track.get(i).getAsJsonArray();
        return new double[]{p.get(0).getAsDouble(), p.get(1).getAsDouble()};
    }

    /** The banner of adv.json with its image file sent as base64. */
    static JsonObject adv() throws IOException {
        JsonObject reply = data("adv.json").getAsJsonObject();
        if (reply.has("image") && !reply.get("image").isJsonNull())
            reply.addProperty("image", Base64.getEncoder().encodeToString(
                    Files.readAllBytes(new File(StubServer.dataDir(), reply.get("image").getAsString()).toPath())));
        return reply;
    }

    /** The version sent back, with "android" true when update.json lists it as outdated. */
    static JsonObject update(String version) throws IOException {
        JsonObject reply = new JsonObject();
        reply.addProperty("version", version);
        JsonArray outdated = data("update.json").getAsJsonObject().getAsJsonArray("outdated");
        reply.addProperty("android", version != null && outdated.contains(new JsonPrimitive(version)));
        return reply;
    }
}
