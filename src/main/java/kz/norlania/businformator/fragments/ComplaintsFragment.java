/*
 * Builds the complaint form, checks that its text is filled in, packs the fields into a JSON
 * object and hands it to RequestsFactory, then waits for the outcome on the default EventBus. The
 * send button stays disabled while a request is in flight. Each of the three response messages
 * handled in onMessageEvent enables it again, then opens the complaints list or the sign-in
 * screen, or shows a failure toast. The fragment receives those messages only between onStart and
 * onStop, while it is registered.
 */
package kz.norlania.businformator.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import kz.norlania.businformator.R;
import kz.norlania.businformator.network.RequestsFactory;
import kz.norlania.businformator.utils.MessageEvent;
import kz.norlania.businformator.utils.debug.LLog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The new-complaint form: type, route, bus plate, time and text, sent with the user's token.
 */
public class ComplaintsFragment extends BaseFragment {
    public static final String TAG = ComplaintsFragment.class.getSimpleName();

    private Spinner mTypeSpinner;
    private EditText mRouteET, mGosNumberET, mTimeET, mContentET;
    private View mSendBtn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LLog.e(TAG, "onCreateView");
        View view = inflater.inflate(R.layout.fragment_complaints, container, false);
        mTypeSpinner = view.findViewById(R.id.complaints_type);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(mMainActivity,
                R.array.type_array, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mTypeSpinner.setAdapter(adapter);
        mRouteET = view.findViewById(R.id.complaints_route);
        mGosNumberET = view.findViewById(R.id.complaints_gos_number);
        mTimeET = view.findViewById(R.id.complaints_time);
        // Pre-fills the current time in the fixed "yyyy-MM-dd HH:mm" pattern; Locale.US keeps the
        // digits ASCII whatever the device language, and the user may edit the value, which is
        // sent as typed.
        mTimeET.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date()));
        mContentET = view.findViewById(R.id.complaints_content);
        mSendBtn = view.findViewById(R.id.complaints_send_btn);
        mSendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendComplaint();
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        mMainActivity.showTitle(getString(R.string.complaint_new_title));
    }

    @Override
    public void onStart() {
        super.onStart();
        // EventBus throws if an object is registered twice, so this check lets onStart run again
        // after a stop without failing.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        // Unregistering before super.onStop keeps responses from reaching the fragment while it is
        // not visible.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    private void sendComplaint() {
        LLog.e(TAG, "sendComplaint");
        // Only the text is required, and whitespace alone counts as empty; the method returns
        // before the button is disabled, so the form stays usable.
        if (mContentET.getText().toString().trim().isEmpty()) {
            mMainActivity.showToast(getString(R.string.complaint_need_text));
            return;
        }
        JSONObject complaint = new JSONObject();
        try {
            // Non-digits are stripped, so a route typed as "12A" or "No 12" is sent as 12, and a
            // field with no digits becomes 0.
            String route = mRouteET.getText().toString().replaceAll("\\D", "");
            complaint.put("route_number", route.isEmpty() ? 0 : Integer.parseInt(route));
            complaint.put("gos_number", mGosNumberET.getText().toString());
            complaint.put("event_time", mTimeET.getText().toString());
            complaint.put("content", mContentET.getText().toString());
            // Type ids start at 1: the first entry of type_array is id 1.
            complaint.put("complain_type_id", mTypeSpinner.getSelectedItemPosition() + 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Stays disabled until one of the response messages below arrives, so repeated taps cannot
        // send the same complaint twice.
        mSendBtn.setEnabled(false);
        RequestsFactory.sendNewComplaintsRequest(complaint);
    }

    @Subscribe
    public void onMessageEvent(MessageEvent event) {
        LLog.e(TAG, "onMessageEvent - " + event.message);
        // Any other message on the bus falls through and is ignored.
        switch (event.message) {
            case RESPONSE_NEW_COMPLAINT:
                mSendBtn.setEnabled(true);
                // Any status other than 2xx and 401 arrives with no body.
                if (event.link != null)
                    mMainActivity.showComplaintsListScreen();
                else
                    mMainActivity.showToast(getString(R.string.complaint_not_sent));
                break;
            case NEED_AUTH:
                mSendBtn.setEnabled(true);
                mMainActivity.showSignInScreen();
                break;
            case RESPONSE_SERVER_ERROR:
                mSendBtn.setEnabled(true);
                mMainActivity.showToast(getString(R.string.complaint_not_sent));
                break;
        }
    }
}
