/*
 * Binds growth measurement rows from a cursor into list items. Each item shows the date, the
 * baby's age at that date, and weight, height and head size, each with its change from an earlier
 * measurement. A value of zero counts as not measured and shows as a dash with no change. For each
 * change, the cursor is walked forward from the bound row to the next row with a non-zero value of
 * that type, then moved back so the next lookup starts from the same row. The entry's author photo
 * comes from a user cache; a user not yet cached is registered with the data controller instead.
 */
package com.ralrizo.babydaybook.growth;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrizo.babydaybook.MyApp;
import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.Static;
import com.ralrizo.babydaybook.baby.ActiveBabyMgr;
import com.ralrizo.babydaybook.data.firebase.UserStatic;
import com.ralrizo.babydaybook.data.models.Growth;
import com.ralrizo.babydaybook.events.UserPhotoIconClickedEvent;
import com.ralrizo.babydaybook.models.User;

import org.greenrobot.eventbus.EventBus;
import org.joda.time.DateTime;

public class GrowthCursorAdapter extends CursorAdapter
{
    private LayoutInflater layoutInflater;

    public GrowthCursorAdapter(Context context, Cursor cursor, int flags)
    {
        super(context, cursor, flags);
        // The cast means the adapter must be built with an Activity context.
        layoutInflater = ((Activity)context).getLayoutInflater();
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent)
    {
        View view = layoutInflater.inflate(R.layout.growth_list_item, parent, false);
        // The holder keeps the row's views in the tag, so bindView needs no view lookups when a
        // row is reused.
        view.setTag(new GrowthItemViewHolder(view));

        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor)
    {
        final Growth growth = new Growth(cursor);
        GrowthItemViewHolder holder = (GrowthItemViewHolder) view.getTag();


        DateTime measuredDate = new DateTime(growth.getDateMillis());
        holder.date.setText(Static.getFormattedDate(measuredDate, true));

        // Age runs from the active baby's start-of-day birthday to the measurement time, so an
        // active baby must be set while the list is bound.
        holder.age.setText(String.format("(%s: %s)",
                MyApp.getInstance().getString(R.string.age),
                Static.getBabyAge(
                        ActiveBabyMgr.getInstance().getActiveBaby().getBirthdayStartOfDayDt().getMillis(),
                        growth.getDateMillis()
                )
        ));

        showValue(growth.getWeight(), Percentiles.ChartType.WEIGHT, holder.weight);
        showDifference(growth.getWeight(), cursor, Percentiles.ChartType.WEIGHT, holder.weightDiff);

        showValue(growth.getHeight(), Percentiles.ChartType.HEIGHT, holder.height);
        showDifference(growth.getHeight(), cursor, Percentiles.ChartType.HEIGHT, holder.heightDiff);

        showValue(growth.getHeadSize(), Percentiles.ChartType.HEAD_SIZE, holder.headSize);
        showDifference(growth.getHeadSize(), cursor, Percentiles.ChartType.HEAD_SIZE, holder.headSizeDiff);


        // Empty notes hide the view; because rows are recycled, both branches set the visibility
        // explicitly.
        if (growth.getNotes().equals("")) {
            holder.notes.setVisibility(View.GONE);
        }
        else {
            holder.notes.setText(growth.getNotes());
            holder.notes.setVisibility(View.VISIBLE);
        }


        final User user = MyApp.getInstance().uiDataCtrl.getUserFromUsersCacheMap(growth.getUserUid());

        // A cached user shows a photo that posts a click event carrying that user; otherwise the
        // icon is hidden and the uid is added to the controller's listeners map.
        if (user != null) {
            holder.userPhotoIcon.setVisibility(View.VISIBLE);
            UserStatic.showUserPhotoIcon(mContext, user.getProfilePhotoUrl(), holder.userPhotoIcon);
            holder.userPhotoIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {
                    EventBus.getDefault().post(new UserPhotoIconClickedEvent(user));
                }
            });
        }
        else {
            holder.userPhotoIcon.setVisibility(View.GONE);
            MyApp.getInstance().uiDataCtrl.addUserToUsersListenersMap(growth.getUserUid());
        }
    }

    private void showValue(double value, Percentiles.ChartType chartType, TextView valueTextView)
    {
        // Zero means the value was not recorded: a row with only a weight shows "-" for height and
        // head size.
        String growthVal = "-";

        if (value != 0f) {
            GrowthYAxisValueFormatter valueFormatter = new GrowthYAxisValueFormatter(chartType);
            growthVal = valueFormatter.getFormattedValue(value, true);
        }

        valueTextView.setText(growthVal);
    }

    private void showDifference(double value, Cursor cursor, Percentiles.ChartType chartType, TextView diffTextView)
    {
        int cursorPos = cursor.getPosition();
        double previousValue = getPreviousValue(cursor, chartType);
        // Restores the bound row, since getPreviousValue leaves the cursor on the row where it
        // stopped; without this, the height and head size lookups would start from that later row.
        cursor.moveToPosition(cursorPos);

        // A change is shown only when both values exist. For example, a weight of 5.2 now and 4.8
        // in the next non-zero row gives 0.4, shown with "+" in green, while a drop shows in red.
        // A zero change counts as non-negative and also gets "+" and green.
        if (value != 0f && previousValue != 0f) {
            diffTextView.setVisibility(View.VISIBLE);

            double diffValue = value - previousValue;
            String prefix = diffValue >= 0 ? "+" : "";

            GrowthYAxisValueFormatter valueFormatter = new GrowthYAxisValueFormatter(chartType);

            diffTextView.setText(String.format(" %s%s", prefix, valueFormatter.getFormattedValue(diffValue, true)));

            int colorResId = diffValue >= 0 ? R.color.android_green : R.color.android_red;
            diffTextView.setTextColor(MyApp.getInstance().getResources().getColor(colorResId));
        }
        else {
            diffTextView.setVisibility(View.GONE);
            diffTextView.setText("");
        }
    }

    // Walks forward from the current row and returns the first non-zero value of the given type
    private double getPreviousValue(Cursor cursor, Percentiles.ChartType chartType)
    {
        // Stays 0 when the bound row is the last one, because the loop never runs, so the last row
        // shows no change.
        double previousValue = 0f;

        while (!cursor.isLast()) {
            cursor.moveToNext();
            // Reset for each row, so a zero value keeps the walk going; for example, weights 5.2,
            // 0 and 4.8 at positions 0, 1 and 2, bound at 0, skip row 1 and return 4.8.
            previousValue = 0f;

            switch (chartType) {
                case WEIGHT: {
                    int weightColIndex = cursor.getColumnIndex("weight");
                    previousValue = cursor.getDouble(weightColIndex);

                    break;
                }

                case HEIGHT: {
                    int heightColIndex = cursor.getColumnIndex("height");
                    previousValue = cursor.getDouble(heightColIndex);

                    break;
                }

                case HEAD_SIZE: {
                    int headSizeColIndex = cursor.getColumnIndex("head_size");
                    previousValue = cursor.getDouble(headSizeColIndex);

                    break;
                }
            }

            if (previousValue != 0f) {
                break;
            }
        }

        return previousValue;
    }

    /**
     * Holds the views found once for each inflated list item.
     */
    static class GrowthItemViewHolder
    {
        TextView date;
        TextView age;
        TextView weight;
        TextView weightDiff;
        TextView height;
        TextView heightDiff;
        TextView headSize;
        TextView headSizeDiff;
        TextView notes;
        ImageView userPhotoIcon;

        GrowthItemViewHolder(View table)
        {
            date = (TextView) table.findViewById(R.id.date);
            age = (TextView) table.findViewById(R.id.age);
            weight = (TextView) table.findViewById(R.id.weight);
            weightDiff = (TextView) table.findViewById(R.id.weight_diff);
            height = (TextView) table.findViewById(R.id.height);
            heightDiff = (TextView) table.findViewById(R.id.height_diff);
            headSize = (TextView) table.findViewById(R.id.head_size);
            headSizeDiff = (TextView) table.findViewById(R.id.head_size_diff);
            notes = (TextView) table.findViewById(R.id.notes);
            userPhotoIcon = (ImageView) table.findViewById(R.id.user_photo_icon);
        }
    }
}
