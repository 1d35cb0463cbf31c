/*
 * Holds one complaint parsed from a JSON object and turns its raw status, type and timestamp into
 * display text. fromJson reads status, type and created_on from the top level, and content, answer
 * and serial_number from the first element of the "data" array, using "" wherever a value is JSON
 * null or missing. getStatus and getType map known codes to indexes into string arrays from the
 * application's resources, and getDate reformats the stored timestamp. toString builds its JSON
 * from these display values, not from the raw fields.
 */
package kz.norlania.businformator.model;

import kz.norlania.businformator.AstanaBusApplication;
import kz.norlania.businformator.R;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Complaint {

    /**
     * dtf parses the stored timestamp text; dtfOut prints it with the full month name and without
     * seconds.
     */
    private DateTimeFormatter dtf = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");
    private DateTimeFormatter dtfOut = DateTimeFormat.forPattern("dd MMMM yyyy HH:mm");

    private String status;
    private String type;
    private String text;
    private String date;
    private String answer;
    private String serial_number;

    public Complaint(String status, String type, String text, String date, String answer, String serial_number) {
        this.status = status;
        this.type = type;
        this.text = text;
        this.date = date;
        this.answer = answer;
        this.serial_number = serial_number;
    }

    /**
     * Only the first entry of "data" is read. getJSONArray throws JSONException when "data" is
     * missing or not an array, and getJSONObject(0) throws on an empty array; both reach the
     * caller.
     */
    public static Complaint fromJson(JSONObject object) throws JSONException {

        // isNull is true for an absent key as well as an explicit JSON null, so each of these
        // falls back to "" instead of throwing.
        String status = object.isNull("status") ? "" : object.getString("status");
        String type = object.isNull("type") ? "" : object.getString("type");
        String date = object.isNull("created_on") ? "" : object.getString("created_on");

        String text = "";
        String answer = "";
        String serial_number = "";

        JSONArray array = object.getJSONArray("data");
        if (array != null) {
            JSONObject first = array.getJSONObject(0);
            if (first != null) {
                text = first.isNull("content") ? "" : first.getString("content");
                answer = first.isNull("answer") ? "" : first.getString("answer");
                serial_number = first.isNull("serial_number") ? "" : first.getString("serial_number");
            }
        }

        return new Complaint(status, type, text, date, answer, serial_number);
    }

    /**
     * Matching ignores case, so "ON_WORK" gives index 2; any other value, including "", gives
     * index 0. status_array must have at least four entries.
     */
    public String getStatus() {
        int position = 0;
        if (status.equalsIgnoreCase("rejected")) {
            position = 1;
        } else if (status.equalsIgnoreCase("on_work")) {
            position = 2;
        } else if (status.equalsIgnoreCase("registered")) {
            position = 3;
        }
        return AstanaBusApplication.getInstance().getResources().getStringArray(R.array.status_array)[position];
    }

    /**
     * "Driver" gives 1 and "conductor" gives 2; anything else, including "", gives 0, so
     * type_array needs at least three entries.
     */
    public String getType() {
        int position = 0;
        if (type.equalsIgnoreCase("driver")) {
            position = 1;
        } else if (type.equalsIgnoreCase("conductor")) {
            position = 2;
        }
        return AstanaBusApplication.getInstance().getResources().getStringArray(R.array.type_array)[position];
    }

    public String getText() {
        return text;
    }

    /**
     * parseDateTime throws IllegalArgumentException when date does not match dtf's pattern, which
     * includes the "" that fromJson stores when created_on is null.
     */
    public String getDate() {
        return dtfOut.print(dtf.parseDateTime(this.date));
    }

    public String getAnswer() {
        return answer;
    }

    public String getSerial_number() {
        return serial_number;
    }

    @Override
    public String toString() {
        // The keys differ from the ones fromJson reads, with the serial number under "number", and
        // type, status and date hold localized display text. getDate's IllegalArgumentException is
        // not caught here.
        JSONObject object = new JSONObject();
        try {
            object.put("type", getType());
            object.put("status", getStatus());
            object.put("date", getDate());
            object.put("number", serial_number);
            object.put("text", this.text);
            object.put("answer", answer);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }
}
