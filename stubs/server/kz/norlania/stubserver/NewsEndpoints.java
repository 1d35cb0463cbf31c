/*
 * Part of the stand-in for the app's own server: the news list in the asked language
 * (stubs/data/news.json, English for a language it lacks).
 */
package kz.norlania.stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;

public class NewsEndpoints implements StubServer.Endpoint {
    @Override
    public boolean handle(StubServer.Call call) throws IOException {
        if (!call.method.equals("GET") || !call.path.equals("/news"))
            return false;
        JsonObject news = JsonParser.parseString(StubServer.readData("news.json")).getAsJsonObject();
        String locale = call.query.containsKey("locale") && news.has(call.query.get("locale")) ? call.query.get("locale") : "en";
        return call.json(news.get(locale).toString());
    }
}
