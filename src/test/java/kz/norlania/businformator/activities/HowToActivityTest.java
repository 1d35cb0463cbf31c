/*
 * Checks the how-to walkthrough under Robolectric. The first test checks three things: the
 * launcher opens this screen, the next button steps the view pager through its pages, and a click
 * on the last page starts MainActivity. The second test checks that the pager fragment rebuilds
 * its pages after coming back from the back stack. Each test calls TestHost.setUp first and idles
 * the main looper after a click, so posted work runs before the asserts.
 */
package kz.norlania.businformator.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import kz.norlania.businformator.R;
import kz.norlania.businformator.TestHost;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HowToActivityTest {
    @Test
    public void nextWalksThePagesAndTheLastOneOpensTheMap() {
        TestHost.setUp();
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The launch intent that the package manager resolves must name HowToActivity, so the
        // walkthrough is the app's entry screen.
        assertEquals(HowToActivity.class.getName(), launcher.getComponent().getClassName());
        HowToActivity activity = Robolectric.buildActivity(HowToActivity.class, launcher).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager);
        TextView next = (TextView) activity.findViewById(R.id.button_next);
        // Four clicks move the pager from page 0 to page 4, and after the loop the button must
        // show the finish text, so page 4 is the last page.
        for (int page = 1; page <= 4; page++) {
            next.performClick();
            // Idling lets any posted page change complete before getCurrentItem is read.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertEquals(page, pager.getCurrentItem());
        }
        assertEquals(activity.getString(R.string.how_to_finish), next.getText().toString());
        next.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pagesShowAgainWhenTheFragmentComesBackFromTheBackStack() {
        TestHost.setUp();
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FragmentManager fragments = host.getSupportFragmentManager();
        // commitNow adds the fragment synchronously, so its views, including button_next, exist
        // for the click on the next line.
        fragments.beginTransaction().add(android.R.id.content, new HowToActivityFragment()).commitNow();
        host.findViewById(R.id.button_next).performClick();
        fragments.beginTransaction().replace(android.R.id.content, new Fragment()).addToBackStack(null).commit();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Popping restores the how-to fragment, which must keep page 1. It must also hold three
        // page views again: the current page and one neighbour on each side.
        fragments.popBackStack();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ViewPager pager = (ViewPager) host.findViewById(R.id.viewPager);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(3, pager.getChildCount());
    }
}
