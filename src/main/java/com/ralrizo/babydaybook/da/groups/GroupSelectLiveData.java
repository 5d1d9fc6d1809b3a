/*
 * Loads the groups of one daily action type for the baby, surrounded by placeholder entries, and
 * reloads whenever a daily action or group change event is posted. It registers on EventBus when
 * constructed and unregisters only in onCleared, so onCleared must run for event delivery to stop.
 */
package com.ralrizo.babydaybook.da.groups;

import com.ralrizo.babydaybook.MyApp;
import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.base.livedata.BabyRelatedLiveData;
import com.ralrizo.babydaybook.base.livedata.LiveData;
import com.ralrizo.babydaybook.data.models.Group;
import com.ralrizo.babydaybook.events.DaOrGroupDataChangedEvent;
import com.ralrizo.babydaybook.log.AppLog;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GroupSelectLiveData extends BabyRelatedLiveData<ArrayList<Group>> implements LiveData.DataCallbacks<ArrayList<Group>>
{
	private String daType;
	/**
	 * When true, an "all groups" entry with a null uid is added at the front.
	 */
	private boolean includeAllGroups;

	public GroupSelectLiveData()
	{
		EventBus.getDefault().register(this);
	}

	public void setParams(String dailyActionType, boolean includeAllGroups)
	{
		this.daType = dailyActionType;
		this.includeAllGroups = includeAllGroups;
	}

	@Override
	public ArrayList<Group> loadData()
	{
		// Example: two stored groups with includeAllGroups true give [all groups (null uid), g1,
		// g2, other ("" uid)], four items; with false, three items.
		ArrayList<Group> groupsList = MyApp.getInstance().uiDataCtrl.getGroupsListFromSqlite(baby.getUid(), daType);
		AppLog.d("groupsList.size(): " + groupsList.size());

		//Add fake group at the beginning
		if (includeAllGroups)
			groupsList.add(0, new Group(null, MyApp.getInstance().getString(R.string.all_groups)));

		//Add one more fake group at the end
		groupsList.add(new Group("", MyApp.getInstance().getString(R.string.other)));

		return groupsList;
	}

	@Override
	public void onDataLoaded(ArrayList<Group> result)
	{
		setValue(result);
	}

	@Override
	public void onCleared()
	{
		super.onCleared();
		EventBus.getDefault().unregister(this);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onDaOrGroupDataChangedEvent(DaOrGroupDataChangedEvent event)
	{
		reloadData();
	}
}
