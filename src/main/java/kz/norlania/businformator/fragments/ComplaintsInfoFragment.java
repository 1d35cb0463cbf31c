/*
 * Shows the details of one complaint. onCreateView inflates the layout, binds the view fields
 * through ButterKnife, and then calls init. init reads a JSON string from the "complaint"
 * argument, parses it with Gson into a ComplaintNew and fills the text views from it. The answer
 * title, answer text and answer date become visible only when the complaint has a non-empty
 * answer; otherwise they keep whatever visibility the layout gives them.
 */
package kz.norlania.businformator.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.google.gson.Gson;

import kz.norlania.businformator.R;
import kz.norlania.businformator.model.ComplaintNew;
import kz.norlania.businformator.utils.debug.LLog;
import kz.norlania.businformator.widgets.roboto.RobotoBoldTextView;
import kz.norlania.businformator.widgets.roboto.RobotoTextView;

public class ComplaintsInfoFragment extends BaseFragment {
    public static final String TAG = ComplaintsInfoFragment.class.getSimpleName();
    private String mComplaintJson;

    RobotoBoldTextView mNumber;
    RobotoTextView mDateView;
    RobotoTextView mAnswer;
    RobotoBoldTextView mAnswerTitle;
    RobotoTextView mAnswerDate;
    RobotoTextView mText;
    RobotoTextView mStatusView;
    RobotoBoldTextView mTypeView;


    public ComplaintsInfoFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_complaints_info, container, false);
        // Binding must happen before init, because init writes to the view fields that this call
        // fills; without it every setText in init would hit a null field.
        ButterKnife.bind(this, view);
        init();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void init() {
        LLog.e(TAG, "init");
        // Without arguments mComplaintJson stays null and init changes no views, so the layout
        // shows its defaults.
        if (getArguments() != null){
            mComplaintJson = getArguments().getString("complaint");
        }
        if (mComplaintJson != null) {
            ComplaintNew cn  = new Gson().fromJson(mComplaintJson, ComplaintNew.class);
            mText.setText(cn.getContent());
            // The type id is taken as 1-based: an id of 1 picks the first entry of type_array and
            // an id of 3 picks the third. The id must lie between 1 and the array length, or the
            // index lookup throws.
            mTypeView.setText(getResources().getStringArray(R.array.type_array)[cn.getComplain_type_id() - 1]);
            mDateView.setText(cn.getEvent_time());
            mNumber.setText(String.format("%s: %s", getString(R.string.complaint_serial_number), String.valueOf(cn.getId())));
            // A null answer or a zero-length answer leaves all three answer views as the layout
            // set them; only a real answer makes them visible and fills them.
            if (cn.getCc_answer() != null && !cn.getCc_answer().equalsIgnoreCase("")){
                mAnswerTitle.setVisibility(View.VISIBLE);
                mAnswer.setVisibility(View.VISIBLE);
                mAnswer.setText(cn.getCc_answer());
                mAnswerDate.setVisibility(View.VISIBLE);
                mAnswerDate.setText(cn.getAnswer_date());
            }
        }


    }


}
