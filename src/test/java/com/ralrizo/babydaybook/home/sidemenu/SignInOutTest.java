/*
 * Runs the home screen under CloudTestUtil's Play Services shadow and moves the account area
 * through three states: signed in with Google, signed out, then signed in with Facebook. Each
 * state is checked both in FirebaseAuthMgr (authenticated flag and provider) and in the views
 * (sign-in area shown or gone, user email or name). The Google step also reads the cloud data back
 * to confirm that a users entry holding the email was written. For Facebook, the login screen is
 * only started, and the test sets Facebook's current token and profile itself.
 */
package com.ralrizo.babydaybook.home.sidemenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.facebook.Profile;
import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.data.DataTestUtil;
import com.ralrizo.babydaybook.data.firebase.CloudTestUtil;
import com.ralrizo.babydaybook.data.firebase.FirebaseAuthMgr;
import com.ralrizo.babydaybook.home.AppMainActivity;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Signing in with Google, out, and in with Facebook, from the side menu's account area. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CloudTestUtil.PlayServices.class)
public class SignInOutTest {

    @Test
    public void signInWithGoogleOutAndInWithFacebook() throws Exception {
        // startHome gives an activity controller, which is closed by try-with-resources when the
        // test ends.
        try (ActivityController<AppMainActivity> controller = CloudTestUtil.startHome()) {
            AppMainActivity activity = controller.get();
            View signIn = activity.findViewById(R.id.sign_in_container);
            // Before any sign-in, the sign-in area must be visible.
            assertEquals(View.VISIBLE, signIn.getVisibility());

            CloudTestUtil.signInWithGoogle(activity, "ann", "ann@example.com");
            FirebaseAuthMgr auth = FirebaseAuthMgr.getInstance();
            assertTrue(auth.isAuthenticated() && auth.isProviderGoogle());
            assertEquals(View.GONE, signIn.getVisibility());
            assertEquals("ann@example.com", ((TextView) activity.findViewById(R.id.user_email)).getText().toString());
            // The user record is keyed by the Firebase uid, and its info map must hold the email
            // given to the Google sign-in.
            Map<?, ?> user = (Map<?, ?>) CloudTestUtil.read("users/" + auth.getUserUid());
            assertEquals("ann@example.com", ((Map<?, ?>) user.get("info")).get("email"));

            CloudTestUtil.signOut(activity);
            assertFalse(auth.isAuthenticated());
            assertEquals(View.VISIBLE, signIn.getVisibility());

            // The Facebook button opens Facebook's login screen, which leaves its token and profile.
            activity.findViewById(R.id.sign_in_with_facebook_button).performClick();
            // The click only starts FacebookActivity for a result and nothing answers it, so the
            // outcome of the login is set by hand below.
            assertEquals(FacebookActivity.class.getName(),
                    shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
            // The token's user id, 1001, matches the profile id on the next line.
            AccessToken.setCurrentAccessToken(new AccessToken("fb-token", "0", "1001", null, null, null, null, null, null));
            // The profile's full name, Bob Smith, is what the user_name view is expected to show.
            Profile.setCurrentProfile(new Profile("1001", "Bob", null, "Smith", "Bob Smith", null));
            // Flushing runs the work that follows the new token and profile before the provider
            // and name are checked.
            DataTestUtil.flush();
            assertTrue(auth.isAuthenticated() && auth.isProviderFacebook());
            assertEquals("Bob Smith", ((TextView) activity.findViewById(R.id.user_name)).getText().toString());
        }
    }
}
