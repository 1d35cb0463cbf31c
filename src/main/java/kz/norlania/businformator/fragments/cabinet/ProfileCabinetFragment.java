/*
 * Shows the signed-in user's name and their stored bus tickets, and lets them activate a ticket
 * for a ride, either by a Bluetooth beacon scan or by a QR reader. Tickets live in shared
 * preferences as a JSON array of ticket strings: init loads them into mTicketsList, marks
 * timed-out ones used, sorts, saves, and starts a countdown for an active ticket, then reports
 * used, unsent rides to the server. Every outside step goes through EventBus: the fragment posts
 * requests such as START_BEACON_SCAN, SHOW_QR_READER and SHOW_PROGRESSBAR, and onMessageEvent
 * reacts to server replies and scan results. A ride follows a fixed order: a click sets
 * mSelectedTicket, a scan posts BEACON_DETECTED, the confirm dialog stamps the timer and starts
 * the countdown, and the countdown's end marks the ticket used. The shared state is mTicketsList,
 * which the adapter also holds, plus mSelectedTicket, isActive, isReUsed and leftArrivalCount.
 */
package kz.norlania.businformator.fragments.cabinet;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;
import com.github.javiersantos.materialstyleddialogs.enums.Style;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import kz.norlania.businformator.R;
import kz.norlania.businformator.adapters.ProfileCabinetTicketsAdapter;
import kz.norlania.businformator.model.Ticket;
import kz.norlania.businformator.model.User;
import kz.norlania.businformator.network.RequestsFactory;
import kz.norlania.businformator.network.requestbody.UsedTicket;
import kz.norlania.businformator.network.requestbody.UsedTicketsRequestBody;
import kz.norlania.businformator.utils.MessageEvent;
import kz.norlania.businformator.utils.Messages;
import kz.norlania.businformator.utils.SharedPreferencesHelper;
import kz.norlania.businformator.utils.debug.LLog;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cabinet screen fragment. mMainActivity is not declared here, so it is inherited from
 * CabinetBaseFragment and is used for the title and home button.
 */
public class ProfileCabinetFragment extends CabinetBaseFragment {

    private static final String TAG = ProfileCabinetFragment.class.getSimpleName();

    /**
     * Request code for the system Bluetooth enable dialog. onActivityResult starts a beacon scan
     * for this code without looking at the result code.
     */
    private static final int REQUEST_ENABLE_BT = 100;
    /**
     * Request code for the camera permission request. onRequestPermissionsResult posts
     * SHOW_QR_READER for this code without looking at the grant results.
     */
    private static final int REQUEST_CAMERA = 101;
    /**
     * Length of a ride window in minutes, used by initTickets to expire tickets. startTimer adds a
     * fixed 1000 * 60 ms instead, so changing this value alone does not change the countdown
     * length.
     */
    public static final int FIX_MINUTES = 1;

    /**
     * Parsed in init from the user JSON in shared preferences. Only its toString is used, for the
     * name label.
     */
    private User mUser;
    /**
     * The same list instance is handed to the adapter, so it must never be replaced, only cleared
     * and refilled, and each change needs notifyDataSetChanged. Storage is rewritten from it by
     * saveChangesForTickets.
     */
    private ArrayList<Ticket> mTicketsList;

    private ProfileCabinetTicketsAdapter mAdapter;

    private MaterialStyledDialog.Builder mSearchBeaconDialog;

    /**
     * Cached root view. A second onCreateView returns it as is, so binding and init run only once
     * per fragment instance.
     */
    private View mView;

    /**
     * Holds the countdown of the active ticket. Each startTimer call assigns a new one, and
     * onDestroy cancels whichever is held.
     */
    private CountDownTimer mTimer;
    /**
     * Becomes true on the first onTick and false in onFinish. ON_TICKET_CLICK uses it to choose
     * between starting a new ride and offering to re-use the active ticket.
     */
    private boolean isActive = false;

    @BindView(R.id.pcf_swiperefresh)
    SwipeRefreshLayout mSwipeRefreshLayout;

    @BindView(R.id.pcf_username)
    TextView mUsernameTV;

    @BindView(R.id.pcf_recyclerview)
    RecyclerView mRecyclerView;

    @BindView(R.id.pcf_balance_btn)
    FloatingActionButton mBalanceBtn;

    @BindView(R.id.pcf_empty_view)
    View mEmptyView;

    @BindView(R.id.pcf_left_count)
    TextView mLeftArrivalCountTV;


    /**
     * Ticket being acted on. A click sets it to a Gson-parsed copy, and the confirm dialog swaps
     * in the matching list instance so later dialogs show the stamped activation data.
     */
    private Ticket mSelectedTicket;

    /**
     * Set by the re-use dialog so that the next confirmation only adds a bus number to the ticket
     * instead of restarting its timer. The confirm handler clears it once it finds the ticket.
     */
    private boolean isReUsed = false;

