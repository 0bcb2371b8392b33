// Stand-in for com.google.firebase.iid.FirebaseInstanceId (the deprecated token API of firebase-iid).
// The token is made on the device (random) and kept in the app's shared preferences. As with the real
// library, getToken() answers null while no token exists, makes one, and hands it on through the app's
// token-refresh service (the INSTANCE_ID_EVENT intent).
package com.google.firebase.iid;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.util.Base64;

import com.google.firebase.FirebaseApp;

import java.io.IOException;
import java.security.SecureRandom;

public class FirebaseInstanceId {
    private static final String PREFERENCES = "com.google.android.gms.appid";
    private static final String TOKEN_KEY = "token";

    private final Context context;

    private FirebaseInstanceId(Context context) {
        this.context = context;
    }

    public static FirebaseInstanceId getInstance() {
        return new FirebaseInstanceId(FirebaseApp.getInstance().getApplicationContext());
    }

    public String getToken() {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String token = preferences.getString(TOKEN_KEY, null);
        if (token == null) {
            byte[] random = new byte[32];
            new SecureRandom().nextBytes(random);
            preferences.edit().putString(TOKEN_KEY,
                    Base64.encodeToString(random, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING)).commit();
            context.startService(new Intent(FirebaseInstanceIdService.ACTION_TOKEN_REFRESH)
                    .setPackage(context.getPackageName()));
        }
        return token;
    }

    /** Drops the token; like the real call it blocks, so it refuses the main thread. */
    public void deleteInstanceId() throws IOException {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            throw new IOException("MAIN_THREAD");
        }
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().remove(TOKEN_KEY).commit();
    }
}
