/*
 * Part of the stand-in for the app's own server: the users, their tokens and the SMS codes, shared
 * by every endpoint that signs a user in or checks a token. Seeded from stubs/data/users.json;
 * what the app registers is kept in memory.
 */
package kz.norlania.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class UserStore {
    private static UserStore sInstance;

    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> codes = new HashMap<>();
    private final Set<String> verified = new HashSet<>();
    /** Users by phone, each as the app reads it: id, name, surname, gender, birthdate, api_token. */
    private final Map<String, JsonObject> users = new LinkedHashMap<>();
    private long nextId = 1;

    public static synchronized UserStore get() {
        if (sInstance == null)
            sInstance = new UserStore();
        return sInstance;
    }

    private UserStore() {
        try {
            for (JsonElement e : JsonParser.parseString(StubServer.readData("users.json")).getAsJsonArray()) {
                JsonObject user = e.getAsJsonObject();
                users.put(user.remove("phone").getAsString(), user);
                nextId = Math.max(nextId, user.get("id").getAsLong() + 1);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** "Sends" a new SMS code to the phone: prints it, as the SMS would show it. */
    public synchronized String issueCode(String phone) {
        String code = String.format("%04d", random.nextInt(10000));
        codes.put(phone, code);
        System.out.println("stub server: SMS code for " + phone + " is " + code);
        return code;
    }

    /** The code last issued to the phone, or null. */
    public synchronized String codeFor(String phone) {
        return codes.get(phone);
    }

    /** True when the code is the one issued to the phone; the phone then counts as verified. */
    public synchronized boolean checkCode(String phone, String code) {
        if (code == null || !code.equals(codes.get(phone)))
            return false;
        codes.remove(phone);
        verified.add(phone);
        return true;
    }

    public synchronized boolean isVerified(String phone) {
        return verified.contains(phone) || users.containsKey(phone);
    }

    public synchronized JsonObject byPhone(String phone) {
        return users.get(phone);
    }

    /** The user whose token the "Authorization: Bearer <token>" header carries, or null. */
    public synchronized JsonObject byAuthorization(String header) {
        if (header == null || !header.startsWith("Bearer "))
            return null;
        String token = header.substring("Bearer ".length()).trim();
        for (JsonObject user : users.values())
            if (!token.isEmpty() && token.equals(user.get("api_token").getAsString()))
                return user;
        return null;
    }

    /** Creates or replaces the profile of a phone; a new user gets an id and a token. */
    public synchronized JsonObject save(String phone, JsonObject profile) {
        JsonObject user = users.get(phone);
        if (user == null) {
            user = new JsonObject();
            user.addProperty("id", nextId++);
            user.addProperty("api_token", Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong()));
            users.put(phone, user);
        }
        for (String key : new String[]{"name", "surname", "gender", "birthdate"})
            if (profile.has(key))
                user.add(key, profile.get(key));
        return user;
    }
}
