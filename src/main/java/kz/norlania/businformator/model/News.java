/*
 * Builds a News from one JSON object; message and date are required, so a missing one throws
 * JSONException, while the link is optional.
 */
package kz.norlania.businformator.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One news item: {"message", "date", "url"}. A missing link reads as "null".
 */
public class News {
    private String message;
    private String date;
    private String url;

    public static News fromJsonObject(JSONObject json) throws JSONException {
        News news = new News();
        news.message = json.getString("message");
        news.date = json.getString("date");
        // Callers must compare with the text "null", not with a null reference, to detect a
        // missing link.
        news.url = json.optString("url", "null");
        return news;
    }

    public String getMessage() {
        return message;
    }

    public String getDate() {
        return date;
    }

    public String getUrl() {
        return url;
    }
}
