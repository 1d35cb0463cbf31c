package kz.norlania.businformator;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.Signature;

import java.io.IOException;
import java.io.UncheckedIOException;

import butterknife.internal.DebouncingOnClickListener;
import kz.norlania.stubserver.StubServer;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part that a device and the network do by themselves, for tests and the start.
 */
public final class TestHost {
    private static StubServer sServer;

    private TestHost() {
    }

    /**
     * Robolectric reports no signing certificate for the app, and AstraBusApi reads one as soon as
     * it loads.
     */
    public static void signApp() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("308201a2308201")};
    }

    /**
     * Starts the stand-in servers once and points the app at them; call it before anything
     * touches AstraBusApi.
     */
    public static StubServer server() {
        try {
            if (sServer == null)
                sServer = StubServer.create(0).start();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return sServer.use();
    }

    /**
     * Both of the above, and ButterKnife's click debouncer opened again: it is a static flag that
     * the main looper sets back after a click, and a test that ended before that leaves it shut.
     */
    public static StubServer setUp() {
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
        signApp();
        return server();
    }
}
