/*
 * Scans QR codes from the camera preview. The camera is opened in onResume and released in
 * onPause. The preview needs both a camera and the surface holder, which may become available in
 * either order, so startPreview is called from onResume and from surfaceCreated and returns early
 * until both exist. Each preview frame goes through the ZXing reader until one decodes. Then
 * isDetected blocks further decoding, and the text is posted as RETURN_TO_PROFILE_CABINET.
 */
package kz.norlania.businformator.fragments.cabinet;

import android.hardware.Camera;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

import kz.norlania.businformator.R;
import kz.norlania.businformator.utils.MessageEvent;
import kz.norlania.businformator.utils.Messages;
import kz.norlania.businformator.utils.debug.LLog;

import org.greenrobot.eventbus.EventBus;

/**
 * Inflates the QR reader layout. It extends Fragment directly and has no ButterKnife-annotated
 * views. The camera preview frames are read as QR codes; the first text found goes back to the
 * cabinet.
 */
public class QrCodeFragment extends Fragment implements Camera.PreviewCallback, SurfaceHolder.Callback {

    private static final String TAG = QrCodeFragment.class.getSimpleName();

    /**
     * Not reset anywhere in this class, so after a detection, later frames of the same instance
     * are skipped even after a resume.
     */
    private boolean isDetected = false;

    private Camera mCamera;
    private SurfaceHolder mHolder;
    /**
     * One reader is reused for every frame.
     */
    private final QRCodeReader mReader = new QRCodeReader();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LLog.e(TAG, "onCreateView");
        View view = inflater.inflate(R.layout.fragment_qr_reader, container, false);
        ButterKnife.bind(this, view);
        ((SurfaceView) view.findViewById(R.id.qr_preview)).getHolder().addCallback(this);

        return view;
    }

    @Override
    public void onResume() {
        LLog.e(TAG, "onResume");
        super.onResume();
        try {
            // Camera.open() opens the first back-facing camera and returns null when there is
            // none; the null check below covers that case.
            mCamera = Camera.open();
        } catch (RuntimeException e) {
            // no camera or no permission to use it: the screen stays without a preview
            e.printStackTrace();
        }
        if (mCamera != null) {
            // Rotates only the on-screen preview by 90 degrees for portrait. The frame bytes
            // passed to onPreviewFrame keep the sensor orientation.
            mCamera.setDisplayOrientation(90);
            mCamera.setPreviewCallback(this);
            startPreview();
        }
    }

    @Override
    public void onPause() {
        LLog.e(TAG, "onPause");
        super.onPause();
        if (mCamera != null) {
            // The callback is cleared before stopping and releasing, so no frame is delivered for
            // a released camera.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            // Set to null so a later startPreview or onPause does not touch the released camera.
            mCamera = null;
        }
    }

    private void startPreview() {
        LLog.e(TAG, "startPreview");
        // Whichever of onResume and surfaceCreated runs first returns here, and the second one
        // starts the preview.
        if (mCamera == null || mHolder == null)
            return;
        try {
            mCamera.setPreviewDisplay(mHolder);
            mCamera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        LLog.e(TAG, "surfaceCreated");
        mHolder = holder;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        LLog.e(TAG, "surfaceChanged");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        LLog.e(TAG, "surfaceDestroyed");
        // Dropping the holder keeps startPreview from attaching the camera to a surface that no
        // longer exists.
        mHolder = null;
    }

    /**
     * A preview frame in the camera's default NV21 format: its first width x height bytes are the
     * brightness the QR reader needs.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        LLog.e(TAG, "onPreviewFrame");
        // Frames keep arriving until onPause, so this check is what stops repeated decoding and
        // repeated events.
        if (isDetected)
            return;
        Camera.Size size = camera.getParameters().getPreviewSize();
        // Uses the whole frame as the crop area. The final false means the image is not mirrored.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        try {
            // decode throws NotFoundException, ChecksumException or FormatException when a frame
            // holds no readable code. All three extend ReaderException.
            String text = mReader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
            isDetected = true;
            stopQrReader(text);
        } catch (ReaderException e) {
            // no QR code in this frame
        }
    }



    private void stopQrReader(String response){
        LLog.e(TAG, "stopQrReader");
        // The decoded text travels in the event's link field.
        EventBus.getDefault().post(new MessageEvent(Messages.RETURN_TO_PROFILE_CABINET, response));
    }
}
