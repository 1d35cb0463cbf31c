/*
 * Runs a five-page tutorial in a ViewPager with a circle indicator and one button that moves it
 * forward. ScreenSlidePagerAdapter builds each page as a BaseHowToFragment whose arguments carry
 * an image and a text resource id. A page-change listener relabels the button. onNextButtonClick
 * either moves one page forward or, on the last page, asks the host HowToActivity to start the
 * main screen, so the fragment must be attached to that activity.
 */
package kz.norlania.businformator.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.viewpagerindicator.CirclePageIndicator;

import kz.norlania.businformator.R;
import kz.norlania.businformator.animations.ZoomOutPageTransformer;
import kz.norlania.businformator.fragments.BaseHowToFragment;
import kz.norlania.businformator.utils.debug.LLog;
import kz.norlania.businformator.widgets.roboto.RobotoBoldButton;

public class HowToActivityFragment extends Fragment {

    private static final String TAG = HowToActivityFragment.class.getSimpleName();

    /**
     * Page count used by getCount and by the last-page test in onNextButtonClick. getItem and
     * onPageSelected only handle positions 0 to 4, so changing it needs matching cases there.
     */
    private static final int NUM_PAGES = 5;

    @BindView(R.id.viewPager)
    ViewPager mPager;
    private PagerAdapter mPagerAdapter;
    @BindView(R.id.titles_indicator)
    CirclePageIndicator titleIndicator;
    @BindView(R.id.button_next)
    RobotoBoldButton mNextButton;

    /**
     * Holds the page most recently built by getItem. It lives on the outer class, so each getItem
     * call overwrites it.
     */
    private Fragment fragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_how_to_activity, container, false);
        ButterKnife.bind(this, view);
        init();
        return view;
    }

    private void init() {
        LLog.e(TAG, "init");
        // Instantiate a PagerAdapter for the ViewPager.
        mPagerAdapter = new ScreenSlidePagerAdapter(getChildFragmentManager());
        mPager.setAdapter(mPagerAdapter);
        // The true flag asks ViewPager to draw its pages in reverse order while the transformer
        // animates them.
        mPager.setPageTransformer(true, new ZoomOutPageTransformer());

        if (titleIndicator != null) {
            titleIndicator.setViewPager(mPager);
        }

        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Positions 0 to 3 show go_to_next and position 4 shows how_to_finish. The
                // listener fires only when the page changes, so the button keeps its existing text
                // until then.
                switch (position) {
                    case 0: {
                        setupNextButton(R.string.go_to_next);
                        break;
                    }
                    case 1: {
                        setupNextButton(R.string.go_to_next);
                        break;
                    }
                    case 2: {
                        setupNextButton(R.string.go_to_next);
                        break;
                    }
                    case 3: {
                        setupNextButton(R.string.go_to_next);
                        break;
                    }
                    case 4: {
                        setupNextButton(R.string.how_to_finish);
                        break;
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void setupNextButton(int textResId) {
        LLog.e(TAG, "setupNextButton");
        mNextButton.setText(textResId);
    }

    /**
     * Going forward through setCurrentItem also triggers onPageSelected, which updates the button
     * label.
     */
    public void onNextButtonClick() {
        LLog.e(TAG, "onNextButtonClick");
        // On the last page, 4, control passes to the activity. The cast throws ClassCastException
        // if the host is not a HowToActivity.
        if (mPager.getCurrentItem() == NUM_PAGES - 1) {
            ((HowToActivity) getActivity()).startMainActivity();
        } else {
            mPager.setCurrentItem(mPager.getCurrentItem() + 1);
        }
    }


    /*
    Adapter for ViewPager
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Uses the child fragment manager passed by init, so the pages belong to this fragment,
         * not the activity.
         */
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * FragmentStatePagerAdapter calls this when it needs a page it has not kept, passing a
         * position from 0 to NUM_PAGES - 1. Each case puts ImageId and TextId into a new Bundle
         * for BaseHowToFragment to read. Pages 0 and 1 share the tutorial_one text but show
         * different pictures.
         */
        @Override
        public Fragment getItem(int position) {
            Bundle data;
            switch (position) {
                case 0: {
                    fragment = new BaseHowToFragment();
                    data = new Bundle();
                    data.putInt("ImageId", R.mipmap.pic);
                    data.putInt("TextId", R.string.tutorial_one);
                    fragment.setArguments(data);
                    break;
                }
                case 1: {
                    data = new Bundle();
                    data.putInt("ImageId", R.mipmap.pic_2);
                    data.putInt("TextId", R.string.tutorial_one);
                    fragment = new BaseHowToFragment();
                    fragment.setArguments(data);
                    break;
                }
                case 2: {
                    data = new Bundle();
                    data.putInt("ImageId", R.mipmap.pic_4);
                    data.putInt("TextId", R.string.tutorial_two);
                    fragment = new BaseHowToFragment();
                    fragment.setArguments(data);
                    break;
                }
                case 3: {
                    data = new Bundle();
                    data.putInt("ImageId", R.mipmap.pic_3);
                    data.putInt("TextId", R.string.tutorial_three);
                    fragment = new BaseHowToFragment();
                    fragment.setArguments(data);
                    break;
                }
                case 4: {
                    data = new Bundle();
                    data.putInt("ImageId", R.mipmap.pic_5);
                    data.putInt("TextId", R.string.tutorial_four);
                    fragment = new BaseHowToFragment();
                    fragment.setArguments(data);
                    break;
                }
            }
            return fragment;
        }

        /**
         * Fixed at NUM_PAGES, which also bounds the positions the circle indicator draws.
         */
        @Override
        public int getCount() {
            return NUM_PAGES;
        }
    }
}
