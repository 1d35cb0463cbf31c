/*
 * Lists complaints and opens one when it is tapped. init attaches the RecyclerView to
 * mComlaintsArrayList and sends the list request. Replies arrive later as MessageEvent posts on
 * the EventBus, and onMessageEvent handles them while the fragment is registered between onStart
 * and onStop. A list reply refills the shared list in place, so the adapter built in
 * setupRecyclerView sees the new items after notifyDataSetChanged. Tapping an item shows the
 * progress bar and requests that complaint's details; the reply goes to mMainActivity as a raw
 * string.
 */
package kz.norlania.businformator.fragments;

import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;

import kz.norlania.businformator.R;
import kz.norlania.businformator.adapters.ComplaintsListFragmentAdapter;
import kz.norlania.businformator.model.ComplaintNew;
import kz.norlania.businformator.network.RequestsFactory;
import kz.norlania.businformator.utils.AstraBusApi;
import kz.norlania.businformator.utils.MessageEvent;
import kz.norlania.businformator.utils.SharedPreferencesHelper;
import kz.norlania.businformator.utils.debug.LLog;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;

public class ComplaintsListFragment extends BaseFragment implements ComplaintsListFragmentAdapter.OnComplaintClickListener {
    public static final String TAG = ComplaintsListFragment.class.getSimpleName();
    /**
     * The adapter holds this same list object, so it must be changed in place with clear and add,
     * never reassigned, or the adapter would keep the old list.
     */
    private ArrayList<ComplaintNew> mComlaintsArrayList = new ArrayList<>();

    RecyclerView mComplaintsList;
    View mEmptyView;
    ProgressBar mProgressBar;
    ImageButton mAddComplaintBtn;


    public ComplaintsListFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_complaints_list, container, false);
        ButterKnife.bind(this, view);
        init();
        return view;
    }

    public void onAddBtnClick() {
        LLog.e(TAG, "onAddBtnClick");
        if (AstraBusApi.useAnswers) {
            Answers.getInstance().logCustom(new CustomEvent("Complaints_CreateButtonClick"));
        }
        // A token shorter than 8 characters, for example 0 or 7, counts as not signed in and opens
        // the sign-in screen instead of the create screen.
        if (SharedPreferencesHelper.getToken().length() < 8) {
            mMainActivity.showSignInScreen();
        } else {
            mMainActivity.showCreateComplaintScreen();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        LLog.e(TAG, "onResume");
        mMainActivity.showTitle(getString(R.string.menu_complaints));
    }

    @Override
    public void onStart() {
        LLog.e(TAG, "onStart");
        super.onStart();
        // The check stops a second registration, which EventBus rejects with an exception when the
        // subscriber is already registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        LLog.e(TAG, "onStop");
        // After this, events posted while the fragment is stopped are not delivered here, so a
        // reply that arrives in that window is not shown.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscribe
    public void onMessageEvent(MessageEvent event) {
        LLog.e(TAG, "onMessageEvent - " + event.message);
        switch (event.message) {
            case RESPONSE_SERVER_ERROR: {
                showProgressBar(false);
                break;
            }
            case NEED_AUTH: {
                showProgressBar(false);
                mMainActivity.showSignInScreen();
                break;
            }
            // The body is read once with string(), parsed as a JSON array, and each element is
            // parsed again by Gson. If the body is malformed, the JSONArray constructor throws
            // before the list is cleared, so the old items stay and only the progress bar is
            // hidden.
            case RESPONSE_COMPLAINTS_LIST: {
                try {
                    ResponseBody body = (ResponseBody) event.link;
                    JSONArray array = new JSONArray(body.string());
                    // Clearing before adding replaces the earlier contents, so repeated replies do
                    // not duplicate entries.
                    mComlaintsArrayList.clear();
                    for (int i = 0; i < array.length(); i++) {
                        mComlaintsArrayList.add(new Gson().fromJson(array.getString(i), ComplaintNew.class));
                    }

                    showProgressBar(false);
                    // The adapter is notified only after the list is refilled, and the empty view
                    // is then updated to match the new item count.
                    mComplaintsList.getAdapter().notifyDataSetChanged();
                    checkComplaintsListIsEmpty();
                } catch (JSONException e) {
                    e.printStackTrace();
                    showProgressBar(false);
                } catch (IOException e) {
                    e.printStackTrace();
                    showProgressBar(false);
                }
                break;
            }
            case RESPONSE_COMPLAINT_INFO: {
                showProgressBar(false);
                // The progress bar is already hidden here; if reading the body fails, the error is
                // only printed and no details screen opens.
                ResponseBody body = (ResponseBody) event.link;
                try {
                    mMainActivity.showComplaintsInfoFragment(body.string());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            default:
        }
    }

    private void init() {
        LLog.e(TAG, "init");
        setupRecyclerView(mComplaintsList);
        DividerItemDecoration decoration = new DividerItemDecoration(mComplaintsList.getContext(), DividerItemDecoration.VERTICAL);
        mComplaintsList.addItemDecoration(decoration);
        // The result of this request is handled in onMessageEvent, not here, so the empty check
        // that follows sees the list as it already was; on a new fragment that is empty, and the
        // empty view shows until a list reply arrives.
        RequestsFactory.getComplaintsListRequest();
        checkComplaintsListIsEmpty();
    }


    private void setupRecyclerView(RecyclerView view) {
        view.setAdapter(new ComplaintsListFragmentAdapter(mComlaintsArrayList, mMainActivity, this));
    }

    private void checkComplaintsListIsEmpty() {
        if (mComlaintsArrayList.isEmpty()) {
            LLog.e(TAG, "checkComplaintsListIsEmpty - empty");
            mEmptyView.setVisibility(View.VISIBLE);
        } else {
            LLog.e(TAG, "checkComplaintsListIsEmpty - not empty");
            // INVISIBLE keeps the empty view's space in the layout, while showProgressBar uses
            // GONE, which removes the progress bar from the layout.
            mEmptyView.setVisibility(View.INVISIBLE);
        }
    }

    private void showProgressBar(boolean visibility) {
        LLog.e(TAG, "showProgressBar");
        if (visibility) {
            mProgressBar.setVisibility(View.VISIBLE);
        } else {
            mProgressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onComplaintClick(long id) {
        LLog.e(TAG, "onComplaintClick");
        if (AstraBusApi.useAnswers) {
            Answers.getInstance().logCustom(new CustomEvent("Complaints_OnItemClick"));
        }
        // The bar stays visible until a RESPONSE_COMPLAINT_INFO, RESPONSE_SERVER_ERROR or
        // NEED_AUTH event hides it.
        showProgressBar(true);
        RequestsFactory.getComplaintInfo(id);
    }
}
