/*
 * Loads the groups for one baby and daily-action type off the UI thread and then replaces the
 * adapter's contents. doInBackground reads the groups from SQLite and appends extra entries.
 * onPostExecute then runs on the UI thread, hides the dialog's preloader, and clears and refills
 * the adapter. The groups field carries the list from the first phase to the second.
 */
package com.ralrizo.babydaybook.da.groups;

import android.os.AsyncTask;

import com.ralrizo.babydaybook.MyApp;
import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.data.models.Group;
import com.ralrizo.babydaybook.utils.AppLog;

import java.util.ArrayList;

public class GetGroupsAsync extends AsyncTask<Object, String, Boolean> {

    private ArrayList<Group> groups = new ArrayList<>();
    private GroupsAdapter adapter;
    private final String babyUid;
    private String daType;

    public GetGroupsAsync(GroupsAdapter groupsAdapter, String babyUid, String daType) {
        adapter = groupsAdapter;
        this.babyUid = babyUid;
        this.daType = daType;
    }

    @Override
    protected Boolean doInBackground(Object... params) {

        groups = MyApp.getInstance().uiDataCtrl.getGroupsListFromSqlite(babyUid, daType);

        // The "all groups" entry with a null uid is added only in select-only mode.
        if (adapter.mGroupSelectDialog.isSelectOnly) {
            Group allGroupsItem = new Group(null, MyApp.getInstance().getString(R.string.all_groups));
            groups.add(allGroupsItem);
        }

        // The "Other" entry has an empty uid and is always added last. GroupsAdapter hides the
        // edit icon for rows with an empty uid.
        Group otherItem = new Group("", MyApp.getInstance().getString(R.string.other));
        groups.add(otherItem);

        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        AppLog.d("groupsArrayList.size(): " + groups.size());

        adapter.mGroupSelectDialog.hideGroupsPreloader();

        // Clearing first keeps a repeated load from duplicating rows.
        adapter.clear();

        for (Group group : groups) {
            adapter.add(group);
        }
    }
}
