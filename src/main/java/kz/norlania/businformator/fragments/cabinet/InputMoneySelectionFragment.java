/*
 * Lets the user pick counts of full and child fares with two number pickers. It asks the server
 * for the sum and, on success, forwards the server's JSON with the chosen counts attached to the
 * card payment screen. Once one picker holds a count above zero, the other is disabled, so only
 * one fare type can be bought at a time. The picker callback keeps the count fields and the buy
 * button's total text in step. The sum reply arrives as a RESPONSE_GET_SUM event, which is paired
 * with the request kept in getSumRequestBody.
 */
package kz.norlania.businformator.fragments.cabinet;

import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.AppCompatButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;

import java.io.IOException;

import kz.norlania.businformator.R;
import kz.norlania.businformator.customviews.HorizontalNumberPicker.HorizontalNumberPicker;
import kz.norlania.businformator.customviews.HorizontalNumberPicker.HorizontalNumberPickerListener;
import kz.norlania.businformator.network.RequestsFactory;
import kz.norlania.businformator.network.requestbody.GetSumRequestBody;
import kz.norlania.businformator.utils.MessageEvent;
import kz.norlania.businformator.utils.Messages;
import kz.norlania.businformator.utils.debug.LLog;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class InputMoneySelectionFragment extends CabinetBaseFragment implements HorizontalNumberPickerListener {

    private static final String TAG = InputMoneySelectionFragment.class.getSimpleName();

    @BindView(R.id.buy_btn) AppCompatButton mBuyBtn;
    @BindView(R.id.info_btn) AppCompatButton mInfoBtn;
    @BindView(R.id.type_city_full_picker) HorizontalNumberPicker mFullNumberPicker;
    @BindView(R.id.type_city_child_picker) HorizontalNumberPicker mChildNumberPicker;

    /**
     * Both counts start at 0 and change only through onHorizontalNumberPickerChanged.
     */
    private int mFullCount = 0;
    private int mChildCount = 0;

    /**
     * Rebuilt on each buy click and read again when the sum reply arrives. It is null before the
     * first click.
     */
    private GetSumRequestBody getSumRequestBody;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LLog.e(TAG, "onCreateView");
        View view = inflater.inflate(R.layout.fragment_input_money_selection, container, false);
        ButterKnife.bind(this, view);
        init();

        return view;
    }

    @Override
    public void onResume() {
        LLog.e(TAG, "onResume");
        super.onResume();
        mMainActivity.setTitle(R.string.buy_tickets);
    }



    private void init(){
        LLog.e(TAG, "init");
        mFullNumberPicker.setListener(this);
        mChildNumberPicker.setListener(this);

        // At start both counts are 0, so the button shows a total of 0.
        mBuyBtn.setText(String.format(getString(R.string.buy_count_format), (mChildCount + mFullCount)));
    }

    @OnClick(R.id.buy_btn) public void onBuyBtnClick(){
        LLog.e(TAG, "onBuyBtnClick");
        // Type 1 is the full fare, type 2 the child fare; only the picked ones are sent.
        getSumRequestBody = new GetSumRequestBody();
        // With both counts at 0, the request still goes out with an empty data list.
        if (mFullCount > 0)
            getSumRequestBody.getData().add(new GetSumRequestBody.TicketCount(1, mFullCount));
        if (mChildCount > 0)
            getSumRequestBody.getData().add(new GetSumRequestBody.TicketCount(2, mChildCount));
        RequestsFactory.getSumRequest(getSumRequestBody);
    }

    @OnClick(R.id.info_btn) public void onInfoClick(){
        LLog.e(TAG, "onInfoClick");
        // Navigation is done by the activity listening for this event, not by this fragment.
        EventBus.getDefault().post(new MessageEvent(Messages.SHOW_INFO_TICKETS_SCREEN, null));
    }



    /**
     * Takes a string resource id and forces the Snackbar text to white.
     */
    private void showSnackBar(int message){
        Snackbar snackbar = Snackbar.make(mBuyBtn, message, Snackbar.LENGTH_LONG);
        TextView textView = snackbar.getView().findViewById(android.support.design.R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        snackbar.show();
    }



    @Subscribe
    public void onMessageEvent(MessageEvent event) {
        LLog.e(TAG, "onMessageEvent");

        switch (event.message) {
            case RESPONSE_GET_SUM:
                ResponseBody body = (ResponseBody) event.link;
                try {
                    // string() reads the whole body and consumes it, so it can be read only once.
                    JSONObject jsonObject = new JSONObject(body.string());
                    if (jsonObject.getInt("success") == 1) {
                        // countData holds the request body serialized by Gson as a JSON string,
                        // nested as a string value. The payment screen can then see which fare
                        // types and counts were priced.
                        jsonObject.put("countData", new Gson().toJson(getSumRequestBody));
                        EventBus.getDefault().post(new MessageEvent(Messages.SHOW_CARD_INFO_PAYMENT_SCREEN, jsonObject));

                    } else {
                        // Any success value other than 1 is reported as a missing selection.
                        showSnackBar(R.string.need_set_value);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Malformed JSON and a failed body read both show the same error text.
                    showSnackBar(R.string.error_register);
                } catch (IOException e) {
                    e.printStackTrace();
                    showSnackBar(R.string.error_register);
                }
                break;
        }
    }



    @Override
    public void onHorizontalNumberPickerChanged(HorizontalNumberPicker picker, int value) {
        // The pickers are told apart by their view ids from the layout.
        switch (picker.getId()){
            case R.id.type_city_full_picker:
                mFullCount = value;
                // Example: full set to 2 disables the child picker. Setting full back to 0 enables
                // it again.
                mChildNumberPicker.setEnable(value == 0);
                break;

            case R.id.type_city_child_picker:
                mChildCount = value;
                mFullNumberPicker.setEnable(value == 0);
                break;
        }

        // Example: full 2 and child 0 puts 2 into buy_count_format.
        mBuyBtn.setText(String.format(getString(R.string.buy_count_format), (mChildCount + mFullCount)));
    }
}
