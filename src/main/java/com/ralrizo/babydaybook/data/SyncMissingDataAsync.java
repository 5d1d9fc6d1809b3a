/*
 * Runs on a background thread to reconcile local SQLite with Firebase for a set of babies.
 * onPreExecute detaches the UI's Firebase listeners, registers a connection tag and posts a status
 * event. doInBackground then gathers baby uids if none were given, syncs babies, groups, growth
 * and user settings for each baby, and afterwards pages through each baby's daily actions. Every
 * Firebase read is a one-shot listener whose callback hands the work to a background executor and
 * counts down a latch the task thread waits on, so the steps run one after another. setFinished,
 * reached from onPostExecute or onCancelled, undoes what onPreExecute set up.
 */
package com.ralrizo.babydaybook.data;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;

import com.ralrizo.babydaybook.Constants;
import com.ralrizo.babydaybook.ExecutorMgr;
import com.ralrizo.babydaybook.MyApp;
import com.ralrizo.babydaybook.Static;
import com.ralrizo.babydaybook.analytics.AnalyticsMgr;
import com.ralrizo.babydaybook.data.firebase.FirebaseAuthMgr;
import com.ralrizo.babydaybook.data.firebase.FirebaseConnectionMgr;
import com.ralrizo.babydaybook.data.models.Baby;
import com.ralrizo.babydaybook.events.SyncMissingStatusChangedEvent;
import com.ralrizo.babydaybook.log.AppLog;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;

public class SyncMissingDataAsync extends AsyncTask<Object, String, Boolean> {

  /**
   * Page size for daily actions: a page that returns exactly this many children causes another
   * read.
   */
  private final int batchSize = 1000;
  /**
   * Null from the constructor means doInBackground must discover the uids; being a Set, a uid
   * found in several sources is kept once, and it is iterated twice, once per phase.
   */
  private Set<String> babyUids;
  private NonUiDataCtrl nonUiDataCtrl = MyApp.getInstance().nonUiDataCtrl;
  /**
   * Set by setFinished and read by throwIfCanceled, so the next precondition check of a running
   * sync throws once this is true.
   */
  public boolean finished;
  /**
   * Written only on the failure path of doInBackground: the exception message, or its toString
   * when the message is null.
   */
  private String errorMessage;

  /**
   * A non-null set is used as given and the uid discovery in doInBackground is skipped.
   */
  public SyncMissingDataAsync(@Nullable Set<String> uids) {
    AppLog.d("");

    this.babyUids = uids;
  }

  @Override
  protected void onPreExecute() {
    super.onPreExecute();
    AnalyticsMgr.getInstance().logSyncMissingStartedEvent();
    // Restored in setFinished only if the app is visible at that moment.
    MyApp.getInstance().uiDataCtrl.removeFirebaseDataListenersForAllBabies();

    // Paired with removeFromMap on the same tag in setFinished.
    FirebaseConnectionMgr.getInstance().addToMap("TAG_SYNC_MISSING");
    // Posted here and again in setFinished, so subscribers see both the start and the end of a
    // sync.
    EventBus.getDefault().post(new SyncMissingStatusChangedEvent());
  }

