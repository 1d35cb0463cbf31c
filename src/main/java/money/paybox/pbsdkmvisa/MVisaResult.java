/*
 * Receives results posted by MvisaService and the SDK activities and turns them into typed
 * callbacks on one Receiver. Each result bundle holds its payload under RESPONSE. Server replies
 * are XML strings converted to JSON through MParser, except the zones amount reply, which is
 * parsed directly as JSON. STATUS_MVISA and web page results carry serialized model objects.
 * Before dispatch, a string payload whose pg_status is error is reported as an error. Any
 * exception during parsing or inside a callback is caught and reported as a generic error carrying
 * the result code.
 */
package money.paybox.pbsdkmvisa;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import java.util.ArrayList;

import money.paybox.pbsdkmvisa.models.Card;
import money.paybox.pbsdkmvisa.models.Error;
import money.paybox.pbsdkmvisa.models.MVisa;
import money.paybox.pbsdkmvisa.models.Payment;
import money.paybox.pbsdkmvisa.models.RecurringPayment;
import money.paybox.pbsdkmvisa.models.Status;
import money.paybox.pbsdkmvisa.utils.MParser;

import org.json.JSONArray;
import org.json.JSONObject;

public class MVisaResult extends ResultReceiver {

    /**
     * Bundle key of the response payload
     */
    public static final String RESPONSE = "response";

    /**
     * Statuses
     */
    public static final int STATUS_ERROR = 1000;
    public static final int STATUS_SMSBUS_AMOUNT = 1020;
    public static final int STATUS_MVISA = 1021;
    public static final int STATUS_PAYMENT_CREATED = 1022;
    public static final int STATUS_CARD_PAGE_CREATED = 1023;
    public static final int STATUS_CARD_REMOVED = 1024;
    public static final int STATUS_RECURRING_PAID = 1025;
    public static final int STATUS_CARD_LIST = 1027;
    public static final int STATUS_PAYMENT_STATUS = 1028;
    public static final int STATUS_WEB_PAGE_SUCCESS = 1031;
    public static final int STATUS_WEB_PAGE_FAILURE = 1032;

    /**
     * A single receiver; while none is set, incoming results are dropped.
     */
    private Receiver receiver;

    public MVisaResult(Handler handler) {
        super(handler);
    }


