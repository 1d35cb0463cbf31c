/*
 * A press starts on ACTION_DOWN inside the view. It ends on a touch outside the view, on
 * ACTION_CANCEL, or when the delayed confirmClick runs after ACTION_UP, and only that last path
 * calls onClickConfirmed. The pressed flag makes startPress and endPress do their work once per
 * press, and all delayed work goes through one main-looper handler. Without setMarker the
 * backgrounds still change, but the marker's window is not shown again.
 */
package kz.norlania.businformator.customviews;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.Marker;

/**
 * Touch listener for a view inside a map info window. The window is a picture, so each change of
 * the pressed background re-shows the marker's window; a release inside the view confirms the
 * click after a short delay.
 */
public abstract class OnInfoWindowElemTouchListener implements View.OnTouchListener {
    private static final long CONFIRM_DELAY_MS = 150;

    private final View view;
    private final Drawable bgNormal;
    private final Drawable bgPressed;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Marker marker;
    private boolean pressed = false;

    private final Runnable confirmClick = new Runnable() {
        @Override
        public void run() {
            // endPress returns false when the press was already ended, so a press that moved
            // outside or was cancelled does not confirm.
            if (endPress())
                onClickConfirmed(view, marker);
        }
    };

    public OnInfoWindowElemTouchListener(View view, Drawable bgNormal, Drawable bgPressed) {
        this.view = view;
        this.bgNormal = bgNormal;
        this.bgPressed = bgPressed;
    }

    public void setMarker(Marker marker) {
        this.marker = marker;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The coordinates are compared against the view's own size, so inside means 0 to width and
        // 0 to height, with the edges included.
        boolean inside = event.getX() >= 0 && event.getX() <= view.getWidth()
                && event.getY() >= 0 && event.getY() <= view.getHeight();
        if (!inside) {
            endPress();
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startPress();
                break;
            case MotionEvent.ACTION_UP:
                // The click is not confirmed at once: a touch outside or a cancel within 150 ms
                // ends the press and removes the pending confirmation.
                handler.postDelayed(confirmClick, CONFIRM_DELAY_MS);
                break;
            case MotionEvent.ACTION_CANCEL:
                endPress();
                break;
        }
        // False is returned in every case, so the event is never consumed here.
        return false;
    }

    private void startPress() {
        if (!pressed) {
            pressed = true;
            // A new press drops any confirmation still pending from the previous release.
            handler.removeCallbacks(confirmClick);
            view.setBackground(bgPressed);
            if (marker != null)
                marker.showInfoWindow();
        }
    }

    private boolean endPress() {
        if (!pressed)
            return false;
        pressed = false;
        handler.removeCallbacks(confirmClick);
        view.setBackground(bgNormal);
        if (marker != null)
            marker.showInfoWindow();
        return true;
    }

    /**
     * Called on the main looper once a release is confirmed, with the view and the marker set most
     * recently.
     */
    protected abstract void onClickConfirmed(View v, Marker marker);
}
