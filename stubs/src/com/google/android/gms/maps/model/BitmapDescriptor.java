/* Stand-in for the Google Maps SDK (Play services are not served): a marker image, a bitmap or a
 * resource decoded when the map draws it. */
package com.google.android.gms.maps.model;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class BitmapDescriptor {
    private final int resourceId;
    private Bitmap bitmap;

    BitmapDescriptor(int resourceId, Bitmap bitmap) {
        this.resourceId = resourceId;
        this.bitmap = bitmap;
    }

    /** The image, for the map view that draws it (and for the host's checks). */
    public Bitmap getBitmap(Resources resources) {
        if (bitmap == null)
            bitmap = BitmapFactory.decodeResource(resources, resourceId);
        return bitmap;
    }
}
