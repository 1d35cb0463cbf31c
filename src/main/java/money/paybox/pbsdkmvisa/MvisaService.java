/*
 * Background worker that performs one HTTPS POST per started intent. startService packs the
 * operation, parameter map, secret and MVisaResult into an Intent. onHandleIntent runs on the
 * IntentService worker thread, picks the endpoint for the operation and calls sendRequest. The
 * body is the map signed by MParser with the secret and the URL's last path segment, then
 * form-url-encoded. The raw reply is sent back under the operation's status code, and any non-200
 * reply or exception goes back as STATUS_ERROR, leaving all parsing to MVisaResult.
 */
package money.paybox.pbsdkmvisa;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import money.paybox.pbsdkmvisa.models.ConfigurationImp;
import money.paybox.pbsdkmvisa.utils.Constants;
import money.paybox.pbsdkmvisa.utils.MParser;
import money.paybox.pbsdkmvisa.utils.TLSSocketFactory;

public class MvisaService extends IntentService {
    /**
     * Set per intent in onHandleIntent and read by sendRequest and responceResolver; IntentService
     * handles intents one at a time, so they are not replaced mid-request.
     */
    private ResultReceiver receiver;
    private MParser parser;
    private MVisaMain.OPERATION operation;
    private String secretKey;

    private static final String CONFIG_EXTRA = "config";
    private static final String RESPRECIEVER_EXTRA = "receiver";
    private static final String COMMAND_EXTRA = "command";
    private static final String SECRET_EXTRA = "secret";

    public static void startService(Context context, MVisaMain.OPERATION operation,
                                    MVisaResult receiver,
                                    HashMap<String, String> config, String secret) {
        Intent intent = new Intent(context, MvisaService.class);
        intent.putExtra(CONFIG_EXTRA, config);
        // MVisaResult is a ResultReceiver and therefore Parcelable, so it can travel in the Intent
        // and still send back to the Handler it was created with.
        intent.putExtra(RESPRECIEVER_EXTRA, receiver);
        intent.putExtra(COMMAND_EXTRA, operation);
        intent.putExtra(SECRET_EXTRA, secret);
        context.startService(intent);
    }

    public MvisaService() {
        super("MvisaService");
        parser = MParser.getInstance();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // An intent missing any of the four extras is ignored and no reply is sent.
        if (intent != null && intent.hasExtra(RESPRECIEVER_EXTRA)
                && intent.hasExtra(CONFIG_EXTRA)
                && intent.hasExtra(COMMAND_EXTRA)
                && intent.hasExtra(SECRET_EXTRA)) {
            receiver = intent.getParcelableExtra(RESPRECIEVER_EXTRA);
            operation = (MVisaMain.OPERATION) intent.getExtras().get(COMMAND_EXTRA);
            secretKey = intent.getStringExtra(SECRET_EXTRA);
            HashMap<String, String> extras = (HashMap<String, String>) intent.getExtras().get(CONFIG_EXTRA);
            // Every OPERATION value has a case. Card operations build a merchant-specific base
            // from pg_merchant_id and append the action name.
            switch (operation) {
                case GET_AMOUNT:
                    sendRequest(Constants.SMSBUS_AMOUNT_URL, extras, ConfigurationImp.REQUEST_METHOD.POST);
                    break;
                case GET_STATUS:
                    sendRequest(Constants.STATUS_URL, extras, ConfigurationImp.REQUEST_METHOD.POST);
                    break;
                case INIT_PAYMENT:
                    sendRequest(Constants.INIT_PAYMENT_URL, extras, ConfigurationImp.REQUEST_METHOD.POST);
                    break;
                case MAKE_RECURRING:
                    sendRequest(Constants.RECURRING_URL, extras, ConfigurationImp.REQUEST_METHOD.POST);
                    break;
                case CARD_LIST:
                    sendRequest(Constants.CARD_MERCHANT(extras.get("pg_merchant_id")).concat("list"), extras, ConfigurationImp.REQUEST_METHOD.POST);
                    break;
                case CARD_ADD:
                    sendRequest(Constants.CARD_MERCHANT(extras.get("pg_merchant_id")).concat("add"), extras, ConfigurationImp.REQUEST_METHOD.POST);
                    break;
                case CARD_REMOVE:
                    sendRequest(Constants.CARD_MERCHANT(extras.get("pg_merchant_id")).concat("remove"), extras, ConfigurationImp.REQUEST_METHOD.POST);
                    break;
            }
        }
    }

    private void sendRequest(String url, HashMap<String, String> extras, ConfigurationImp.REQUEST_METHOD method) {
        try {
            URL requestUrl = new URL(url);
            // The last path segment is passed to getSignedParams together with the secret.
            String parts[] = requestUrl.getPath().split("/");
            String jsonData = "";
            // Sets the default factory for the whole process before opening, so later
            // HttpsURLConnections also use it.
            HttpsURLConnection.setDefaultSSLSocketFactory(new TLSSocketFactory());
            HttpsURLConnection urlConnection = (HttpsURLConnection) requestUrl.openConnection();
            // 20-second connect and read timeouts; a timeout throws and is reported as the
            // connection error.
            urlConnection.setConnectTimeout(20000);
            urlConnection.setReadTimeout(20000);
            urlConnection.setRequestMethod(method.name());
            urlConnection.setUseCaches(false);
            urlConnection.setAllowUserInteraction(false);
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            OutputStream os = urlConnection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));
            writer.write(makeParams(parser.getSignedParams(parts[parts.length - 1], secretKey, extras)));
            writer.flush();
            writer.close();
            os.close();
            urlConnection.connect();
            // Only HTTP 200 counts as a reply; any other code sends the same message as a network
            // failure, so the receiver cannot tell the two apart.
            if (urlConnection.getResponseCode() == HttpsURLConnection.HTTP_OK) {
                InputStream responseStream = urlConnection.getInputStream();
                BufferedReader br = new BufferedReader(new InputStreamReader(responseStream));
                String line = "";
                // Lines are joined without separators, so line breaks in the body are dropped.
                while ((line = br.readLine()) != null) {
                    jsonData += line;
                }
                br.close();
                responseStream.close();
                responceResolver(jsonData);
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("response", "Internet connection error");
                receiver.send(MVisaResult.STATUS_ERROR, bundle);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Bundle bundle = new Bundle();
            bundle.putString("response", "Internet connection error");
            receiver.send(MVisaResult.STATUS_ERROR, bundle);
        }
    }

    /**
     * Joins entries as key=value separated by &, URL-encoding both in UTF-8, in HashMap iteration
     * order. Example: {pg_amount=100, pg_description=a b} gives
     * "pg_amount=100&pg_description=a+b", possibly with the pairs swapped.
     */
    private String makeParams(HashMap<String, String> params) throws UnsupportedEncodingException {
        StringBuffer result = new StringBuffer();
        boolean the_first = true;
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (the_first)
                the_first = false;
            else
                result.append("&");
            result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        return result.toString();
    }

    /**
     * The status code of the current operation tells MVisaResult which parser and callback to use
     * for this body.
     */
    private void responceResolver(String responseBody) {
        Bundle bundle = new Bundle();
        bundle.putString("response", responseBody);
        receiver.send(operation.getStatus(), bundle);
    }
}
