/*
 * Gives the cloud tests their shared steps. It reports Play services as available, starts the home
 * screen over a stored baby, and drives the side menu's Google sign-in by handing a built account
 * back to the activity as a result. Sign-out goes through the menu and its confirm dialog. It also
 * reads and writes the Firebase database tree, and waits on the main looper, background threads
 * and scheduled jobs until the sync or a condition is done. Most steps end with
 * DataTestUtil.flush, so the next step sees settled state.
 */
package com.ralrizo.babydaybook.data.firebase;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import com.facebook.internal.FacebookInitProvider;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.FirebaseApp;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.ralrizo.babydaybook.AsyncsMgr;
import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.Static;
import com.ralrizo.babydaybook.data.DataTestUtil;
import com.ralrizo.babydaybook.home.AppMainActivity;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * Starts the home screen, signs in and out through the side menu (Google's account handed back as
 * its sign-in screen would), waits for the sync and the jobs, and reads and writes the cloud
 * database stand-in. Tests using it run with {@code @Config(shadows = CloudTestUtil.PlayServices.class)}.
 */
public class CloudTestUtil {

    /** Play services counts as installed, so the app offers Google and Facebook sign-in. */
    @Implements(GoogleApiAvailability.class)
    public static class PlayServices {
        /**
         * Reporting success makes the app treat Play services as installed.
         */
        @Implementation
        protected int isGooglePlayServicesAvailable(Context context) {
            return ConnectionResult.SUCCESS;
        }
    }

    /**
     * Starts the home screen over a stored baby. Android creates the manifest's Facebook
     * provider before the app; Robolectric creates no providers, so it is set up here.
     */
    public static ActivityController<AppMainActivity> startHome() {
        // The provider has to exist before saveBaby and the activity run.
        Robolectric.setupContentProvider(FacebookInitProvider.class);
        DataTestUtil.saveBaby("Emma", "girl");
        return DataTestUtil.startHome();
    }

    public static DatabaseReference root() {
        // The root of the default FirebaseApp's database.
        return FirebaseDatabase.getInstance(FirebaseApp.getInstance()).getReference();
    }

    /** Reads the value stored at the path of the cloud database stand-in. */
    public static Object read(String path) {
        // The anonymous listener cannot assign a local variable, so a one-slot array holds the
        // value.
        final Object[] value = new Object[1];
        root().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        // The single-value callback is delivered on the main looper. Idling it makes the value
        // available before returning, and a path with no value yields null.
        shadowOf(Looper.getMainLooper()).idle();
        return value[0];
    }

    /** Confirms the open confirm dialog of the fragment manager with its OK button. */
    public static void confirm(FragmentManager fragmentManager, String tag) {
        // The dialog must already be showing under that tag, or the cast or the button lookup
        // fails.
        DialogFragment dialog = (DialogFragment) fragmentManager.findFragmentByTag(tag);
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        DataTestUtil.flush();
    }

    public static Fragment sidemenu(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentByTag("SidemenuFragment");
    }

    /** Lays the list out on a tall screen, so all its rows are bound. */
    public static RecyclerView layout(RecyclerView recycler) {
        // The list only binds rows that fit on screen. An exact 800 × 4000 px layout gives room
        // for every row.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 800, 4000);
        return recycler;
    }

    /** The side menu's row of the baby, laid out. */
    public static View sidemenuRow(FragmentActivity activity, String babyName) {
        // Rows are matched by the text of their baby_name view. If no row matches, the result is
        // null.
        RecyclerView babies = layout((RecyclerView) activity.findViewById(R.id.recycler_sidemenu));
        for (int i = 0; i < babies.getChildCount(); i++) {
            TextView name = babies.getChildAt(i).findViewById(R.id.baby_name);
            if (name != null && babyName.equals(name.getText().toString())) {
                return babies.getChildAt(i);
            }
        }
        return null;
    }

    /** Opens the caregivers dialog from the avatars on the side menu's row of the baby. */
    public static Fragment openCaregivers(FragmentActivity activity, String babyName) {
        View row = sidemenuRow(activity, babyName);
        // Clicks the first avatar in the row's caregivers list.
        layout((RecyclerView) row.findViewById(R.id.baby_caregivers_recycler)).getChildAt(0).performClick();
        DataTestUtil.flush();
        // The caregivers dialog is a child of the side menu, and the info fragment is a child of
        // that dialog.
        Fragment dialog = sidemenu(activity).getChildFragmentManager().findFragmentByTag("CaregiversDialog");
        return dialog.getChildFragmentManager().findFragmentByTag("TAG_CAREGIVERS_INFO");
    }

