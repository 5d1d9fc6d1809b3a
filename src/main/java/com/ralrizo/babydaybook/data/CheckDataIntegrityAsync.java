/*
 * Runs the app's data integrity checks on a background thread. The controller's checkDataIntegrity
 * runs first, then fixGroupUids corrects stored group uids. Any exception from either step is
 * logged and turns the result into false, which onPostExecute only logs.
 */
package com.ralrizo.babydaybook.data;

import android.os.AsyncTask;

import com.ralrizo.babydaybook.MyApp;
import com.ralrizo.babydaybook.Static;
import com.ralrizo.babydaybook.data.models.Group;
import com.ralrizo.babydaybook.utils.AppLog;

import java.util.ArrayList;

public class CheckDataIntegrityAsync extends AsyncTask<Object, String, Boolean> {

    public CheckDataIntegrityAsync() {
        AppLog.d("");
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(Object... params) {
        AppLog.d("");
        boolean success;

        try {
            MyApp.getInstance().uiDataCtrl.checkDataIntegrity();
            // Runs only if checkDataIntegrity did not throw.
            fixGroupUids();
            success = true;
        } catch (Exception e) {
            AppLog.e("Exception: " + e);
            success = false;
        }
        return success;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        AppLog.d("result: " + result);
    }

    // Regenerates group uids until every group's uid matches the one derived from its baby, type and title
    private void fixGroupUids() {
        boolean repeat = true;

        while (repeat) {
            repeat = false;

            // The list is read again after each update, and the loop stops only after a full pass
            // finds no mismatch. Example: three wrong uids lead to four reads.
            ArrayList<Group> groupList = MyApp.getInstance().uiDataCtrl.getAllGroupsFromSqlite();
            AppLog.d("groupList.size(): " + groupList.size());

            for (Group group : groupList) {
                String newGroupUid = Static.generateGroupUid(group.getBabyUid(), group.getDaType(), group.getTitle());
                if (!group.getUid().equals(newGroupUid)) {
                    MyApp.getInstance().nonUiDataCtrl.updateGroupUid(group, group.getUid(), newGroupUid);
                    repeat = true;
                    // Stops the pass because the list in memory no longer matches the database
                    // after an update.
                    break;
                }
            }
        }
    }


}
