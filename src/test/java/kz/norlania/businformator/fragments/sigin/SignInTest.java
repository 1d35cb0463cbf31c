package kz.norlania.businformator.fragments.sigin;

import static kz.norlania.businformator.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.widget.CheckBox;
import android.widget.TextView;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import kz.norlania.businformator.R;
import kz.norlania.businformator.TestHost;
import kz.norlania.businformator.activities.MainActivity;
import kz.norlania.businformator.activities.SignInActivity;
import kz.norlania.businformator.utils.SharedPreferencesHelper;
import kz.norlania.stubserver.UserStore;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Sign-in by phone, SMS code and profile against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private ActivityController<SignInActivity> controller;
    private SignInActivity activity;

    @Before
    public void setUp() {
        TestHost.setUp();
        controller = Robolectric.buildActivity(SignInActivity.class).setup();
        activity = controller.get();
        waitFor(() -> true);
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    private Fragment screen() {
        return activity.getSupportFragmentManager().getFragments().get(0);
    }

    private void next() {
        shadowOf(activity).clickMenuItem(R.id.menu_next);
        waitFor(() -> true);
    }

    private String snackbar() {
        TextView text = activity.findViewById(android.support.design.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    /** Enters the phone (ten digits after +7) with consent and asks for the code. */
    private void register(String digits) {
        ((TextView) activity.findViewById(R.id.caf_phone_number)).setText(digits);
        ((CheckBox) activity.findViewById(R.id.caf_politics_check)).setChecked(true);
        next();
        waitFor(() -> screen() instanceof VerificationCodeFragment && screen().getView() != null);
    }

    private void enterCode(String code) {
        ((TextView) activity.findViewById(R.id.vcf_code)).setText(code);
        next();
    }

    @Test
    public void noConsentSendsNothing() {
        ((TextView) activity.findViewById(R.id.caf_phone_number)).setText("7015550001");
        next();
        assertEquals(activity.getString(R.string.require_consent), snackbar());
        assertNull(UserStore.get().codeFor("+77015550001"));
    }

    @Test
    public void shortPhoneSendsNothing() {
        ((TextView) activity.findViewById(R.id.caf_phone_number)).setText("70155");
        ((CheckBox) activity.findViewById(R.id.caf_politics_check)).setChecked(true);
        next();
        assertEquals(activity.getString(R.string.incorrect_phone_number), snackbar());
        assertTrue(screen() instanceof CreateAccountFragment);
    }

    @Test
    public void wrongCodeAsksAgain() {
        register("7015550002");
        String code = UserStore.get().codeFor("+77015550002");
        enterCode(code.equals("0000") ? "1111" : "0000");
        TextView title = activity.findViewById(R.id.vcf_verification_title);
        waitFor(() -> activity.getString(R.string.repeate_enter_code).equals(title.getText().toString()));
    }

    @Test
    public void newPhoneSignsUpAndGoesHome() {
        register("7015550003");
        enterCode(UserStore.get().codeFor("+77015550003"));
        waitFor(() -> screen() instanceof CreateProfileFagment && screen().getView() != null);
        ((TextView) activity.findViewById(R.id.cpf_first_name)).setText("anna");
        ((TextView) activity.findViewById(R.id.cpf_last_name)).setText("ivanova");
        // no birthday picked yet: nothing is sent
        next();
        waitFor(() -> activity.getString(R.string.need_fill_all_values).equals(snackbar()));
        assertNull(UserStore.get().byPhone("+77015550003"));
        activity.findViewById(R.id.cpf_year_of_birthday).performClick();
        waitFor(() -> activity.getFragmentManager().findFragmentByTag("DatePickerDialog") != null);
        DatePickerDialog picker =
                (DatePickerDialog) activity.getFragmentManager().findFragmentByTag("DatePickerDialog");
        picker.onDayOfMonthSelected(1990, 2, 5);
        picker.getView().findViewById(R.id.mdtp_ok).performClick();
        assertEquals("05 03 1990",
                ((TextView) activity.findViewById(R.id.cpf_year_of_birthday)).getText().toString());
        next();
        assertEquals(MainActivity.class.getName(), TestHost.nextStartedActivity(activity).getComponent().getClassName());
        assertEquals("Bearer " + UserStore.get().byPhone("+77015550003").get("api_token").getAsString(),
                SharedPreferencesHelper.getToken());
        assertEquals("+77015550003", SharedPreferencesHelper.getPhone());
        assertEquals("1990-03-05", UserStore.get().byPhone("+77015550003").get("birthdate").getAsString());
        assertTrue(activity.isFinishing());
    }
}
