/*
 * Collects card details, turns them into a cryptogram with the CloudPayments SDK and sends a
 * payment request, then reacts to server answers posted over EventBus. The order total and request
 * data come from the "data" argument parsed in init. A RESPONSE_PAYMENT answer with success 1
 * starts a tickets request, and a non-JSON answer is forwarded for display. The
 * RESPONSE_GET_TICKETS answer is merged into the tickets stored in shared preferences before the
 * profile cabinet screen is requested. The progress bar is shown before each request and hidden
 * when its answer event arrives.
 */
package kz.norlania.businformator.fragments.cabinet;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatButton;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;
import com.google.gson.Gson;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.ArrayList;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import kz.norlania.businformator.R;
import kz.norlania.businformator.customviews.MaskEditText.MaskedEditText;
import kz.norlania.businformator.model.Ticket;
import kz.norlania.businformator.network.RequestsFactory;
import kz.norlania.businformator.network.requestbody.GetSumRequestBody;
import kz.norlania.businformator.network.requestbody.PaymentRequestBody;
import kz.norlania.businformator.utils.MessageEvent;
import kz.norlania.businformator.utils.SharedPreferencesHelper;
import kz.norlania.businformator.utils.debug.LLog;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.cloudpayments.sdk.CardFactory;
import ru.cloudpayments.sdk.ICard;

import static kz.norlania.businformator.utils.Messages.SHOW_EPAY_SCREEN;
import static kz.norlania.businformator.utils.Messages.SHOW_PROFILE_CABINET_SCREEN;
import static kz.norlania.businformator.utils.Messages.SHOW_PROGRESSBAR;

public class CardInfoPaymentFagment extends CabinetBaseFragment {
    private static final String TAG = CardInfoPaymentFagment.class.getSimpleName();
    /**
     * These fields are package-visible so the generated view binding can assign them after
     * inflation; they are null again after unbind.
     */
    MaskedEditText mCardNumberET;
    MaterialEditText mCardHolderET;
    MaterialEditText mMonthET;
    MaterialEditText mYearET;
    MaterialEditText mCvvET;
    AppCompatButton mBuyBtn;
    /**
     * Read from the integer "total" of the argument JSON and sent as its decimal string, e.g. 150
     * becomes "150"; it stays 0 when there are no arguments.
     */
    private int amount;
    /**
     * Parsed from the "countData" text; only its getData() value is reused, copied into the
     * payment request.
     */
    private GetSumRequestBody getSumRequestBody;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LLog.e(TAG, "onCreateView");
        View view = inflater.inflate(R.layout.fragment_card_info_payment, container, false);
        // Binding has to come before init(), which attaches a listener to mCardNumberET.
        ButterKnife.bind(this, view);

