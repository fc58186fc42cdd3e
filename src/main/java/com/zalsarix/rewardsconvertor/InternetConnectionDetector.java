/*
 * Reports whether the device has an active network that is connected, asking the system
 * ConnectivityManager again on each call.
 */
package com.zalsarix.rewardsconvertor;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class InternetConnectionDetector {

    private Context context;

    public InternetConnectionDetector(Context context) {
        this.context = context;
    }

    public boolean isConnectingToInternet() {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        // With no active network the call gives null, which counts as offline.
        return info != null && info.isConnected();
    }
}
