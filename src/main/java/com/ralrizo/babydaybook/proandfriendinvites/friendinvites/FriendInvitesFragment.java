/*
 * Lets the user invite friends through the app-invite service and tracks how many have been
 * invited. onCreateView builds the screen, shows both discount texts and labels the button with
 * the stored invite count. A button click opens the invite flow under request code 9, and
 * onActivityResult adds the returned invitation ids to the stored count. It then posts
 * ProDiscountStatusChangedEvent so that ProFragment recomputes its offer. While started, the
 * fragment listens on EventBus for ProStatusChangedEvent and hides the inviter-discount block once
 * Pro is on.
 */
package com.ralrizo.babydaybook.proandfriendinvites.friendinvites;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrizo.babydaybook.Constants;
import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.Static;
import com.ralrizo.babydaybook.analytics.AnalyticsMgr;
import com.ralrizo.babydaybook.events.ProDiscountStatusChangedEvent;
import com.ralrizo.babydaybook.events.ProStatusChangedEvent;
import com.ralrizo.babydaybook.log.AppLog;
import com.ralrizo.babydaybook.prefs.PrefsMgr;
import com.google.android.gms.appinvite.AppInviteInvitation;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FriendInvitesFragment extends Fragment {

    private View rootView;
    private ViewGroup inviteFriendButton;
    private TextView inviteButtonText;
    /**
     * Top padding applied to the root view; -1 means none was set, so the layout's own padding is
     * kept.
     */
    private int paddingTop = -1;

    public static FriendInvitesFragment newInstance() {
        return new FriendInvitesFragment();
    }

    public FriendInvitesFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Restores the padding saved in onSaveInstanceState, because a recreated fragment does not
        // get setPaddingTop called on it again.
        if (savedInstanceState != null) {
            paddingTop = savedInstanceState.getInt("STATE_KEY_PADDING_TOP");
        }

        rootView = inflater.inflate(R.layout.fragment_friend_invites, container, false);

        // The value is only read here, so setPaddingTop takes effect only if it is called before
        // the view is created.
        if (paddingTop != -1) {
            rootView.setPadding(0, paddingTop, 0, 0);
        }

        inviteFriendButton = (ViewGroup) rootView.findViewById(R.id.invite_friend_button);
        inviteFriendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendInvitation();
            }
        });

        // Assumes the button's first child is the label TextView; the cast fails if the layout
        // puts anything else first.
        inviteButtonText = (TextView) inviteFriendButton.getChildAt(0);

        setDiscountDescriptions();

        updateInviteButtonText();

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("STATE_KEY_PADDING_TOP", paddingTop);
    }

    /**
     * Produces a label such as "Invite friends (4)" when four friends are stored in preferences.
     */
    private void updateInviteButtonText() {
        inviteButtonText.setText(getString(R.string.invite_friends)
                + " (" + getNumberOfInvitedFriends() + ")");
    }

    @SuppressLint("SetTextI18N")
    private void setDiscountDescriptions() {
        ((TextView) rootView.findViewById(R.id.gift_for_friend_description)).
                setText(Static.getFormattedString(getString(R.string.friend_will_receive_discount), Constants.INVITEE_DISCOUNT));
        ((TextView) rootView.findViewById(R.id.discount_for_you_description)).
                setText(Static.getFormattedString(getString(R.string.you_will_receive_discount), Constants.INVITER_DISCOUNT));
    }

    private int getNumberOfInvitedFriends() {
        return PrefsMgr.getInstance().getPrefNumberOfInvitedFriends();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Request code 9 matches the value passed to startActivityForResult in sendInvitation; a
        // cancelled or failed flow changes nothing.
        if (resultCode == Activity.RESULT_OK && requestCode == 9) {
            String[] ids = AppInviteInvitation.getInvitationIds(resultCode, intent);

            for (String id : ids) {
                AppLog.d("Invitation sent to: " + id);
            }

            // Each returned invitation id counts as one invited friend, so a flow that returns 3
            // ids adds 3 to the stored total.
            int newNumberOfInvitedFriends = ids.length;

            int numberOfInvitedFriends = getNumberOfInvitedFriends();
            numberOfInvitedFriends += newNumberOfInvitedFriends;

            SharedPreferences.Editor editor = PrefsMgr.getInstance().prefs.edit();
            editor.putInt("number_of_invited_friends",
                    numberOfInvitedFriends);
            editor.apply();

            updateInviteButtonText();
            AnalyticsMgr.getInstance().logFriendsInvitedEvent(newNumberOfInvitedFriends);

            // Other screens, such as ProFragment, recompute their discount offer from the new
            // count when they receive this event.
            EventBus.getDefault().post(new ProDiscountStatusChangedEvent());
        }
    }

    private void sendInvitation() {
        String message = Static.getFormattedString(getString(R.string.invitation_message),
                getString(R.string.app_name), Constants.INVITEE_DISCOUNT);


        // Caps the invite message at 98 characters: a 120-character message keeps its first 97
        // characters plus a single ellipsis character.
        if (message.length() > 100) {
            message = message.substring(0, 97) + "…";
        }

        try {
            Intent intent = new AppInviteInvitation.IntentBuilder(getString(R.string.invite_friends))
                    .setMessage(message)
                    .setCustomImage(Uri.parse("android.resource://" + Static.APP_PACKAGE_NAME + "/2131165409"))
                    .setDeepLink(Uri.parse(getString(R.string.app_name)))
                    .build();
            startActivityForResult(intent, 9);
        } catch (Exception ex) {
            String message2 = Static.getFormattedString("%s: %s", getString(R.string.error), ex.getLocalizedMessage());
            Static.showToast(message2, Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so Pro status changes that happen while the
        // fragment is stopped are picked up by onResume instead.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        updateUi();
    }

    /**
     * Only ever hides the discount container; nothing here makes it visible again. It needs
     * rootView, so it must not be called before onCreateView.
     */
    public void updateUi() {
        boolean proOn = PrefsMgr.getInstance().isProOn();
        if (proOn) {
            rootView.findViewById(R.id.discount_for_you_container).setVisibility(View.GONE);
        }
    }

    public void setPaddingTop(int paddingTop) {
        this.paddingTop = paddingTop;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProStatusChangedEvent(ProStatusChangedEvent event) {
        updateUi();
    }

}
