/*
 * Part of the stand-in for the app's own server: the users and their api tokens, loaded from
 * stubs/data/users.json and kept in memory, and the SMS codes it "sends". Sign-in adds and updates
 * users here; every endpoint that needs a signed-in user finds them by the Authorization header.
 */
package kz.norlania.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class UserStore {
    private static UserStore sInstance;

    /** Users by api token. */
    private final Map<String, JsonObject> mUsers = new LinkedHashMap<>();
    /** The code last sent to each phone, and the phones that have entered theirs. */
    private final Map<String, String> mCodes = new HashMap<>();
    private final Set<String> mVerified = new HashSet<>();
    private final SecureRandom mRandom = new SecureRandom();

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

    /** "Sends" a new SMS code to the phone: prints it, as the SMS would show it. */
    public synchronized String issueCode(String phone) {
        String code = String.format("%04d", mRandom.nextInt(10000));
        mCodes.put(phone, code);
        System.out.println("stub server: SMS code for " + phone + " is " + code);
        return code;
    }

    /** The code last sent to the phone and not yet entered, or null. */
    public synchronized String codeFor(String phone) {
        return mCodes.get(phone);
    }

    /** True when the code is the one sent to the phone; the phone then counts as verified. */
    public synchronized boolean checkCode(String phone, String code) {
        if (code == null || !code.equals(mCodes.get(phone)))
            return false;
        mCodes.remove(phone);
        mVerified.add(phone);
        return true;
    }

    public synchronized boolean isVerified(String phone) {
        return mVerified.contains(phone) || byPhone(phone) != null;
    }

    public synchronized JsonObject byPhone(String phone) {
        for (JsonObject user : mUsers.values())
            if (user.has("phone") && user.get("phone").getAsString().equals(phone))
                return user;
        return null;
    }

    /** Creates the user of a phone with a new id and token, or updates its profile. */
    public synchronized JsonObject save(String phone, JsonObject profile) {
        JsonObject user = byPhone(phone);
        if (user == null) {
            long id = 1;
            for (JsonObject other : mUsers.values())
                id = Math.max(id, other.get("id").getAsLong() + 1);
            user = new JsonObject();
            user.addProperty("id", id);
            user.addProperty("phone", phone);
            user.addProperty("api_token", Long.toHexString(mRandom.nextLong()) + Long.toHexString(mRandom.nextLong()));
            put(user);
        }
        for (String key : new String[]{"name", "surname", "gender", "birthdate"})
            if (profile.has(key))
                user.add(key, profile.get(key));
        return user;
    }
}
