// Stand-in for Google Maps' BitmapDescriptor (see maps.MapView): the marker image's resource id.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    public final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
