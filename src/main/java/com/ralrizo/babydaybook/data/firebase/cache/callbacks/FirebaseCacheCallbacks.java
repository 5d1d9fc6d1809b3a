/*
 * Groups the listener interfaces used to report Firebase cache changes for babies, users, a baby's
 * invites and the signed-in user's own data. Most methods take no arguments, so they only signal
 * that a cache changed.
 */
package com.ralrizo.babydaybook.data.firebase.cache.callbacks;

import com.google.firebase.database.DataSnapshot;

import java.util.Set;

public interface FirebaseCacheCallbacks {

    interface BabiesCallback {

        void onBabiesCacheChanged();
    }

    interface UsersCallback {

        void onUsersCacheChanged();
    }

    interface BabyInvitesCallback {

        /**
         * Invite changes carry the affected email set and a Long svt. Pending invites are
         * identified by invite type, and accepted invites by baby id.
         */
        void onBabyPendingInvitesCacheChanged(String inviteType,
                                              Set<String> emailSet,
                                              Long invitesSvt);

        void onBabyAcceptedInvitesCacheChanged(String babyId,
                                               Set<String> emailSet,
                                               Long invitesSvt);
    }

    interface SignedInUserCallback {

        void onUserCreatedBabiesCacheChanged();

        void onUserAcceptedInvitesCacheChanged();

        void onUserPendingInvitesChanged();

        /**
         * Settings changes name the option that changed, while onUserBabySettingUpdatedInFirebase
         * hands over the raw snapshot for one baby instead.
         */
        void onUserBabiesSettingsCacheChanged(String optionName);

        void onUserBabySettingUpdatedInFirebase(String babyId,
                                                DataSnapshot dataSnapshot);
    }
}
