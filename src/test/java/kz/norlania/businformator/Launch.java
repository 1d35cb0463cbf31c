package kz.norlania.businformator;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import kz.norlania.businformator.fragments.MapScreen;
import kz.norlania.businformator.utils.AstraBusApi;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (not a test: surefire leaves it out of normal runs). Run it alone with
 *   mvn -q test -Dtest=Launch [-Dlaunch.next=5] [-Dlaunch.seconds=6] [-Dlaunch.out=target/launch.png]
 * It starts the stand-in server, launches the LAUNCHER activity, presses Next launch.next times
 * (following an activity the app starts, as the system would), runs the main looper while
 * replies arrive, prints the texts on the screen and writes a screenshot.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK TLS, which trusts the payment gateway stand-in
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launch {
    @Test
    public void run() throws Exception {
        TestHost.setUp();
        // The device's part: the location permissions the manifest asks for, and a location fix.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        MapScreen.placeDevice(AstraBusApi.DEFAULT_CITY_LOCATION.latitude, AstraBusApi.DEFAULT_CITY_LOCATION.longitude);
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Activity activity = start(RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg));
        for (int i = Integer.getInteger("launch.next", 0); i > 0; i--) {
            activity.findViewById(R.id.button_next).performClick();
            MapScreen.idle(500);
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null)
                activity = start(next);
        }
        MapScreen.idle(Integer.getInteger("launch.seconds", 6) * 1000L);
        System.out.println("LAUNCH screen of " + activity.getClass().getSimpleName() + ":");
        print(activity.getWindow().getDecorView());
        File out = new File(System.getProperty("launch.out", "target/launch.png"));
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        out.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("LAUNCH wrote " + out.getAbsolutePath());
    }

    private static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        MapScreen.idle(500);
        return activity;
    }

    private static void print(View view) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new android.graphics.Rect()))
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("  " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}
