/*
 * Drives the complaints screens of MainActivity through MapScreen: opening the list from the
 * drawer, opening one complaint, and sending a new one. With no token in SharedPreferencesHelper,
 * both opening the list and its add button start SignInActivity. With a token, the list loads that
 * user's complaints. setUp builds a fresh MapScreen for each test and tearDown closes its
 * activity.
 */
package kz.norlania.businformator.fragments;

import static kz.norlania.businformator.TestHost.waitFor;
import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import kz.norlania.businformator.R;
import kz.norlania.businformator.TestHost;
import kz.norlania.businformator.activities.MainActivity;
import kz.norlania.businformator.activities.SignInActivity;
import kz.norlania.businformator.utils.SharedPreferencesHelper;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The complaints list, its items and the new-complaint form, for a signed-in user and without. */
@RunWith(RobolectricTestRunner.class)
public class ComplaintsTest {
    private MapScreen screen;
    private MainActivity activity;

    @Before
    public void setUp() {
        screen = new MapScreen();
        activity = screen.activity;
    }

    @After
    public void tearDown() {
        screen.close();
    }

    /**
     * Opens the list through the drawer, then waits until the list view can be found, because the
     * new fragment's views may not be attached straight after the menu action.
     */
    private RecyclerView openList() {
        screen.drawer(R.id.nav_complaint);
        waitFor(() -> activity.findViewById(R.id.complaints_list) != null);
        return activity.findViewById(R.id.complaints_list);
    }

    @Test
    public void withoutTokenComplaintsLeadToSignIn() {
        openList();
        // With no stored token, just opening the list starts sign-in, and the add button then
        // starts it a second time.
        assertEquals(SignInActivity.class.getName(), TestHost.nextStartedActivity(activity).getComponent().getClassName());
        activity.findViewById(R.id.complaints_list_add_btn).performClick();
        assertEquals(SignInActivity.class.getName(), TestHost.nextStartedActivity(activity).getComponent().getClassName());
    }

    @Test
    public void complaintOpensWithItsAnswer() {
        // Storing a token lets the list load complaints instead of sending the user to sign-in.
        SharedPreferencesHelper.setToken("tok-aigerim-7");
        RecyclerView list = openList();
        // The wait is for the first row to be bound, not just for the adapter to have items,
        // because the click needs that row's item view.
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        waitFor(() -> screen.fragment() instanceof ComplaintsInfoFragment);
        assertEquals("The driver did not stop at the stop.",
                ((TextView) activity.findViewById(R.id.view_complaints_info_text)).getText().toString());
        assertEquals("The driver was warned.",
                ((TextView) activity.findViewById(R.id.view_complaints_info_answer)).getText().toString());
        // The answer view is visible because this complaint came with an answer.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.view_complaints_info_answer).getVisibility());
    }

    @Test
    public void newComplaintAppearsInTheList() {
        SharedPreferencesHelper.setToken("tok-aigerim-7");
        RecyclerView list = openList();
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        // The count is taken after the list has loaded, so the final wait can require exactly one
        // more row.
        int before = list.getAdapter().getItemCount();
        activity.findViewById(R.id.complaints_list_add_btn).performClick();
        waitFor(() -> screen.fragment() instanceof ComplaintsFragment);
        ((TextView) activity.findViewById(R.id.complaints_route)).setText("12");
        ((TextView) activity.findViewById(R.id.complaints_content)).setText("The bus was late");
        activity.findViewById(R.id.complaints_send_btn).performClick();
        // Sending must return to the list fragment, and the wait ends only when the reloaded list
        // has one row more than before.
        waitFor(() -> screen.fragment() instanceof ComplaintsListFragment && activity.findViewById(R.id.complaints_list) != null
                && ((RecyclerView) activity.findViewById(R.id.complaints_list)).getAdapter().getItemCount() == before + 1);
    }
}
