// Stand-in for Google App Invites' AppInviteInvitation (a shut-down service): the invitation
// becomes a plain text share (title, message and deep link) through the system chooser. A share
// reports no recipients; only a result carrying EXTRA_INVITATION_IDS names some.
package com.google.android.gms.appinvite;

import android.content.Intent;
import android.net.Uri;

public final class AppInviteInvitation {

    private AppInviteInvitation() {
    }

    /** Recipients' ids, as the invitation screen's result names them. */
    public static final String EXTRA_INVITATION_IDS = "invitation_ids";

    public static String[] getInvitationIds(int resultCode, Intent result) {
        String[] ids = result == null ? null : result.getStringArrayExtra(EXTRA_INVITATION_IDS);
        return ids == null ? new String[0] : ids;
    }

    public static final class IntentBuilder {

        private final CharSequence title;
        private CharSequence message = "";
        private Uri deepLink;

        public IntentBuilder(CharSequence title) {
            this.title = title;
        }

        public IntentBuilder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        /**
         * A text share carries no image.
         */
        public IntentBuilder setCustomImage(Uri imageUri) {
            return this;
        }

        public IntentBuilder setDeepLink(Uri deepLink) {
            this.deepLink = deepLink;
            return this;
        }

        public Intent build() {
            Intent send = new Intent(Intent.ACTION_SEND)
                    .setType("text/plain")
                    .putExtra(Intent.EXTRA_SUBJECT, title)
                    .putExtra(Intent.EXTRA_TEXT, deepLink == null ? message : message + "\n" + deepLink);
            return Intent.createChooser(send, title);
        }
    }
}
