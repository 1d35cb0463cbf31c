/*
 * Shows a payment page in a WebView and watches each loaded page for a JSON payment result. The
 * page HTML comes from the "key_page" argument. After each page finishes loading, a script writes
 * the page markup to the console with a "MAGIC" prefix. The chrome client takes that message, cuts
 * out the first {...} block and reads its success flag. A zero flag shows the server's msg text.
 * An approved result sets isApprove and asks for the tickets. The RESPONSE_GET_TICKETS event then
 * merges the new tickets into those kept in shared preferences and moves on to the profile cabinet
 * screen.
 */
package kz.norlania.businformator.fragments.cabinet;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;

import kz.norlania.businformator.R;
import kz.norlania.businformator.model.Ticket;
import kz.norlania.businformator.network.RequestsFactory;
import kz.norlania.businformator.utils.MessageEvent;
import kz.norlania.businformator.utils.Messages;
import kz.norlania.businformator.utils.SharedPreferencesHelper;
import kz.norlania.businformator.utils.debug.LLog;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * mMainActivity comes from CabinetBaseFragment. onMessageEvent receives events only while this
 * object is registered with EventBus, and this class does not register itself.
 */
public class EpayFragment extends CabinetBaseFragment {

    private static final String TAG = EpayFragment.class.getSimpleName();

    @BindView(R.id.epay_webview) WebView mWebView;

    /**
     * Null when the fragment has no arguments or no "key_page" entry.
     */
    private String mPageHtml;
    /**
     * Set once an approved result is read and never cleared here. Until then the String-URL
     * callback cancels link navigation. The request callback lets the WebView load links either
     * way, because the default WebViewClient implementation returns false.
     */
    private boolean isApprove = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LLog.e(TAG, "onCreateView");

        View view = inflater.inflate(R.layout.fragment_epay, container, false);
        ButterKnife.bind(this, view);

