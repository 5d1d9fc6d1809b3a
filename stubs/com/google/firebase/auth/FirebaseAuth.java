// Stand-in for Firebase Auth's FirebaseAuth: signs in, locally, the account a credential is handed
// for (no server). A Google ID token's own claims (sub, email, name, picture) give the account; a
// Facebook token gives the Facebook SDK's current profile (no email). Auth state listeners are told
// on the main looper when added and on each sign-in or sign-out.
package com.google.firebase.auth;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.facebook.Profile;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import org.json.JSONObject;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseAuth {

    private static FirebaseAuth instance;

    private final List<AuthStateListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance(FirebaseApp app) {
        // The app argument is ignored, so every FirebaseApp shares one instance; Firebase Auth
        // keeps one instance per app.
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /**
     * The same account always gets the same uid, made from the provider and the account id.
     */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        FirebaseUser user;
        try {
            user = userFor(credential);
        } catch (Exception e) {
            return Tasks.forException(e);
        }
        currentUser = user;
        notifyListeners();
        // The task is already complete on return, while Firebase Auth completes it after the
        // server answers; listeners still run later, on the main looper.
        return Tasks.forResult(new AuthResult(user));
    }

    private static FirebaseUser userFor(AuthCredential credential) throws Exception {
        String id;
        String email = null;
        String name;
        Uri photo;
        if (GoogleAuthProvider.PROVIDER_ID.equals(credential.provider)) {
            String[] parts = credential.token == null ? new String[0] : credential.token.split("\\.");
            // The failure travels in the task as IllegalArgumentException, where Firebase Auth
            // reports FirebaseAuthInvalidCredentialsException.
            if (parts.length < 2) throw new IllegalArgumentException("The supplied auth credential is malformed.");
            JSONObject claims = new JSONObject(new String(
                    Base64.decode(parts[1], Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP), "UTF-8"));
            id = claims.getString("sub");
            email = claims.optString("email", null);
            name = claims.optString("name", null);
            photo = claims.has("picture") ? Uri.parse(claims.getString("picture")) : null;
        } else {
            Profile profile = Profile.getCurrentProfile();
            if (profile == null) throw new IllegalStateException("No Facebook profile is signed in.");
            id = profile.getId();
            name = profile.getName();
            photo = profile.getProfilePictureUri(100, 100);
        }
        String uid = UUID.nameUUIDFromBytes((credential.provider + ":" + id).getBytes("UTF-8"))
                .toString().replace("-", "");
        return new FirebaseUser(uid, email, name, photo, credential.provider);
    }

    public void signOut() {
        currentUser = null;
        notifyListeners();
    }

    public void addAuthStateListener(final AuthStateListener listener) {
        listeners.add(listener);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onAuthStateChanged(FirebaseAuth.this);
            }
        });
    }

    public void removeAuthStateListener(AuthStateListener listener) {
        listeners.remove(listener);
    }

    private void notifyListeners() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (AuthStateListener listener : listeners) {
                    listener.onAuthStateChanged(FirebaseAuth.this);
                }
            }
        });
    }

    public interface AuthStateListener {

        void onAuthStateChanged(FirebaseAuth auth);
    }
}