        init();
        return view;
    }

    @Override
    public void onResume() {
        LLog.e(TAG, "onResume");
        super.onResume();
        mMainActivity.setTitle(R.string.online_payment);
    }

    private void init() {
        LLog.e(TAG, "init");
        if (getArguments() != null) {
            try {
                // The argument is a JSON string whose "total" is an integer and whose "countData"
                // is read as text and parsed by Gson.
                JSONObject jsonObject = new JSONObject(getArguments().getString("data"));
                amount = jsonObject.getInt("total");
                getSumRequestBody = new Gson().fromJson(jsonObject.getString("countData"), GetSumRequestBody.class);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        mCardNumberET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Action id 100 or IME_NULL (the Enter key) moves focus from the number field to
                // the holder field; returning true consumes the event, so no default editor action
                // runs.
                if (actionId == 100 || actionId == EditorInfo.IME_NULL) {
                    mCardNumberET.clearFocus();
                    mCardHolderET.requestFocus();
                    return true;
                }
                return false;
            }
        });
    }

    private void sendCardInfoRequest() {
        LLog.e(TAG, "sendCardInfoRequest");
        // Progress is shown before the number check; the invalid branch hides it again, and the
        // valid branch leaves it to the RESPONSE_PAYMENT or RESPONSE_SERVER_ERROR handler.
        EventBus.getDefault().post(new MessageEvent(SHOW_PROGRESSBAR, true));
        String cvv2 = mCvvET.getText().toString();
        // Mask spaces are removed, so "1234 5678 9012 3456" becomes 16 digits; expiry is month
        // text followed by year text, e.g. "05" + "27" gives "0527".
        ICard card = CardFactory.create(mCardNumberET.getText().toString().replaceAll(" ", ""), mMonthET.getText().toString() + mYearET.getText().toString(), cvv2);
        // Only the SDK's number check decides here; expiry and CVV were checked only for being
        // non-empty in validate.
        if (card.isValidNumber()) {
            try {
                PaymentRequestBody paymentRequestBody = new PaymentRequestBody();
                paymentRequestBody.setAmount(String.valueOf(amount));
                // If building the cryptogram throws, the exception is only logged: no request is
                // sent and the progress bar stays shown.
                paymentRequestBody.setCardCryptogramPacket(card.cardCryptogram("YOUR_PUBLIC_ID"));
                paymentRequestBody.setCurrency("KZT");
                paymentRequestBody.setName(mCardHolderET.getText().toString());
                paymentRequestBody.setData(getSumRequestBody.getData());
                // The answer comes back later as a RESPONSE_PAYMENT or RESPONSE_SERVER_ERROR event
                // in onMessageEvent.
                RequestsFactory.sendPaymentRequest(paymentRequestBody);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (NoSuchPaddingException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (NoSuchProviderException e) {
                e.printStackTrace();
            } catch (BadPaddingException e) {
                e.printStackTrace();
            } catch (IllegalBlockSizeException e) {
                e.printStackTrace();
            } catch (InvalidKeyException e) {
                e.printStackTrace();
            }
        } else {
            EventBus.getDefault().post(new MessageEvent(SHOW_PROGRESSBAR, false));
            showMessage(getString(R.string.card_not_valid));
        }
    }

    /**
     * Checks presence only. The card number needs at least 16 characters once spaces are removed,
     * and every other field must be non-empty. Every check runs, and any failure gives false; e.g.
     * 15 digits with all other fields filled returns false.
     */
    private boolean validate() {
        LLog.e(TAG, "validate");
        boolean result = true;

        if (mCardNumberET.getText().toString().replaceAll(" ", "").length() < 16) {
            result = false;
        }
        if (mCardHolderET.getText().length() == 0) {
            result = false;
        }
        if (mMonthET.getText().length() == 0) {
            result = false;
        }
        if (mYearET.getText().length() == 0) {
            result = false;
        }
        if (mCvvET.getText().length() == 0) {
            result = false;
        }
        return result;
    }

    /**
     * A warning dialog with a single OK button; getActivity() has to return the attached activity
     * when this is called.
     */
    private void showMessage(String message) {
        new MaterialStyledDialog.Builder(getActivity())
                .setDescription(message)
                .setIcon(R.drawable.ic_warning_icon)
                .setHeaderColor(R.color.mainRed)
                .setPositiveText(R.string.ok)
                .show();
    }


    @Subscribe
    public void onMessageEvent(MessageEvent messageEvent) {
        LLog.e(TAG, "onMessageEvent");
        // Handles events only between onStart and onStop, since the base class registers and
        // unregisters there; other message types fall through without action.
        switch (messageEvent.message) {
            case RESPONSE_SERVER_ERROR:
                EventBus.getDefault().post(new MessageEvent(SHOW_PROGRESSBAR, false));
                break;
            case RESPONSE_PAYMENT:
                EventBus.getDefault().post(new MessageEvent(SHOW_PROGRESSBAR, false));
                // A payment answer with no body is reported as an invalid card.
                if (messageEvent.link != null) {
                    ResponseBody link = (ResponseBody) messageEvent.link;
                    String result = null;
                    try {
                        // string() consumes the body; a read error is only logged, so no message
                        // is shown.
                        result = link.string();
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // A success value other than 1 shows nothing. JSON that lacks
                            // "success", or that is not an object, falls into the catch below and
                            // is forwarded like a page.
                            if (jsonObject.getInt("success") == 1) {
                                // Progress is shown again because the tickets request that follows
                                // has its own answer, handled in RESPONSE_GET_TICKETS.
                                EventBus.getDefault().post(new MessageEvent(SHOW_PROGRESSBAR, true));
                                RequestsFactory.getTickets();
                            }
                        } catch (JSONException e) {
                            // a non-JSON answer is the page for the further payment step
                            e.printStackTrace();
                            EventBus.getDefault().post(new MessageEvent(SHOW_EPAY_SCREEN, result));
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    showMessage(getString(R.string.card_not_valid));
                }
                break;
            case RESPONSE_GET_TICKETS:
                ResponseBody body = (ResponseBody) messageEvent.link;
                // Set once the tickets are stored; otherwise the user is told before leaving.
                boolean isStored = false;
                try {
                    // An error status comes with no body and fails to parse like a malformed one.
                    JSONObject jsonObject = new JSONObject(body != null ? body.string() : "");
                    if (jsonObject.getInt("success") == 1) {
                        // keep the stored unused tickets and used ones not yet sent, and add the
                        // newly received ones
                        ArrayList<Ticket> ticketArrayList = new ArrayList<>();
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        JSONArray tmpTickets = new JSONArray();
                        // An empty stored string means nothing has been saved yet; parsing "" as a
                        // JSONArray would throw, so it is skipped.
                        if (!SharedPreferencesHelper.getTickets().equalsIgnoreCase(""))
                            tmpTickets = new JSONArray(SharedPreferencesHelper.getTickets());
                        for (int i = 0; i < tmpTickets.length(); i++) {
                            // Each stored element is a JSON string written at save time. Stored
                            // tickets already used and sent are dropped.
                            Ticket ticket = new Gson().fromJson(tmpTickets.getString(i), Ticket.class);
                            if (ticket != null && (!ticket.isUsed() || !ticket.isSend()))
                                ticketArrayList.add(ticket);
                        }
                        for (int i = 0; i < jsonArray.length(); i++) {
                            Ticket ticket = new Gson().fromJson(jsonArray.getJSONObject(i).toString(), Ticket.class);
                            // New tickets always start unused with the timer reset to 0, whatever
                            // the server sent.
                            ticket.setUsed(false);
                            ticket.setTimer(0);
                            ticketArrayList.add(ticket);
                        }
                        JSONArray jsonArrayForSaving = new JSONArray();
                        for (Ticket ticket : ticketArrayList) {
                            // Each ticket is stored as its toString() text, which the read loop
                            // above parses back with Gson, so that text has to be JSON that Gson
                            // can read as a Ticket.
                            jsonArrayForSaving.put(ticket.toString());
                        }
                        // Replaces the whole stored list: kept tickets come first, then the new
                        // ones in server order.
                        SharedPreferencesHelper.setTickets(jsonArrayForSaving.toString());
                        isStored = true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Runs even after a parse or read error, so the cabinet screen always follows; a
                // failure is told first.
                EventBus.getDefault().post(new MessageEvent(SHOW_PROGRESSBAR, false));
                if (!isStored)
                    showMessage(getString(R.string.tickets_not_loaded));
                EventBus.getDefault().post(new MessageEvent(SHOW_PROFILE_CABINET_SCREEN, null));
                break;
        }
    }

    /**
     * Called by the binding's debounced click listener on the buy button; the payment request is
     * sent only when every field passes validate.
     */
    public void onBuyBtnClick() {
        LLog.e(TAG, "onBuyBtnClick");
        if (validate()) {
            sendCardInfoRequest();
        } else {
            showMessage(getString(R.string.need_fill_all_values));
        }
    }
}
