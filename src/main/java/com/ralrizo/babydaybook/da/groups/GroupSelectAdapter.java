/*
 * Lists a baby's groups as radio rows and reports taps on a row, or on its edit button, to the
 * listener given at construction. The checked row is the one whose uid matches selectedUid, and
 * both setters redraw every row.
 */
package com.ralrizo.babydaybook.da.groups;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.data.models.Group;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

/**
 * Shows groups as radio rows; outside select-only mode each real group also gets an edit button.
 * The "all groups" entry has a null uid and the "other" entry an empty one.
 */
public class GroupSelectAdapter extends RecyclerView.Adapter<GroupSelectAdapter.GroupViewHolder> {

    public interface GroupSelectAdapterListener {
        void onGroupClicked(Group group);

        void onEditGroupClicked(String groupUid);
    }

    private final LayoutInflater inflater;
    private final boolean selectOnly;
    /**
     * Used without a null check in the click handlers, so it must not be null.
     */
    private final GroupSelectAdapterListener listener;
    private ArrayList<Group> groups = new ArrayList<>();
    private String selectedUid;

    public GroupSelectAdapter(Activity activity, boolean selectOnly, GroupSelectAdapterListener listener) {
        this.inflater = activity.getLayoutInflater();
        this.selectOnly = selectOnly;
        this.listener = listener;
    }

    public void setSelectedUid(String selectedUid) {
        // Null checks the entry whose uid is null, the "all groups" one.
        this.selectedUid = selectedUid;
        notifyDataSetChanged();
    }

    public void setGroups(ArrayList<Group> groups) {
        // The list is kept, not copied, so a caller that changes it afterwards must call setGroups
        // again to redraw.
        this.groups = groups;
        notifyDataSetChanged();
    }

    @Override
    public GroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GroupViewHolder(inflater.inflate(R.layout.list_item_group_select, parent, false));
    }

    @Override
    public void onBindViewHolder(GroupViewHolder holder, int position) {
        final Group group = groups.get(position);

        holder.titleView.setText(group.getTitle());
        // StringUtils.equals, because both the "all groups" uid and the selected uid may be null.
        holder.radioButton.setChecked(StringUtils.equals(selectedUid, group.getUid()));

        // The captured group is the one bound now, and the listener is replaced on each bind, so a
        // recycled row reports the right group.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onGroupClicked(group);
            }
        });

        // The fake entries (null or empty uid) cannot be edited.
        if (selectOnly || StringUtils.isEmpty(group.getUid())) {
            // INVISIBLE keeps the button's space, so titles line up whether or not it shows. The
            // listener is cleared so a recycled row cannot edit the group it held before.
            holder.editView.setVisibility(View.INVISIBLE);
            holder.editView.setOnClickListener(null);
        } else {
            holder.editView.setVisibility(View.VISIBLE);
            holder.editView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onEditGroupClicked(group.getUid());
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    static class GroupViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        RadioButton radioButton;
        View editView;

        GroupViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.title);
            radioButton = (RadioButton) view.findViewById(R.id.radio_button);
            editView = view.findViewById(R.id.edit);
        }
    }
}
