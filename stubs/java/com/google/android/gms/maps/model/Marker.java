// Stand-in for com.google.android.gms.maps.model.Marker (Play services maps). The stand-in GoogleMap
// gives each marker an undrawn child view of the map view; clicking that view is a tap on the marker.
package com.google.android.gms.maps.model;

import android.view.View;
import android.view.ViewGroup;

public final class Marker {
    private final String id;
    private final View view;
    private LatLng position;
    private BitmapDescriptor icon;

    public Marker(String id, MarkerOptions options, View view) {
        this.id = id;
        this.view = view;
        this.position = options.position;
        this.icon = options.icon;
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    /** Takes the marker off the map; its view leaves the map view. */
    public void remove() {
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Marker && id.equals(((Marker) o).id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