    public void setReceiver(Receiver receiver) {
        this.receiver = receiver;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        super.onReceiveResult(resultCode, resultData);
        if (receiver != null) {
            try {
                // A bundle without the payload key is reported as error code 0 instead of being
                // dispatched.
                if (!resultData.containsKey(RESPONSE)) {
                    receiver.onMVisaError(new Error(0, "MVisaResult.response is null"));
                } else if (!isXmlError(resultData)) {
                    // Dispatch on resultCode; a code not listed here produces no callback.
                    if (resultCode == STATUS_SMSBUS_AMOUNT) {
                        JSONObject jsonObject = new JSONObject(resultData.getString(RESPONSE));
                        if (jsonObject.has("amount")) {
                            receiver.onSmsbusAmount(jsonObject.getInt("amount"));
                        }
                    } else if (resultCode == STATUS_MVISA) {
                        receiver.onMvisa((MVisa) resultData.getSerializable(RESPONSE));
                    } else if (resultCode == STATUS_RECURRING_PAID) {
                        JSONObject jsonObject = MParser.getInstance().xmlToJson(resultData.getString(RESPONSE));
                        receiver.onRecurringPaid(getRecurringPayment(jsonObject));
                    } else if (resultCode == STATUS_PAYMENT_CREATED) {
                        JSONObject jsonObject = MParser.getInstance().xmlToJson(resultData.getString(RESPONSE));
                        receiver.onPaymentCreated(getPayment(jsonObject));
                    } else if (resultCode == STATUS_WEB_PAGE_SUCCESS) {
                        receiver.onPaymentPaid((Payment) resultData.getSerializable(RESPONSE));
                    } else if (resultCode == STATUS_WEB_PAGE_FAILURE) {
                        receiver.onMVisaError((Error) resultData.getSerializable(RESPONSE));
                    } else if (resultCode == STATUS_CARD_LIST) {
                        JSONObject jsonObject = MParser.getInstance().xmlToJson(resultData.getString(RESPONSE));
                        receiver.onCardList(getCards(jsonObject));
                    } else if (resultCode == STATUS_CARD_PAGE_CREATED) {
                        JSONObject jsonObject = MParser.getInstance().xmlToJson(resultData.getString(RESPONSE));
                        receiver.onCardPageCreated(getPayment(jsonObject));
                    } else if (resultCode == STATUS_CARD_REMOVED) {
                        JSONObject jsonObject = MParser.getInstance().xmlToJson(resultData.getString(RESPONSE));
                        receiver.onCardRemoved(getCard(jsonObject));
                    } else if (resultCode == STATUS_ERROR) {
                        // The payload here is the plain message MvisaService sends on a failed
                        // request, passed on as the description.
                        receiver.onMVisaError(new Error(resultCode, resultData.getString(RESPONSE)));
                    } else if (resultCode == STATUS_PAYMENT_STATUS) {
                        JSONObject jsonObject = MParser.getInstance().xmlToJson(resultData.getString(RESPONSE));
                        receiver.onPaymentStatus(getStatus(jsonObject));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Callbacks run inside this try, so an exception thrown by a receiver method also
                // ends here; zones lookups get their own message.
                if (resultCode == STATUS_SMSBUS_AMOUNT) {
                    receiver.onMVisaError(new Error(resultCode, "Smsbus service error"));
                } else {
                    receiver.onMVisaError(new Error(resultCode, "MVisa result error"));
                }
            }
        }
    }

    /**
     * Only String payloads are checked, so serialized objects pass through. pg_status is found by
     * text search. When it equals "error", the method reports pg_error_code (default "0") and
     * pg_error_description (default "Error") and returns true to skip dispatch. A non-numeric code
     * makes parseInt throw, which leads to the generic error.
     */
    private boolean isXmlError(Bundle resultData) throws Exception {
        Object object = resultData.get(RESPONSE);
        if (object instanceof String) {
            String xml = (String) object;
            String status = getArg(xml, "pg_status", "");
            if (status.equals("error")) {
                String error_code = getArg(xml, "pg_error_code", "0");
                String error_description = getArg(xml, "pg_error_description", "Error");
                receiver.onMVisaError(new Error(Integer.parseInt(error_code), error_description));
                return true;
            }
        }
        return false;
    }


    /**
     * Plain string search rather than XML parsing: it takes the text between the first opening tag
     * and the next closing tag. Example: "<r><pg_status>ok</pg_status></r>" with arg pg_status
     * gives "ok". If the name appears but not as an opening tag, the split yields one part and
     * defValue is returned.
     */
    private String getArg(String xml, String arg, String defValue) {
        String value = defValue;
        if (xml.contains(arg)) {
            String[] toArray = xml.split("<" + arg + ">");
            if (toArray.length > 1) {
                toArray = toArray[1].split("</" + arg + ">");
                value = toArray[0];
            }
        }
        return value;
    }

    /**
     * Reads fields from the "response" object; pg_captured equal to 1 maps to true, any other
     * value to false.
     */
    private Status getStatus(JSONObject jsonObject) {
        JSONObject response = jsonObject.optJSONObject("response");
        return new Status(response.optString("pg_status", null),
                response.optInt("pg_payment_id", 0), response.optInt("pg_captured", 0) == 1,
                response.optString("pg_card_pan", null), response.optInt("pg_card_id", 0));
    }

    /**
     * Uses the "response" child when present, otherwise the given object itself, which lets
     * getRecurringPayment pass an already unwrapped object. Missing fields default to status "",
     * id and code 0, and null URL and description.
     */
    private Payment getPayment(JSONObject jsonObject) {
        JSONObject response = jsonObject.optJSONObject("response");
        if (response != null) {
            jsonObject = response;
        }
        return new Payment(jsonObject.optString("pg_status", ""),
                jsonObject.optInt("pg_payment_id", 0),
                jsonObject.optString("pg_redirect_url", null),
                jsonObject.optString("pg_error_description", null),
                jsonObject.optInt("pg_error_code", 0));
    }

    // For pay with recurring profile
    private RecurringPayment getRecurringPayment(JSONObject jsonObject) {
        JSONObject response = jsonObject.optJSONObject("response");
        if (response != null) {
            jsonObject = response;
        }
        // Common fields come from getPayment; pg_amount is read as text and parsed as a float,
        // defaulting to "0".
        Payment payment = getPayment(jsonObject);
        return new RecurringPayment(payment.getStatus(),
                payment.getId(),
                payment.getRedirectUrl(),
                payment.getErrorDescription(), payment.getErrorCode(),
                jsonObject.optInt("pg_recurring_profile", 0),
                jsonObject.optString("pg_recurring_profile_expiry_date"),
                Float.parseFloat(jsonObject.optString("pg_amount", "0")),
                jsonObject.optString("pg_currency"));
    }

    // For load card list
    private ArrayList<Card> getCards(JSONObject jsonObject) {
        // Collects every entry of a "card" array. getCard returns a card only when "card" is a
        // single object, so at most one of the two sources contributes and a lone card still
        // yields a one-element list. Ids arrive as strings and go through Integer.parseInt, so a
        // non-numeric id throws into the generic error.
        ArrayList<Card> cardsList = new ArrayList<>();
        JSONObject response = jsonObject.optJSONObject("response");
        if (response != null) {
            JSONArray jsonArray = response.optJSONArray("card");
            Card card = getCard(jsonObject);
            if (jsonArray != null)
                for (int i = 0; i < jsonArray.length(); i++) {
                    cardsList.add(new Card(jsonArray.optJSONObject(i).optString("pg_status", ""),
                            Integer.parseInt(jsonArray.optJSONObject(i).optString("pg_card_id", "0")),
                            Integer.parseInt(jsonArray.optJSONObject(i).optString("pg_merchant_id", "0")),
                            jsonArray.optJSONObject(i).optString("created_at"),
                            jsonArray.optJSONObject(i).optString("pg_card_hash"),
                            Integer.parseInt(jsonArray.optJSONObject(i).optString("pg_recurring_profile_id", "0"))
                    ));
                }
            if (card != null) {
                cardsList.add(card);
            }
        }
        return cardsList;
    }

    // For card registration or remove action
    private Card getCard(JSONObject jsonObject) {
        // Returns null when there is no response object or its "card" is not a single object.
        JSONObject response = jsonObject.optJSONObject("response");
        if (response != null) {
            JSONObject cardObject = response.optJSONObject("card");
            if (cardObject != null)
                return new Card(cardObject.optString("pg_status", ""),
                        Integer.parseInt(cardObject.optString("pg_card_id", "0")
                        ),
                        Integer.parseInt(cardObject.optString("pg_merchant_id", "0")),
                        cardObject.optString("created_at"),
                        cardObject.optString("pg_card_hash"),
                        Integer.parseInt(cardObject.optString("pg_recurring_profile_id", "0"))
                );
        }
        return null;
    }

    /**
     * Implemented by MVisaHelper; onMVisaError also receives server errors, missing payloads and
     * parse failures.
     */
    public interface Receiver {

        void onSmsbusAmount(int amount);

        void onMvisa(MVisa mvisa);

        void onPaymentCreated(Payment payment);

        void onCardPageCreated(Payment payment);

        void onCardList(ArrayList<Card> cards);

        void onRecurringPaid(RecurringPayment recurringPayment);

        void onMVisaError(Error mVisaError);

        void onPaymentPaid(Payment payment);

        void onCardRemoved(Card card);

        void onPaymentStatus(Status status);

    }

}