        init();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title and back arrow are set again on each resume, because other cabinet screens
        // change them.
        mMainActivity.setTitle(R.string.confirm_payment);
        mMainActivity.setHomeIndicator(R.drawable.ic_arrow_back_black_24px);
    }



    private void init() {
        LLog.e(TAG, "init");
        if (getArguments() != null)
            mPageHtml = getArguments().getString("key_page");

        mWebView.setWebViewClient(new WebViewClient(){

            // Older platforms call this String variant. Returning true means the WebView does not
            // load the URL.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LLog.e(TAG, "shouldOverrideUrlLoading old");
                LLog.e(TAG, "url: " + url);
                return !isApprove;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                LLog.e(TAG, "shouldOverrideUrlLoading");
                LLog.e(TAG, "request: " + request.getUrl());

                // Only logs the URL. The result itself is read from the page text in
                // onConsoleMessage.
                if (request.getUrl().toString().contains("result")){
                    LLog.e(TAG, "result: " + request.getUrl().toString());
                }

                if (!isApprove)
                    return super.shouldOverrideUrlLoading(view, request);
                else
                    return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                LLog.e(TAG, "onPageStarted");
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                LLog.e(TAG, "onPageFinished");
                // dump the page HTML to the console so onConsoleMessage can read the payment result
                view.loadUrl( "javascript:console.log('MAGIC'+" +
                        "document.getElementsByTagName('html')[0].innerHTML" +
                        ");" );
                // onConsoleMessage picks up the console output of the script above through the
                // WebChromeClient set below.
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedSslError(final WebView view, final SslErrorHandler handler, SslError error) {
                LLog.e(TAG, "onReceivedSslError");
                // cancel() stops the load of the resource whose certificate failed. The dialog
                // below only tells the user why.
                handler.cancel();

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                // Kept as the message when the primary error is none of the four cases below.
                String message = getString(R.string.ssl_error_title);
                switch (error.getPrimaryError()) {
                    case SslError.SSL_NOTYETVALID:
                        message = "The certificate is not yet valid.";
                        break;
                    case SslError.SSL_EXPIRED:
                        message = "The certificate has expired.";
                        break;
                    case SslError.SSL_IDMISMATCH:
                        message = "The certificate Hostname mismatch.";
                        break;
                    case SslError.SSL_UNTRUSTED:
                        message = "The certificate authority is not trusted.";
                        break;
                }
                LLog.e(TAG, "SSL: " + message);
                builder.setTitle(getString(R.string.attention));
                builder.setMessage(message);
                // A null listener means OK only closes the dialog.
                builder.setPositiveButton(getString(R.string.ok), null);
                builder.create().show();
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                LLog.e(TAG, "response: " + consoleMessage.message());
                if (consoleMessage.message().startsWith("MAGIC")) {
                    // Strips the five characters of the "MAGIC" prefix.
                    String content = consoleMessage.message().substring(5);
                    if (content.contains("success")) {
                        // Takes the text from the first "{" through the first "}". For example,
                        // "<p>{"success":0,"msg":"Declined"}</p>" yields
                        // {"success":0,"msg":"Declined"}. A nested object would end the cut at its
                        // inner closing brace.
                        String json = content.substring(content.indexOf("{"), content.indexOf("}") + 1);
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(json);
                            // Throws JSONException when "success" is missing or not a number; the
                            // catch below only logs it.
                            int success = jsonObject.getInt("success");
                            if (success == 0){
                                showMessage(jsonObject.getString("msg"));
                            } else if (json.contains("Approved")) {
                                // Set before the ticket request, so later redirects of the payment
                                // page are no longer cancelled by the String-URL callback.
                                isApprove = true;
                                EventBus.getDefault().post(new MessageEvent(Messages.SHOW_PROGRESSBAR, true));
                                // onMessageEvent handles the RESPONSE_GET_TICKETS event that
                                // carries the ticket list.
                                RequestsFactory.getTickets();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // True for every MAGIC message, whether or not it held a result, so the page
                    // dump is never treated as unhandled.
                    return true;
                } else {
                    return false;
                }
            }
        });

        WebSettings settings = mWebView.getSettings();
        // JavaScript must be on, or the console script in onPageFinished would not run and no
        // result would be read.
        settings.setJavaScriptEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setDomStorageEnabled(true);
        settings.setBuiltInZoomControls(true);

        // The page is loaded from the HTML string, not from a URL.
        mWebView.loadDataWithBaseURL("", mPageHtml, "text/html", "UTF-8", "");
    }



    @Subscribe
    public void onMessageEvent(MessageEvent event) {
        LLog.e(TAG, "onMessageEvent - " + event.message);

        switch (event.message) {
            case RESPONSE_GET_TICKETS:
                // The event's link field carries the raw response body.
                ResponseBody body = (ResponseBody) event.link;
                // Set once the tickets are stored; otherwise the user is told before leaving.
                boolean isStored = false;
                try {
                    // body.string() consumes the response body, so it can be read only once. An
                    // error status comes with no body and fails to parse like a malformed one.
                    JSONObject jsonObject = new JSONObject(body != null ? body.string() : "");
                    int success = jsonObject.getInt("success");
                    if (success == 1) {
                        ArrayList<Ticket> tickets = new ArrayList<>();
                        JSONArray data = jsonObject.getJSONArray("data");
                        // join tickets
                        JSONArray oldTickets = new JSONArray();
                        // An empty stored string means no tickets have been saved yet, so no old
                        // tickets are parsed.
                        if (!SharedPreferencesHelper.getTickets().equalsIgnoreCase(""))
                            oldTickets = new JSONArray(SharedPreferencesHelper.getTickets());
                        for (int i = 0; i < oldTickets.length(); i++) {
                            // Each stored entry is a JSON string written by Ticket.toString()
                            // below, so it is read with getString and Gson.
                            Ticket ticket = new Gson().fromJson(oldTickets.getString(i), Ticket.class);
                            // Used tickets already sent are dropped here. After the merge, storage
                            // holds the other old tickets followed by the new ones.
                            if (ticket != null && (!ticket.isUsed() || !ticket.isSend())){
                                tickets.add(ticket);
                            }
                        }

                        for (int i = 0; i < data.length(); i++) {
                            Ticket ticket = new Gson().fromJson(data.getJSONObject(i).toString(), Ticket.class);
                            // Fresh tickets start unused with a zero timer, whatever the server
                            // sent.
                            ticket.setUsed(false);
                            ticket.setTimer(0);
                            tickets.add(ticket);
                        }

                        // Example: stored [A used and sent, B unused] plus data [C] is saved as
                        // [B, C].
                        JSONArray ticketsJsonArray = new JSONArray();
                        for (Ticket t : tickets)
                            ticketsJsonArray.put(t.toString());
                        SharedPreferencesHelper.setTickets(ticketsJsonArray.toString());
                        isStored = true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Runs even when parsing fails or success is not 1, so any ticket response leaves
                // the payment page; a failure is told first, and the cabinet's refresh loads the
                // tickets again.
                EventBus.getDefault().post(new MessageEvent(Messages.SHOW_PROGRESSBAR, false));
                if (!isStored)
                    showMessage(getString(R.string.tickets_not_loaded));
                EventBus.getDefault().post(new MessageEvent(Messages.SHOW_PROFILE_CABINET_SCREEN, null));
                break;

            // A server error only hides the progress bar; the payment page stays on screen.
            case RESPONSE_SERVER_ERROR:
                EventBus.getDefault().post(new MessageEvent(Messages.SHOW_PROGRESSBAR, false));
                break;
        }
    }



    /**
     * Shows msg in a dialog with a warning icon and a red header. Its OK button only closes it.
     */
    private void showMessage(String msg){
        new MaterialStyledDialog.Builder(getActivity())
                .setDescription(msg)
                .setIcon(R.drawable.ic_warning_icon)
                .setHeaderColor(R.color.mainRed)
                .setPositiveText(R.string.ok)
                .show();
    }

}