    /** Another user, on another device, created the baby and invited the email to care for it. */
    public static void inviteFromOtherDevice(String babyUid, String babyName, String email) {
        Map<String, Object> info = new HashMap<>();
        info.put("uid", babyUid);
        info.put("name", babyName);
        info.put("gender", "boy");
        info.put("birthdayMillis", DateTime.now().minusDays(20).getMillis());
        info.put("uiColorCode", "#3F51B5");
        info.put("userUid", "carol_uid");
        info.put("svt", 5L);
        // The email is hashed with Static.md5 and prefixed, forming the key under which both
        // pending-invite indexes store it.
        String md5 = "userEmailMD5_" + Static.md5(email);
        Map<String, Object> update = new HashMap<>();
        update.put("babies/" + babyUid + "/info", info);
        update.put("createdBabies/carol_uid/babyUid_" + babyUid + "/createdMillis", 5L);
        update.put("pendingInvites/byBaby/babyUid_" + babyUid + "/" + md5 + "/userEmail", email);
        update.put("pendingInvites/byUser/" + md5 + "/babyUid_" + babyUid + "/invitedMillis", 5L);
        // A single multi-path update writes the baby info, the creator's created-baby entry and
        // both invite indexes together.
        root().updateChildren(update);
        DataTestUtil.flush();
    }

    /**
     * Clicks the side menu's Google button and hands back the account as the sign-in screen
     * would, with an ID token carrying the account's claims; then waits for the sync.
     */
    public static void signInWithGoogle(Activity activity, String id, String email) throws Exception {
        // The button starts the sign-in screen for a result, which Robolectric records instead of
        // opening it.
        activity.findViewById(R.id.sign_in_with_google_button).performClick();
        ShadowActivity shadow = shadowOf(activity);
        Intent signInIntent = shadow.getNextStartedActivityForResult().intent;
        JSONObject claims = new JSONObject().put("sub", id).put("email", email).put("name", id);
        // A token in three dot-separated parts. The middle part is the claims, encoded as URL-safe
        // Base64 without padding or line breaks.
        String idToken = "e30." + Base64.encodeToString(claims.toString().getBytes("UTF-8"),
                Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP) + ".sig";
        JSONObject account = new JSONObject().put("id", id).put("tokenId", idToken).put("email", email)
                .put("displayName", id).put("expirationTime", String.valueOf(Long.MAX_VALUE / 2000))
                .put("grantedScopes", new JSONArray()).put("obfuscatedIdentifier", id);
        Intent result = new Intent().putExtra("googleSignInAccount", GoogleSignInAccount.zaa(account.toString()));
        // Delivered as the sign-in screen's RESULT_OK, so the activity's result handling runs as
        // after a real sign-in.
        shadow.receiveResult(signInIntent, Activity.RESULT_OK, result);
        awaitSync();
    }

    /**
     * Runs the main looper, where the cloud database answers, until the sync started on sign-in
     * or by the sync button has finished.
     */
    public static void awaitSync() throws InterruptedException {
        DataTestUtil.flush();
        // Polls up to 1000 times with 10 ms sleeps, idling the main looper each time. It returns
        // after about 10 s of sleeping even if the sync is still running.
        for (int i = 0; i < 1000 && AsyncsMgr.getInstance().isSyncMissingDataAsyncRunning(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        DataTestUtil.flush();
    }

    /** Opens the job dispatcher's execution windows (5 to 10 s), then waits for the jobs' work. */
    public static void runJobs() throws InterruptedException {
        // Advancing the main looper clock 10 s reaches the end of both windows. The sleeps and
        // flushes then let the jobs' threads and their posted work finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Thread.sleep(300);
        DataTestUtil.flush();
        Thread.sleep(300);
        DataTestUtil.flush();
    }

    /** Runs the main looper until the condition holds, or for at most five seconds. */
    public static boolean awaitTrue(BooleanSupplier condition) throws InterruptedException {
        // 500 rounds of 10 ms give the limit of about five seconds. The final check is returned,
        // so a condition that turns true on the last round still counts.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            DataTestUtil.flush();
            Thread.sleep(10);
        }
        return condition.getAsBoolean();
    }

    /**
     * The first flush shows the confirm dialog, and confirm then clicks its OK button.
     */
    public static void signOut(Activity activity) {
        activity.findViewById(R.id.sign_out_button).performClick();
        DataTestUtil.flush();
        confirm(sidemenu((FragmentActivity) activity).getChildFragmentManager(), "DIALOG_CONFIRM_USER_SIGN_OUT");
    }
}
