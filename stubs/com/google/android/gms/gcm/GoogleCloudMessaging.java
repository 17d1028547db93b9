/*
 * Stand-in for Google Cloud Messaging's client (play-services-gcm), which no registry here serves.
 * It holds only what Main calls: no push service is reached, and register answers a registration id
 * made from the app's package name and the sender ids, or fails as offline when the device has no network.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import java.io.IOException;

public class GoogleCloudMessaging {
    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    public String register(String... senderIds) throws IOException {
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            throw new IOException("SERVICE_NOT_AVAILABLE");
        }
        // This stub builds the id locally from package and sender ids; real GCM gets it from
        // Google's servers.
        return context.getPackageName() + ":" + TextUtils.join(",", senderIds);
    }
}
