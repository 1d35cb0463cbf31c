/*
 * Butter Knife binding for EpayFragment. The constructor looks up the required epay_webview
 * WebView and assigns it to mWebView. unbind clears that field, and a second unbind throws
 * IllegalStateException.
 */
package kz.norlania.businformator.fragments.cabinet;

import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import kz.norlania.businformator.R;

public class EpayFragment_ViewBinding implements Unbinder {
  private EpayFragment target;

  @UiThread
  public EpayFragment_ViewBinding(EpayFragment target, View source) {
    this.target = target;

    target.mWebView = Utils.findRequiredViewAsType(source, R.id.epay_webview, "field 'mWebView'", WebView.class);
  }

  @Override
  public void unbind() {
    EpayFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mWebView = null;
  }
}
