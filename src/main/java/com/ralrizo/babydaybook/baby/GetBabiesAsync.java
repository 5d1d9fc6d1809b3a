/*
 * Loads the stored babies on a background thread and then replaces the BabiesAdapter contents on
 * the main thread. The dialog's preloader is shown only for an empty first load and is hidden when
 * loading ends.
 */
package com.ralrizo.babydaybook.baby;

import android.os.AsyncTask;

import com.ralrizo.babydaybook.MyApp;
import com.ralrizo.babydaybook.data.models.Baby;
import com.ralrizo.babydaybook.utils.AppLog;

import java.util.ArrayList;

public class GetBabiesAsync extends AsyncTask<Object, String, Boolean> {
    private BabiesAdapter adapter;
    private ArrayList<Baby> babies = new ArrayList<>();

    public GetBabiesAsync(BabiesAdapter listAdapter) {
        this.adapter = listAdapter;
        // The preloader appears only while the adapter is empty, so a reload of an existing list
        // keeps the old rows visible until the new ones arrive.
        if (adapter.getCount() == 0) {
            adapter.mBabySelectDialog.showBabiesPreloader();
        }
    }

    @Override
    protected Boolean doInBackground(Object... params) {
        // The result is kept in the field and read in onPostExecute, which runs later on the main
        // thread.
        babies = MyApp.getInstance().uiDataCtrl.getBabiesListFromSqlite();
        return true;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        AppLog.d("babiesArrayList.size(): " + babies.size());
        // Clearing first makes the new result replace the old rows.
        adapter.clear();
        for (Baby baby : babies) {
            adapter.add(baby);
        }
        adapter.mBabySelectDialog.hideBabiesPreloader();
    }
}
