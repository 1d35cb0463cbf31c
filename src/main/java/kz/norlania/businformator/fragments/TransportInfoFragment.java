/*
 * Shows the title and description of one transport page, chosen by an index from the fragment's
 * arguments, taken from two string arrays at the same position.
 */
package kz.norlania.businformator.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import kz.norlania.businformator.R;
import kz.norlania.businformator.utils.AstraBusApi;
import kz.norlania.businformator.utils.debug.LLog;
import kz.norlania.businformator.widgets.roboto.RobotoBoldTextView;
import kz.norlania.businformator.widgets.roboto.RobotoTextView;

public class TransportInfoFragment extends BaseFragment{
    public static final String TAG = TransportInfoFragment.class.getSimpleName();

    RobotoBoldTextView mTitle;
    RobotoTextView mDescription;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_transport_info, container, false);
        ButterKnife.bind(this, root);

        init();

        return root;
    }

    private void init() {
        LLog.e(TAG, "init");
        // Without arguments the two views keep whatever text the layout gives them.
        if (getArguments() != null){
            int transportIndx = getArguments().getInt(AstraBusApi.SELECTED_TRANSPORT_PAGE_KEY);
            // An index outside 0..9 falls back to 0, so 12 or -1 shows the first title and
            // description.
            if (transportIndx < 0 || transportIndx > 9) transportIndx = 0;
            mTitle.setText(getResources().getStringArray(R.array.transport_title_array)[transportIndx]);
            mDescription.setText(getResources().getStringArray(R.array.transport_text_array)[transportIndx]);
        }
    }
}
