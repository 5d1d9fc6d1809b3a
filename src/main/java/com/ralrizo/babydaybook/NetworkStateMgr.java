/*
 * Answers connectivity questions from the platform ConnectivityManager, reading the active network
 * afresh on every call. The instance is built when the class first loads, so MyApp's instance must
 * already exist by then.
 */
package com.ralrizo.babydaybook;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ralrizo.babydaybook.log.AppLog;

public class NetworkStateMgr {

    private static NetworkStateMgr instance = new NetworkStateMgr();

    private final ConnectivityManager connectivityManager;

    public NetworkStateMgr() {
        AppLog.d("");
        connectivityManager = (ConnectivityManager) MyApp.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public static NetworkStateMgr getInstance() {
        return instance;
    }

    public void registerOnNetworkStateChangeReceiver() {
    }

    public void unregisterOnNetworkStateChangeReceiver() {
    }

    public synchronized boolean isConnectedToInternetUsingDataNetwork() {
        NetworkInfo activeNetworkInfo = this.connectivityManager.getActiveNetworkInfo();
        // A null active network means nothing is connected, so the result is false. Only the
        // mobile type passes, so WiFi and other connected types return false here.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected()
                && activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    public synchronized boolean isConnectedToInternet() {
        NetworkInfo activeNetworkInfo = this.connectivityManager.getActiveNetworkInfo();
        // Any connected active network counts, including types that neither the mobile check nor
        // the WiFi check accepts.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * @return true, if the active network is connected and uses WiFi.
     */
    public synchronized boolean isConnectedToInternetUsingWiFi() {
        NetworkInfo activeNetworkInfo = this.connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected()
                && activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
