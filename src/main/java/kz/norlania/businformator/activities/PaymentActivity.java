/*
 * Runs the bus fare payment screen: it scans a QR code through the payment SDK, lets the user add
 * a card, and reopens the last paid ticket. init builds the SDK from the stored phone and user id
 * and sets this activity as its listener, so SDK results come back through the MVisaScanListener
 * callbacks below. A scan leads to onQrDetected, which opens a confirm dialog whose pay button
 * calls initPayment; onQrPaymentPaid then either reports an added card or saves the payment id as
 * the last ticket. The history button requests that ticket through RequestsFactory, and the reply
 * arrives as an EventBus MessageEvent, which is received only between onStart and onStop.
 */
package kz.norlania.businformator.activities;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;
import com.github.javiersantos.materialstyleddialogs.enums.Style;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import kz.norlania.businformator.R;
import kz.norlania.businformator.adapters.CardAdapter;
import kz.norlania.businformator.model.User;
import kz.norlania.businformator.network.RequestsFactory;
import kz.norlania.businformator.utils.AstraBusApi;
import kz.norlania.businformator.utils.MessageEvent;
import kz.norlania.businformator.utils.SharedPreferencesHelper;
import kz.norlania.businformator.utils.debug.LLog;
import kz.norlania.businformator.widgets.roboto.RobotoBoldTextView;

