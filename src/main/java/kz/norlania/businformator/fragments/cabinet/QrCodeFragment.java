package kz.norlania.businformator.fragments.cabinet;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import kz.norlania.businformator.R;
import kz.norlania.businformator.utils.MessageEvent;
import kz.norlania.businformator.utils.Messages;
import kz.norlania.businformator.utils.debug.LLog;

import org.greenrobot.eventbus.EventBus;

/**
 * Inflates the QR reader layout. It extends Fragment directly and has no ButterKnife-annotated
 * views.
 */
public class QrCodeFragment extends Fragment {

    private static final String TAG = QrCodeFragment.class.getSimpleName();

    private boolean isDetected = false;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LLog.e(TAG, "onCreateView");
        View view = inflater.inflate(R.layout.fragment_qr_reader, container, false);
        ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onResume() {
        LLog.e(TAG, "onResume");
        super.onResume();
    }

    @Override
    public void onPause() {
        LLog.e(TAG, "onPause");
        super.onPause();
    }



    /**
     * Posts RETURN_TO_PROFILE_CABINET with the given response string as the event link.
     */
    private void stopQrReader(String response){
        LLog.e(TAG, "stopQrReader");
        EventBus.getDefault().post(new MessageEvent(Messages.RETURN_TO_PROFILE_CABINET, response));
    }
}
