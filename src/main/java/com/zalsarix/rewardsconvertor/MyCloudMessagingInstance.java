/*
 * Saves the refreshed Firebase Instance ID token under "fcmtoken" in the private "MyPrefs"
 * preferences each time the token changes, so other code can read it from there.
 */
package com.zalsarix.rewardsconvertor;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyCloudMessagingInstance extends FirebaseInstanceIdService{

    public static final String MyPREFERENCES ="MyPrefs";
    SharedPreferences prefs;

    @Override
    public void onTokenRefresh() {
        String recent_token = FirebaseInstanceId.getInstance().getToken();

        prefs =getSharedPreferences(MyPREFERENCES,Context.MODE_PRIVATE);
        SharedPreferences.Editor edit= prefs.edit();
        edit.putString("fcmtoken",recent_token);
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so this callback does not wait on storage.
        edit.apply();
    }
}
