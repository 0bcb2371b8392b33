// Stand-in for com.google.android.gms.maps.GoogleMap (Play services maps). It draws nothing: it keeps
// the camera, the markers and the listeners the app sets, and calls them back as the real map does.
// A click on the map view is a tap at the camera target; a click on a marker's view is a tap on that
// marker (when the listener returns false the camera centres on the marker). A move that changes the
// camera is reported on the main looper once the camera settles: moves made before the pending report
// runs are reported as one change, at the final camera position, as the real listener is not told of
// intermediate positions; a move after that report is a new change.
package com.google.android.gms.maps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public final class GoogleMap {
    private final ViewGroup mapView;
    private final UiSettings uiSettings = new UiSettings();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private CameraPosition cameraPosition = CameraPosition.fromLatLngZoom(new LatLng(0, 0), 2);
    private int nextMarkerId;
    private boolean myLocationEnabled;
    private boolean changePending;
    private OnMarkerClickListener onMarkerClickListener;
    private OnCameraChangeListener onCameraChangeListener;
    private OnMapClickListener onMapClickListener;

    GoogleMap(ViewGroup mapView) {
        this.mapView = mapView;
        mapView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onMapClickListener != null) {
                    onMapClickListener.onMapClick(cameraPosition.target);
                }
            }
        });
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /** Needs a location permission, like the real map. */
    public void setMyLocationEnabled(boolean enabled) {
        if (enabled && !hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                && !hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            throw new SecurityException("my location requires permission ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
        }
        myLocationEnabled = enabled;
    }

    /** The device's last known fix while the my-location layer is on, else null. */
    public Location getMyLocation() {
        if (!myLocationEnabled) {
            return null;
        }
        LocationManager manager = (LocationManager) mapView.getContext().getSystemService(Context.LOCATION_SERVICE);
        Location location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        return location != null ? location : manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
    }

    public Marker addMarker(MarkerOptions options) {
        View markerView = new View(mapView.getContext());
        // A MarkerOptions with no position still gives a marker here, with a null position,
        // whereas the real addMarker throws IllegalArgumentException.
        final Marker marker = new Marker("m" + nextMarkerId++, options, markerView);
        markerView.setContentDescription(marker.getId());
        markerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onMarkerClickListener == null || !onMarkerClickListener.onMarkerClick(marker)) {
                    moveCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), cameraPosition.zoom));
                }
            }
        });
        mapView.addView(markerView, new ViewGroup.LayoutParams(0, 0));
        return marker;
    }

    /** Removes the markers, like the real map. */
    public void clear() {
        mapView.removeAllViews();
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    /**
     * Any thread may call this here, and any zoom is kept as given, whereas the real map requires
     * the main thread (throwing IllegalStateException) and clamps the zoom to its minimum and
     * maximum levels.
     */
    public void moveCamera(CameraUpdate update) {
        if (update.target.equals(cameraPosition.target) && update.zoom == cameraPosition.zoom) {
            return; // the camera has not changed: no change is reported
        }
        cameraPosition = CameraPosition.fromLatLngZoom(update.target, update.zoom);
        if (changePending) {
            return; // the pending report tells of this move too, at the final position
        }
        changePending = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                changePending = false;
                if (onCameraChangeListener != null) {
                    onCameraChangeListener.onCameraChange(cameraPosition);
                }
            }
        });
    }

    /** Nothing is drawn, so the animation ends at once. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        onCameraChangeListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    private boolean hasPermission(String permission) {
        return mapView.getContext().checkPermission(permission, Process.myPid(), Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }
}
