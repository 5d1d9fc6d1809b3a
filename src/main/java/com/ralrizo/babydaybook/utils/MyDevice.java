/*
 * A single instance, created when the class is first used, holds the device id, app version,
 * device name and OS version, each read once from the system. The fields are final, so they keep
 * those values for the life of the process. isGooglePlayServicesAvailable, by contrast, asks again
 * on every call.
 */
package com.ralrizo.babydaybook.utils;

import android.os.Build;
import android.provider.Settings;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.ralrizo.babydaybook.MyApp;
import com.ralrizo.babydaybook.Static;

/**
 * Facts about this device and install. deviceUid keys the encrypted prefs, so they cannot be
 * copied to another device.
 */
public class MyDevice {

    private static MyDevice instance = new MyDevice();

    public final String deviceUid;
    public final String appVersion;
    public final String deviceName;
    public final String deviceOS;

    public static MyDevice getInstance() {
        return instance;
    }

    private MyDevice() {
        String androidId = Settings.Secure.getString(MyApp.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
        // Some devices and emulators report no id; a fixed one still lets the prefs be read back.
        deviceUid = androidId != null ? androidId : "unknown_device";
        appVersion = Static.getAppVersionName() + " (" + Static.getAppVersionCode() + ")";
        deviceName = Build.MANUFACTURER + " " + Build.MODEL;
        deviceOS = "Android " + Build.VERSION.RELEASE;
    }

    public boolean isGooglePlayServicesAvailable() {
        // Only SUCCESS counts; any other result, such as an update being required, gives false.
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(MyApp.getInstance()) == ConnectionResult.SUCCESS;
    }
}
