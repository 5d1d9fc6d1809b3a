/*
 * Shows the groups in a GroupSelectDialog as rows with a radio button and an edit icon.
 * executeGetGroupsAsync cancels any load still running and starts GetGroupsAsync, which fills this
 * adapter when it finishes. Each time a row is bound, getView reads selectedGroupUid and
 * isSelectOnly from the dialog to mark the selected row and decide whether to show the edit icon.
 * A tap on the icon posts an EditGroupClickedEvent on the default EventBus.
 */
package com.ralrizo.babydaybook.da.groups;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.Static;
import com.ralrizo.babydaybook.data.models.Group;
import com.ralrizo.babydaybook.events.EditGroupClickedEvent;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;

public class GroupsAdapter extends ArrayAdapter<Group> {

    private int viewResourceId;
    private LayoutInflater layoutInflater;

    private GetGroupsAsync groupsAsync;
    public GroupSelectDialog mGroupSelectDialog;

    public GroupsAdapter(Context context, GroupSelectDialog groupSelectDialog, int viewResourceId) {
        super(context, viewResourceId);
        this.mGroupSelectDialog = groupSelectDialog;
        this.viewResourceId = viewResourceId;
        // The context must be an Activity, or this cast throws ClassCastException.
        this.layoutInflater = ((Activity) context).getLayoutInflater();
    }

    //here we return a view for each row. Basic pattern for listview
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final Group group = getItem(position);

        GroupViewHolder holder;

        // New rows get a holder stored in the view's tag, and recycled rows reuse it without
        // repeating the findViewById lookups.
        if (convertView == null) {
            convertView = layoutInflater.inflate(viewResourceId, parent, false);
            holder = new GroupViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }

        holder.titleView.setText(group.getTitle());

        holder.radioButton.setVisibility(View.VISIBLE);
        // StringUtils.equals accepts nulls, so the null-uid "all groups" row is checked when
        // selectedGroupUid is null.
        holder.radioButton.setChecked(StringUtils.equals(mGroupSelectDialog.selectedGroupUid, group.getUid()));

        // The isSelectOnly test comes first, so getUid().equals runs only outside select-only
        // mode. The empty-uid "Other" row is never editable.
        if (mGroupSelectDialog.isSelectOnly || group.getUid().equals("")) {
            holder.editView.setVisibility(View.INVISIBLE);
            // Removes any listener left on a recycled view.
            holder.editView.setOnClickListener(null);
        } else {
            holder.editView.setVisibility(View.VISIBLE);
            holder.editView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventBus.getDefault().post(new EditGroupClickedEvent(group.getUid()));
                }
            });
        }


        return convertView;
    }

    public void executeGetGroupsAsync(String babyUid, String daType) {
        // Cancelling the older task with cancel(true) means its onPostExecute does not run, so it
        // cannot later overwrite the newer results.
        cancelGetGroupsAsync();
        groupsAsync = new GetGroupsAsync(this, babyUid, daType);
        Static.startMyTask(groupsAsync);
    }

    public void cancelGetGroupsAsync() {
        if (groupsAsync != null) {
            groupsAsync.cancel(true);
        }
    }

    private class GroupViewHolder {
        TextView titleView;
        RadioButton radioButton;
        ImageView editView;

        GroupViewHolder(View view) {
            this.titleView = (TextView) view.findViewById(R.id.title);
            this.radioButton = (RadioButton) view.findViewById(R.id.radio_button);

            this.editView = (ImageView) view.findViewById(R.id.edit);
        }
    }

}
