/*
 * Base for the plugin's broadcast receivers. For each broadcast with a non-null action, the
 * subclass supplies a channel method name and an argument map, and both are handed to the plugin's
 * invokeChannelMethod together with the receiving context.
 */
package com.ralrizo.plugins.baby_daybook_notifications.brreceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralrizo.plugins.baby_daybook_notifications.BabyDaybookNotificationsPlugin;

import java.util.Map;

public abstract class BaseBrReceiver extends BroadcastReceiver {

    private static final String TAG = "BaseBrReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        handleOnReceive(context, intent);
    }

    void handleOnReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Broadcasts without an action are dropped before either subclass hook is called.
        if (action == null) return;
        String channelMethod = getChannelMethod(action);
        Map<String, Object> result = getExtrasMap(intent);
        BabyDaybookNotificationsPlugin.invokeChannelMethod(context, channelMethod, result);
    }

    abstract String getChannelMethod(String action);

    abstract Map<String, Object> getExtrasMap(Intent intent);

}
