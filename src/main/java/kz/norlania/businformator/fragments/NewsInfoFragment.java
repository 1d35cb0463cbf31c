/*
 * Shows one news item passed in through the fragment arguments, together with an advertising
 * banner that the server controls. onCreateView binds the views, then init fills the text, date
 * and link button from the arguments and starts a network request whose response decides whether
 * the banner image appears. The article link from the arguments and the banner link from the
 * response are kept in fields so the two click handlers can open them with a view intent.
 */
package kz.norlania.businformator.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

import kz.norlania.businformator.AstanaBusApplication;
import kz.norlania.businformator.R;
import kz.norlania.businformator.utils.AstraBusApi;
import kz.norlania.businformator.utils.debug.LLog;
import kz.norlania.businformator.widgets.roboto.RobotoButton;
import kz.norlania.businformator.widgets.roboto.RobotoTextView;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsInfoFragment extends BaseFragment {
  public static final String TAG = NewsInfoFragment.class.getSimpleName();

  @BindView(R.id.news_info_message) RobotoTextView mNewsText;
  @BindView(R.id.news_info_date) RobotoTextView mNewsDate;
  @BindView(R.id.news_info_link) RobotoButton mLinkBtn;
  @BindView(R.id.adv_banner_bottom) ImageView mBannerBottomImageView;


  /**
   * url comes from the arguments. mLink is set only when the banner response arrives and is null
   * until then.
   */
  private String url, mLink;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    LLog.e(TAG, "onCreateView");
    View view = inflater.inflate(R.layout.fragment_news_info, container, false);
    // Binding must come before init, because init writes into the bound views.
    ButterKnife.bind(this, view);
    init();
    setHasOptionsMenu(true);
    return view;
  }

  @Override
  public void onResume() {
    super.onResume();
    LLog.e(TAG, "onResume");
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    LLog.e(TAG, "onOptionsItemSelected");
    item.getItemId();
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onPause() {
    super.onPause();
    hideBottomBanner();
  }

  private void init() {
    LLog.e(TAG, "init");
    if (getArguments() != null) {
      mNewsText.setText(getArguments().getString("text"));
      mNewsDate.setText(getArguments().getString("date"));
      url = getArguments().getString("url");
      // Makes the button visible only for a url that is neither empty nor the text "null" in any
      // letter case, so "NULL" is also treated as no link.
      if (!url.equalsIgnoreCase("null") && !url.equalsIgnoreCase("")) {
        mLinkBtn.setVisibility(View.VISIBLE);
      }
    }
    makeShowAdvRequest();
  }

  private void makeShowAdvRequest() {
    LLog.e(TAG, "makeShowAdvRequest");
    // Sends a GET with an empty JSON body. Volley delivers the response on the main thread, so the
    // listener can update views directly.
    JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, AstraBusApi.SHOW_ADV_URL, new JSONObject(),
        new Response.Listener<JSONObject>() {

          @Override
          public void onResponse(JSONObject response) {
            Log.d(TAG, response.toString());
            try {
              // A missing flag counts as "show"
              boolean show = response.isNull("newsDescription") ? true : response.getBoolean("newsDescription");
              if (show) {
                // The image is shown only when both link and image are non-empty. For example,
                // link "" calls showBottomBanner, while a set link with image "" changes nothing.
                mLink = response.isNull("link") ? "" : response.getString("link");
                if (mLink.equalsIgnoreCase("")) {
                  showBottomBanner();
                } else {
                  String image = response.isNull("image") ? "" : response.getString("image");
                  if (!image.equalsIgnoreCase("")) {
                    // If the decoded bytes are not a readable image, decodeByteArray returns null
                    // and no bitmap is drawn.
                    byte[] decodedBytes = Base64.decode(image, Base64.DEFAULT);
                    Bitmap decodedBitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
                    mBannerBottomImageView.setImageBitmap(decodedBitmap);
                    mBannerBottomImageView.setVisibility(View.VISIBLE);
                  }
                }
              } else {
                hideBottomBanner();
              }
            } catch (JSONException e) {
              e.printStackTrace();
            }
          }
        }, new Response.ErrorListener() {

      @Override
      public void onErrorResponse(VolleyError error) {
        LLog.e(TAG, "Error: " + error.getMessage());
      }
    });

    // Uses the timeout from AstraBusApi with one retry, so the request is sent at most twice
    // before the error listener logs the failure.
    request.setRetryPolicy(new DefaultRetryPolicy
        (AstraBusApi.MY_SOCKET_TIMEOUT_MS,
            1,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

    AstanaBusApplication.getInstance().addToRequestQueue(request);
  }

  private void showBottomBanner() {
    LLog.e(TAG, "showBottomBanner");
  }

  private void hideBottomBanner() {
    LLog.e(TAG, "hideBottomBanner");
  }


  /**
   * Opens the url from the arguments, which only a visible button can trigger. The analytics event
   * is logged first, and only when useAnswers is set.
   */
  @OnClick(R.id.news_info_link)
  public void onLinkBtnClick() {
    LLog.e(TAG, "onLinkBtnClick");
    if (AstraBusApi.useAnswers) {
      Answers.getInstance().logCustom(new CustomEvent("News_OnGoToSiteButtonClick"));
    }
    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    startActivity(intent);
  }

  /**
   * This code makes the banner visible only after a response with a non-empty link and image, and
   * in that case mLink already holds the link.
   */
  @OnClick(R.id.adv_banner_bottom)
  public void onBannerClick() {
    LLog.e(TAG, "onBannerClick");
    Intent intent = new Intent(Intent.ACTION_VIEW);
    intent.setData(Uri.parse(mLink));
    startActivity(intent);
  }
}
