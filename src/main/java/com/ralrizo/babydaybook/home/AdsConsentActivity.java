/*
 * Shows a screen where the user either accepts ads or goes to the pro upgrade, and closes itself
 * once either is settled. onCreate inflates the layout into the content frame supplied by
 * TypeActivity and wires both buttons. Accepting writes the consent flag and finishes; the upgrade
 * button only opens the pro dialog. onResume checks pro status and consent again on every return,
 * so a purchase made from the dialog or elsewhere also closes the screen. Back press, the back
 * arrow and the view model are all turned off.
 */
package com.ralrizo.babydaybook.home;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.Static;
import com.ralrizo.babydaybook.base.activities.TypeActivity;
import com.ralrizo.babydaybook.base.viewmodels.BabyViewModel;
import com.ralrizo.babydaybook.prefs.PrefsMgr;
import com.ralrizo.babydaybook.proandfriendinvites.ProAndFriendInvitesDialog;

public class AdsConsentActivity extends TypeActivity {

    private View contentView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ViewGroup contentFrame = findViewById(R.id.content_frame);

        //main content
        LayoutInflater inflater = getLayoutInflater();
        // attachToRoot is true, so the returned view is the frame itself and the lookups below
        // search inside it.
        contentView = inflater.inflate(R.layout.activity_ads_consent, contentFrame, true);

        TextView adsConsentTextView = contentView.findViewById(R.id.ads_consent_text);
        String adsConsentText = getString(R.string.ads_consent_text);

        // The provider name is passed to Static.getFormattedString to fill the resource text
        // before it is shown.
        adsConsentText = Static.getFormattedString(adsConsentText, "Google");
        adsConsentTextView.setText(adsConsentText);

        ViewGroup continueWithAdsButton = contentView.findViewById(R.id.continue_with_ads_button);
        continueWithAdsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are ignored once Static reports the state as saved, so prefs are not
                // edited and finish is not called while the activity is stopping.
                if(Static.isActivityStateAlreadySaved(AdsConsentActivity.this))
                    return;
                // Consent is stored and the trial key removed in two separate apply calls before
                // leaving.
                PrefsMgr.getInstance().prefs.edit().putBoolean("ads_consented", true).apply();
                PrefsMgr.getInstance().prefs.edit().remove("trial").apply();
                finish();
            }
        });
        ViewGroup upgradeToProButton = contentView.findViewById(R.id.upgrade_to_pro_button);
        upgradeToProButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same saved-state guard, since the dialog is shown through the fragment manager.
                if(Static.isActivityStateAlreadySaved(AdsConsentActivity.this))
                    return;
                ProAndFriendInvitesDialog.showProAndInvitesDialog(getSupportFragmentManager(), ProAndFriendInvitesDialog.PRO_TAB,
                        "ads_consent");
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, so coming back from any other screen closes this activity as
        // soon as pro is on or consent is stored.
        if(PrefsMgr.getInstance().isProOn() || PrefsMgr.getInstance().getPrefAdsConsented())
            finish();
    }

    /**
     * Leaving is possible only through the two buttons or the onResume check.
     */
    @Override
    public void onBackPressed() {
        //super is not called, so back press does nothing here
    }

    @Override
    public int getActivityTitleResId() {
        return R.string.app_name;
    }

    /**
     * No back arrow, matching the disabled back press.
     */
    @Override
    protected boolean showBackArrow() {
        return false;
    }

    /**
     * Returns null, so this screen has no baby-related view model.
     */
    @Nullable
    @Override
    protected BabyViewModel initViewModel() {
        return null;
    }
}
