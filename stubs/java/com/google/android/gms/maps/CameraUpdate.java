// Stand-in for Google Maps' CameraUpdate (see MapView): the map moves no camera.
package com.google.android.gms.maps;

public final class CameraUpdate {
}
