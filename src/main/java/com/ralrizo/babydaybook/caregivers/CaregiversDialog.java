/*
 * Dialog fragment that shows a baby's caregivers. It builds a custom dialog from the inherited
 * builder, hosts a CaregiversInfoFragment in the dialog container and keeps it current through
 * EventBus. The baby uid is read from the arguments in onActivityCreated, and onStart loads the
 * baby, so the uid is set before the first lookup. It listens for BabyDataChangedEvent only
 * between onStart and onStop and refreshes when an event names its baby.
 */
package com.ralrizo.babydaybook.caregivers;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.Static;
import com.ralrizo.babydaybook.baby.BabyStatic;
import com.ralrizo.babydaybook.base.fragments.BaseDialogFragment;
import com.ralrizo.babydaybook.data.models.Baby;
import com.ralrizo.babydaybook.events.BabyDataChangedEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CaregiversDialog extends BaseDialogFragment {

	private String babyUid;
	private Baby baby;
	private CaregiversInfoFragment caregiversFragment;

	// ----------------------------------------------------------------------------------------------------------------
	// -------- LIFECYCLE
	// ----------------------------------------------------------------------------------------------------------------

	public static CaregiversDialog newInstance(String babyUid) {
		// The uid travels in the fragment arguments so it survives when the fragment is
		// re-created.
		Bundle args = new Bundle();
		args.putString("ARG_BABY_UID", babyUid);

		CaregiversDialog fragment = new CaregiversDialog();
		fragment.setArguments(args);

		return fragment;
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		builder.setIcon(R.drawable.ic_caregivers_group_white);
		builder.setTitle(getString(R.string.caregivers));
		builder.setCustomView(R.layout.dialog_caregivers);
		builder.setNegativeButton(R.string.close, null);
		dialog = builder.create();
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// After re-creation the child fragment already exists in the child manager. Finding it by
		// tag lets updateBabyInfo refresh it instead of adding a second one.
		if (savedInstanceState != null) {
			caregiversFragment = (CaregiversInfoFragment) getChildFragmentManager().findFragmentByTag(
					"TAG_CAREGIVERS_INFO");
		}

		return builder.getDialogView();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		babyUid = getArguments().getString("ARG_BABY_UID");
	}

	@Override
	public void onStart() {
		super.onStart();

		EventBus.getDefault().register(this);

		updateBabyInfo();

		// Hide the soft keyboard before closing the dialog

		dialog.getButton(Dialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Static.hideSoftKeyboard(caregiversFragment.getCaregiverEmailEditText());
				dialog.dismiss();
			}
		});
	}

	@Override
	public void onStop() {
		super.onStop();

		EventBus.getDefault().unregister(this);
	}

	// ----------------------------------------------------------------------------------------------------------------
	// -------- DATA FETCHING
	// ----------------------------------------------------------------------------------------------------------------

	private void updateBabyInfo() {
		// If the baby is no longer in SQLite, for example because it was deleted in the meantime,
		// the dialog closes.
		baby = BabyStatic.getBabyByUidFromSqlite(babyUid);
		if (baby == null) {
			dismiss();
			return;
		}

		builder.setSubtitle(baby.getName());

		if (caregiversFragment == null) {
			caregiversFragment = CaregiversInfoFragment.newInstance(baby.getUid());
			// commitNow adds the fragment at once, so it is attached before this method returns
			// and later calls can use it.
			getChildFragmentManager().beginTransaction().add(R.id.dialog_container, caregiversFragment,
					"TAG_CAREGIVERS_INFO").commitNow();
		} else {
			caregiversFragment.updateView();
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onBabyDataChangedEvent(BabyDataChangedEvent event) {
		// The check uses the loaded baby's uid, so events are ignored until a lookup has
		// succeeded.
		if (baby != null && baby.getUid().equals(event.babyUid)) {
			updateBabyInfo();
		}
	}
}
