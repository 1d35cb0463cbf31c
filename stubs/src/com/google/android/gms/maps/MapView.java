/* Stand-in for the Google Maps SDK (Play services are not served): a FrameLayout that
 * hands its GoogleMap to getMapAsync callbacks on the main looper and draws the map's lines,
 * markers and open info window over a plain background (no tiles). A tap goes to the map. While
 * my-location and its button are on, it holds the SDK's my-location button (id 2) in a small view
 * (id 1) at the top right, as the SDK's own view does. */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import java.util.List;

/**
 * Draws the lines, markers and open info window held by GoogleMap over a flat background with no
 * map tiles, which the SDK would show. Touches reach GoogleMap only as taps, and GoogleMap adds or
 * removes the my-location view through showMyLocationButton.
 */
public class MapView extends FrameLayout {
    private final GoogleMap map = new GoogleMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final FrameLayout myLocationView;
    private float downX, downY;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setBackgroundColor(Color.rgb(0xEC, 0xE9, 0xE1));
        ImageView button = new ImageView(context);
        button.setId(2);
        button.setBackgroundColor(Color.WHITE);
        button.setOnClickListener(v -> map.myLocationButtonClick());
        int size = (int) (40 * getResources().getDisplayMetrics().density);
        myLocationView = new FrameLayout(context);
        myLocationView.setId(1);
        myLocationView.addView(button, size, size);
    }

    void showMyLocationButton(boolean show) {
        if (!show)
            removeView(myLocationView);
        else if (myLocationView.getParent() == null)
            addView(myLocationView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
    }

    /**
     * These lifecycle calls do nothing here, whereas the SDK's MapView needs them forwarded from
     * its host and shows no map until onCreate is called.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }

    private Bitmap icon(Marker marker) {
        return marker.getIcon() == null ? null : marker.getIcon().getBitmap(getResources());
    }

    /** Where the marker's image is drawn (a 24 dp square for a marker without one). */
    Rect markerRect(Marker marker) {
        Point p = map.getProjection().toScreenLocation(marker.getPosition());
        Bitmap icon = icon(marker);
        int w = icon != null ? icon.getWidth() : (int) (24 * getResources().getDisplayMetrics().density);
        int h = icon != null ? icon.getHeight() : w;
        int left = p.x - Math.round(w * marker.anchorU), top = p.y - Math.round(h * marker.anchorV);
        return new Rect(left, top, left + w, top + h);
    }

    /** Where the open info window is drawn: centred above its marker. */
    Rect infoWindowRect(Marker marker) {
        View info = map.infoView;
        if (info == null)
            return new Rect();
        info.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        info.layout(0, 0, info.getMeasuredWidth(), info.getMeasuredHeight());
        Rect anchor = markerRect(marker);
        int left = anchor.centerX() - info.getMeasuredWidth() / 2, top = anchor.top - info.getMeasuredHeight();
        return new Rect(left, top, left + info.getMeasuredWidth(), anchor.top);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Projection projection = map.getProjection();
        paint.setStyle(Paint.Style.STROKE);
        for (Polyline line : map.getPolylines()) {
            if (!line.isVisible())
                continue;
            paint.setColor(line.getColor());
            paint.setStrokeWidth(line.getWidth());
            List<LatLng> points = line.getPoints();
            for (int i = 1; i < points.size(); i++) {
                Point a = projection.toScreenLocation(points.get(i - 1)), b = projection.toScreenLocation(points.get(i));
                canvas.drawLine(a.x, a.y, b.x, b.y, paint);
            }
        }
        paint.setStyle(Paint.Style.FILL);
        for (Marker marker : map.getMarkers()) {
            Rect r = markerRect(marker);
            Bitmap icon = icon(marker);
            if (icon != null) {
                canvas.drawBitmap(icon, r.left, r.top, null);
            } else {
                paint.setColor(Color.RED);
                canvas.drawCircle(r.centerX(), r.centerY(), r.width() / 3f, paint);
            }
        }
        if (map.infoMarker != null && map.infoView != null) {
            Rect r = infoWindowRect(map.infoMarker);
            paint.setColor(Color.WHITE);
            canvas.drawRect(r, paint);
            canvas.save();
            canvas.translate(r.left, r.top);
            map.infoView.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * Only a tap that stays within the touch slop does anything; there is no dragging or pinching,
     * unlike the SDK, whose gestures move the camera.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (Math.abs(event.getX() - downX) <= slop && Math.abs(event.getY() - downY) <= slop)
                    map.tap((int) event.getX(), (int) event.getY());
                return true;
            default:
                return true;
        }
    }
}
