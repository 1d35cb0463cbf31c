/*
 * Signs gateway request parameters and converts the gateway's XML replies to JSON through one
 * shared instance. Its only state is the SecureRandom used for salts. getSignedParams builds a
 * key-sorted copy, adds a salt and hashes it with md5. xmlToJson reads the root tag and hands the
 * rest to the recursive readElement.
 */
package money.paybox.pbsdkmvisa.utils;

import android.util.Xml;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.TreeMap;

/**
 * Signs gateway requests and turns the gateway's XML replies into JSON.
 */
public class MParser {
    private static final String SALT_CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private static MParser instance;
    private final SecureRandom random = new SecureRandom();

    private MParser() {
    }

    /**
     * synchronized so that concurrent first calls still create a single instance.
     */
    public static synchronized MParser getInstance() {
        if (instance == null)
            instance = new MParser();
        return instance;
    }

    /**
     * Returns a copy of params with a random pg_salt and pg_sig: the MD5 (lowercase hex) of the
     * script name, the values sorted by key and the secret key, joined with ";". A null secret key
     * counts as empty.
     */
    public HashMap<String, String> getSignedParams(String scriptName, String secretKey, HashMap<String, String> params) {
        // The TreeMap orders keys as Strings, so the signature does not depend on HashMap
        // iteration order. The caller's map is left unchanged.
        TreeMap<String, String> sorted = new TreeMap<>(params);
        // Drops any earlier signature so it is never signed into the new one.
        sorted.remove("pg_sig");
        StringBuilder salt = new StringBuilder();
        // A fresh 16-character salt from the 62 letters and digits on each call, so identical
        // parameters sign differently every time.
        for (int i = 0; i < 16; i++)
            salt.append(SALT_CHARS.charAt(random.nextInt(SALT_CHARS.length())));
        sorted.put("pg_salt", salt.toString());
        StringBuilder text = new StringBuilder(scriptName);
        // Example: script "init_payment.php", parameters pg_amount=100 and pg_merchant_id=1, salt
        // S and secret K give the text "init_payment.php;100;1;S;K", since pg_salt sorts after
        // both.
        for (String value : sorted.values())
            text.append(';').append(value);
        text.append(';').append(secretKey == null ? "" : secretKey);
        HashMap<String, String> signed = new HashMap<>(sorted);
        signed.put("pg_sig", md5(text.toString()));
        return signed;
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)))
                hex.append(String.format("%02x", b & 0xff));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }

    /**
     * {"root": {...}}: leaves become strings, nested elements objects, repeated names arrays.
     */
    public JSONObject xmlToJson(String xml) throws XmlPullParserException, IOException, JSONException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(xml));
        // Skips the prolog and whitespace to the root start tag; input whose first content is not
        // a tag throws.
        parser.nextTag();
        String name = parser.getName();
        return new JSONObject().put(name, readElement(parser));
    }

    private Object readElement(XmlPullParser parser) throws XmlPullParserException, IOException, JSONException {
        JSONObject children = null;
        StringBuilder text = new StringBuilder();
        // Nested elements are consumed by the recursive call, so the first END_TAG seen here
        // closes this element.
        for (int event = parser.next(); event != XmlPullParser.END_TAG; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                String name = parser.getName();
                Object value = readElement(parser);
                if (children == null)
                    children = new JSONObject();
                // readElement returns only a JSONObject or a String, so a JSONArray here always
                // means a repeat. Example: two a elements holding 1 and 2 give "a": ["1","2"], and
                // a third is appended.
                Object old = children.opt(name);
                if (old == null)
                    children.put(name, value);
                else if (old instanceof JSONArray)
                    ((JSONArray) old).put(value);
                else
                    children.put(name, new JSONArray().put(old).put(value));
            } else if (event == XmlPullParser.TEXT) {
                text.append(parser.getText());
            }
        }
        // An element with child elements drops its own text; an empty element yields "".
        return children != null ? children : text.toString().trim();
    }
}
