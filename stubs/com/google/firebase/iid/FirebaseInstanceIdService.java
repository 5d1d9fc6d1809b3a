// Stand-in for Firebase Instance ID's FirebaseInstanceIdService: a plain service whose
// onTokenRefresh subclasses override; with no instance ID server no token ever refreshes.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
