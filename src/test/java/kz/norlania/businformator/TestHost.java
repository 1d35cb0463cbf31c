package kz.norlania.businformator;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.Signature;

import org.robolectric.RuntimeEnvironment;

/**
 * The host's part that a device does by itself: Robolectric reports no signing certificate for
 * the app, and AstraBusApi reads one as soon as it loads.
 */
public final class TestHost {
    private TestHost() {
    }

    public static void signApp() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("308201a2308201")};
    }
}
