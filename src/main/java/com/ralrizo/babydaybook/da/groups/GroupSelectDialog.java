/*
 * Lists the groups of one daily action type for the current baby and lets the user pick one.
 * Outside select-only mode, the user can also add or edit groups through a child
 * GroupAddEditDialog. Groups come from the GroupSelectLiveData held by GroupSelectViewModel, which
 * init creates and updateUi feeds with the baby. The adapter shows the list and reports clicks
 * back here. A picked group goes to whichever parent fragment or activity implements the
 * callbacks, and then the dialog closes. While started, the dialog listens for data-change events:
 * it closes itself if its daily action disappears, or drops a selection whose group was deleted.
 */
package com.ralrizo.babydaybook.da.groups;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ralrizo.babydaybook.MyApp;
import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.Static;
import com.ralrizo.babydaybook.base.fragments.BaseBabyRelatedDialogFragment;
import com.ralrizo.babydaybook.base.livedata.LiveDataObserver;
import com.ralrizo.babydaybook.base.viewmodels.ViewModelProviders;
import com.ralrizo.babydaybook.data.models.Baby;
import com.ralrizo.babydaybook.data.models.Group;
import com.ralrizo.babydaybook.events.DaOrGroupDataChangedEvent;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GroupSelectDialog extends BaseBabyRelatedDialogFragment implements GroupSelectAdapter.GroupSelectAdapterListener
{
	//Arguments
	private String daUid;
	private String daType;
	private String selectedGroupUid;
	/**
	 * Also passed to the live data as includeAllGroups, so select-only mode puts an "all groups"
	 * entry at the top and hides the add button.
	 */
	private boolean selectOnly;

	//Views
	private View rootView;

	private GroupSelectViewModel viewModel;
	private GroupSelectAdapter adapter;

	/**
	 * Set in onAttach to the parent fragment or the activity, and cleared in onDetach.
	 */
	private GroupSelectDialogCallbacks callbacks;

	public interface GroupSelectDialogCallbacks
	{
		void onGroupSelected(Group newGroup);
	}


	public static GroupSelectDialog newInstance(String daUid, String daType, String selectedGroupUid, boolean selectOnly)
	{
		Bundle args = new Bundle();
		args.putString("daUid", daUid);
		args.putString("daType", daType);
		args.putString("selectedGroupUid", selectedGroupUid);
		args.putBoolean("isSelectOnly", selectOnly);

		GroupSelectDialog fragment = new GroupSelectDialog();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		//read args
		daUid = getArguments().getString("daUid");
		daType = getArguments().getString("daType");
		selectedGroupUid = getArguments().getString("selectedGroupUid");
		selectOnly = getArguments().getBoolean("isSelectOnly");
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		builder.setTitle(R.string.select_group);
		builder.setIcon(R.drawable.ic_folder_white);

		builder.setCustomView(R.layout.dialog_group_select);
		rootView = builder.getCustomView();

		builder.setNegativeButton(R.string.cancel, null);
		// The add-new button opens the add/edit dialog with a null uid, which means a new group.
		if (!selectOnly)
		{
			builder.setAddNewButtonOnClick(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					showEditGroupDialog(null);
				}
			});
		}

		dialog = builder.create();
		return dialog;
	}

	@Override
	protected void init(Bundle savedInstanceState)
	{
		super.init(savedInstanceState);

		RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_groups);

		adapter = new GroupSelectAdapter(getActivity(), selectOnly, this);
		adapter.setSelectedUid(selectedGroupUid);
		recyclerView.setAdapter(adapter);

		viewModel = (GroupSelectViewModel) ViewModelProviders.of(this).get(GroupSelectViewModel.class);
		// Type and mode are stored before observing; the baby reaches the live data later through
		// updateUi.
		viewModel.getLiveData().setParams(daType, selectOnly);

		//Observe LiveData
		viewModel.getLiveData().observe(this, new LiveDataObserver<ArrayList<Group>>()
		{
			@Override
			public void onChanged(ArrayList<Group> groupsArrayList)
			{
				applyGroups(groupsArrayList);
			}

			public void applyGroups(ArrayList<Group> groupsArrayList)
			{
				adapter.setGroups(groupsArrayList);
				// The preloader is hidden when the first list arrives and stays hidden on later
				// reloads.
				hidePreloader();
			}
		});
	}

	@Override
	protected void updateUi(final Baby baby)
	{
		// Hands the baby to the live data created in init, then checks that the preselected group
		// still exists.
		super.updateUi(baby);

		//Update LiveData
		viewModel.getLiveData().setBaby(baby);

		//make sure, the selected group still exists; if not, reset it
		clearStaleSelection();
	}

	private void hidePreloader()
	{
		rootView.findViewById(R.id.groups_preloader).setVisibility(View.GONE);
	}

	private void showEditGroupDialog(String groupUid)
	{
		if (Static.isActivityStateAlreadySaved(getActivity()))
			return;

		// The tag check stops repeated taps from opening more than one add/edit dialog.
		if (getChildFragmentManager().findFragmentByTag("GroupAddEditDialog") == null)
		{
			GroupAddEditDialog.newInstance(daType, groupUid).show(getChildFragmentManager(), "GroupAddEditDialog");
		}
	}

	private void clearStaleSelection()
	{
		// Null or empty means there is nothing to check; the "Other" entry's uid is "", so it
		// never counts as stale.
		if (!StringUtils.isNotEmpty(selectedGroupUid))
			return;

		// Example: for selection "g1" whose row was deleted, the lookup returns null, the
		// last-group preference is cleared if it also holds "g1", and the selection falls back to
		// "".
		if (!selectedGroupExists())
		{
			//reset the value, because the selected group was probably deleted in GroupAddEditDialog

			//check last group
			if (GroupStatic.getLastGroupUidPref(babyUid, daType).equals(selectedGroupUid))
			{
				//if last group was this group, reset last group
				GroupStatic.setLastGroupUidPref(babyUid, daType, "");
			}

			//clear selected group uid
			setSelectedUid("");
		}
	}

	private void setSelectedUid(String newUid)
	{
		selectedGroupUid = newUid;
		getArguments().putString("selectedGroupUid", newUid); //keep it when the fragment is recreated
		adapter.setSelectedUid(newUid);
	}

	private boolean selectedGroupExists()
	{
		return MyApp.getInstance().uiDataCtrl.getGroupFromSqlite(selectedGroupUid) != null;
	}

	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);

		// The parent fragment takes precedence over the activity; if neither implements the
		// callbacks, attaching fails at once.
		if (getParentFragment() instanceof GroupSelectDialogCallbacks)
			callbacks = (GroupSelectDialogCallbacks) getParentFragment();
		else if (getActivity() instanceof GroupSelectDialogCallbacks)
			callbacks = (GroupSelectDialogCallbacks) getActivity();
		else
			throw new RuntimeException(context.toString() + " must implement callbacks");
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// Events are received only between onStart and onStop.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onStop()
	{
		super.onStop();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		callbacks = null;
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onDaOrGroupDataChangedEvent(DaOrGroupDataChangedEvent event)
	{
		//if we're editing/selecting a DA, but the DA was deleted ...
		if (daUid != null && MyApp.getInstance().uiDataCtrl.getDailyActionFromSqlite(daUid) == null)
		{
			//... close the dialog
			dialog.dismiss();
		}
		else
		{
			// babyUid is checked because clearStaleSelection keys the last-group preference by it.
			if (babyUid != null)
				clearStaleSelection();
		}
	}

	/*
	GroupSelectAdapterListener
	 */

	@Override
	public void onGroupClicked(Group newGroup)
	{
		// Callbacks are null after onDetach; the dialog is dismissed either way.
		if (callbacks != null)
		{
			callbacks.onGroupSelected(newGroup);
		}
		dialog.dismiss();
	}

	@Override
	public void onEditGroupClicked(String groupUid)
	{
		showEditGroupDialog(groupUid);
	}
}
