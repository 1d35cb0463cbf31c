/*
 * Shows the agreement page in a WebView with JavaScript enabled, loaded from the base address that
 * AstraBusApi.getNewUrl returns plus "agreement". Certificate errors are only logged before the
 * default handling runs. On resume the title is cleared and a back arrow is set as the home
 * indicator.
 */
package kz.norlania.businformator.fragments.sigin;

import android.net.http.SslError;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;
import butterknife.ButterKnife;

import kz.norlania.businformator.R;
import kz.norlania.businformator.utils.AstraBusApi;
import kz.norlania.businformator.utils.MessageEvent;
import kz.norlania.businformator.utils.debug.LLog;

import org.greenrobot.eventbus.Subscribe;

/**
 * {@link SignInBaseFragment} subclass.
 */
public class PrivacyPolicyFragment extends SignInBaseFragment {

    private static final String TAG = PrivacyPolicyFragment.class.getSimpleName();
    @BindView(R.id.webview)
    WebView mWebView;

    public PrivacyPolicyFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_privacy_policy, container, false);
        ButterKnife.bind(this, view);

        mWebView.getSettings().setJavaScriptEnabled(true);
        // Setting a WebViewClient keeps pages that links lead to inside this WebView instead of
        // handing them to another app.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                LLog.e(TAG, "SSL: " + getString(R.string.ssl_error_title) + " " + error.getPrimaryError());
                // The default WebViewClient handling cancels the load, so a page with a
                // certificate error is not shown; this override only adds the log line.
                super.onReceivedSslError(view, handler, error);
            }
        });
        // The path is appended directly, so the base address needs a trailing slash for a
        // well-formed address.
        mWebView.loadUrl(AstraBusApi.getNewUrl() + "agreement");


        return view;
    }


    @Override
    public void onResume() {
        LLog.e(TAG, "onResume");
        super.onResume();

        mMainActivity.setTitle("");

        mMainActivity.setHomeIndicator(R.drawable.ic_arrow_back_black_24px);
    }


    @Subscribe
    public void onMessageEvent(MessageEvent messageEvent){

    }

}
