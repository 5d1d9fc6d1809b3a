/*
 * Adds a new group, or renames or deletes an existing one, for one daily action type and baby. The
 * row uid argument picks the mode: null means add; otherwise the stored group prefills the title
 * and a delete button is shown. Save checks the trimmed title, rejects duplicates and writes
 * through uiDataCtrl. Delete goes through a child ConfirmDialog, whose listener is attached again
 * after the fragment is recreated.
 */
package com.ralrizo.babydaybook.da.groups;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ralrizo.babydaybook.MyApp;
import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.Static;
import com.ralrizo.babydaybook.base.fragments.BaseBabyRelatedDialogFragment;
import com.ralrizo.babydaybook.data.models.Baby;
import com.ralrizo.babydaybook.data.models.Group;
import com.ralrizo.babydaybook.generaldialogs.ConfirmDialog;
import com.ralrizo.babydaybook.log.AppLog;

/**
 * Dialog to add/edit groups in
 */
public class GroupAddEditDialog extends BaseBabyRelatedDialogFragment
{
	/**
	 * Daily action type the group belongs to; used by the duplicate-title check and stored on a
	 * saved group.
	 */
	private String daType;
	/**
	 * Uid of the group being edited, or null when adding; saveGroup replaces null with a freshly
	 * generated uid just before writing.
	 */
	private String rowUid;

	private EditText titleField;
	private View customView;

	public static GroupAddEditDialog newInstance(String daType, String rowUid)
	{
		Bundle args = new Bundle();
		args.putString("ARG_DA_TYPE", daType);
		args.putString("ARG_ROW_UID", rowUid);

		GroupAddEditDialog fragment = new GroupAddEditDialog();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Touches outside the dialog do not cancel it, so a half-typed title is not discarded by a
		// stray tap.
		getDialog().setCanceledOnTouchOutside(false);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		//read args
		daType = getArguments().getString("ARG_DA_TYPE");
		rowUid = getArguments().getString("ARG_ROW_UID");
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		builder.setTitle(rowUid == null? R.string.add_group: R.string.edit_group);
		builder.setIcon(R.drawable.ic_folder_white);

		builder.setCustomView(R.layout.dialog_group_add_edit);
		customView = builder.getCustomView();

		// Buttons get null listeners here; the real handlers are attached in applyBaby, because
		// saving needs the current baby's uid.
		builder.setPositiveButton(R.string.save, null);
		builder.setNeutralButton(R.string.delete, null);
		builder.setNegativeButton(R.string.cancel, null);
		dialog = builder.create();
		return dialog;
	}

	@Override
	protected void init(Bundle savedInstanceState)
	{
		super.init(savedInstanceState);

		titleField = (EditText) customView.findViewById(R.id.group_title);

		// Prefill only on first creation, so that state restored after recreation is not replaced
		// by the stored title.
		if (savedInstanceState == null)
		{
			//if we're editing the group, prefill the field with its title
			if (rowUid != null)
			{
				Group group = MyApp.getInstance().uiDataCtrl.getGroupFromSqlite(rowUid);
				if (group != null)
				{
					titleField.setText(group.getTitle());
					// Puts the cursor after the last character of the prefilled title.
					titleField.setSelection(titleField.length());
				}
			}
		}

		Static.showSoftKeyboard(titleField);
	}

	@Override
	protected void restoreDialogListeners()
	{
		super.restoreDialogListeners();

		// A confirm dialog still held by the child fragment manager, for example after recreation,
		// gets its delete listener attached again.
		ConfirmDialog confirmDeleteDialog = (ConfirmDialog) getChildFragmentManager().findFragmentByTag("DIALOG_CONFIRM_GROUP_DELETE");
		if (confirmDeleteDialog != null)
		{
			setDeleteListener(confirmDeleteDialog);
		}
	}

	@Override
	protected void updateUi(final Baby baby)
	{
		super.updateUi(baby);
		applyBaby(baby);
	}