  @Override
  protected Boolean doInBackground(Object... objects) {
    AppLog.d("");

    long startTime = SystemClock.uptimeMillis();

    try {
      // Each check throws, and the catch below turns that into a false result with errorMessage
      // set.
      checkSyncPreconditions();
      // Sources are read in order: created babies, accepted invites, then SQLite rows; a Firebase
      // read that times out adds nothing and is not an error.
      if (babyUids == null) {
        babyUids = new HashSet<>();

        fetchBabyUidsFromFirebaseIndex();

        fetchBabyUidsFromFirebase();

        collectBabyUidsFromSqlite();
      }

      // PHASE 1: Sync "babies", "groups" and "growth" of each baby
      for (String babyUid : babyUids) {
        // Runs before the SQLite check below, so that check sees whatever this sync wrote for the
        // baby.
        syncTable(babyUid, "babies");
        if (nonUiDataCtrl.getBabyFromSqlite(babyUid) == null) {
          // Baby is not in SQLite => skip its data
          continue;
        }
        syncTable(babyUid, "groups");
        syncTable(babyUid, "growth");
        downloadUserTable(babyUid);
      }

      // PHASE 2: Sync daily actions of each baby
      for (String babyUid : babyUids) {
        if (nonUiDataCtrl.getBabyFromSqlite(babyUid) == null) {
          // Baby is not in SQLite => skip its data
          continue;
        }
        syncDailyActions(babyUid);
      }


      AppLog.d("duration: " + (SystemClock.uptimeMillis() - startTime) + " ms");
      AnalyticsMgr.getInstance().logSyncMissingCompletedEvent();
      return true;

    } catch (Exception e) {
      // One exception ends the whole sync, so babies not yet reached are left unsynced.
      AppLog.e("Exception: " + e);
      e.printStackTrace();
      if (e.getMessage() != null) {
        errorMessage = e.getMessage();
      } else {
        errorMessage = e.toString();
      }
      return false;
    }

  }

  /**
   * Adds local babies whose owner uid is empty or equals the signed-in user; babies owned by other
   * users are left out.
   */
  private void collectBabyUidsFromSqlite() {
    AppLog.d("babyUidsSet.size(): " + babyUids.size());
    ArrayList<Baby> babiesList = nonUiDataCtrl.getBabiesListFromSqlite();
    AppLog.d("babiesList.size(): " + babiesList.size());
    for (Baby baby : babiesList) {
      if (baby.getUserUid().equals("") || baby.getUserUid().equals(FirebaseAuthMgr.getInstance().getUserUid())) {
        babyUids.add(baby.getUid());
      }
    }
    AppLog.d("babyUidsSet.size(): " + babyUids.size());
  }

