/*
 * Keeps the app's ongoing Android notifications in step with lists sent from the Dart side, and
 * passes extras from notification launch intents back to Dart. An "update_notifications" call is
 * queued on one background thread, where updateNotifications parses the activity and quick-add
 * lists. It posts only the notifications whose content hash changed or that are no longer shown,
 * then cancels every id the new lists no longer contain. allNotificationsMap holds the id-to-hash
 * record of what is posted and is saved to SharedPreferences after each full update. It is
 * reloaded in initialize, which must run before any update because it creates the notification
 * manager and the refresh handler.
 */
package com.ralrizo.plugins.baby_daybook_notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.service.notification.StatusBarNotification;
import android.util.Pair;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.ralrizo.plugins.baby_daybook_notifications.brreceivers.MidNightBrReceiver;
import com.ralrizo.plugins.baby_daybook_notifications.brreceivers.ResumeAllowedBrReceiver;
import com.ralrizo.plugins.baby_daybook_notifications.models.FcmNotificationDetails;
import com.ralrizo.plugins.baby_daybook_notifications.models.NotificationDetails;
import com.ralrizo.plugins.baby_daybook_notifications.models.QuickAddNotificationDetails;
import com.ralrizo.plugins.baby_daybook_notifications.remoteviews.DaNoSidesRemoteView;
import com.ralrizo.plugins.baby_daybook_notifications.remoteviews.DaWithSidesRemoteView;
import com.ralrizo.plugins.baby_daybook_notifications.remoteviews.QuickAddNotificationRemoteView;
import com.ralrizo.plugins.baby_daybook_notifications.remoteviews.SingleDaRemoteView;
import com.ralrizo.plugins.flutter_plugin_helper.CallbackListener;
import com.ralrizo.plugins.flutter_plugin_helper.FlutterPluginHelperPlugin;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.danlew.android.joda.JodaTimeAndroid;

import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * PREFERENCES: all notifications info (key:notificationId, value:notificationHash)
 */
public class BabyDaybookNotificationsPlugin implements CallbackListener, PluginRegistry.NewIntentListener, FlutterPlugin, ActivityAware {

  static final String CHANNEL_GENERAL = "channel_general";
  
  private static final String CHANNEL_REMINDERS = "channel_reminders";
  private static final String CHANNEL_STICKY = "channel_sticky";// specially for stickies! (IMPORTANCE_DEFAULT, in order not to create popup)

  public static final String METHOD_START_DA = "notification_start_da";
  public static final String METHOD_STOP_DA = "notification_stop_da";
  public static final String METHOD_CHANGE_DA_SIDE = "notification_start_other_da_side";
  public static final String METHOD_REFRESH_NOTIFICATIONS = "refresh_notifications";
  public static final String METHOD_INVITE_ACCEPTED = "notification_invite_accepted";
  public static final String METHOD_INVITE_DECLINED = "notification_invite_declined";
  /**
   * Dart method name under which launch-intent extras are delivered by sendNewIntentEvent.
   */
  private static final String METHOD_NEW_INTENT = "new_intent";
  private static final String TAG = "BabyDaybookNotif";
  private static final String PLUGIN_NAME = "baby_daybook_notifications";

  /**
   * Static, so every instance and the static helpers below share one channel helper.
   */
  private static final FlutterPluginHelperPlugin pluginHelper = new FlutterPluginHelperPlugin(PLUGIN_NAME);
  private static final String SHARED_PREFERENCES_KEY = "notifications_plugin_cache";
  private static final String PREF_NOTIFICATIONS_CACHE = "notifications_cache";
  /**
   * Notification id mapped to the hash it was last posted with; it decides which notifications are
   * re-posted, cancelled and persisted.
   */
  private final ConcurrentHashMap<Integer, String> allNotificationsMap = new ConcurrentHashMap<>();
  /**
   * Looper of a dedicated HandlerThread created in initialize; null until then.
   */
  private Handler refreshHandler;

  private NotificationManager notificationManager;
  private Context mContext;

  /**
   * Leaves mContext null until onAttachedToEngine supplies the application context.
   */
  public BabyDaybookNotificationsPlugin() {
  }
  
  private BabyDaybookNotificationsPlugin(Context context) {
    mContext = context;
  }

