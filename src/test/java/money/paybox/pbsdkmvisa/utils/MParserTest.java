/*
 * Tests MParser's request signing and its XML-to-JSON conversion. The signature is the MD5 of the
 * script name, the parameter values in key order (pg_salt included) and the secret, joined by ';'.
 * Each call draws a fresh 16-character salt and returns a new map, leaving the caller's map
 * unsigned. In the XML, the root becomes a "response" object, entities are decoded, an empty
 * element reads as "", and one child element becomes an object while repeated ones become an array
 * in document order.
 */
package money.paybox.pbsdkmvisa.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MParserTest {

    /**
     * BigInteger(1, digest) treats the digest as positive, and %032x pads with leading zeros,
     * because the plain hex form of the number drops them.
     */
    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest));
    }

    @Test
    public void signsScriptSortedValuesSaltAndSecret() throws Exception {
        HashMap<String, String> params = new HashMap<>();
        params.put("pg_user_id", "7");
        params.put("pg_merchant_id", "0");
        params.put("bus_number", "12");

        HashMap<String, String> signed = MParser.getInstance().getSignedParams("list", "secret", params);
        String salt = signed.get("pg_salt");
        assertEquals(16, salt.length());
        // The sorted keys are bus_number, pg_merchant_id, pg_salt and pg_user_id, which gives
        // "list;12;0;<salt>;7;secret".
        assertEquals(md5("list;12;0;" + salt + ";7;secret"), signed.get("pg_sig"));
        assertFalse(params.containsKey("pg_sig"));

        HashMap<String, String> again = MParser.getInstance().getSignedParams("list", null, params);
        assertNotEquals(salt, again.get("pg_salt"));
        // A null secret leaves the last field empty, so the text ends in "7;" and keeps the
        // trailing separator.
        assertEquals(md5("list;12;0;" + again.get("pg_salt") + ";7;"), again.get("pg_sig"));
    }

    @Test
    public void xmlBecomesResponseObjectWithCardObjectOrArray() throws Exception {
        String card = "<card><pg_card_id>301</pg_card_id><pg_card_hash>4405-63XX-XXXX-1234</pg_card_hash></card>";
        JSONObject one = MParser.getInstance().xmlToJson("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<response>\n"
                + "  <pg_status>ok</pg_status>\n  <pg_redirect_url>https://pay.example/p?a=1&amp;b=2</pg_redirect_url>\n"
                + "  <pg_salt/>\n  " + card + "\n</response>");
        JSONObject response = one.getJSONObject("response");
        assertEquals("ok", response.getString("pg_status"));
        assertEquals("https://pay.example/p?a=1&b=2", response.getString("pg_redirect_url"));
        // The self-closing <pg_salt/> comes back as an empty string, not as a missing key.
        assertEquals("", response.getString("pg_salt"));
        assertEquals("301", response.getJSONObject("card").getString("pg_card_id"));

        JSONArray several = MParser.getInstance().xmlToJson("<response><pg_status>ok</pg_status>" + card
                + card.replace("301", "302") + "</response>").getJSONObject("response").getJSONArray("card");
        assertEquals(2, several.length());
        assertEquals("301", several.getJSONObject(0).getString("pg_card_id"));
        assertEquals("302", several.getJSONObject(1).getString("pg_card_id"));
    }
}
