// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService: a plain service whose
// onMessageReceived subclasses override; with no push service nothing calls it by itself.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
