/*
 * Runs in the background to bring the ongoing notifications in line with the daily actions in
 * progress stored in SQLite. Each action's notification id is the hash code of its uid. The
 * allNotificationsMap of the given NotificationsMgr is shared state that maps each posted id to
 * the action hash it was last shown with, so an action is posted again only when it is new or has
 * changed. Ids seen in this pass are collected, then each mapped id not among them is cancelled,
 * and the manager's preferences are saved last. The finished flag makes both loops stop early and
 * return false.
 */
package com.ralrizo.babydaybook.notifications;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;

import com.ralrizo.babydaybook.AppMainActivity;
import com.ralrizo.babydaybook.MyApp;
import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.data.firebase.FirebaseAuthMgr;
import com.ralrizo.babydaybook.data.firebase.UserStatic;
import com.ralrizo.babydaybook.data.models.Baby;
import com.ralrizo.babydaybook.data.models.DailyAction;
import com.ralrizo.babydaybook.data.sqlite.BabyStatic;
import com.ralrizo.babydaybook.data.sqlite.DailyActionStatic;
import com.ralrizo.babydaybook.remoteviews.BreastFeedingRemoteView;
import com.ralrizo.babydaybook.remoteviews.DANoSidesRemoteView;
import com.ralrizo.babydaybook.utils.AppLog;

import java.util.ArrayList;
import java.util.Map;

public class GetDailyActionsInProgressAsync extends AsyncTask<Object, String, Boolean>
{
    private NotificationsMgr notificationsMgr;
    /**
     * Ids kept in the current pass. It is cleared at the start of each run and read by the cancel
     * loop to decide which mapped ids survive.
     */
    private ArrayList<Integer> notificationIds = new ArrayList<>();
    /**
     * Set by setFinished and never reset, so once it is true any later run of doInBackground
     * returns false at its first loop check.
     */
    private boolean finished;

    public GetDailyActionsInProgressAsync(NotificationsMgr notificationsMgr)
    {
        this.notificationsMgr = notificationsMgr;
    }

    @Override
    protected Boolean doInBackground(Object... params)
    {
        notificationIds.clear();        
        ArrayList<DailyAction> daList = MyApp.getInstance().uiDataCtrl.getDailyActionsInProgressFromSqlite();
        
        for (DailyAction da : daList)
        {
            AppLog.d("isBabyNotificationsMutedBySignedInUser: " + UserStatic.isBabyNotificationsMutedBySignedInUser(da.getBabyUid()) +
                ", isAuthenticated: " + FirebaseAuthMgr.getInstance().isAuthenticated());
            
            // The same uid always gives the same id, so posting an action again replaces its
            // earlier notification instead of adding a second one.
            int notificationId = da.getUid().hashCode();
            
            // skip (next dailyAction) if it is a baby I create (or I am his caregiver)
            // and I disabled notifications for this baby
            if(FirebaseAuthMgr.getInstance().isAuthenticated() && UserStatic.isSignedInUserBabyCreatorOrCaregiver(da.getBabyUid()) && 
                    (!UserStatic.isSignedInUserBabyCreatorOrCaregiver(da.getBabyUid()) 
                    || UserStatic.isBabyNotificationsMutedBySignedInUser(da.getBabyUid())))
            {
                continue;
            }
            
            // return if cancelled or finished asap, we may be cancelling notifications with next loop, it's critical
            if (isCancelled() || finished)
            {
                return false;
            }

            AppLog.d("da.getHash(): " + da.getHash() + ", hash in allNotificationsMap: " + notificationsMgr.allNotificationsMap.get(notificationId));

            // check if it is needed to notify or not, this is checked to not regenerate
            // (re-notify - update) everything every time all notifications are asked for.
            if (!notificationsMgr.allNotificationsMap.containsKey(notificationId) || !da.getHash().equals(notificationsMgr.allNotificationsMap.get(notificationId)))
            {
                showNotification(da, notificationId);
            }

            // Added even when nothing was posted, so an unchanged action is not cancelled below.
            notificationIds.add(notificationId);
        }

        // cancel notifications of daily actions that are no longer shown
        for (Map.Entry<Integer, String> mapEntry : notificationsMgr.allNotificationsMap.entrySet())
        {
            if (isCancelled() || finished)
            {
                return false;
            }

            // Example: the map holds 123 and 456 while this pass kept only 123, so only 456 is
            // cancelled.
            if (!notificationIds.contains(mapEntry.getKey()))
            {
                notificationsMgr.cancelNotification(mapEntry.getKey());
                AppLog.d("cancelled notificationId: " + mapEntry.getKey()); 
            }
        }
        
        notificationsMgr.updateNotificationsPref();
        return true;
    }
    