	/**
	 * Each call replaces all three button listeners, so save always captures the baby passed most
	 * recently.
	 */
	private void applyBaby(final Baby baby)
	{
		//dialog's listeners
		dialog.getButton(Dialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Static.hideSoftKeyboard(titleField);
				saveGroup(baby);
			}
		});

		Button deleteButton = dialog.getButton(Dialog.BUTTON_NEUTRAL);
		// Delete only applies to an existing group, so the button is hidden in add mode.
		if (rowUid == null)
		{
			deleteButton.setVisibility(View.GONE);
		}
		else
		{
			deleteButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Static.hideSoftKeyboard(titleField);
					confirmDelete();
				}
			});
		}

		dialog.getButton(Dialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Static.hideSoftKeyboard(titleField);
				dialog.dismiss();
			}
		});
	}

	private void saveGroup(Baby baby)
	{
		AppLog.d("rowUid: " + rowUid);

		// Example: "  Naps " becomes "Naps"; a title made only of spaces becomes empty, is
		// rejected below, and the dialog stays open.
		String newTitle = titleField.getText().toString().trim();

		if (newTitle.equals(""))
		{
			Static.showToast(getString(R.string.group_title_not_entered), Toast.LENGTH_SHORT);
			return;
		}

		//check for same title
		boolean foundGroup = MyApp.getInstance().uiDataCtrl.sameGroupExistsInSqlite(rowUid, baby.getUid(), daType, newTitle);
		if (foundGroup)
		{
			Static.showToast(getString(R.string.group_with_same_title_exists), Toast.LENGTH_SHORT);
			return;
		}

		// Both validation failures return before this point, so a uid is generated only for a
		// title that will actually be written.
		if (rowUid == null)
		{
			//we're adding
			rowUid = Static.generateRandomUid();
		}

		//prepare group object
		Group group = new Group();
		// In edit mode the existing uid is reused; in add mode it is the one just generated.
		group.setUid(rowUid);
		group.setBabyUid(baby.getUid());
		group.setDaType(daType);
		group.setTitle(newTitle);

		//save group
		MyApp.getInstance().uiDataCtrl.updateOrCreateGroup(group);

		dialog.dismiss();
	}

	private void confirmDelete()
	{
		// Nothing is shown once Static reports the activity state as saved, since a fragment
		// transaction committed after that point throws.
		if (Static.isActivityStateAlreadySaved(getActivity()))
			return;

		// The tag lookup stops a second tap on Delete from stacking another confirm dialog.
		if (getChildFragmentManager().findFragmentByTag("DIALOG_CONFIRM_GROUP_DELETE") == null)
		{
			//create and show dialog
			ConfirmDialog newConfirmDialog = new ConfirmDialog();
			newConfirmDialog.setIcon(R.drawable.ic_delete_white);
			newConfirmDialog.setTitle(getString(R.string.delete));
			newConfirmDialog.setMessage(getString(R.string.delete_group_confirm));
			newConfirmDialog.show(getChildFragmentManager(), "DIALOG_CONFIRM_GROUP_DELETE");

			setDeleteListener(newConfirmDialog);
		}
	}

	/**
	 * Wires the confirm dialog's positive click to delete the group by rowUid and close this
	 * add/edit dialog. The parameter shadows the inherited dialog field, so the body reaches the
	 * outer dialog through GroupAddEditDialog.this.
	 */
	private void setDeleteListener(ConfirmDialog dialog)
	{
		dialog.setDialogPositiveClickListener(new ConfirmDialog.OnDialogPositiveClickListener()
		{
			@Override
			public void onDialogPositiveClick()
			{
				// Nothing is deleted if this fragment is no longer added.
				if (!isAdded())
					return;

				//delete group
				MyApp.getInstance().uiDataCtrl.deleteGroupAndUpdateDailyActions(rowUid);

				//close dialog
				GroupAddEditDialog.this.dialog.dismiss();
			}
		});
	}
}
