// Stand-in for Firebase Realtime Database's OnDisconnect: writes the in-memory database makes when
// its connection goes (goOffline), as the server would when a client drops.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class OnDisconnect {

    private final DatabaseReference ref;

    OnDisconnect(DatabaseReference ref) {
        this.ref = ref;
    }

    public Task<Void> removeValue() {
        ref.db.onDisconnect(ref.path, null);
        // Completes at once, while the SDK's task waits for the server to acknowledge.
        return Tasks.forResult(null);
    }
}
