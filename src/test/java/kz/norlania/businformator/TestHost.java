package kz.norlania.businformator;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.Signature;
import android.hardware.Camera;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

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

    /** Runs the main looper until the condition holds; fails after 15 seconds. */
    public static void waitFor(BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 15000;
        do {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            if (done.getAsBoolean())
                return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        } while (System.currentTimeMillis() < deadline);
        throw new AssertionError("timed out");
    }

    /** A camera preview frame (NV21) showing the QR code of the text. */
    public static byte[] qrFrame(String text, Camera.Size size) throws WriterException {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height);
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        for (int i = 0; i < frame.length; i++)
            frame[i] = (byte) (i >= size.width * size.height || !matrix.get(i % size.width, i / size.width) ? 200 : 20);
        return frame;
    }

    /** Runs the main looper until the activity has started another; returns the intent it started. */
    public static Intent nextStartedActivity(Activity activity) {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }
}