  /**
   * Static so callers without a plugin instance can still invoke a Dart method through the shared
   * helper.
   */
  public static void invokeChannelMethod(Context context, String method, Map<String, Object> args) {
    pluginHelper.invokeChannelMethod(context, method, args);
  }

  public static void setPluginRegistrantCallback(PluginRegistry.PluginRegistrantCallback callback) {
    pluginHelper.setPluginRegistrantCallback(callback);
  }

  /** Plugin registration. */
  public static void registerWith(PluginRegistry.Registrar registrar) {
    pluginHelper.registerWith(registrar, new BabyDaybookNotificationsPlugin(registrar.context()));
  }

  @Override
  public void onAttachedToEngine(@NonNull FlutterPluginBinding binding) {
    mContext = binding.getApplicationContext();
    pluginHelper.onPluginAttachedToEngine(binding, this);
  }

  @Override
  public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
    pluginHelper.onPluginDetachedFromEngine(binding);
  }

  @Override
  public void initialize() {
    // Joda time zone data is initialised before any DateTime use, such as the resume-allowed check
    // in showDaNotification.
    JodaTimeAndroid.init(mContext);
    // The cache is loaded before updates can run, so the first update only re-posts notifications
    // whose hash changed or that are not shown.
    createAllNotificationsMapFromPref();
    notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

    // Notification channels exist only from API 26, and creating them needs the manager fetched
    // just above.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationManager != null) {
      setupGeneralNotificationsChannel(mContext);
      setupStickyNotificationsChannel();
      setupReminderNotificationsChannel(mContext);
    }

    // schedule midnight notifications refresh receiver
    MidNightBrReceiver.scheduleReceiver(mContext);
    // One thread runs posted Runnables one after another, so two update calls never change
    // allNotificationsMap or the preferences at the same time.
    final HandlerThread refreshHandlerThread = new HandlerThread("Notification_refresh_thread");
    refreshHandlerThread.start();
    refreshHandler = new Handler(refreshHandlerThread.getLooper());
    
    // check if activity was started from push notification
    if(mActivityPluginBinding != null) {
      // Covers an activity that was attached before initialize ran and was opened by a
      // notification tap; later taps arrive through onNewIntent.
      sendNewIntentEvent(mActivityPluginBinding.getActivity().getIntent(), "initialize");
    }
  }
  

  @Override
  public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {

    switch (call.method) {

      case "update_notifications": {
        // notifications are refreshed sequentially on the background refresh thread
        refreshHandler.post(new Runnable() {
          @Override
          public void run() {
            updateNotifications(call);
          }
        });
        break;
      }

      case "show_fcm_notification": {
        FcmNotificationDetails fcmNotificationDetails = FcmNotificationDetails.from((Map)call.arguments());
        // The object is created only for what its constructor does; no reference is kept.
        new FcmNotification(mContext, fcmNotificationDetails);
        break;
      }

      case "cancel_notification": {
        // The unboxing cast needs a "notificationId" argument to be present.
        int notificationId = (int) call.argument("notificationId");
        notificationManager.cancel(notificationId);
        break;
      }
      default:
        // Returns early so that success is not reported as well.
        result.notImplemented();
        return;
    }
    result.success(null);
  }

  private void createAllNotificationsMapFromPref() {
    final SharedPreferences preferences = mContext.getSharedPreferences(SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE);
    // Each set element is a JSON object string with "key" (the id) and "value" (the hash), as
    // written by updateNotificationsPref; a missing preference yields an empty set.
    Set<String> set = preferences.getStringSet(PREF_NOTIFICATIONS_CACHE, new HashSet<>());
    final JSONArray notificationsJsonArray = Utils.getJSONArrayFromStringSet(set);
    // If no array can be built, the in-memory map is left as it was.
    if (notificationsJsonArray == null) {
      return;
    }

    allNotificationsMap.clear();
    
    for (int i = 0; i < notificationsJsonArray.length(); i++) {
      final JSONObject jsonObject = notificationsJsonArray.optJSONObject(i);
      if(jsonObject == null) {
        continue;
      }

      // optInt and optString fall back to 0 and "" when a field is missing, so a malformed entry
      // is stored as id 0.
      int key = jsonObject.optInt("key");
      String value = jsonObject.optString("value");
      allNotificationsMap.put(key, value);
    }
  }

  @Override
  public boolean onNewIntent(Intent intent) {

    // Stores the new intent as the activity's current one, so a later getIntent call, such as the
    // one in initialize, sees the latest launch. This requires an attached activity binding.
    mActivityPluginBinding.getActivity().setIntent(intent);
    return sendNewIntentEvent(intent, "onNewIntent");
  }

  /**
   * Sends the intent extras to the Flutter side.
   *
   * @param intent
   * @param calledFrom
   * @return true only if intent has baby_uid extra and wasn't launched from recents
   */
  private boolean sendNewIntentEvent(Intent intent, String calledFrom) {

    // An intent reopened from recents carries the extras of its original launch, so skipping it
    // keeps an old deep link from being sent to Dart again.
    if (wasLaunchedFromRecents(intent)) {
      return false;
    }

    Bundle bundle = intent.getExtras();
    // Only intents carrying "baby_uid" are forwarded. Deep-link intents built in
    // showDaNotification always set it.
    if (bundle != null && intent.hasExtra("baby_uid")) {
      Map<String, Object> data = new HashMap<>();
      if (intent.getAction() != null) {
        data.put("intent_action", intent.getAction());
      }
      for (String key : bundle.keySet()) {
        Object value = bundle.get(key);
        if (value != null) {
          data.put(key, value);
        }
      }
      // Added after the extras, so it overwrites any extra that is also named "calledFrom".
      data.put("calledFrom", calledFrom);
      invokeChannelMethod(mContext, METHOD_NEW_INTENT, data);
      return true;
    }
    return false;
  }

  private boolean wasLaunchedFromRecents(Intent intent) {
    // Tests the one flag bit: true only when FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY is set, whatever
    // the other flags are.
    return (intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY;
  }

  @RequiresApi(api = Build.VERSION_CODES.O)
  private void setupGeneralNotificationsChannel(Context context) {
    // A channel's importance, lights and vibration cannot be changed by the app once created, so
    // the channel is built only when it does not exist yet.
    if (notificationManager.getNotificationChannel(CHANNEL_GENERAL) == null) {
      NotificationChannel notificationChannel =
              new NotificationChannel(CHANNEL_GENERAL,
                      "General",
                      NotificationManager.IMPORTANCE_HIGH
              );

      notificationChannel.setName("General");
      notificationChannel.enableLights(true);
      int notificationColorAccent = ContextCompat.getColor(context, android.R.color.holo_orange_dark);
      notificationChannel.setLightColor(notificationColorAccent);
      notificationChannel.enableVibration(true);
      // Android reads the pattern as a wait, then alternating on and off times: wait 100 ms, then
      // vibrate 200 ms.
      long[] vibrationPattern = {100, 200};
      notificationChannel.setVibrationPattern(vibrationPattern);

      notificationManager.createNotificationChannel(notificationChannel);
    }
  }

  @RequiresApi(api = Build.VERSION_CODES.O)
  private void setupReminderNotificationsChannel(Context context) {
    if (notificationManager.getNotificationChannel(CHANNEL_REMINDERS) == null) {
      NotificationChannel notificationChannel =
              new NotificationChannel(CHANNEL_REMINDERS,
                      "Reminders",
                      NotificationManager.IMPORTANCE_HIGH
              );

      notificationChannel.enableLights(true);
      int notificationColorAccent = ContextCompat.getColor(context, android.R.color.holo_orange_dark);
      notificationChannel.setLightColor(notificationColorAccent);
      notificationChannel.enableVibration(true);
      // Wait 100 ms, vibrate 200 ms, then pause 300 ms, a pattern that differs from the general
      // channel's.
      long[] vibrationPattern = {100, 200, 300};
      notificationChannel.setVibrationPattern(vibrationPattern);

      notificationManager.createNotificationChannel(notificationChannel);
    }
  }

  @RequiresApi(api = Build.VERSION_CODES.O)
  private void setupStickyNotificationsChannel() {
    if (notificationManager.getNotificationChannel(CHANNEL_STICKY) == null) {
      NotificationChannel notificationChannel =
              new NotificationChannel(CHANNEL_STICKY,
                      "Sticky notifications",
                      NotificationManager.IMPORTANCE_DEFAULT
              );
      // Clearing the sound keeps the frequent re-posts of sticky notifications silent.
      notificationChannel.setSound(null, null);
      notificationManager.createNotificationChannel(notificationChannel);
    }
  }

  /**
   * Runs on the refresh thread. The order matters: parse both lists, post what changed, cancel
   * what vanished, then persist the map.
   */
  private void updateNotifications(MethodCall call) {

    Map arguments = (Map)call.arguments();

    ArrayList<Integer> activeNotificationsList = new ArrayList<>();
    Map<String, Pair<Object, Integer>> childInProgressCountMap = new HashMap<>();
    // -----------------------------------------

    ArrayList<Map<String, Object>> notificationsList = (ArrayList<Map<String, Object>>) arguments.get("daNotificationsList");
    // A missing list returns before the cancellation and persisting steps, so the map and posted
    // notifications stay as they were.
    if (notificationsList == null) return;

    //let's parse notifications data
    ArrayList<NotificationDetails> notifs = new ArrayList<>();
    for (Map<String, Object> map : notificationsList) {
      NotificationDetails notificationDetails = NotificationDetails.from(map);
      notifs.add(notificationDetails);

      if (!notificationDetails.isDaInProgress()) {
        String childUid = notificationDetails.getBaby().getUid();
        if (childInProgressCountMap.containsKey(childUid)) {
          int oldCount = childInProgressCountMap.get(childUid).second;
          Pair<Object, Integer> value = new Pair<>(notificationDetails.getBaby(), oldCount + 1);
          childInProgressCountMap.put(childUid, value);
        } else {
          Pair<Object, Integer> value = new Pair<>(notificationDetails.getBaby(), 1);
          childInProgressCountMap.put(childUid, value);
        }
      }
    }

    notificationsList = (ArrayList<Map<String, Object>>) arguments.get("quickAddNotificationsList");
    if (notificationsList == null) return;
    
    //parse quick add notifications
    ArrayList<QuickAddNotificationDetails> quickAddNotifs = new ArrayList<>();
    for (Map<String, Object> map : notificationsList) {
      QuickAddNotificationDetails notificationDetails = QuickAddNotificationDetails.from(map);
      quickAddNotifs.add(notificationDetails);

      String childUid = notificationDetails.getBaby().getUid();
      if (childInProgressCountMap.containsKey(childUid)) {
        int oldCount = childInProgressCountMap.get(childUid).second;
        Pair<Object, Integer> value = new Pair<>(notificationDetails.getBaby(), oldCount + 1);
        childInProgressCountMap.put(childUid, value);
      } else {
        Pair<Object, Integer> value = new Pair<>(notificationDetails.getBaby(), 1);
        childInProgressCountMap.put(childUid, value);
      }
    }
    // ------------------------------------------

    //show da notifications
    for (NotificationDetails details : notifs) {
      if (needToRefreshNotification(details.getNotificationHash(), details.getNotificationId())) {
        showDaNotification(details);
      }
      // Every listed id counts as active, even when no re-post was needed, so that
      // cancelInvalidNotifications keeps it.
      activeNotificationsList.add(details.getNotificationId());
    }

    //show quick add notifications
    for (QuickAddNotificationDetails details : quickAddNotifs) {
      if (needToRefreshNotification(details.getNotificationHash(), details.getNotificationId())) {
        showQuickAddNotification(details);
      }
      allNotificationsMap.put(details.getNotificationId(), details.getNotificationHash());
      activeNotificationsList.add(details.getNotificationId());
    }

    //Cancel notifications, that don't exist anymore
    cancelInvalidNotifications(activeNotificationsList);

    // Runs only after a complete pass, so the stored cache matches the notifications that are now
    // posted.
    updateNotificationsPref();
  }

  private void cancelInvalidNotifications(ArrayList<Integer> activeNotificationsList) {
    // The iterator of a ConcurrentHashMap allows removing entries while iterating, without a
    // ConcurrentModificationException.
    Iterator<Map.Entry<Integer, String>> entries = allNotificationsMap.entrySet().iterator();
    while (entries.hasNext()) {
      Map.Entry<Integer, String> pair = entries.next();
      // Each check is a linear scan of the active list. Ids that were posted but never recorded in
      // the map are not cancelled here.
      if (!activeNotificationsList.contains(pair.getKey())) {
        notificationManager.cancel(pair.getKey());
        allNotificationsMap.remove(pair.getKey());
      }
    }
  }

  private void showDaNotification(NotificationDetails details) {
    final String childUid = details.getBaby().getUid();
    final String childName = details.getBaby().getName();
    // The position is shifted by one so that quick-add's "_0" key sorts first: for a child named
    // "Mia", position 0 gives "Mia_1" after "Mia_0".
    String sortKey = childName + "_" + (details.getPosition() + 1);
    int smallIcon = Utils.getNotificationSmallIcon(mContext, details.getDaType().getIconName());
    // All activity notifications start on the silent sticky channel; the reminder branch below may
    // switch the channel.
    NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, CHANNEL_STICKY)
            .setSmallIcon(smallIcon)
            .setSortKey(sortKey)
            .setOngoing(true);

    // Set to false when the notification is made dismissible; it is then not recorded under its
    // new hash, so a later update still treats it as needing a refresh.
    boolean saveNotification = true;

    if (details.getDa() != null) {// no da object yet

      if (details.isDaInProgress()) {

        //create deep link intent to open da page in-app
        Intent intent = new Intent(mContext, Utils.getMainActivityClass(mContext));
        intent.setAction("OPEN_DA_EDIT_SCREEN");
        intent.putExtra("da_uid", details.getDa().getUid());
        intent.putExtra("baby_uid", childUid);
        intent.putExtra("da_type_uid", details.getDaType().getUid());

        builder.setSmallIcon(Utils.getInProgressNotificationSmallIcon(mContext, details.getDaType().getIconName()))
                .setContentIntent(PendingIntent.getActivity(mContext, details.getNotificationId(), intent, PendingIntent.FLAG_UPDATE_CURRENT))// to support deep link
                .setGroup(details.getDa().getUid())
                .setPriority(NotificationCompat.PRIORITY_HIGH);

      } else if (details.getReminder() != null && details.getReminder().isExpired() && details.getReminder().shouldNotifyUser()) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
          // From API 26 sound, lights and vibration come from the reminders channel.
          builder.setChannelId(BabyDaybookNotificationsPlugin.CHANNEL_REMINDERS)
                  .setGroup(childUid + details.getDaType());

        } else {
          // Before channels existed, the alert is set on each notification: maximum priority, the
          // default sound, and the baby's colour with lights on 500 ms and off 2000 ms.
          final Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
          builder.setPriority(NotificationCompat.PRIORITY_MAX)
                  .setSound(defaultSoundUri)
                  .setGroup(childUid + details.getDaType().getUid())
                  .setLights(Utils.getBabyUiColor(details.getBaby().getUiColorCode()), 500, 2000);
        }

        if (!details.getDaType().isStickyNotificationsEnabled()) {// if user disabled this type stickies

          builder.setOngoing(false);
          saveNotification = false;
        }
      }

      if (details.getDaType().isStickyNotificationsEnabled() && !details.isDaInProgress()) {
        // schedule resume-allowed alarm when da ended less than 20 min ago

        org.joda.time.Duration diffFromNow = new org.joda.time.Duration(details.getDa().getEndMillis(), DateTime.now().getMillis());
        if (diffFromNow.getStandardMinutes() < Utils.RESUME_ALLOWED_MINUTES) {
          ResumeAllowedBrReceiver.scheduleAlarm(mContext, childUid, details.getDa(), details.getDaType().getUid());
        }
      }
    }

    RemoteViews remoteViews;
    // Picks one of three layouts: a single event when there is no end time, otherwise with or
    // without left and right sides.
    if (!details.getDaType().isWithEndTime()) {// da type without end time
      remoteViews = new SingleDaRemoteView(mContext, details);
    } else {// da type with end time

      if (details.getDaType().isWithLeftRightSide()) {// da type with left\right sides. for example - breastfeeding and pumping
        remoteViews = new DaWithSidesRemoteView(mContext, details);
      } else {// regular da with endTime (for example - sleep)
        remoteViews = new DaNoSidesRemoteView(mContext, details);
      }
    }

    // finalize notification
    builder.setCustomContentView(remoteViews);
    // Posting again under an id that is already shown replaces that notification instead of adding
    // a second one.
    notificationManager.notify(details.getNotificationId(), builder.build());

    if (saveNotification) {
      allNotificationsMap.put(details.getNotificationId(), details.getNotificationHash());
    }
  }

  private void showQuickAddNotification(QuickAddNotificationDetails details) {
    // "_0" sorts ahead of the "_1" and higher keys this child's activity notifications use.
    String sortKey = details.getBaby().getName() + "_0";
    int smallIcon = Utils.getNotificationSmallIcon(mContext, "baby_face");
    NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, CHANNEL_STICKY)
            .setSmallIcon(smallIcon)
            .setSortKey(sortKey)
            .setOngoing(true);

    builder.setCustomContentView(new QuickAddNotificationRemoteView(mContext, details));
    notificationManager.notify(details.getNotificationId(), builder.build());
    allNotificationsMap.put(details.getNotificationId(), details.getNotificationHash());
  }

  /**
   * Notification needs a refresh when it is not in allNotificationsMap, when its stored hash
   * differs from the new one, or when it is no longer active.
   */
  private boolean needToRefreshNotification(String notificationHash, int notificationId) {
    // For an id missing from the map, get returns null and equals gives false, so hashEqual is
    // false. A stored hash "a1" against a new "b2" also forces a refresh.
    boolean hashEqual = notificationHash.equals(allNotificationsMap.get(notificationId));
    return !allNotificationsMap.containsKey(notificationId)
            || !hashEqual
            || !isNotificationActive(notificationId);
  }

  private boolean isNotificationActive(int notificationId) {
    // getActiveNotifications exists only from API 23.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      try {
        if (notificationManager != null) {
          for (StatusBarNotification statusBarNotification : notificationManager.getActiveNotifications()) {
            if (statusBarNotification.getId() == notificationId) {
              return true;
            }
          }
        }
      } catch (Exception e) {
        // A failed lookup counts as not shown, which makes the caller re-post.
        e.printStackTrace();
      }
      return false;
    } else {
      // Before API 23 a notification is assumed to be shown, so only a missing entry or a changed
      // hash triggers a re-post.
      return true;
    }
  }

  private void updateNotificationsPref() {
    Iterator<Map.Entry<Integer, String>> entries = allNotificationsMap.entrySet().iterator();
    // Every save rebuilds the whole set, so entries removed from the map also leave the stored
    // cache. For example, id 5 with hash "abc" is stored as a JSON object with key 5 and value
    // "abc".
    Set<String> set = new HashSet<>();
    while (entries.hasNext()) {
      Map.Entry<Integer, String> pair = entries.next();
      JSONObject jsonObject = new JSONObject();
      try {
        jsonObject.put("key", pair.getKey());
        jsonObject.put("value", pair.getValue());
      } catch (JSONException e) {
        e.printStackTrace();
      }
      set.add(jsonObject.toString());
    }

    // apply writes asynchronously; the in-memory map is already current, so nothing on the refresh
    // thread waits for the write.
    mContext.getSharedPreferences(SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE)
            .edit()
            .putStringSet(PREF_NOTIFICATIONS_CACHE, set)
            .apply();
  }

  /**
   * Non-null only while an activity is attached; onNewIntent and the launch-intent check in
   * initialize read it.
   */
  private ActivityPluginBinding mActivityPluginBinding;
  
  @Override
  public void onAttachedToActivity(ActivityPluginBinding activityPluginBinding) {
    mActivityPluginBinding = activityPluginBinding;
    // Registered on each attach and removed on each detach, so this object is never listed twice
    // on one binding.
    mActivityPluginBinding.addOnNewIntentListener(this);
  }

  @Override
  public void onDetachedFromActivityForConfigChanges() {
    mActivityPluginBinding.removeOnNewIntentListener(this);
    mActivityPluginBinding = null;
  }

  @Override
  public void onReattachedToActivityForConfigChanges(ActivityPluginBinding activityPluginBinding) {
    mActivityPluginBinding = activityPluginBinding;
    mActivityPluginBinding.addOnNewIntentListener(this);
  }

  @Override
  public void onDetachedFromActivity() {
    // Same cleanup as a configuration-change detach: stop receiving new intents and drop the
    // activity reference.
    mActivityPluginBinding.removeOnNewIntentListener(this);
    mActivityPluginBinding = null;
  }
  
}