import money.paybox.pbsdkmvisa.MVisaHelper;
import money.paybox.pbsdkmvisa.interfaces.MVisaScanListener;
import money.paybox.pbsdkmvisa.interfaces.MVisaSdk;
import money.paybox.pbsdkmvisa.models.Card;
import money.paybox.pbsdkmvisa.models.ConfigurationImp;
import money.paybox.pbsdkmvisa.models.MVisa;
import money.paybox.pbsdkmvisa.models.Payment;
import money.paybox.pbsdkmvisa.models.Status;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentActivity extends AppCompatActivity implements MVisaScanListener {

    private static final String TAG = PaymentActivity.class.getSimpleName();

    /**
     * Request code given to requestPermissions for the camera and matched again in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_CAMERA = 100;

    // PayBox merchant id placeholder
    private static final int PAYBOX_MERCHANT_ID = 0;

    /*==============================================================================================
    ========================================Variables=============================================
    ==============================================================================================*/
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.toolbar_title)
    RobotoBoldTextView mTitle;
    @BindView(R.id.btn_scan)
    AppCompatButton mScanBtn;
    @BindView(R.id.loading_progressbar)
    ProgressBar mProgressBar;
    @BindView(R.id.btn_history)
    AppCompatButton mHistoryBtn;
    @BindView(R.id.btn_add_card)
    AppCompatButton mAddCardBtn;

    private MVisaSdk sdk;
    private MVisa mVisa;
    /**
     * Saved cards from the latest onQrDetected; this is the same list the confirm dialog appends
     * its extra entry to.
     */
    private ArrayList<Card> cardArrayList;

    private User mUser;
    /**
     * Zone names picked in the zone dialog. The confirm dialog shows them as "from - to" in place
     * of a non-positive amount, and they stay null until that dialog is confirmed.
     */
    private String zoneFrom;
    private String zoneTo;
    /**
     * Card spinner of the confirm dialog. It is kept as a field so that initAdapter and the pay
     * button handler can reach it.
     */
    private Spinner cardList;

    /**
     * Tells onQrPaymentPaid whether a paid result follows onAddCardClick (true) or a fare payment
     * (false). Scan, history and errors reset it, and onQrPaymentPaid clears it after use.
     */
    private boolean isAddBtnClicked = false;

    /*==============================================================================================
    ========================================Methods===============================================
    ==============================================================================================*/

    // *********** Life Cycle ***********

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        ButterKnife.bind(this);
        // Runs after ButterKnife.bind because init uses the bound toolbar and title views.
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Subscribing only while started means a ticket reply posted after onStop reaches no
        // handler here, so the spinner stays as it was.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    // *********** Activity Overrides ***********

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        LLog.e(TAG, "onDestroy");
        super.onDestroy();
        //Удаляем обработчик событий
        sdk.removeListener();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        LLog.e(TAG, "onRequestPermissionsResult");
        switch (requestCode) {
            case REQUEST_CAMERA:
                // Only the first result is checked because only the camera is requested. A grant
                // starts the scan the same way onScanClick does, and a denial does nothing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    mProgressBar.setVisibility(View.VISIBLE);
                    sdk.initScan();
                }
                break;
        }
    }

    // *********** Event Bus ***********

    @Subscribe
    public void onMessageEvent(MessageEvent event) {
        LLog.e(TAG, "onMessageEvent");
        // The spinner hides for every event, including messages not matched below.
        mProgressBar.setVisibility(View.GONE);
        switch (event.message) {
            case RESPONSE_SERVER_ERROR:
                Toast.makeText(this, R.string.no_last_payment, Toast.LENGTH_LONG).show();
                break;
            case RESPONSE_SMSBUS_TICKET:
                if (event.link != null) {
                    try {
                        // For this message event.link holds the raw response body. string() reads
                        // it in full, and a read failure (IOException) ends in the same toast as
                        // malformed JSON.
                        JSONObject json = new JSONObject(((ResponseBody) event.link).string());
                        // Only a "success" message opens the ticket. For example,
                        // {"message":"success","data":{"bus_ticket":"X"}} opens the page for X,
                        // while any other message ends with the spinner hidden and no toast.
                        if (json.optString("message").equalsIgnoreCase("success")) {
                            openWebPage(json.getJSONObject("data").optString("bus_ticket"));
                        }
                    } catch (JSONException e) {
                        Toast.makeText(this, R.string.no_last_payment, Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    } catch (IOException e) {
                        Toast.makeText(this, R.string.no_last_payment, Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }
                } else {
                    // A missing body is reported the same way as having no last payment.
                    Toast.makeText(this, R.string.no_last_payment, Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    // *********** Private Methods ***********

    private void init() {
        LLog.e(TAG, "init");
        setSupportActionBar(mToolbar);
        ActionBar supportActionBar = getSupportActionBar();
        if (null != supportActionBar) {
            supportActionBar.setHomeAsUpIndicator(R.mipmap.astra_bus_route_close_icon);
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            supportActionBar.setHomeButtonEnabled(true);
            supportActionBar.setDisplayShowTitleEnabled(false);
        }

        mTitle.setText(R.string.fare_payment);

        // mUser can be null here; initPayBox then passes 0 as the user id.
        mUser = new Gson().fromJson(SharedPreferencesHelper.getUser(), User.class);

        // Must run before setListener, since sdk is created inside initPayBox.
        initPayBox();

        sdk.setListener(this);

        // The tutorial opens on every launch of this screen until false is stored under this key;
        // the default is true.
        if (getSharedPreferences("main_prefs", MODE_PRIVATE).getBoolean("key_show_payment_tutorial", true))
            startActivity(new Intent(this, TutorialPaymentActivity.class));
    }

    private void initPayBox() {
        //Инициализация SDK
        sdk = MVisaHelper.create(getApplicationContext(), SharedPreferencesHelper.getPhone(), AstraBusApi.getSecretKey(), PAYBOX_MERCHANT_ID, mUser != null ? (int) mUser.getId() : 0);
        //Настройка конфигурации для проведения транзакции
        sdk.getConfig().testMode(false);
        // These calls configure the SDK instance created just above, so the settings are in place
        // before any scan, card or payment call.
        sdk.getConfig().setPaymentSystem(ConfigurationImp.PAYMENT_SYSTEM.EPAYWEBKZT);
        sdk.getConfig().setCurrency(ConfigurationImp.CURRENCY.KZT);
        sdk.getConfig().autoClearing(false);
        sdk.getConfig().setResultUrl(AstraBusApi.PAYMENT_RESULT_URL);
        sdk.getConfig().setRequestMethod(ConfigurationImp.REQUEST_METHOD.POST);
    }

    private void showConfirmPaymentDialog(MVisa paymentMVisa, ArrayList<Card> cardArrayList) {
        LLog.e(TAG, "showConfirmPaymentDialog");
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.dialog_confirm_payment, null);
        TextView amountTv = contentView.findViewById(R.id.amount);
        View cardView = contentView.findViewById(R.id.cardView);
        View cardWarnView = contentView.findViewById(R.id.cardWarnView);

        cardList = contentView.findViewById(R.id.card_list);

        if (cardArrayList != null && cardArrayList.size() > 0) {
            // Adds an "another card" entry with card id 0 after the saved cards, so two saved
            // cards show as three choices. This changes the caller's list, which is also
            // cardArrayList.
            cardArrayList.add(new Card("", 0, 0, "", getString(R.string.another_card), 0));
            initAdapter(cardArrayList);
            cardView.setVisibility(View.VISIBLE);
            cardWarnView.setVisibility(View.INVISIBLE);
        } else {
            // With no saved cards the spinner gets no adapter and a warning shows instead; the pay
            // button then sends card id 0.
            cardView.setVisibility(View.INVISIBLE);
            cardWarnView.setVisibility(View.VISIBLE);
        }

        // A positive amount is shown as is. Otherwise the zone pair is shown, and tapping it lets
        // the user pick the zones again.
        if (paymentMVisa.getAmount() > 0) {
            amountTv.setText(String.valueOf(paymentMVisa.getAmount()));
        } else {
            amountTv.setText(String.format("%s - %s", zoneFrom, zoneTo));
            amountTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showZoneFromToDialog();
                }
            });
        }

        new MaterialStyledDialog.Builder(this)
                .setStyle(Style.HEADER_WITH_ICON)
                .setIcon(R.drawable.ic_warning_icon)
                .setHeaderDrawable(R.mipmap.kiosk_info_popup_heder)
                .setCustomView(contentView)
                .autoDismiss(false)
                .setPositiveText(R.string.to_pay)
                .onPositive((dialog, which) -> {
                    // autoDismiss(false) is set on the builder, so the dialog closes only through
                    // this call.
                    dialog.dismiss();
                    int cardId = 0;
                    // A spinner without an adapter counts 0 items, so cardId stays 0, the same id
                    // the "another card" entry carries.
                    if (cardList.getCount() != 0) {
                        Card card = (Card) cardList.getSelectedItem();
                        cardId = card.getCardId();
                    }
                    // The first argument is the current time in whole seconds; for example, 5,999
                    // ms becomes 5. The SDK reports the outcome through this activity's listener
                    // callbacks.
                    sdk.initPayment(String.valueOf(TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis())), cardId, getString(R.string.fare_payment), null);
                }).show();
    }

    private void initAdapter(ArrayList<Card> cardArrayList) {
        cardList.setAdapter(new CardAdapter(this, cardArrayList));
    }

    private void showPaymentStatusDialog(Payment payment) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.dialog_payment_status, null);
        TextView date = contentView.findViewById(R.id.date);
        TextView paymentId = contentView.findViewById(R.id.payment_id);
        TextView status = contentView.findViewById(R.id.status);

        paymentId.setText(String.valueOf(payment.getId()));
        // Only the id comes from the payment. The status is fixed to "in progress" and the date is
        // the device's current time.
        status.setText(R.string.in_progress);
        DateTimeFormatter dtf = DateTimeFormat.forPattern("dd.MM.yyyy HH:mm");
        date.setText(dtf.print(new DateTime()));

        new MaterialStyledDialog.Builder(this)
                .setStyle(Style.HEADER_WITH_ICON)
                .setIcon(R.drawable.ic_warning_icon)
                .setHeaderDrawable(R.mipmap.kiosk_info_popup_heder)
                .setCustomView(contentView)
                .setPositiveText(R.string.ok)
                .show();
    }

    private void showZoneFromToDialog() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.dialog_zones_from_to, null);
        
        final Spinner zoneFromSpinner = contentView.findViewById(R.id.zone_from_list);
        ArrayAdapter zoneFromAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.zones_from));
        zoneFromAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        zoneFromSpinner.setAdapter(zoneFromAdapter);
        
        final Spinner zoneToSpinner = contentView.findViewById(R.id.zone_to_list);
        ArrayAdapter zoneToAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.zones_to));
        zoneToAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        zoneToSpinner.setAdapter(zoneToAdapter);

        new MaterialStyledDialog.Builder(this)
                .setStyle(Style.HEADER_WITH_ICON)
                .setIcon(R.drawable.ic_warning_icon)
                .setHeaderDrawable(R.mipmap.kiosk_info_popup_heder)
                .setCustomView(contentView)
                .setPositiveText(R.string.ok)
                .onPositive((dialog, which) -> {
                    dialog.dismiss();
                    // The chosen names are kept for the confirm dialog's amount label.
                    zoneFrom = (String) zoneFromSpinner.getSelectedItem();
                    zoneTo = (String) zoneToSpinner.getSelectedItem();
                    // Spinner positions start at 0 but are sent plus one, so the first zone of
                    // each list goes out as 1.
                    sdk.sendSmsbusZones(zoneFromSpinner.getSelectedItemPosition()+1, zoneToSpinner.getSelectedItemPosition()+1);
                }).show();
    }

    private void showElectronTicketDialog(String ticketId) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.dialog_electron_ticket, null);

        WebView webView = contentView.findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl("https://smsbus.kz/cd.jsp?id=" + ticketId);

        new MaterialStyledDialog.Builder(this)
                .setStyle(Style.HEADER_WITH_ICON)
                .setIcon(R.drawable.ic_warning_icon)
                .setHeaderDrawable(R.mipmap.kiosk_info_popup_heder)
                .setCustomView(contentView)
                .setPositiveText(R.string.ok)
                .show();
    }

    // ********** Callbacks ***********

    public void openWebPage(String ticketId) {
        try {
            // Hands the ticket page to any app that handles ACTION_VIEW. If no such app exists,
            // ActivityNotFoundException is caught and a toast is shown instead of a crash.
            Uri webpage = Uri.parse("https://smsbus.kz/cd.jsp?id=" + ticketId);
            Intent webIntent = new Intent(Intent.ACTION_VIEW, webpage);
            startActivity(webIntent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "Браузер не найден или некорректная ссылка", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    @OnClick(R.id.btn_scan)
    public void onScanClick() {
        // Cleared so that a later paid callback is treated as a fare payment, not as a card being
        // added.
        isAddBtnClicked = false;
        //If the camera permission hasn't been granted yet
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // Below API 23 no request is made and the tap does nothing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
            }
        } else {
            mProgressBar.setVisibility(View.VISIBLE);
            sdk.initScan();
        }
    }

    @OnClick(R.id.btn_history)
    public void onHistoryClick() {
        isAddBtnClicked = false;
        // A stored id above 0 means a fare was paid earlier. The server's reply comes back as a
        // MessageEvent that onMessageEvent handles.
        if (SharedPreferencesHelper.getLastTicket() > 0) {
            mProgressBar.setVisibility(View.VISIBLE);
            RequestsFactory.getSmsBusTicket(String.valueOf(SharedPreferencesHelper.getLastTicket()));
        } else {
            Toast.makeText(this, R.string.no_last_payment, Toast.LENGTH_LONG).show();
        }
    }

    @OnClick(R.id.btn_add_card)
    public void onAddCardClick() {
        mProgressBar.setVisibility(View.VISIBLE);
        sdk.addNewCard(null);
        // Set right after addNewCard so that the next onQrPaymentPaid reports an added card
        // instead of saving a ticket.
        isAddBtnClicked = true;
    }

    @Override
    public void onPaymentStatus(Status status) {
        // The SDK status is only logged; the status dialog is driven by onQrPaymentPaid.
        LLog.e(TAG, "onPaymentStatus");
    }

    @Override
    public void needSmsbusZones(int busNumber) {
        LLog.e(TAG, "needSmsbusZones");
        // The SDK asks for zones; the dialog answers through sendSmsbusZones once the user
        // confirms.
        showZoneFromToDialog();
    }

    @Override
    public void onCardRemoved(Card card) {
    }

    @Override
    public void onQrDetected(MVisa mVisa, ArrayList<Card> cards) {
        LLog.e(TAG, "onQrDetected");
        mProgressBar.setVisibility(View.GONE);
        this.mVisa = mVisa;
        cardArrayList = cards;
        // Only a positive amount opens the confirm dialog. Otherwise the spinner just hides, and
        // the QR data and cards stay stored in the fields.
        if (mVisa.getAmount() > 0) {
            showConfirmPaymentDialog(mVisa, cards);
        }
    }

    @Override
    public void onQrPaymentPaid(Payment payment) {
        LLog.e(TAG, "onQrPaymentPaid");
        // The flag decides the outcome: a card add shows a toast, while a fare payment saves its
        // id and shows the status dialog.
        if (isAddBtnClicked) {
            mProgressBar.setVisibility(View.GONE);
            Toast.makeText(this, R.string.card_is_added, Toast.LENGTH_LONG).show();
        } else {
            // Saving the id is what lets onHistoryClick fetch this ticket later.
            SharedPreferencesHelper.setLastTicket(payment.getId());
            showPaymentStatusDialog(payment);
        }
        isAddBtnClicked = false;
    }

    @Override
    public void onListSavedCards(ArrayList<Card> cards) {
    }

    @Override
    public void onMVisaError(money.paybox.pbsdkmvisa.models.Error error) {
        LLog.e(TAG, "onMVisaError");
        // Any SDK error ends the pending action: the flag is reset, the spinner hides, and the
        // SDK's description is shown.
        isAddBtnClicked = false;
        mProgressBar.setVisibility(View.GONE);
        Toast.makeText(this, error.getErrorDescription(), Toast.LENGTH_LONG).show();
    }
}
