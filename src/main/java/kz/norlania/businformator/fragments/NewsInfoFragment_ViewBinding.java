/*
 * Binds the news-detail layout's views to NewsInfoFragment's fields and sends clicks on the link
 * button and the bottom banner to that fragment's handlers. The constructor looks up each view by
 * id through ButterKnife's Utils, which throws if a view is missing or has the wrong type. It
 * keeps the two clickable views so that unbind can detach their listeners later. unbind may run
 * only once, and a second call throws IllegalStateException.
 */
package kz.norlania.businformator.fragments;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import kz.norlania.businformator.R;
import kz.norlania.businformator.widgets.roboto.RobotoButton;
import kz.norlania.businformator.widgets.roboto.RobotoTextView;

public class NewsInfoFragment_ViewBinding implements Unbinder {
  private NewsInfoFragment target;

  private View linkBtnView;

  private View bannerView;

  public NewsInfoFragment_ViewBinding(final NewsInfoFragment target, View source) {
    this.target = target;

    View view;
    target.mNewsText = Utils.findRequiredViewAsType(source, R.id.news_info_message, "field 'mNewsText'", RobotoTextView.class);
    target.mNewsDate = Utils.findRequiredViewAsType(source, R.id.news_info_date, "field 'mNewsDate'", RobotoTextView.class);
    // This view serves as both a field and a click target, so it is fetched untyped, then cast for
    // the field and kept as a plain View for the listener.
    view = Utils.findRequiredView(source, R.id.news_info_link, "field 'mLinkBtn' and method 'onLinkBtnClick'");
    target.mLinkBtn = Utils.castView(view, R.id.news_info_link, "field 'mLinkBtn'", RobotoButton.class);
    linkBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLinkBtnClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.adv_banner_bottom, "field 'mBannerBottomImageView' and method 'onBannerClick'");
    target.mBannerBottomImageView = Utils.castView(view, R.id.adv_banner_bottom, "field 'mBannerBottomImageView'", ImageView.class);
    bannerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBannerClick();
      }
    });
  }

  @Override
  public void unbind() {
    NewsInfoFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mNewsText = null;
    target.mNewsDate = null;
    target.mLinkBtn = null;
    target.mBannerBottomImageView = null;

    // Removing the listeners drops the references that the anonymous listeners hold to target, so
    // the views no longer call into a fragment that has been unbound.
    linkBtnView.setOnClickListener(null);
    linkBtnView = null;
    bannerView.setOnClickListener(null);
    bannerView = null;
  }
}
