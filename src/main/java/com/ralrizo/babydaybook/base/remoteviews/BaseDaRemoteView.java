/*
 * Extends the baby view with one action type: its icon and title, today's count, a reminder line
 * and the photo of the user who logged the action. The constructor and update both end in
 * setupDaViews, which redraws the photo, name, icon, title and count. setupReminderLayout and
 * setupUserPhotoIfExists are left for subclasses to call. Reminder and user data come from MyApp's
 * uiDataCtrl.
 */
package com.ralrizo.babydaybook.base.remoteviews;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.ObjectKey;
import com.ralrizo.babydaybook.MyApp;
import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.Static;
import com.ralrizo.babydaybook.da.DailyActionStatic;
import com.ralrizo.babydaybook.data.firebase.cache.signedinusercache.models.Reminder;
import com.ralrizo.babydaybook.data.models.Baby;
import com.ralrizo.babydaybook.data.models.DailyAction;
import com.ralrizo.babydaybook.data.models.User;
import com.ralrizo.babydaybook.log.AppLog;
import com.ralrizo.babydaybook.prefs.PrefsMgr;
import com.ralrizo.babydaybook.utils.ThemeUtils;
import com.ralrizo.babydaybook.utils.TimeUtils;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;

public abstract class BaseDaRemoteView extends BaseBabyRelatedRemoteView {

    /**
     * Intent action names, namespaced with Static.APP_PACKAGE_NAME.
     */
    public static final String ACTION_STOP_DA = Static.APP_PACKAGE_NAME + ".ACTION_STOP_DA";
    public static final String ACTION_START_DA = Static.APP_PACKAGE_NAME + ".ACTION_START_DA";

    public String mDaType;
    /**
     * May be null, meaning no action of this type exists. Each method here checks for null before
     * reading it.
     */
    protected DailyAction mDa;
    private int todayCount;

    /**
     * Package-private so that subclasses in this package can put it into button intents.
     */
    int notificationId;

    /**
     * URL of the user photo last loaded. Null forces the next call to reload.
     */
    private String profilePhotoUrl;

    public String getDaType() {
        return mDaType;
    }

    public DailyAction getDa() {
        return mDa;
    }

    /**
     * All fields are assigned before setupDaViews, which reads them. The super constructor has
     * already stored the baby.
     */
    protected BaseDaRemoteView(String packageName, int layoutId, Baby baby, DailyAction da, String daType, int todayCount, int notificationId) {
        super(packageName, layoutId, baby);

        mDaType = daType;
        this.todayCount = todayCount;
        this.notificationId = notificationId;
        mDa = da;

        setupDaViews();
    }


    /**
     * super.update must run first, because setupDaViews reads mBaby.
     */
    public void update(Baby baby, DailyAction da, int todayCount, int notificationId) {
        super.update(baby);

        this.notificationId = notificationId;
        mDa = da;
        this.todayCount = todayCount;

        setupDaViews();
    }

    private void setupDaViews() {

        setupBabyPhoto(mBaby.getPhotoBytes());
        setupBabyNameText(mBaby.getName());
        setupIconAndTitle();
        setupTodayCount();
    }

    private void setupTodayCount() {
        setTextViewText(R.id.today_count, String.valueOf(todayCount));
        setInt(R.id.today_count_oval, "setColorFilter", DailyActionStatic.getColor(mDaType));
    }

    private void setupIconAndTitle() {
        ThemeUtils.setRemoteViewImageResource(this, R.id.remote_da_icon, DailyActionStatic.getNotificationIcon(mDaType));
        setInt(R.id.remote_da_icon, "setColorFilter", DailyActionStatic.getColor(mDaType));


        String titleText = MyApp.getInstance().getString(DailyActionStatic.getDaTypeTitleResId(mDaType));


        // An end time of 0 on a type that has end times means the action is still running, so the
        // title gets a trailing ellipsis.
        if(DailyActionStatic.hasEndTime(mDaType) && mDa != null && mDa.getEndMillis() == 0) {
            setTextViewText(R.id.remote_da_title, titleText + "…");

        } else {
            setTextViewText(R.id.remote_da_title, titleText);
        }

    }

