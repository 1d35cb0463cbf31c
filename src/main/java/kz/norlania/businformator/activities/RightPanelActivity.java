/*
 * Builds the right-side panel. onCreate binds the views with ButterKnife, places a two-page pager
 * (routes, then favourites) under tabs, and sends a GET request for an advert. The pager adapter
 * records the fragment it hands out for each page. updateTab uses those fragments to refresh the
 * current tab's toolbar spinner on every page change, and once after the first layout.
 * showRoutesOnMap and showSelectedBusStopInfo post their result on EventBus and then finish. The
 * advert reply sets mLink, and both banner click handlers open it.
 */
package kz.norlania.businformator.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

import java.util.ArrayList;

import kz.norlania.businformator.AstanaBusApplication;
import kz.norlania.businformator.R;
import kz.norlania.businformator.fragments.FavoritiesTabFragment;
import kz.norlania.businformator.fragments.RoutesTabFragment;
import kz.norlania.businformator.model.BusStop;
import kz.norlania.businformator.model.Route;
import kz.norlania.businformator.utils.MessageEvent;
import kz.norlania.businformator.utils.Messages;
import kz.norlania.businformator.utils.debug.LLog;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import static kz.norlania.businformator.utils.AstraBusApi.SHOW_ADV_URL;
import static kz.norlania.businformator.utils.AstraBusApi.useAnswers;

/**
 * The right panel: a tab of all routes and a tab of favourites. Picked routes or a picked stop
 * are posted on the event bus for the main screen, and the panel closes.
 */
public class RightPanelActivity extends AppCompatActivity {

    private static final String TAG = RightPanelActivity.class.getSimpleName();

    /**
     * ButterKnife.bind fills these fields in onCreate and assigns them directly, which is why they
     * are not private. They are null before that call.
     */
    AppBarLayout mAppBarLayout;
    Toolbar mToolbar;
    Spinner mRoutesSpinner;
    Spinner mFavoritesSpinner;
    ViewPager mViewPager;
    TabLayout mTabLayout;
    ImageView mBannerTopImageView;
    ImageView mBannerBottomImageView;

    /**
     * Set in instantiateItem and not in getItem, because FragmentPagerAdapter reuses fragments
     * already in the FragmentManager without calling getItem. Each stays null until the pager
     * builds that page.
     */
    private RoutesTabFragment mRoutesTabFragment;
    private FavoritiesTabFragment mFavoritiesTabFragment;
    /**
     * Null until an advert reply arrives. Set to "" if the reply has no link.
     */
    private String mLink;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LLog.e(TAG, "onCreate");
        setContentView(R.layout.activity_right_panel);
        // Must come before setSupportActionBar, because mToolbar is null until bound.
        ButterKnife.bind(this);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Any position other than 0 gives favourites; with getCount() returning 2, that is
                // position 1.
                return position == 0 ? new RoutesTabFragment() : new FavoritiesTabFragment();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                Fragment fragment = (Fragment) super.instantiateItem(container, position);
                if (position == 0) mRoutesTabFragment = (RoutesTabFragment) fragment;
                else mFavoritiesTabFragment = (FavoritiesTabFragment) fragment;
                return fragment;
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(position == 0 ? R.string.routes : R.string.favorites);
            }
        });
        // The tabs take their labels from getPageTitle and follow page swipes.
        mTabLayout.setupWithViewPager(mViewPager);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateTab(position);
            }
        });
        // Both tabs show their spinner when their views are made; once the pager has made them,
        // only the current tab's spinner stays.
        mViewPager.post(new Runnable() {
            @Override
            public void run() {
                updateTab(mViewPager.getCurrentItem());
            }
        });
        makeShowAdvRequest();
    }

    private void updateTab(int position) {
        LLog.e(TAG, "updateTab " + position);
        // The null checks cover pages the pager has not built yet. Each time the favourites tab is
        // selected, its list content is reloaded as well as its spinner.
        if (position == 0) {
            if (mRoutesTabFragment != null) mRoutesTabFragment.updateToolbarSpinner();
        } else if (mFavoritiesTabFragment != null) {
            mFavoritiesTabFragment.updateToolbarSpinner();
            mFavoritiesTabFragment.updateListContent();
        }
    }

    public Spinner getRoutesSpinner() {
        return mRoutesSpinner;
    }

    public Spinner getFavoritesSpinner() {
        return mFavoritesSpinner;
    }

    public void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    public void showRoutesOnMap(ArrayList<Route> routes) {
        LLog.e(TAG, "showRoutesOnMap");
        // Posted before finish so the main screen has the routes by the time the panel closes.
        // EventBus hands the subscriber this same list object.
        EventBus.getDefault().post(new MessageEvent(Messages.SHOW_SELECTED_ROUTES_ON_MAP, routes));
        finish();
    }

    public void showSelectedBusStopInfo(BusStop busStop) {
        LLog.e(TAG, "showSelectedBusStopInfo");
        // Only the stop's server id goes out, not the BusStop object.
        EventBus.getDefault().post(new MessageEvent(Messages.SHOW_BUS_STOP_SCREEN, busStop.getServerId()));
        finish();
    }

    public void onAdvBannerTopClick() {
        LLog.e(TAG, "onAdvBannerTopClick");
        if (useAnswers) Answers.getInstance().logCustom(new CustomEvent("Adv_right_panel_top"));
        // Both banners open the same mLink taken from the last advert reply.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mLink)));
    }

    public void onAdvBannerBottomClick() {
        LLog.e(TAG, "onAdvBannerBottomClick");
        if (useAnswers) Answers.getInstance().logCustom(new CustomEvent("Adv_right_panel_bottom"));
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mLink)));
    }

    /**
     * Shows the advertising image at the bottom of the panel when the reply has both a link and an image.
     */
    private void makeShowAdvRequest() {
        LLog.e(TAG, "makeShowAdvRequest");
        // A GET with an empty JSON body. Volley delivers both callbacks on the main thread, so
        // they can touch views directly.
        JsonObjectRequest showAdv = new JsonObjectRequest(Request.Method.GET, SHOW_ADV_URL,
                new JSONObject(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d(TAG, response.toString());
                try {
                    // isNull is true for a missing key and for JSON null alike, and both become
                    // "", so the check below has only one empty case to test.
                    mLink = response.isNull("link") ? "" : response.getString("link");
                    String base64Image = response.isNull("image") ? "" : response.getString("image");
                    // Both values must be non-empty. For example, a reply with a link but no image
                    // leaves the banner hidden, while mLink is still set.
                    if (!mLink.equalsIgnoreCase("") && !base64Image.equalsIgnoreCase("")) {
                        byte[] decodedImage = Base64.decode(base64Image, Base64.DEFAULT);
                        // decodeByteArray returns null if the bytes are not an image. The banner
                        // is then shown with no bitmap.
                        Bitmap bitmapImage = BitmapFactory.decodeByteArray(decodedImage, 0, decodedImage.length);
                        mBannerBottomImageView.setImageBitmap(bitmapImage);
                        mBannerBottomImageView.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request only logs: the banner stays hidden and mLink keeps its old
                // value.
                LLog.e(TAG, "Error: " + error.getMessage());
            }
        });
        AstanaBusApplication.getInstance().addToRequestQueue(showAdv);
    }
}
