// Stand-in for the Google Maps SDK's Projection: the visible region of the map view around the
// camera target, at 256 pixels for 360 degrees at zoom 0.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    private final VisibleRegion visibleRegion;

    Projection(CameraPosition camera, int width, int height) {
        double degreesPerPixel = 360 / (256 * Math.pow(2, camera.zoom));
        double halfLatitude = height * degreesPerPixel / 2;
        double halfLongitude = width * degreesPerPixel / 2;
        LatLng target = camera.target;
        visibleRegion = new VisibleRegion(new LatLngBounds(
                new LatLng(target.latitude - halfLatitude, target.longitude - halfLongitude),
                new LatLng(target.latitude + halfLatitude, target.longitude + halfLongitude)));
    }

    public VisibleRegion getVisibleRegion() {
        return visibleRegion;
    }
}
