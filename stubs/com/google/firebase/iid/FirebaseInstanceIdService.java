// Stand-in for the Firebase instance id client: the served versions lack this class or never call
// onTokenRefresh, and need Google's servers; the host calls onTokenRefresh when a token is new.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