    protected void setupReminderLayout() {

        Reminder reminder = MyApp.getInstance().uiDataCtrl.getReminderForDaType(mBaby.getUid(), mDaType);


        // INVISIBLE rather than GONE keeps the row's space in the layout.
        if(mDa == null || reminder == null || !reminder.isEnabled()) {
            setViewVisibility(R.id.remote_start_time_reminder_layout, View.INVISIBLE);

        } else {

            setViewVisibility(R.id.remote_start_time_reminder_layout, View.VISIBLE);
            ThemeUtils.setRemoteViewImageResource(this, R.id.remote_start_time_reminder_ic, R.drawable.ic_bell_white);
            setInt(R.id.remote_start_time_reminder_ic, "setColorFilter", Color.GRAY);

            DateTime now = DateTime.now();

            long daDtMillis;

            // Picks the time the reminder counts from. It uses the start time for types without an
            // end time, and for breastfeeding when the preference counts from the start. Otherwise
            // it uses the end time.
            if(!DailyActionStatic.hasEndTime(mDaType)
                    || (DailyActionStatic.isTypeBreastfeeding(mDaType) && PrefsMgr.getInstance().getPrefLastBreastfeedingFromStart())) {

                daDtMillis = mDa.getStartMillis();

            } else {
                daDtMillis = mDa.getEndMillis();
            }


            // A repeating reminder's millis is an offset from that anchor; a one-off reminder's
            // millis is an absolute time. For example, an offset of 10,800,000 ms after an action
            // that ended at 14:00 shows 17:00.
            DateTime reminderStartDateTime = (reminder.isRepeat()) ?
                    new DateTime(reminder.getMillis() + daDtMillis) : new DateTime(reminder.getMillis());

            setTextViewText(R.id.remote_start_time_reminder_text,
                    TimeUtils.getFormattedDateTimeForNotification(reminderStartDateTime, false));


            // The bell turns red once the reminder is due. For a one-off reminder, that is when
            // its time has passed. For a repeating one, it is when the time since the anchor
            // reaches the offset. For example, with a 3 h offset and an action that ended 3 h 10
            // min ago, 10 min is at least 0, so the bell is red.
            if( (!reminder.isRepeat() && reminder.getMillis() - now.getMillis() < 0)
                    || (reminder.isRepeat() && now.getMillis() - daDtMillis - reminder.getMillis() >= 0) ) {
                        setInt(R.id.remote_start_time_reminder_ic, "setColorFilter", ContextCompat.getColor(MyApp.getInstance(), R.color.android_red_light));

            }
        }


    }


    protected void setupUserPhotoIfExists() {

        if(mDa == null) {
            setViewVisibility(R.id.remote_user_photo_icon, View.INVISIBLE);
            return;
        }

        User user = MyApp.getInstance().uiDataCtrl.getUserFromUsersCacheMap(mDa.getUserUid());

        if(user != null) {

            try {

                // StringUtils.equals treats two nulls as equal. An unchanged URL, including a null
                // one on first use, loads nothing and leaves the view's visibility as it was.
                if (!StringUtils.equals(user.getProfilePhotoUrl(), profilePhotoUrl)) {

                    profilePhotoUrl = user.getProfilePhotoUrl();

                    AppLog.d("userProfilePhotoUrl: " + profilePhotoUrl);

                    int size = Static.getPixels(18);

                    // The signature is the URL plus "18", which separates this small crop from
                    // other cached sizes of the same URL.
                    RequestOptions options = new RequestOptions()
                            .signature(new ObjectKey(user.getProfilePhotoUrl() + "18"))
                            .override(size, size)
                            .circleCrop();

                    Bitmap bitmap = Glide.with(MyApp.getInstance())
                            .asBitmap()
                            .load(user.getProfilePhotoUrl())
                            .apply(options)
                            .submit(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                            .get();

                    setImageViewBitmap(R.id.remote_user_photo_icon, bitmap);
                    setViewVisibility(R.id.remote_user_photo_icon, View.VISIBLE);
                }


            } catch (Exception e) {
                setViewVisibility(R.id.remote_user_photo_icon, View.INVISIBLE);
                // Clearing the cached URL makes the next refresh retry the download.
                profilePhotoUrl = null;

            }

        } else {
            AppLog.d("User doesn't exist. Unable to load photo. Hiding view");
            setViewVisibility(R.id.remote_user_photo_icon, View.INVISIBLE);
        }
    }
}