    /**
     * Number of unused tickets shown in mLeftArrivalCountTV.
     */
    private int leftArrivalCount = 0;

    /**
     * Inflates and binds the layout the first time, then returns the same view on later calls.
     */
    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
        LLog.e(TAG, "onCreateView");
        if(mView != null) {
            return mView;
        }
        mView = inflater.inflate(R.layout.fragment_profile_cabinet,container,false);
        ButterKnife.bind(this, mView);

        // Must come after ButterKnife.bind, because init writes to the bound views.
        init();

        // Without this the fragment's onCreateOptionsMenu is not called and the edit action is not
        // shown.
        setHasOptionsMenu(true);

        return mView;
    }

    @Override
    public void onResume() {
        LLog.e(TAG, "onResume");
        // Resets the shared activity title every time the screen comes back.
        mMainActivity.setTitle(R.string.cabinet);
        super.onResume();
    }

    @Override
    public void onDestroy() {
        LLog.e(TAG, "onDestroy");
        super.onDestroy();
        if (mTimer != null) {
            mTimer.cancel();
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        LLog.e(TAG, "onCreateOptionsMenu");
        // Adds the edit menu and turns the activity's home button into a back arrow while this
        // screen is shown.
        inflater.inflate(R.menu.menu_edit, menu);
        super.onCreateOptionsMenu(menu, inflater);
        mMainActivity.showHomeButton(true);
        mMainActivity.setHomeIndicator(R.drawable.ic_arrow_back_black_24px);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        LLog.e(TAG, "");
        // Only the edit action is handled here. Every item, handled or not, is still passed on to
        // super.
        switch (item.getItemId()) {
            case R.id.action_edit:
                showEditProfileScreen();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any return from the Bluetooth enable dialog starts a beacon scan through the bus.
        switch (requestCode) {
            case REQUEST_ENABLE_BT:
                EventBus.getDefault().post(new MessageEvent(Messages.START_BEACON_SCAN,null));
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        LLog.e(TAG, "onRequestPermissionsResult");
        // Any result of the camera permission request opens the QR reader through the bus.
        switch (requestCode) {
            case REQUEST_CAMERA:
                EventBus.getDefault().post(new MessageEvent(Messages.SHOW_QR_READER,null));
                break;
        }
    }

    /**
     * Order matters here. The list and adapter exist before initTickets fills them, and
     * initTickets saves timed-out tickets as used before sendUsedTickets reads storage to build
     * the report.
     */
    private void init() {
        LLog.e(TAG, "init");
        // The stored user is a JSON string that Gson maps onto User.
        mUser = new Gson().fromJson(SharedPreferencesHelper.getUser(), User.class);
        mUsernameTV.setText(mUser.toString());

        initSearchBeaconDialog();

        mTicketsList = new ArrayList<>();
        mAdapter = new ProfileCabinetTicketsAdapter(mTicketsList, getActivity());
        mRecyclerView.setAdapter(mAdapter);

        initTickets();
        // The spinner stays on until sendUsedTickets hides it directly, or until the
        // RESPONSE_USED_TICKETS or RESPONSE_SERVER_ERROR handler hides it.
        EventBus.getDefault().post(new MessageEvent(Messages.SHOW_PROGRESSBAR,true));
        sendUsedTickets();
        // Pull-to-refresh sets the refreshing flag before asking for tickets. RESPONSE_GET_TICKETS
        // checks that flag to recognise the reply as this screen's own.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                LLog.e(TAG, "onRefresh");
                mSwipeRefreshLayout.setRefreshing(true);
                RequestsFactory.getTickets();
            }
        });
    }

    /**
     * Fills mTicketsList from storage, expires old rides, sorts, saves, restarts the countdown of
     * a ride still in progress, and shows the number of unused tickets.
     */
    private void initTickets() {
        String tickets = SharedPreferencesHelper.getTickets();
        // With nothing stored, the empty view is shown, the list stays empty, and the count keeps
        // its value, 0 on first creation.
        if (tickets.equalsIgnoreCase("")) {
            mEmptyView.setVisibility(View.VISIBLE);
        } else {
            mEmptyView.setVisibility(View.GONE);
            try {
                // Storage holds an array of strings, each one a ticket's JSON, so each element is
                // read as a string and parsed again.
                JSONArray ticketsJSONArray = new JSONArray(SharedPreferencesHelper.getTickets());
                for (int i = 0; i < ticketsJSONArray.length(); i++) {
                    JSONObject jsonObject = new JSONObject(ticketsJSONArray.getString(i));
                    Ticket ticket = new Gson().fromJson(jsonObject.toString(), Ticket.class);
                    if (ticket != null) {
                        // getTimer holds the activation time in epoch milliseconds, and 0 means
                        // not activated.
                        if (!ticket.isUsed() && ticket.getTimer() > 0) {
                            long currentTimeMillis = new DateTime().getMillis();
                            // Integer division truncates to whole minutes. Activated 90 000 ms ago
                            // gives 1 - 1 = 0, so the ticket is expired and reset to timer 0.
                            // Activated 30 000 ms ago gives 1 - 0 = 1, so it stays active.
                            // Anything under 60 000 ms stays active.
                            int minutes = FIX_MINUTES - (int) ((currentTimeMillis - ticket.getTimer()) / (1000 * 60));
                            if (minutes <= 0) {
                                ticket.setUsed(true);
                                ticket.setTimer(0);
                            }
                        }

                        // Active tickets count as left too, because they are not used yet.
                        if(!ticket.isUsed()) {
                            leftArrivalCount++;
                        }

                        mTicketsList.add(ticket);
                    }
                }
                // Collections.sort is stable, so two passes give a combined order. The first pass
                // puts tickets with a running timer first. The second pass moves used tickets
                // after unused ones while keeping that order inside each group. The result is the
                // active ticket, then idle unused tickets, then used ones.
                Collections.sort(mTicketsList, new Comparator<Ticket>() {
                    public int compare(Ticket a, Ticket b) {
                        return Boolean.compare(b.getTimer() > 0, a.getTimer() > 0);
                    }
                });

                Collections.sort(mTicketsList, new Comparator<Ticket>() {
                    public int compare(Ticket a, Ticket b) {
                        return Boolean.compare(a.isUsed(), b.isUsed());
                    }
                });
                mAdapter.notifyDataSetChanged();
                // Tickets whose minute ended while the app was closed are stored as used, so
                // sendUsedTickets sends their rides and a refresh does not bring them back unused.
                saveChangesForTickets();
            } catch (JSONException e) {
                // If parsing fails partway, the tickets read so far stay in the list, but the
                // sort, the redraw and the save are skipped.
                e.printStackTrace();
            }
        }

        // Only the first active unused ticket gets a countdown, since mTimer holds just one. After
        // the sort, that ticket is at the head of the list.
        for (Ticket ticket : mTicketsList) {
            if (ticket.getTimer() > 0 && !ticket.isUsed()) {
                startTimer(ticket);
                break;
            }
        }

        // The left_arrivals format string receives the count as its single argument.
        mLeftArrivalCountTV.setText(String.format(getString(R.string.left_arrivals), leftArrivalCount));
    }

    private void showEditProfileScreen() {
        LLog.e(TAG, "showEditProfileScreen");
        EventBus.getDefault().post(new MessageEvent(Messages.SHOW_EDIT_PROFILE_SCREEN, null));
    }

    /**
     * Rewrites storage from mTicketsList. Each element is the ticket's toString output, and every
     * reader parses it back with Gson, so that output has to stay valid ticket JSON.
     */
    private void saveChangesForTickets() {
        LLog.e(TAG, "saveChangesForTickets");
        JSONArray jsonArray = new JSONArray();
        for (Ticket ticket : mTicketsList) {
            jsonArray.put(ticket.toString());
        }
        SharedPreferencesHelper.setTickets(jsonArray.toString());
    }

    /**
     * Counts down what is left of the one-minute window. Activated 20 000 ms ago gives 80 000 - 20
     * 000... in fact timer + 60 000 - now = 40 000 ms, ticking every 1000 ms. A ticket activated
     * just now gets the full 60 000 ms.
     */
    private void startTimer(final Ticket ticket) {
        LLog.e(TAG, "startTimer");
        long currentTimeMillis = new DateTime().getMillis();
        long finishTrip = ticket.getTimer() + 1000 * 60;
        long endTimeMillis = finishTrip - currentTimeMillis;

        // If endTimeMillis is zero or negative, Android's CountDownTimer calls onFinish straight
        // away from start, with no ticks.
        mTimer = new CountDownTimer(endTimeMillis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Redraws every second so the rows can show the running ride. The first tick is
                // what switches ON_TICKET_CLICK into re-use mode.
                isActive = true;
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFinish() {
                isActive = false;
                // On expiry the ticket is marked used, and so is the list's ticket of the same id
                // (a refresh puts a copy in its place), the list is re-sorted and saved, and the
                // count of remaining trips drops by one. That count assumes the ticket was counted
                // as unused.
                ticket.setUsed(true);
                for (Ticket shown : mTicketsList)
                    if (shown.getId() == ticket.getId())
                        shown.setUsed(true);

                // Used tickets drop below unused ones, keeping their relative order.
                Collections.sort(mTicketsList, new Comparator<Ticket>() {
                    public int compare(Ticket a, Ticket b) {
                        return Boolean.compare(a.isUsed(), b.isUsed());
                    }
                });

                mAdapter.notifyDataSetChanged();
                saveChangesForTickets();

                // Decremented only here, when a ride ends, and not at confirmation. A running ride
                // therefore still counts as left.
                leftArrivalCount--;
                mLeftArrivalCountTV.setText(String.format(getString(R.string.left_arrivals), leftArrivalCount));
            }
        };
        mTimer.start();
    }

    /**
     * Prepares a dialog builder with the beacon search layout and a red header and keeps it in
     * mSearchBeaconDialog.
     */
    private void initSearchBeaconDialog() {
        LLog.e(TAG, "initSearchBeaconDialog");
        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View viewContent = layoutInflater.inflate(R.layout.dialog_search_beacon_dialog, null);
        mSearchBeaconDialog = new MaterialStyledDialog.Builder(getActivity())
                .setHeaderColor(R.color.mainRed)
                .setCustomView(viewContent);
    }

    /**
     * Dispatches every bus message for this screen. With EventBus's default thread mode the
     * handler runs on the thread that posted the event, so anything that builds dialogs from a
     * background post has to hop to the UI thread.
     */
    @Subscribe
    public void onMessageEvent(MessageEvent event) {
        LLog.e(TAG, "onMessageEvent - " + event.message);

        switch (event.message) {
            // A failed request ends both the pull-to-refresh spinner and the global progress bar.
            case RESPONSE_SERVER_ERROR:
                mSwipeRefreshLayout.setRefreshing(false);
                EventBus.getDefault().post(new MessageEvent(Messages.SHOW_PROGRESSBAR,false));
                break;
            case RESPONSE_GET_TICKETS:
                // Only the reply to this screen's own refresh: the payment screen in front of it
                // asks for the bought tickets and reads that reply itself.
                if (!mSwipeRefreshLayout.isRefreshing())
                    break;
                mSwipeRefreshLayout.setRefreshing(false);
                // event.link carries the raw OkHttp body. body.string() consumes it, so it can be
                // read only once.
                ResponseBody body = (ResponseBody) event.link;
                try {
                    JSONObject jsonObject = new JSONObject(body.string());
                    // getInt throws JSONException when "success" is missing, which lands in the
                    // catch below. A reply without data changes nothing on screen.
                    if (jsonObject.getInt("success") == 1 && !jsonObject.isNull("data")) {
                        JSONArray dataArray = jsonObject.getJSONArray("data");
                        if (dataArray.length() > 0) {
                            // Merge rule: stored unused tickets and used ones not yet sent are
                            // kept, and used sent ones are dropped. The server tickets are then
                            // appended, and storage is rewritten from this list below. An empty
                            // data array leaves both the list and storage untouched.
                            mTicketsList.clear();
                            JSONArray ticketsJSONArray = new JSONArray();
                            // An empty stored string is treated as no stored tickets, not parsed.
                            if (!SharedPreferencesHelper.getTickets().equalsIgnoreCase("")) {
                                ticketsJSONArray = new JSONArray(SharedPreferencesHelper.getTickets());
                            }

                            for (int i = 0; i < ticketsJSONArray.length(); i++) {
                                Ticket ticket = new Gson().fromJson(ticketsJSONArray.getString(i), Ticket.class);
                                if (ticket != null) {
                                    // Example: a stored used-and-sent ticket is dropped, a used
                                    // unsent one is kept so its rides can still be reported, and
                                    // any unused one is kept.
                                    if (!ticket.isUsed() || !ticket.isSend()) {
                                        mTicketsList.add(ticket);
                                    }
                                }
                            }

                            // Each server ticket starts unused with no timer. If its id matches a
                            // kept stored ticket, both entries stay in the list.
                            for (int i = 0; i < dataArray.length(); i++) {
                                Ticket ticket = new Gson().fromJson(dataArray.getJSONObject(i).toString(), Ticket.class);
                                ticket.setUsed(false);
                                ticket.setTimer(0);
                                mTicketsList.add(ticket);
                            }

                            // The count is rebuilt from the merged list rather than adjusted, so
                            // it matches exactly what is saved next.
                            leftArrivalCount = 0;
                            JSONArray jsonArray = new JSONArray();
                            for (Ticket ticket : mTicketsList) {
                                jsonArray.put(ticket.toString());
                                if(!ticket.isUsed()) {
                                    leftArrivalCount++;
                                }
                            }
                            SharedPreferencesHelper.setTickets(jsonArray.toString());
                            mEmptyView.setVisibility(View.GONE);
                            mAdapter.notifyDataSetChanged();
                            mLeftArrivalCountTV.setText(String.format(getString(R.string.left_arrivals), leftArrivalCount));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Reached for every reply this screen handles, whether parsing succeeded or not.
                // Replies skipped by the refreshing check leave the progress bar alone.
                EventBus.getDefault().post(new MessageEvent(Messages.SHOW_PROGRESSBAR,false));
                break;
            case ON_TICKET_CLICK:
                // event.link is the clicked ticket's JSON string. The result is a copy, not the
                // object held in mTicketsList.
                mSelectedTicket = new Gson().fromJson((String) event.link, Ticket.class);

                // When no countdown is ticking, only a fresh ticket (unused, timer 0) starts a
                // scan, or the Bluetooth/QR choice when Bluetooth is off. When a countdown is
                // ticking, only a started unused ticket offers re-use. Other unused tickets do
                // nothing in either mode.
                if (!isActive) {
                    if (!mSelectedTicket.isUsed() && mSelectedTicket.getTimer() == 0) {
                        if(checkBluetoothActive()) {
                            EventBus.getDefault().post(new MessageEvent(Messages.START_BEACON_SCAN, null));
                        } else {
                            showChooseTurnOnBLEorQR();
                        }
                    }
                } else {
                    if (!mSelectedTicket.isUsed() && mSelectedTicket.getTimer() > 0) {
                        showReUseTicketConfirmDialog(mSelectedTicket);
                    }
                }

                // A used ticket opens its info dialog whatever the countdown state is.
                if (mSelectedTicket.isUsed()) {
                    showInfoUsedTicket(mSelectedTicket);
                }
                break;
            case TICKET_IS_USED:
                // Marks the first list ticket with the same id as used and saves the list. The
                // list is not redrawn or re-sorted here, and leftArrivalCount is not changed.
                Ticket usedTicket = new Gson().fromJson((String) event.link, Ticket.class);
                for (Ticket ticket : mTicketsList) {
                    if (ticket.getId() == usedTicket.getId()) {
                        ticket.setUsed(true);
                        break;
                    }
                }
                saveChangesForTickets();
                break;
            case BEACON_DETECTED:
                // The beacon's payload string becomes the bus number that the confirm dialog
                // records on the ticket.
                final String url = (String) event.link;

                // With nothing selected, the first ticket in the list is used, but only if it is
                // unused. Otherwise mSelectedTicket stays null and nothing is asked.
                if (mSelectedTicket == null && !mTicketsList.isEmpty()) {
                    if (!mTicketsList.get(0).isUsed()) {
                        mSelectedTicket = mTicketsList.get(0);
                    }
                }

                // The event may come from the scanner's thread, so the dialog is built on the UI
                // thread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showConfirmUseTicket(url);
                    }
                });
                // Scanning stops once a beacon is found, so one scan produces at most one
                // confirmation.
                EventBus.getDefault().post(new MessageEvent(Messages.STOP_BEACON_SCAN,null));
                break;
            case BEACON_NOT_FOUND:
                // Offers Bluetooth or QR again, then stops the scan.
                showAfterNoDetectedBeacon();
                EventBus.getDefault().post(new MessageEvent(Messages.STOP_BEACON_SCAN,null));
                break;
            case RESPONSE_USED_TICKETS:
                String tickets = SharedPreferencesHelper.getTickets();
                ArrayList<Ticket> savedTickets = new ArrayList<>();
                if (!tickets.equalsIgnoreCase("")) {
                    try {
                        JSONArray ticketsJSONArray = new JSONArray(SharedPreferencesHelper.getTickets());
                        for (int i = 0; i < ticketsJSONArray.length(); i++) {
                            JSONObject jsonObject = new JSONObject(ticketsJSONArray.getString(i));
                            Ticket ticket = new Gson().fromJson(jsonObject.toString(), Ticket.class);
                            if (ticket != null) {
                                // Every used ticket that has not been sent is flagged as sent. The
                                // response body is not read here. The changes are written from
                                // storage, and the same tickets in mTicketsList are flagged too, so
                                // a later save of the list keeps them sent.
                                if(ticket.isUsed() && !ticket.isSend()) {
                                    ticket.setSend(true);
                                    for (Ticket shown : mTicketsList)
                                        if (shown.getId() == ticket.getId())
                                            shown.setSend(true);
                                }
                                savedTickets.add(ticket);
                            }
                        }
                        // Storage is rewritten from the parsed stored tickets, not from
                        // mTicketsList. Stored tickets that failed to parse are lost from storage.
                        saveChangesForTickets(savedTickets);
                    } catch (JSONException e) {
                    }
                }
                // Ends the spinner shown by init, then asks for deep-link handling.
                EventBus.getDefault().post(new MessageEvent(Messages.SHOW_PROGRESSBAR,false));
                EventBus.getDefault().post(new MessageEvent(Messages.CHECK_DEEP_LINKING,false));
                break;
        }
    }

    /**
     * Shows the active ticket's activation date and time, id and comma-joined bus numbers.
     * Confirming sets isReUsed and starts the same scan or QR path as a new ride, so the next
     * beacon only adds that bus to the ticket.
     */
    private void showReUseTicketConfirmDialog(final Ticket ticket) {
        LLog.e(TAG, "showReUseTicketConfirmDialog");
        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View viewContent = layoutInflater.inflate(R.layout.view_reuse_ticket, null);
        TextView reUseBtn = viewContent.findViewById(R.id.reused_btn);
        TextView cancelBtn = viewContent.findViewById(R.id.cancel_btn);

        TextView activationDate = viewContent.findViewById(R.id.date_of_payment);
        activationDate.setText(String.format(getString(R.string.date_of_payment_format), ticket.getActivationDate()));

        TextView activationTime = viewContent.findViewById(R.id.time_of_payment);
        activationTime.setText(String.format(getString(R.string.time_of_payment_format), ticket.getActivationTime()));

        TextView ticketId = viewContent.findViewById(R.id.ticket_id);
        ticketId.setText(String.format(getString(R.string.ticket_id_format), ticket.getId()));

        TextView busNumberTV = viewContent.findViewById(R.id.bus_number);
        busNumberTV.setText(String.format(getString(R.string.bus_number_format), TextUtils.join(",", ticket.getBusNumberList())));

        // autoDismiss(false) leaves closing to the two custom buttons, which each dismiss it
        // themselves.
        final MaterialStyledDialog alertDialog = new MaterialStyledDialog.Builder(getActivity())
                .setStyle(Style.HEADER_WITH_ICON)
                .setIcon(R.drawable.ic_check_icon)
                .setHeaderDrawable(R.mipmap.kiosk_info_popup_heder)
                .setCustomView(viewContent)
                .autoDismiss(false)
                .show();

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });

        reUseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                isReUsed = true;
                if (checkBluetoothActive()) {
                    EventBus.getDefault().post(new MessageEvent(Messages.START_BEACON_SCAN, null));
                } else {
                    showChooseTurnOnBLEorQR();
                }
            }
        });
    }

    /**
     * Shown when Bluetooth is off. Bluetooth asks the system to enable it, and onActivityResult
     * then starts the scan. QR code opens the reader at once when the camera is allowed, or first
     * requests the permission with REQUEST_CAMERA. Cancel only closes the dialog.
     */
    private void showChooseTurnOnBLEorQR() {
        LLog.e(TAG, "showChooseTurnOnBLEorQR");
        new MaterialStyledDialog.Builder(getActivity())
                .setTitle(getString(R.string.attention))
                .setDescription(getString(R.string.check_ble_or_qr))
                .setIcon(R.drawable.ic_warning_icon)
                .setHeaderColor(R.color.mainRed)
                .setPositiveText(R.string.bluetooth)
                .autoDismiss(false)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                        turnOnBluetooth();
                    }
                })
                .setNegativeText(R.string.qr_code)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                        if (ActivityCompat.checkSelfPermission(getActivity(),
                                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                            // The fragment's own requestPermissions is used so that the result
                            // reaches this fragment's onRequestPermissionsResult.
                            requestPermissions(new String[]{Manifest.permission.CAMERA},REQUEST_CAMERA);
                        } else {
                            EventBus.getDefault().post(new MessageEvent(Messages.SHOW_QR_READER,null));
                        }
                    }
                })
                .setNeutralText(R.string.cancel)
                .onNeutral(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Shown after a scan finds no beacon. It has the same three choices as
     * showChooseTurnOnBLEorQR, with a yellow header and different wording.
     */
    private void showAfterNoDetectedBeacon() {
        LLog.e(TAG, "showAfterNoDetectedBeacon");
        new MaterialStyledDialog.Builder(getActivity())
                .setTitle(getString(R.string.cant_use_ticket))
                .setDescription(getString(R.string.check_bluetooth_or_use_qr))
                .setIcon(R.drawable.ic_warning_icon)
                .setHeaderColor(R.color.yellow)
                .setPositiveText(R.string.bluetooth)
                .autoDismiss(false)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                        turnOnBluetooth();
                    }
                })
                .setNegativeText(R.string.qr_code)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                        if (ActivityCompat.checkSelfPermission(getActivity(),
                                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                            requestPermissions(new String[]{Manifest.permission.CAMERA},REQUEST_CAMERA);
                        } else {
                            EventBus.getDefault().post(new MessageEvent(Messages.SHOW_QR_READER,null));
                        }
                    }
                })
                .setNeutralText(R.string.cancel)
                .onNeutral(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .show();

    }

    /**
     * Asks the user to confirm the ride on the detected bus. The url argument is the beacon
     * payload, recorded as the bus number.
     */
    private void showConfirmUseTicket(final String url) {
        LLog.e(TAG, "showConfirmUseTicket");
        // Without a ticket to use there is nothing to confirm.
        if (mSelectedTicket == null)
            return;
        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View viewContent = layoutInflater.inflate(R.layout.view_confirm_use_ticket, null);
        TextView yesBtn = viewContent.findViewById(R.id.view_confirm_use_ticket_yes_btn);
        TextView cancelBtn = viewContent.findViewById(R.id.view_confirm_use_ticket_cancel_btn);

        final MaterialStyledDialog alertDialog = new MaterialStyledDialog.Builder(getActivity())
                .setStyle(Style.HEADER_WITH_ICON)
                .setIcon(R.drawable.ic_radar_icon)
                .setHeaderDrawable(R.mipmap.kiosk_info_popup_heder)
                .setCustomView(viewContent)
                .autoDismiss(false)
                .show();

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });

        yesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Matching is by id, because mSelectedTicket may be a parsed copy while the list
                // holds the object that gets saved.
                for (Ticket ticket : mTicketsList) {
                    if (ticket.getId() == mSelectedTicket.getId()) {
                        // A new ride stamps the timer with the current time, starts the 60 000 ms
                        // countdown, re-sorts the list the same way initTickets does, and records
                        // the activation date and time. A re-use keeps the original timer and
                        // stamps.
                        if (!isReUsed) {
                            ticket.setTimer(new DateTime().getMillis());
                            startTimer(ticket);

                            Collections.sort(mTicketsList, new Comparator<Ticket>() {
                                public int compare(Ticket a, Ticket b) {
                                    return Boolean.compare(b.getTimer() > 0, a.getTimer() > 0);
                                }
                            });

                            Collections.sort(mTicketsList, new Comparator<Ticket>() {
                                public int compare(Ticket a, Ticket b) {
                                    return Boolean.compare(a.isUsed(), b.isUsed());
                                }
                            });

                            DateTime currentDateTime = new DateTime();
                            // Date is stored as dd.MM.yyyy and time as HH:mm, in the device's time
                            // zone, and both are shown later in the dialogs.
                            DateTimeFormatter formatterDate = DateTimeFormat.forPattern("dd.MM.yyyy");
                            DateTimeFormatter formatterTime = DateTimeFormat.forPattern("HH:mm");
                            String dateOfTransaction = formatterDate.print(currentDateTime);
                            String timeOfTransaction = formatterTime.print(currentDateTime);
                            ticket.setActivationDate(dateOfTransaction);
                            ticket.setActivationTime(timeOfTransaction);
                        }

                        //add bus numbers
                        if (ticket.getBusNumberList() != null) {
                            boolean isExist = false;
                            for (String busNumber : ticket.getBusNumberList()) {
                                // Every occurrence of the text "null" is removed from the payload
                                // before it is compared or stored. The comparison ignores case, so
                                // a bus already listed is not added twice.
                                if(url.replace("null","").equalsIgnoreCase(busNumber)) {
                                    isExist = true;
                                    break;
                                }
                            }
                            if(!isExist) {
                                ticket.getBusNumberList().add(url.replace("null",""));
                            }
                        } else {
                            // The first recorded bus creates the list.
                            ArrayList<String> busNumbers = new ArrayList<>();
                            busNumbers.add(url.replace("null",""));
                            ticket.setBusNumberList(busNumbers);
                        }
                        // The swap lets showSuccessUseTicket read the stamped data. isReUsed is
                        // reset only when a matching ticket is found.
                        mSelectedTicket = ticket;
                        isReUsed = false;
                        break;
                    }
                }
                // The success dialog is shown even when no list ticket matched. It then uses
                // mSelectedTicket as parsed from the click.
                mAdapter.notifyDataSetChanged();
                saveChangesForTickets();
                alertDialog.dismiss();
                showSuccessUseTicket();
            }
        });
    }

    /**
     * Plays the default notification sound. Any failure is caught and printed so the confirmation
     * dialog still appears. The dialog then shows the details of mSelectedTicket.
     */
    private void showSuccessUseTicket() {
        LLog.e(TAG, "showSuccessUseTicket");
        try {
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(getActivity().getApplicationContext(), notification);
            r.play();
        } catch (Exception e) {
            e.printStackTrace();
        }

        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View viewContent = layoutInflater.inflate(R.layout.view_success_use_ticket, null);
        TextView okBtn = viewContent.findViewById(R.id.thanks_btn);

        TextView activationDate = viewContent.findViewById(R.id.date_of_payment);
        activationDate.setText(String.format(getString(R.string.date_of_payment_format), mSelectedTicket.getActivationDate()));

        TextView activationTime = viewContent.findViewById(R.id.time_of_payment);
        activationTime.setText(String.format(getString(R.string.time_of_payment_format), mSelectedTicket.getActivationTime()));

        TextView ticketId = viewContent.findViewById(R.id.ticket_id);
        ticketId.setText(String.format(getString(R.string.ticket_id_format), mSelectedTicket.getId()));

        TextView busNumberTV = viewContent.findViewById(R.id.bus_number);
        busNumberTV.setText(String.format(getString(R.string.bus_number_format), TextUtils.join(",", mSelectedTicket.getBusNumberList())));

        final MaterialStyledDialog alertDialog = new MaterialStyledDialog.Builder(getActivity())
                .setStyle(Style.HEADER_WITH_ICON)
                .setIcon(R.drawable.ic_check_icon)
                .setHeaderDrawable(R.mipmap.kiosk_info_popup_heder)
                .setCustomView(viewContent)
                .autoDismiss(false)
                .show();

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Read-only dialog with a gray header that shows a used ticket's activation date and time, id
     * and bus numbers.
     */
    private void showInfoUsedTicket(Ticket ticket) {
        LLog.e(TAG, "showInfoUsedTicket");
        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View viewContent = layoutInflater.inflate(R.layout.view_used_ticket, null);
        TextView okBtn = viewContent.findViewById(R.id.thanks_btn);

        TextView activationDate = viewContent.findViewById(R.id.date_of_payment);
        activationDate.setText(String.format(getString(R.string.date_of_payment_format), ticket.getActivationDate()));

        TextView activationTime = viewContent.findViewById(R.id.time_of_payment);
        activationTime.setText(String.format(getString(R.string.time_of_payment_format), ticket.getActivationTime()));

        TextView ticketId = viewContent.findViewById(R.id.ticket_id);
        ticketId.setText(String.format(getString(R.string.ticket_id_format), ticket.getId()));

        TextView busNumber = viewContent.findViewById(R.id.bus_number);
        busNumber.setText(String.format(getString(R.string.bus_number_format), TextUtils.join(",", ticket.getBusNumberList())));

        final MaterialStyledDialog alertDialog = new MaterialStyledDialog.Builder(getActivity())
                .setStyle(Style.HEADER_WITH_ICON)
                .setIcon(R.drawable.ic_check_icon)
                .setHeaderColor(R.color.gray)
                .setCustomView(viewContent)
                .autoDismiss(false)
                .show();

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
    }

    private boolean checkBluetoothActive() {
        LLog.e(TAG, "checkBluetoothActive");
        // getDefaultAdapter returns null on devices without Bluetooth, which counts as off.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    private void turnOnBluetooth() {
        LLog.e(TAG, "turnOnBluetooth");
        // The result comes back in onActivityResult under REQUEST_ENABLE_BT.
        startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT);
    }

    /**
     * Builds one report entry per bus number for each used ticket that has not been sent. A ticket
     * used on two buses gives two entries with the same ticket_id. Storage is not changed here.
     * The sent flags are set only when RESPONSE_USED_TICKETS arrives.
     */
    private void sendUsedTickets() {
        LLog.e(TAG, "sendUsedTickets");
        String tickets = SharedPreferencesHelper.getTickets();
        ArrayList<Ticket> savedTickets = new ArrayList<>();
        JSONObject sendingJSONObject = new JSONObject();
        if (!tickets.equalsIgnoreCase("")) {
            try {
                UsedTicketsRequestBody requestBody = new UsedTicketsRequestBody();
                requestBody.setData(new ArrayList<UsedTicket>());
                JSONArray ticketsJSONArray = new JSONArray(SharedPreferencesHelper.getTickets());
                for (int i = 0; i < ticketsJSONArray.length(); i++) {
                    JSONObject jsonObject = new JSONObject(ticketsJSONArray.getString(i));
                    Ticket ticket = new Gson().fromJson(jsonObject.toString(), Ticket.class);
                    if (ticket != null) {
                        if(ticket.isUsed() && !ticket.isSend()) {
                            for(String busNumber : ticket.getBusNumberList()) {
                                UsedTicket usedTicket = new UsedTicket();
                                usedTicket.setBus(busNumber);
                                usedTicket.setTicket_id(String.valueOf(ticket.getId()));
                                requestBody.getData().add(usedTicket);
                            }
                        }
                        savedTickets.add(ticket);
                    }
                }

                // An empty report sends no request and hides the spinner directly. Otherwise the
                // spinner waits for the reply events.
                if(requestBody.getData().size() > 0) {
                    RequestsFactory.sendUsedTicketsRequest(requestBody);
                } else {
                    EventBus.getDefault().post(new MessageEvent(Messages.SHOW_PROGRESSBAR,false));
                }
            } catch (JSONException e) {
                // A storage parse failure sends nothing and only hides the spinner.
                EventBus.getDefault().post(new MessageEvent(Messages.SHOW_PROGRESSBAR,false));
            }
        } else {
            EventBus.getDefault().post(new MessageEvent(Messages.SHOW_PROGRESSBAR,false));
        }

    }

    /**
     * Same as saveChangesForTickets(), but writes the given list instead of mTicketsList.
     */
    private void saveChangesForTickets(ArrayList<Ticket> tickets) {
        LLog.e(TAG, "saveChangesForTickets");
        JSONArray jsonArray = new JSONArray();
        for (Ticket ticket : tickets) {
            jsonArray.put(ticket.toString());
        }
        SharedPreferencesHelper.setTickets(jsonArray.toString());
    }

    @OnClick(R.id.pcf_balance_btn)
    public void onBalanceBtnClick() {
        LLog.e(TAG, "onBalanceBtnClick");
        EventBus.getDefault().post(new MessageEvent(Messages.SHOW_SELECT_PAYMENT_SCREEN, null));
    }

}
