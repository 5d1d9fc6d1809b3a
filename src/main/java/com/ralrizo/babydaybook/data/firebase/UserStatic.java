/*
 * Static helpers for loading round user photos with Glide and for null-safe checks of the
 * signed-in user's role for a baby.
 */
package com.ralrizo.babydaybook.data.firebase;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.ralrizo.babydaybook.MyApp;
import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.Static;

import org.apache.commons.lang3.StringUtils;

public class UserStatic {

    public static void showUserPhoto24dp(Context context, String photoUrl, ImageView target) {
        showUserPhoto(context, photoUrl, target, 24);
    }

    /**
     * The size is in dp and converted to pixels. The signature is the URL joined with the dp size,
     * so the same photo at 24 and 48 dp is cached separately. An empty or null URL shows the
     * default user icon.
     */
    public static void showUserPhoto(Context context, String url, ImageView target, int size) {
        if (StringUtils.isNotEmpty(url)) {
            int pixelsSize = Static.getPixels(size);
            RequestOptions options = new RequestOptions()
                    .signature(new ObjectKey(url + size)) //Pridam velkost vo vychadzajucom rozliseni
                    .override(pixelsSize, pixelsSize)
                    .circleCrop();
            Glide.with(context).load(url).apply(options).into(target);
        } else {
            target.setImageResource(R.drawable.ic_user);
        }
    }

    /**
     * A null babyUid returns false without asking uiDataCtrl; the caregiver check below works the
     * same way.
     */
    public static boolean isSignedInUserBabyCreator(String babyUid) {
        return babyUid != null && MyApp.getInstance().uiDataCtrl.isSignedInUserBabyCreator(babyUid);
    }

    public static boolean isSignedInUserBabyCaregiver(String babyUid) {
        return babyUid != null && MyApp.getInstance().uiDataCtrl.isSignedInUserBabyCaregiver(babyUid);
    }

    public static boolean isSignedInUserBabyCreatorOrCaregiver(String babyUid) {
        return isSignedInUserBabyCreator(babyUid) || isSignedInUserBabyCaregiver(babyUid);
    }

}
