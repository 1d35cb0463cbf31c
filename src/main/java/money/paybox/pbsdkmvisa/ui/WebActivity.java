/*
 * Opens the gateway's payment page and reports its outcome to the caller exactly once through a
 * ResultReceiver. showWebActivity packs the design, the payment and the receiver into intent
 * extras. onCreate reads them back, builds the toolbar, progress bar and WebView in code, and
 * loads the payment's redirect address. Every address the WebView meets passes through onAddress,
 * and onDestroy sends a cancellation. The shared sent flag lets only the first of these reports
 * reach the receiver, so a success followed by the activity's own destruction still yields one
 * result.
 */
package money.paybox.pbsdkmvisa.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import money.paybox.pbsdkmvisa.MVisaResult;
import money.paybox.pbsdkmvisa.models.DesignImp;
import money.paybox.pbsdkmvisa.models.Error;
import money.paybox.pbsdkmvisa.models.Payment;

/**
 * The gateway's payment page in a WebView, styled from DesignImp. The success address sends
 * STATUS_WEB_PAGE_SUCCESS with the payment; the failure address, or leaving the page, sends
 * STATUS_WEB_PAGE_FAILURE with an Error.
 */
public class WebActivity extends AppCompatActivity {
    /**
     * Extra keys shared by showWebActivity and onCreate; the two addresses are prefixes that
     * onAddress matches with startsWith, so query strings after them still match.
     */
    private static final String DESIGN_EXTRA = "design";
    private static final String PAYMENT_EXTRA = "payment";
    private static final String RESULT_EXTRA = "result";
    private static final String SUCCESS_URL = "https://api.paybox.money/success";
    private static final String FAILURE_URL = "https://api.paybox.money/failure";

    /**
     * Supplied by the caller in the intent; the only channel back to it. The sent flag below keeps
     * it to one send per activity instance.
     */
    private ResultReceiver result;
    private Payment payment;
    private boolean sent;

    /**
     * The SDK holds the application context, so the page starts in a new task.
     */
    public static void showWebActivity(Context context, DesignImp design, Payment payment, MVisaResult result) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra(DESIGN_EXTRA, design);
        intent.putExtra(PAYMENT_EXTRA, payment);
        intent.putExtra(RESULT_EXTRA, result);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All three extras must be present, as showWebActivity puts them: design is read at once
        // and payment when the page loads.
        DesignImp design = (DesignImp) getIntent().getSerializableExtra(DESIGN_EXTRA);
        payment = (Payment) getIntent().getSerializableExtra(PAYMENT_EXTRA);
        result = getIntent().getParcelableExtra(RESULT_EXTRA);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // Boolean.TRUE.equals treats a null flag as false, so the toolbar and back arrow appear
        // only when the design asks for them.
        if (Boolean.TRUE.equals(design.actionBarIsShown())) {
            Toolbar toolbar = new Toolbar(this);
            toolbar.setBackgroundColor(design.getActionBarColor());
            root.addView(toolbar);
            // Must come before getSupportActionBar, which then returns this toolbar's bar.
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(Boolean.TRUE.equals(design.backButtonIsShown()));
            if (design.getTitle() != null)
                setTitle(design.getTitle());
        }
        // setStatusBarColor exists only from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            getWindow().setStatusBarColor(design.getStatusBarColor());

        // The horizontal style gives a determinate bar that onProgressChanged fills from 0 to 100.
        // It starts GONE and is shown only from onPageStarted.
        final ProgressBar progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.getProgressDrawable().setColorFilter(design.getProgressBarColor(), PorterDuff.Mode.SRC_IN);
        final boolean progressShown = Boolean.TRUE.equals(design.getProgressBarShown());
        progressBar.setVisibility(View.GONE);
        root.addView(progressBar);

        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // true stops the WebView from loading a success or failure address, which also
                // ends the activity; false lets any other address load normally.
                return onAddress(url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Page starts pass through onAddress too, so an end address reaching this point
                // still ends the page; send's flag keeps a second match from reporting twice.
                if (!onAddress(url) && progressShown)
                    progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Hidden on every finish, whether or not it was ever shown.
                progressBar.setVisibility(View.GONE);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
            }
        });
        // Height 0 with weight 1 gives the WebView all the space left under the toolbar and bar.
        root.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);
        webView.loadUrl(payment.getRedirectUrl());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item is the up arrow shown only when backButtonIsShown; finishing leads to
        // onDestroy's cancellation report.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Runs on every destroy, including after success or failure. By then sent is true and this
        // is a no-op, so it reports only when the user left first.
        send(MVisaResult.STATUS_WEB_PAGE_FAILURE, new Error(0, "Payment cancelled"));
        super.onDestroy();
    }

    /**
     * True for the gateway's success and failure addresses, which end the page.
     */
    private boolean onAddress(String url) {
        // Example: a failure address with pg_failure_code=101 and pg_failure_description=Declined
        // becomes Error(101, "Declined"). A code of "abc" or no code gives 0, and no description
        // gives "Payment failed".
        if (url.startsWith(SUCCESS_URL)) {
            send(MVisaResult.STATUS_WEB_PAGE_SUCCESS, payment);
        } else if (url.startsWith(FAILURE_URL)) {
            Uri uri = Uri.parse(url);
            String code = uri.getQueryParameter("pg_failure_code");
            String description = uri.getQueryParameter("pg_failure_description");
            send(MVisaResult.STATUS_WEB_PAGE_FAILURE, new Error(code != null && code.matches("\\d+") ? Integer.parseInt(code) : 0,
                    description != null ? description : "Payment failed"));
        } else {
            return false;
        }
        // Finishing after sending means the onDestroy report that follows is ignored.
        finish();
        return true;
    }

    /**
     * First call wins; later calls are dropped whatever their status.
     */
    private void send(int status, java.io.Serializable response) {
        if (!sent) {
            sent = true;
            Bundle bundle = new Bundle();
            // The receiver reads the payload under MVisaResult.RESPONSE, so Payment and Error both
            // travel as Serializable.
            bundle.putSerializable(MVisaResult.RESPONSE, response);
            result.send(status, bundle);
        }
    }
}
