/*
 * Part of the stand-in for the app's own server: the users and their api tokens, loaded from
 * stubs/data/users.json and kept in memory. Sign-in adds and updates users here; every endpoint
 * that needs a signed-in user finds them by the Authorization header.
 */
package kz.norlania.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.LinkedHashMap;
import java.util.Map;

public class UserStore {
    private static UserStore sInstance;

    /** Users by api token. */
    private final Map<String, JsonObject> mUsers = new LinkedHashMap<>();

    public static synchronized UserStore get() {
        if (sInstance == null) {
            sInstance = new UserStore();
            try {
                for (JsonElement user : JsonParser.parseString(StubServer.readData("users.json")).getAsJsonArray())
                    sInstance.put(user.getAsJsonObject());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return sInstance;
    }

    /** Adds or replaces a user under its "api_token". */
    public synchronized void put(JsonObject user) {
        mUsers.put(user.get("api_token").getAsString(), user);
    }

    /** The user whose token the header carries ("Bearer T" or "T"), or null. */
    public synchronized JsonObject byToken(String authorization) {
        if (authorization == null)
            return null;
        return mUsers.get(authorization.replaceFirst("^Bearer\\s+", "").trim());
    }
}
