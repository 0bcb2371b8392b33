/*
 * Reverse-geocodes a coordinate on a new background thread started by each call and reports back
 * through the caller's Handler. The result therefore arrives on whatever thread that handler's
 * looper runs. Nothing is cached: each call starts its own thread and builds its own Geocoder.
 */
package com.jaldara.mena.communication;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.List;
import java.util.Locale;

/**
 * Resolves a position to its country name off the main thread and hands it to a handler: what 1
 * with the name under "address", or what 0 when no address was found.
 */
public class LocationAddress {

    public void getAddressFromLocation(final double latitude, final double longitude,
                                       final Context context, final Handler handler) {
        new Thread() {
            @Override
            public void run() {
                String result = null;
                try {
                    Geocoder geocoder = new Geocoder(context, Locale.getDefault());
                    // Asks for at most one match, and only that match's country name is used.
                    List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
                    if (addresses != null && addresses.size() > 0) {
                        result = addresses.get(0).getCountryName();
                    }
                } catch (Exception e) {
                    // Any geocoder failure, such as no network or no backend service, ends on the
                    // same what 0 path as an empty result.
                    result = null;
                }
                // Obtaining the message from the handler makes the handler its target, so
                // sendToTarget delivers it there. A match whose country name is null also ends as
                // what 0.
                Message message = Message.obtain(handler);
                if (result != null) {
                    message.what = 1;
                    Bundle bundle = new Bundle();
                    bundle.putString("address", result);
                    message.setData(bundle);
                } else {
                    message.what = 0;
                }
                message.sendToTarget();
            }
        }.start();
    }
}
