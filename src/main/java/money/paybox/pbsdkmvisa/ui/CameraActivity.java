/*
 * Opens the camera in onResume, shows its preview once both camera and surface exist, and decodes
 * each preview frame with ZXing until one holds a QR code. That text is read as EMV
 * tag-length-value data into an MVisa, which goes to the caller's ResultReceiver. The sent flag
 * lets only the first of a scan result, a failure or onDestroy reach the caller; onPause releases
 * the camera.
 */
package money.paybox.pbsdkmvisa.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import money.paybox.pbsdkmvisa.MVisaResult;
import money.paybox.pbsdkmvisa.models.Error;
import money.paybox.pbsdkmvisa.models.MVisa;

/**
 * Reads an mVisa QR code from the camera preview and sends it back as STATUS_MVISA; leaving
 * without one, or a code that is no mVisa code, sends STATUS_WEB_PAGE_FAILURE with an Error.
 */
public class CameraActivity extends Activity implements Camera.PreviewCallback, SurfaceHolder.Callback {
    private static final String RESULT_EXTRA = "result";

    private ResultReceiver result;
    private Camera mCamera;
    private SurfaceHolder mHolder;
    /**
     * Set by whichever result goes out first; later ones, including the error onDestroy sends on
     * every exit, are dropped.
     */
    private boolean sent;
    private final QRCodeReader reader = new QRCodeReader();

    /**
     * The SDK holds the application context, so the scanner starts in a new task.
     */
    public static void startScanner(Context context, MVisaResult result) {
        Intent intent = new Intent(context, CameraActivity.class);
        intent.putExtra(RESULT_EXTRA, result);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        result = getIntent().getParcelableExtra(RESULT_EXTRA);
        SurfaceView preview = new SurfaceView(this);
        preview.getHolder().addCallback(this);
        setContentView(preview);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            mCamera = Camera.open();
            mCamera.setPreviewCallback(this);
            startPreview();
        } catch (RuntimeException e) {
            sendError(0, "Camera is not available");
        }
    }

    @Override
    protected void onPause() {
        // The preview callback is cleared before release so no frame arrives for a released
        // camera; nulling mCamera makes startPreview wait for the next onResume.
        if (mCamera != null) {
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Reaches the caller only when the user leaves before any result, since sent is already
        // true otherwise.
        sendError(0, "Scanning cancelled");
        super.onDestroy();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mHolder = holder;
        // The surface may come before or after the camera; startPreview runs from both sides and
        // acts once both are set.
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mHolder = null;
    }

    private void startPreview() {
        if (mCamera != null && mHolder != null) {
            try {
                mCamera.setPreviewDisplay(mHolder);
                mCamera.startPreview();
            } catch (IOException e) {
                sendError(0, "Camera is not available");
            }
        }
    }

    /**
     * Frames without a readable QR code are skipped; the first code read ends the scan.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Preview frames use the default NV21 layout, whose first width times height bytes are the
        // luminance plane PlanarYUVLuminanceSource reads.
        Camera.Size size = camera.getParameters().getPreviewSize();
        String text;
        try {
            text = reader.decode(new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(
                    data, size.width, size.height, 0, 0, size.width, size.height, false)))).getText();
        } catch (ReaderException e) {
            // Frames without a readable QR code are skipped and scanning goes on.
            return;
        }
        MVisa mvisa = parse(text);
        // A QR code that is no mVisa code ends the scan with an error instead of waiting for
        // another frame.
        if (mvisa == null) {
            sendError(0, "Not an mVisa QR code");
        } else if (!sent) {
            sent = true;
            Bundle bundle = new Bundle();
            bundle.putSerializable(MVisaResult.RESPONSE, mvisa);
            result.send(MVisaResult.STATUS_MVISA, bundle);
        }
        finish();
    }

    private void sendError(int code, String description) {
        if (!sent) {
            sent = true;
            Bundle bundle = new Bundle();
            bundle.putSerializable(MVisaResult.RESPONSE, new Error(code, description));
            result.send(MVisaResult.STATUS_WEB_PAGE_FAILURE, bundle);
        }
        finish();
    }

    /**
     * An EMV merchant-presented code: the amount in tag 54 (absent when the fare depends on the
     * zones), the bus in tag 07 (terminal label) of the additional data in tag 62. Null when the
     * text is no such code.
     */
    private static MVisa parse(String text) {
        try {
            Map<String, String> tags = tlv(text);
            String amount = tags.get("54");
            // Example: 5403500620807041234 gives tag 54 = 500 and tag 62 = 07041234, whose tag 07
            // = 1234, so MVisa(500, 1234); an amount of 150.5 rounds to 151.
            return new MVisa(amount == null ? 0 : (int) Math.round(Double.parseDouble(amount)),
                    Integer.parseInt(tlv(tags.get("62")).get("07")));
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static Map<String, String> tlv(String text) {
        Map<String, String> tags = new HashMap<>();
        for (int i = 0; i < text.length(); ) {
            // Each entry is a two-character tag, a two-digit decimal length, then that many
            // characters; a repeated tag keeps its last value.
            int length = Integer.parseInt(text.substring(i + 2, i + 4));
            tags.put(text.substring(i, i + 2), text.substring(i + 4, i + 4 + length));
            i += 4 + length;
        }
        return tags;
    }
}
