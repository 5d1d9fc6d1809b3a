/*
 * Owns one GroupSelectLiveData and forwards onCleared to it, so the live data's event subscription
 * ends together with the view model.
 */
package com.ralrizo.babydaybook.da.groups;

import com.ralrizo.babydaybook.base.viewmodels.ViewModel;

public class GroupSelectViewModel extends ViewModel
{
	private GroupSelectLiveData liveData;

	public GroupSelectViewModel()
	{
		liveData = new GroupSelectLiveData();
	}

	GroupSelectLiveData getLiveData()
	{
		return liveData;
	}

	@Override
	public void onCleared()
	{
		super.onCleared();
		liveData.onCleared();
	}
}
