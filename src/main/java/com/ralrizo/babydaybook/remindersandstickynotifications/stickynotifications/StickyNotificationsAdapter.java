/*
 * Shows a list with one quick-add checkbox row at the top, then one row per daily-action type
 * configured for the current baby. Each row's checkbox turns that notification on or off. setBaby
 * must run before any row binds, because binding reads the baby's uid and the stored state from
 * the app's UI data controller. Each checkbox change first updates checkedItems and then reports
 * to AdapterCallbacks. The receiver can reject the change and call notifyDataSetChanged, so rows
 * rebind from stored state. checkedItems lets the caller count how many notifications are
 * currently on.
 */
package com.ralrizo.babydaybook.remindersandstickynotifications.stickynotifications;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrizo.babydaybook.MyApp;
import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.baby.BabyStatic;
import com.ralrizo.babydaybook.da.DailyActionStatic;
import com.ralrizo.babydaybook.data.firebase.cache.signedinusercache.models.StickyNotification;
import com.ralrizo.babydaybook.data.models.Baby;

import java.util.ArrayList;

public class StickyNotificationsAdapter
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Calls arrive after checkedItems already reflects the change, and the receiver decides
     * whether to persist it.
     */
    interface AdapterCallbacks {
        void onStickyNotificationStateChanged(String babyUid, String daType, StickyNotification notification, boolean enabled);
        void onQuickAddNotificationStateChanged(String babyUid, boolean enabled);
    }

    /**
     * The header is always position 0, and every other position is an item, so position minus one
     * indexes daTypes.
     */
    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_ITEM = -1;

    private static class StickyNotificationViewHolder extends RecyclerView.ViewHolder {

        ImageView iconView;
        TextView titleView;
        TextView descriptionView;
        CheckBox checkBox;

        public StickyNotificationViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.sticky_notifications_da_type_icon);
            titleView = (TextView) itemView.findViewById(R.id.sticky_notifications_da_type);
            descriptionView = (TextView) itemView.findViewById(R.id.sticky_notifications_description);
            checkBox = (CheckBox) itemView.findViewById(R.id.sticky_notifications_check_box);
        }
    }

    /**
     * Header row that holds only the quick-add checkbox.
     */
    private static class QuickAddViewHolder extends RecyclerView.ViewHolder {

        CheckBox checkBox;

        public QuickAddViewHolder(View itemView) {
            super(itemView);
            checkBox = (CheckBox) itemView.findViewById(R.id.single_action_notification_check_box);
        }
    }

    private AdapterCallbacks callbacks;
    private Context context;
    private LayoutInflater inflater;

    private Baby baby;
    private ArrayList<String> daTypes;
    /**
     * Holds a true entry for each checked row, keyed by "quickAdd".hashCode() for the header or
     * daType.hashCode() for an item. Unchecked rows are deleted, so size() is the number of
     * checked rows.
     */
    private SparseBooleanArray checkedItems = new SparseBooleanArray();

    public StickyNotificationsAdapter(Context context, AdapterCallbacks callbacks) {
        this.context = context;
        this.callbacks = callbacks;
        inflater = LayoutInflater.from(context);
        // Ids come from getItemId, which derives them from the daType, so a row keeps the same id
        // across rebinds.
        setHasStableIds(true);
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) return VIEW_TYPE_HEADER;
        else return VIEW_TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_HEADER) {
            View item = inflater.inflate(R.layout.header_sticky_notifications, parent, false);
            return new QuickAddViewHolder(item);
        } else {
            View item = inflater.inflate(R.layout.list_item_sticky_notifications, parent, false);
            return new StickyNotificationViewHolder(item);
        }

    }

    public Baby getBaby() {
        return baby;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == VIEW_TYPE_HEADER) {
            QuickAddViewHolder quickAddViewHolder = (QuickAddViewHolder) holder;

            // The stored state decides the checkbox on every bind, which is what undoes a rejected
            // change after notifyDataSetChanged.
            boolean enabled = MyApp.getInstance().uiDataCtrl.isQuickAddNotificationEnabled(baby.getUid());
            // The old listener is removed first so that setChecked does not fire it, possibly on a
            // recycled holder, and report a change the user never made.
            quickAddViewHolder.checkBox.setOnCheckedChangeListener(null);
            quickAddViewHolder.checkBox.setChecked(enabled);
            // Re-syncs checkedItems with the stored state, so a rejected check is removed again on
            // rebind.
            updateCheckedItem("quickAdd".hashCode(), enabled);

            quickAddViewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // checkedItems is updated before the callback so the callback's count includes
                    // this change.
                    updateCheckedItem("quickAdd".hashCode(), isChecked);
                    callbacks.onQuickAddNotificationStateChanged(baby.getUid(), isChecked);
                }
            });

        } else {
            StickyNotificationViewHolder stickyNotificationViewHolder = (StickyNotificationViewHolder) holder;

            final String daType = getDaType(position);
            stickyNotificationViewHolder.iconView.setImageResource(DailyActionStatic.getWhiteIcon(daType));
            stickyNotificationViewHolder.iconView.setColorFilter(DailyActionStatic.getColor(daType), PorterDuff.Mode.SRC_IN);
            stickyNotificationViewHolder.titleView.setText(DailyActionStatic.getDaTypeTitleResId(daType));

            StickyNotification stickyNotification
                    = MyApp.getInstance().uiDataCtrl.getStickyNotificationForDaType(baby.getUid(), daType);

            // When nothing is stored for this type, a disabled placeholder is bound. The callback
            // enables that same object and passes it to updateOrCreateStickyNotification.
            final StickyNotification notification = stickyNotification != null ?
                    stickyNotification : new StickyNotification(daType, false);

            if (notification.isEnabled()) {
                updateVisibilityText(daType, stickyNotificationViewHolder.descriptionView, true);
            } else {
                updateVisibilityText(daType, stickyNotificationViewHolder.descriptionView, false);
            }

            stickyNotificationViewHolder.checkBox.setOnCheckedChangeListener(null);
            stickyNotificationViewHolder.checkBox.setChecked(notification.isEnabled());
            updateCheckedItem(daType.hashCode(), notification.isEnabled());
            final StickyNotificationViewHolder finalStickyNotificationViewHolder = stickyNotificationViewHolder;
            stickyNotificationViewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    updateCheckedItem(daType.hashCode(), isChecked);
                    callbacks.onStickyNotificationStateChanged(
                            baby.getUid(),
                            daType,
                            notification,
                            isChecked);
                    // The description follows the checkbox at once, without waiting for a rebind.
                    updateVisibilityText(daType, finalStickyNotificationViewHolder.descriptionView, isChecked);
                }
            });
        }
    }

    /**
     * pos is a key hash, not an adapter position.
     */
    private void updateCheckedItem(int pos, boolean checked) {
        if (checked) {
            checkedItems.put(pos, true);
        } else {
            checkedItems.delete(pos);
        }
    }

    /**
     * Enabled reads as always visible. When disabled, types with an end time still show while in
     * progress, and all others are not visible.
     */
    private void updateVisibilityText(String daType, TextView view, boolean enabled) {
        if (enabled) {
            view.setText(context.getString(R.string.always_visible));
        } else {
            if (DailyActionStatic.hasEndTime(daType)) {
                view.setText(context.getString(R.string.visible_when_in_progress));
            } else {
                view.setText(context.getString(R.string.not_visible));
            }
        }
    }

    public SparseBooleanArray getCheckedItems() {
        return checkedItems;
    }

    @Override
    public long getItemId(int position) {
        // The header gets id 0 and items get their daType hash, the same value used as the item's
        // checkedItems key.
        return position == 0 ? 0 : getDaType(position).hashCode();
    }

    @Override
    public int getItemCount() {
        // Returns zero until setBaby supplies daTypes, so no row binds before baby is set.
        // Otherwise there is one extra row for the header, for example three types give four rows.
        return daTypes == null ? 0 : daTypes.size() + 1;
    }

    private String getDaType(int position) {
        return daTypes.get(position - 1);
    }

    public void setCallbacks(AdapterCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    /**
     * Replaces the type list from the baby's configuration and rebinds all rows.
     */
    public void setBaby(Baby baby) {
        this.baby = baby;
        this.daTypes = BabyStatic.getDaTypesConfigList(baby);
        notifyDataSetChanged();
    }
}