  /**
   * Registers a listener through setAcceptedInvitesListener, blocks for up to the timeout, then
   * merges the keys with the prefix removed; for example, "babyUid_abc" becomes "abc", and a key
   * that is only the prefix becomes empty and is skipped.
   */
  private void fetchBabyUidsFromFirebase() {
    final CountDownLatch latch = new CountDownLatch(1);
    final Set<String> fetched = new HashSet<>();
    nonUiDataCtrl.setAcceptedInvitesListener(new ValueEventListener() {
      @Override
      public void onDataChange(DataSnapshot dataSnapshot) {
        // The callback and the waiting task thread are different threads; locking on the same set
        // here and in the merge below keeps the copy consistent and visible.
        synchronized (fetched) {
          if (dataSnapshot.getValue() != null) {
            for (DataSnapshot dataSnapshotChild : dataSnapshot.getChildren()) {
              if (dataSnapshotChild.getKey() != null) {
                String babyUid = dataSnapshotChild.getKey().replace("babyUid_", "");
                if (StringUtils.isNotEmpty(babyUid)) {
                  fetched.add(babyUid);
                }
              }
            }
          }
        }
        latch.countDown();
      }

      @Override
      public void onCancelled(DatabaseError databaseError) {
        // Ends the wait at once with nothing fetched instead of waiting for the timeout.
        latch.countDown();
      }
    });


    // A timeout or interrupt is not treated as an error: whatever arrived by then, possibly
    // nothing, is merged.
    try {
      //noinspection ResultOfMethodCallIgnored
      latch.await(Constants.SYNC_MISSING_COUNT_DOWN_LATCH_TIMEOUT, TimeUnit.SECONDS);
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
    synchronized (fetched) {
      babyUids.addAll(fetched);
    }
  }

  /**
   * Same steps as fetchBabyUidsFromFirebase but through setCreatedBabiesListener; it runs first in
   * doInBackground.
   */
  private void fetchBabyUidsFromFirebaseIndex() {
    final CountDownLatch latch = new CountDownLatch(1);
    final Set<String> fetched = new HashSet<>();
    nonUiDataCtrl.setCreatedBabiesListener(new ValueEventListener() {
      @Override
      public void onDataChange(DataSnapshot dataSnapshot) {
        synchronized (fetched) {
          if (dataSnapshot.getValue() != null) {
            for (DataSnapshot dataSnapshotChild : dataSnapshot.getChildren()) {
              if (dataSnapshotChild.getKey() != null) {
                String babyUid = dataSnapshotChild.getKey().replace("babyUid_", "");
                if (StringUtils.isNotEmpty(babyUid)) {
                  fetched.add(babyUid);
                }
              }
            }
          }
        }
        latch.countDown();
      }

      @Override
      public void onCancelled(DatabaseError databaseError) {
        latch.countDown();
      }
    });


    try {
      //noinspection ResultOfMethodCallIgnored
      latch.await(Constants.SYNC_MISSING_COUNT_DOWN_LATCH_TIMEOUT, TimeUnit.SECONDS);
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
    synchronized (fetched) {
      babyUids.addAll(fetched);
    }
  }

  /**
   * Checks run in this order and the first one that fails throws; its message becomes
   * errorMessage.
   */
  private void checkSyncPreconditions() throws Exception {
    throwIfCanceled();
    Static.throwIfNotConnectedToInternet();
    throwIfNotAuthenticated();
    throwIfFirebaseNotConnected();
  }

  private void throwIfCanceled() throws Exception {
    // finished also covers setFinished called from outside the task, not only a cancel.
    if (isCancelled() || finished) {
      throw new Exception("Sync canceled");
    }
  }

  private void throwIfNotAuthenticated() throws Exception {
    if (!FirebaseAuthMgr.getInstance().isAuthenticated()) {
      throw new Exception("Not authenticated with Firebase");
    }
  }

  private void throwIfFirebaseNotConnected() throws Exception {
    if (!nonUiDataCtrl.isConnectionToFirebaseEstablished()) {
      throw new Exception("Connection with Firebase not established");
    }
  }

  @Override
  protected void onCancelled() {
    super.onCancelled();
    AppLog.d("");
    // AsyncTask calls either onCancelled or onPostExecute, so the cleanup in setFinished runs on
    // both paths.
    setFinished();
  }

  @Override
  protected void onPostExecute(Boolean success) {
    AppLog.d("");
    setFinished();
  }

  /**
   * Reads the signed-in user's settings node for this baby once and passes each child to
   * updateUserBabyDataFromFirebase; a null ref, an error or a timeout skips it without failing the
   * sync.
   */
  private void downloadUserTable(final String babyUid) throws Exception {
    final DatabaseReference ref = nonUiDataCtrl.babySettingsNodeRef(FirebaseAuthMgr.getInstance().getUserUid(), babyUid);
    if (ref == null) {
      return;
    }
    AppLog.d("ref: " + ref);

    checkSyncPreconditions();
    final CountDownLatch latch = new CountDownLatch(1);
    ref.orderByChild("svt").addListenerForSingleValueEvent(new ValueEventListener() {
      @Override
      public void onDataChange(final DataSnapshot snapshot) {
        // Writes happen off the Firebase callback thread, and the latch is counted down only after
        // every child is written, so the caller resumes after the writes are done.
        ExecutorMgr.getInstance().executeInBackground(new Runnable() {
          @Override
          public void run() {

            if (snapshot != null) {
              AppLog.d("count: " + snapshot.getChildrenCount());
              for (DataSnapshot snapshotChild : snapshot.getChildren()) {
                nonUiDataCtrl.updateUserBabyDataFromFirebase(babyUid, snapshotChild.getKey(), snapshotChild);
              }
            }

            latch.countDown();
          }
        });
      }

      @Override
      public void onCancelled(DatabaseError databaseError) {
        AppLog.d("databaseError: " + databaseError);
        latch.countDown();
      }
    });


    //noinspection ResultOfMethodCallIgnored
    latch.await(Constants.SYNC_MISSING_COUNT_DOWN_LATCH_TIMEOUT, TimeUnit.SECONDS);
  }

  /**
   * Pages every daily action of the baby into SQLite while collecting their keys, then commits the
   * transaction, deletes local rows not seen, and calls addDaToChildUpdates.
   */
  private void syncDailyActions(final String babyUid) throws Exception {
    AppLog.d("babyUid: " + babyUid);

    final DatabaseReference ref = nonUiDataCtrl.nodeRef(babyUid, "daily_actions");
    if (ref == null) {
      return;
    }
    AppLog.d("ref: " + ref);

    final Set<String> uids = new HashSet<>();   // Needed to remove stale records in SQLite

    // One-element arrays let the anonymous classes write these values; the latch await orders
    // those writes before the task thread reads them.
    final long[] lastStartMillis = {0};
    final boolean[] repeat = {true};
    final boolean[] pageFailed = {false};

    checkSyncPreconditions();
    while (repeat[0]) {
      // Cleared before each read, so only the result of the latest page decides whether to loop
      // again.
      repeat[0] = false;

      final CountDownLatch latch = new CountDownLatch(1);
      // Pages are read by startMillis. startAt is inclusive, so the last record of a page is read
      // again at the start of the next page. A full page of 1000 records means more may follow; a
      // shorter page ends the loop. A timeout or cancel ends the sync with an error.
      ref.orderByChild("startMillis").startAt(lastStartMillis[0]).limitToFirst(batchSize).addListenerForSingleValueEvent(new ValueEventListener() {
        @Override
        public void onDataChange(final DataSnapshot snapshot) {
          ExecutorMgr.getInstance().executeInBackground(new Runnable() {
            @Override
            public void run() {

              if (snapshot != null) {
                AppLog.d("babyUid: " + babyUid + ", count: " + snapshot.getChildrenCount());

                Pair<Set<String>, Long> callbackResponse = fetchDailyActionsPage(snapshot);

                // uids are needed to remove stale records from SQLite
                uids.addAll(callbackResponse.first);

                if (callbackResponse.second != null) {
                  lastStartMillis[0] = callbackResponse.second;
                }
              }

              // For example, 1000 children gives another page, 437 ends the loop, and a null
              // snapshot ends it too.
              repeat[0] = snapshot != null && snapshot.getChildrenCount() == batchSize;
              AppLog.d("repeat: " + repeat[0]);
              latch.countDown();
            }
          });
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
          AppLog.d("databaseError: " + databaseError);
          pageFailed[0] = true;
          latch.countDown();
        }
      });

      // await returns false on timeout; either that or a cancelled read throws before any stale
      // rows are removed.
      if (!latch.await(Constants.SYNC_MISSING_COUNT_DOWN_LATCH_TIMEOUT, TimeUnit.SECONDS) || pageFailed[0]) {
        throw new Exception("Daily actions page not read");
      }
    }

    checkSyncPreconditions();
    // Runs only after every page has been read successfully.
    nonUiDataCtrl.doTransactionUpdateDailyActions();
    AppLog.d("while() with syncFirebaseRecordsWithSqlite finished");

    // Runs after paging ends, so uids holds every key read from Firebase; any SQLite row not in it
    // is deleted. A page that was not read ends the sync before this point.
    removeStaleDailyActions(babyUid, uids);
    nonUiDataCtrl.addDaToChildUpdates();
    AppLog.d("syncSqliteDailyActionsWithFirebase finished");
  }

  /**
   * Reads the node twice: first, only when SQLite already holds rows, it updates each local row
   * from the snapshot, passing null where Firebase lacks that uid; then it writes every Firebase
   * record into SQLite. Daily actions are excluded here because syncDailyActions pages them.
   */
  private void syncTable(final String babyUid, final String tableName) throws Exception {
    AppLog.d("babyUid: " + babyUid + ", tableName: " + tableName);

    if (tableName.equals("daily_actions")) {
      return;
    }

    final DatabaseReference ref = nonUiDataCtrl.nodeRef(babyUid, tableName);
    if (ref == null) {
      return;
    }
    AppLog.d("ref: " + ref);

    checkSyncPreconditions();

    if (nonUiDataCtrl.hasEntries(tableName, babyUid)) {
      final CountDownLatch firstPartLatch = new CountDownLatch(1);
      ref.orderByChild("svt").addListenerForSingleValueEvent(new ValueEventListener() {
        @Override
        public void onDataChange(final DataSnapshot snapshot) {
          ExecutorMgr.getInstance().executeInBackground(new Runnable() {
            @Override
            public void run() {

              if (snapshot != null) {
                AppLog.d("count: " + snapshot.getChildrenCount());
                updateSqliteRowsFromSnapshot(babyUid, tableName, snapshot);
              }

              AppLog.d("syncSqliteRowsWithFirebase finished - countDown");
              firstPartLatch.countDown();
            }
          });
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
          AppLog.d("databaseError: " + databaseError);
          // Code -3 is treated as permission denied; for the baby table this makes the same
          // null-info update as a node with no value.
          if (databaseError.getCode() == -3 && tableName.equals("babies")) { // Permission denied on the baby node
            nonUiDataCtrl.updateBabyFromFirebase(null, babyUid);
          }
          firstPartLatch.countDown();
        }
      });

      //noinspection ResultOfMethodCallIgnored
      firstPartLatch.await(Constants.SYNC_MISSING_COUNT_DOWN_LATCH_TIMEOUT, TimeUnit.SECONDS);
      AppLog.d("First part of table sync finished");

    } else {

      AppLog.d("First part skipped because there is no data for this baby in SQLite");
    }

    // Checked again so that a cancel or lost connection during the first read stops the sync
    // before the second.
    checkSyncPreconditions();


    final CountDownLatch latch = new CountDownLatch(1);
    // Runs whether or not the first part ran, so records that exist only in Firebase reach SQLite.
    ref.orderByChild("svt").addListenerForSingleValueEvent(new ValueEventListener() {
      @Override
      public void onDataChange(final DataSnapshot snapshot) {
        ExecutorMgr.getInstance().executeInBackground(new Runnable() {
          @Override
          public void run() {
            if (snapshot != null) {
              AppLog.d("count: " + snapshot.getChildrenCount());

              insertFirebaseRecords(tableName, snapshot);

              AppLog.d("syncFirebaseRecordsWithSqlite finished - countDown");
            }

            latch.countDown();
          }
        });
      }

      @Override
      public void onCancelled(DatabaseError databaseError) {
        AppLog.d("databaseError: " + databaseError);
        latch.countDown();

      }
    });


    //noinspection ResultOfMethodCallIgnored
    latch.await(Constants.SYNC_MISSING_COUNT_DOWN_LATCH_TIMEOUT, TimeUnit.SECONDS);

  }

  /**
   * Writes each child to SQLite, collects its key, and returns the startMillis of the last child,
   * which the query orders by startMillis; for 3 children, i == 2 picks the last one. An empty
   * page returns 0, and a last child without startMillis returns null, which the caller ignores.
   */
  private Pair<Set<String>, Long> fetchDailyActionsPage(@NonNull DataSnapshot snapshot) {
    Set<String> uids = new HashSet<>();
    Long lastStartMillis = 0L;

    Iterable<DataSnapshot> snapshotChildren = snapshot.getChildren();
    long snapshotChildrenCount = snapshot.getChildrenCount();

    int i = 0;
    for (DataSnapshot snapshotChild : snapshotChildren) {
      nonUiDataCtrl.updateDailyActionFromFirebase(snapshotChild, snapshotChild.getKey());
      uids.add(snapshotChild.getKey());

      // Last startMillis to continue from the next page
      if (i == snapshotChildrenCount - 1) {
        lastStartMillis = snapshotChild.child("startMillis").getValue(Long.class);
      }
      i++;
    }

    return new Pair<>(uids, lastStartMillis);
  }

  /**
   * For "babies" the snapshot is the baby node itself, so its "info" child, or null when the node
   * has no value, is written under the node's key, and the loop's default case ignores the
   * children; for groups and growth each child is written under its own key.
   */
  private void insertFirebaseRecords(String tableName, DataSnapshot snapshot) {

    if (tableName.equals("babies")) {
      nonUiDataCtrl.updateBabyFromFirebase(snapshot.getValue() == null ? null : snapshot.child("info"), snapshot.getKey());
    }

    for (DataSnapshot snapshotChild : snapshot.getChildren()) {

      switch (tableName) {
        case "groups":
          nonUiDataCtrl.updateGroupFromFirebase(snapshotChild, snapshotChild.getKey());
          break;
        case "growth":
          nonUiDataCtrl.updateGrowthFromFirebase(snapshotChild, snapshotChild.getKey());
          break;
        default:
          break;
      }
    }
  }

  /**
   * Any local uid that was not read from Firebase is passed with a null snapshot; the loop also
   * stops if the cursor is closed.
   */
  private void removeStaleDailyActions(String babyUid, Set<String> uids) {
    // Remove stale records in SQLite:
    Cursor cursor = nonUiDataCtrl.getBabyTableCursor(babyUid, "daily_actions");
    while (!cursor.isClosed() && cursor.moveToNext()) {
      @SuppressWarnings("ConstantConditions") String rowUid = cursor.getString(cursor.getColumnIndex("uid"));
      if (!uids.contains(rowUid)) {
        nonUiDataCtrl.updateDailyActionFromFirebase(null, rowUid);
      }
    }
    cursor.close();
  }

  /**
   * For "babies" every row receives the same "info" child, because the snapshot is a single baby
   * node; for groups and growth a row whose uid is missing from the snapshot receives null.
   */
  private void updateSqliteRowsFromSnapshot(String babyUid, String tableName, DataSnapshot snapshot) {
    Cursor cursor = nonUiDataCtrl.getBabyTableCursor(babyUid, tableName);
    while (!cursor.isClosed() && cursor.moveToNext()) {
      @SuppressWarnings("ConstantConditions") String rowUid = cursor.getString(cursor.getColumnIndex("uid"));
      switch (tableName) {
        case "babies":
          nonUiDataCtrl.updateBabyFromFirebase(snapshot.getValue() == null ? null : snapshot.child("info"), rowUid);
          break;
        case "groups":
          nonUiDataCtrl.updateGroupFromFirebase(snapshot.hasChild(rowUid) ? snapshot.child(rowUid) : null, rowUid);
          break;
        case "growth":
          nonUiDataCtrl.updateGrowthFromFirebase(snapshot.hasChild(rowUid) ? snapshot.child(rowUid) : null, rowUid);
          break;
        default:
          break;
      }
    }
    cursor.close();
  }

  /**
   * Public, so other code can stop a running sync; it reverses onPreExecute and sets finished,
   * which the next precondition check sees.
   */
  public void setFinished() {
    this.finished = true;
    FirebaseConnectionMgr.getInstance().removeFromMap("TAG_SYNC_MISSING");

    AppLog.d("isAppVisible(): " + MyApp.getInstance().isAppVisible());
    if (MyApp.getInstance().isAppVisible()) {
      MyApp.getInstance().uiDataCtrl.addFirebaseDataListenersForAllBabiesInBackground();
    }
    EventBus.getDefault().post(new SyncMissingStatusChangedEvent());
  }

  public boolean isFinished() {
    return finished;
  }
}