    @Override
    protected void onCancelled()
    {
        super.onCancelled();
        // Marks the task done, so isFinished reports true whether the task ended by cancel or by
        // completion.
        setFinished();
    }
    
    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
        AppLog.d("");
    }
    
    @Override
    protected void onPostExecute(Boolean success)
    {
        AppLog.d("");
        setFinished();
    }
    
    public void setFinished()
    {
        finished = true;
    }
    
    public boolean isFinished()
    {
        return finished;
    }
    
    /**
     * Builds and posts one ongoing notification for an action. It does nothing when the action is
     * null or its baby is not found, and the map is then left unchanged, so the action is tried
     * again on the next pass.
     */
    @SuppressWarnings("deprecation")
    private void showNotification(DailyAction dailyAction, int notificationId)
    {        
        // dailyAction
        if (dailyAction != null)
        {
            // baby
            Baby baby = BabyStatic.getBabyByUid(dailyAction.getBabyUid());
            
            AppLog.d("dailyAction.getBabyUid(): " + dailyAction.getBabyUid() + ", dailyAction.getUid(): " + dailyAction.getUid());
            
            // baby
            if (baby != null)
            {            
                AppLog.d("dailyAction type: " + MyApp.getInstance().getString(DailyActionStatic.getTitleResId(dailyAction.getType())));
                
                // notification
                AppLog.d("notificationId: " + notificationId + ", dailyAction.uid: " + dailyAction.getUid());
                Intent intent = new Intent(MyApp.getInstance(), AppMainActivity.class);
                intent.putExtra("EXTRA_GOTO_FRAGMENT_TAG", "DAILY_ACTIONS_FRAGMENT_TAG");
                intent.putExtra("EXTRA_DAILY_ACTION_UID", dailyAction.getUid());
                // Using the notification id as the request code keeps one PendingIntent per
                // action. FLAG_UPDATE_CURRENT refreshes its extras when the same action is posted
                // again.
                PendingIntent pIntent = PendingIntent.getActivity(MyApp.getInstance(), notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                
                // The chronometer counts up from the action's start time, and ongoing keeps the
                // notification from being swiped away while the action runs.
                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(MyApp.getInstance())
                    .setContentIntent(pIntent)
                    .setSmallIcon(DailyActionStatic.getNotificationIcon(dailyAction.getType()))
                    .setUsesChronometer(true)
                    .setWhen(dailyAction.getStartMillis())
                    .setSound(null)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setOngoing(true);
                
                // remoteViews
                if (DailyActionStatic.isTypeBreastfeeding(dailyAction.getType()))
                {
                    BreastFeedingRemoteView breastFeedingRemoteView = new BreastFeedingRemoteView(MyApp.getInstance().getPackageName(), 
                        R.layout.da_remote_layout, dailyAction, baby, notificationId, mBuilder);
                    
                    mBuilder.setCustomContentView(breastFeedingRemoteView);
                }
                else
                {
                    DANoSidesRemoteView daNoSidesRemoteView = new DANoSidesRemoteView(MyApp.getInstance().getPackageName(), 
                        R.layout.da_remote_layout, dailyAction, baby, notificationId, mBuilder);
                    
                    mBuilder.setCustomContentView(daNoSidesRemoteView);
                }
                
                // The hash is recorded before notify, so if notify throws, the failure is only
                // printed and the action is not posted again until its hash changes.
                notificationsMgr.allNotificationsMap.put(notificationId, dailyAction.getHash());
                
                try
                {
                    notificationsMgr.notificationManager.notify(notificationId, mBuilder.build());
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }
}
