// Stand-in for Google Maps' LatLngBounds (see maps.MapView): the map moves no camera to it.
package com.google.android.gms.maps.model;

public final class LatLngBounds {
    public static final class Builder {
        public Builder include(LatLng point) {
            return this;
        }

        public LatLngBounds build() {
            return new LatLngBounds();
        }
    }
}
