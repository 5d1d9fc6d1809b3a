/*
 * Looks up the side menu's bottom-row views once, when the holder is built, so whoever binds the
 * row can attach click listeners and set the night mode switch without searching the view tree
 * again. The four buttons are plain Views because only clicks are needed from them; the switch is
 * a CompoundButton so its checked state can be read and set.
 */
package com.ralrizo.babydaybook.home.sidemenu;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CompoundButton;

import com.ralrizo.babydaybook.R;

/**
 * Bottom row of the side menu: create baby, backup and restore, settings, invite friends and the
 * night mode switch.
 */
class SidemenuBottomViewHolder extends RecyclerView.ViewHolder {
    final View createNewBabyButton, backupRestoreButton, settingsButton, inviteFriendsButton;
    final CompoundButton nightModeSwitch;

    SidemenuBottomViewHolder(View itemView) {
        super(itemView);
        createNewBabyButton = itemView.findViewById(R.id.create_new_baby_button);
        backupRestoreButton = itemView.findViewById(R.id.backup_restore_button);
        settingsButton = itemView.findViewById(R.id.settings_button);
        inviteFriendsButton = itemView.findViewById(R.id.invite_friends_button);
        nightModeSwitch = itemView.findViewById(R.id.night_mode_switch);
    }
}
