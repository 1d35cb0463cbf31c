/*
 * Shows ticket purchase information as HTML in a WebView, reusing the fragment_privacy_policy
 * layout. Creating the view shows the progress bar and requests the page from the server. The
 * RESPONSE_TICKETS_INFO event hides the progress bar and loads the response body into the WebView.
 * A failed body read shows a toast instead.
 */
package kz.norlania.businformator.fragments.cabinet;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.io.IOException;

import kz.norlania.businformator.R;
import kz.norlania.businformator.network.RequestsFactory;
import kz.norlania.businformator.utils.MessageEvent;
import kz.norlania.businformator.utils.Messages;
import kz.norlania.businformator.utils.debug.LLog;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class TicketsInfoFragment extends CabinetBaseFragment {

    private static final String TAG = TicketsInfoFragment.class.getSimpleName();

    @BindView(R.id.webview) WebView mWebView;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_privacy_policy, container, false);
        ButterKnife.bind(this, view);
        mWebView.getSettings().setJavaScriptEnabled(true); // enable javascript
        // A plain WebViewClient makes links on the page open inside this WebView rather than in an
        // outside browser.
        mWebView.setWebViewClient(new WebViewClient());

        EventBus.getDefault().post(new MessageEvent(Messages.SHOW_PROGRESSBAR, true));
        // The reply comes back through the RESPONSE_TICKETS_INFO event handled in onMessageEvent.
        RequestsFactory.getTicketsInfo();

        return view;
    }

    @Override
    public void onResume() {
        LLog.e(TAG, "onResume");
        super.onResume();
        mMainActivity.setTitle(R.string.buy_info);
    }



    @Subscribe
    public void onMessageEvent(MessageEvent event) {
        switch (event.message) {
            case RESPONSE_TICKETS_INFO:
                // Hidden before the body is read, so the progress bar also goes away when the read
                // fails.
                EventBus.getDefault().post(new MessageEvent(Messages.SHOW_PROGRESSBAR, false));
                ResponseBody body = (ResponseBody) event.link;
                try {
                    // string() consumes the body, so it can be read only once. The HTML is shown
                    // without a history URL.
                    mWebView.loadDataWithBaseURL("", body.string(), "text/html", "UTF-8", null);
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), R.string.error_register, Toast.LENGTH_LONG).show();
                }
        }
    }
}
