/*
 * Runs a background sync as queued JobIntentService work: startService enqueues the work only when
 * AsyncsMgr reports that no SyncMissingDataAsync is running. onHandleWork starts the UI data
 * controller's background sync and then holds the work for about ten seconds. When the work stops
 * or the service is destroyed while the app is not visible, the Firebase listeners for all babies
 * are removed.
 */
package com.ralrizo.babydaybook.data;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;
import android.widget.Toast;

import com.ralrizo.babydaybook.AppConfig;
import com.ralrizo.babydaybook.AsyncsMgr;
import com.ralrizo.babydaybook.MyApp;
import com.ralrizo.babydaybook.log.AppLog;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class SyncService extends JobIntentService {

  public SyncService() {
    AppLog.d("");
  }

  public static void startService() {
    if (!AsyncsMgr.getInstance().isSyncMissingDataAsyncRunning()) {
      // JobIntentService requires the same job id every time it is used with the same service
      // class.
      enqueueWork(MyApp.getInstance(), SyncService.class, 1000, new Intent(MyApp.getInstance(), SyncService.class));
      AppLog.d("Service started");
    }
  }

  @Override
  protected void onHandleWork(@NonNull Intent intent) {
    final CountDownLatch latch = new CountDownLatch(1);

    // The wait below keeps the work, and so the service, alive for up to ten seconds after this
    // call.
    MyApp.getInstance().uiDataCtrl.startBackgroundSync();

    try {
      // Keep the work alive for a while; the latch is never counted down
      //noinspection ResultOfMethodCallIgnored
      latch.await(10, TimeUnit.SECONDS);
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
  }

  @Override
  public boolean onStopCurrentWork() {
    AppLog.d("Service work stopped");
    if (!MyApp.getInstance().isAppVisible()) {
      MyApp.getInstance().uiDataCtrl.removeFirebaseDataListenersForAllBabies();
    }
    // Returning true asks the system to reschedule the stopped work.
    return true;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    AppLog.d("Service created");
    if (AppConfig.isFlavorDev()) {
      Toast.makeText(this, "Service created", Toast.LENGTH_SHORT).show();
    }
  }

  @Override
  public void onDestroy() {
    // A visible app keeps its listeners; they are removed only when no UI is shown.
    if (!MyApp.getInstance().isAppVisible()) {
      MyApp.getInstance().uiDataCtrl.removeFirebaseDataListenersForAllBabies();
    }
    if (AppConfig.isFlavorDev()) {
      Toast.makeText(this, "Service destroyed", Toast.LENGTH_SHORT).show();
    }
    AppLog.d("Service destroyed");
  }
}
