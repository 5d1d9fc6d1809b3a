/*
 * Binds growth entries to list rows. Each row shows age at measurement, date, weight, height and
 * head size, with units converted per the baby's setting. Each metric also shows its change from
 * the next measured entry further down the list. The activity feeds in the baby, the entry list,
 * the selected chart tab and the sign-in state; the tab decides which metric is drawn in the
 * primary colour. Row clicks go back through GrowthItemClickListener, and nothing is listed until
 * a baby is set.
 */
package com.ralrizo.babydaybook.growth;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrizo.babydaybook.MyApp;
import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.Static;
import com.ralrizo.babydaybook.baby.BabyStatic;
import com.ralrizo.babydaybook.data.firebase.UserStatic;
import com.ralrizo.babydaybook.data.models.Baby;
import com.ralrizo.babydaybook.data.models.Growth;
import com.ralrizo.babydaybook.data.models.User;
import com.ralrizo.babydaybook.log.AppLog;
import com.ralrizo.babydaybook.utils.MyUnits;
import com.ralrizo.babydaybook.utils.ThemeUtils;
import com.ralrizo.babydaybook.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class GrowthAdapter extends RecyclerView.Adapter<GrowthAdapter.GrowthViewHolder> {

    /**
     * Never null: setGrowthList either clears it or replaces it with a fresh copy.
     */
    private ArrayList<Growth> growthList = new ArrayList<>();
    private final Context context;
    private Baby baby;
    /**
     * Current chart tab, 0 to 2, which picks the highlighted metric in each row.
     */
    private int selectedType;
    private final int textPrimaryColor;
    private final int textSecondaryColor;
    private LayoutInflater inflater;
    private final GrowthItemClickListener listener;
    /**
     * Together with each entry's getSvt value, this decides whether the sync indicator shows.
     */
    private boolean authenticated;

    interface GrowthItemClickListener {
        void onGrowthItemClicked(Growth growth);
    }

    static class GrowthViewHolder extends RecyclerView.ViewHolder {

        TextView ageView;
        ImageView weightIcon;
        TextView weightView;
        TextView weightDiffView;
        ImageView heightIcon;
        TextView heightView;
        TextView heightDiffView;
        ImageView headSizeIcon;
        TextView headSizeView;
        TextView headSizeDiffView;
        TextView notesView;
        ImageView userPhoto;
        ImageView syncIndicator;

        GrowthViewHolder(View itemView) {
            super(itemView);

            ageView = (TextView) itemView.findViewById(R.id.age);
            weightIcon = (ImageView) itemView.findViewById(R.id.weight_icon);
            weightView = (TextView) itemView.findViewById(R.id.weight1);
            weightDiffView = (TextView) itemView.findViewById(R.id.weight_diff);
            heightIcon = (ImageView) itemView.findViewById(R.id.height_icon);
            heightView = (TextView) itemView.findViewById(R.id.height);
            heightDiffView = (TextView) itemView.findViewById(R.id.height_diff);
            headSizeIcon = itemView.findViewById(R.id.head_size_icon);
            headSizeView = (TextView) itemView.findViewById(R.id.head_size);
            headSizeDiffView = (TextView) itemView.findViewById(R.id.head_size_diff);
            notesView = (TextView) itemView.findViewById(R.id.notes);
            userPhoto = itemView.findViewById(R.id.user_photo);
            syncIndicator = itemView.findViewById(R.id.growth_sync_indicator);
        }
    }

    public GrowthAdapter(Context context, GrowthItemClickListener listener) {
        this.context = context;
        this.listener = listener;
        this.inflater = LayoutInflater.from(context);
        // Stable ids come from each entry's uid hash; see getItemId.
        setHasStableIds(true);

        textPrimaryColor = ThemeUtils.getTextPrimaryColor(context);
        textSecondaryColor = ThemeUtils.getTextSecondaryColor(context);
    }

    /**
     * Does not refresh rows by itself; bound rows update only on the next notify.
     */
    public void setBaby(Baby baby) {
        this.baby = baby;
    }

    void setSelectedType(int selectedType) {
        this.selectedType = selectedType;
        notifyDataSetChanged();
    }

    /**
     * Copies the given list so later changes by the caller do not reach the adapter. A null input
     * leaves the list empty. All rows are refreshed either way.
     */
    void setGrowthList(List<Growth> growthList) {
        this.growthList.clear();

        if (growthList != null) {
            this.growthList = new ArrayList<>(growthList);
            AppLog.d("growthList.size(): " + growthList.size());
        }

        notifyDataSetChanged();
    }

    /**
     * Does not redraw; the caller must notify afterwards, as the auth event handler in the
     * activity does.
     */
    void setAuthenticated(boolean authenticated) {
        this.authenticated = authenticated;
    }

    @Override
    public GrowthViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.list_item_growth, parent, false);

        return new GrowthViewHolder(view);
    }

    @Override
    public void onBindViewHolder(GrowthViewHolder holder, int position) {
        // baby is non-null here, because getItemCount returns 0 while no baby is set.
        final Growth growth = growthList.get(position);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onGrowthItemClicked(growth);
            }
        });

        // Age is measured from the start of the birthday's day to the measurement date, followed
        // by the formatted measurement date.
        holder.ageView.setText(
                String.format("%s - %s",
                        BabyStatic.getBabyAge(baby.getBirthdayStartOfDayDt().getMillis(),
                        growth.getDateMillis()),
                        TimeUtils.getFormattedDate(new DateTime(growth.getDateMillis()), true)));

        holder.weightView.setText(
                MyUnits.getFormattedGrowthValueWithUnits(
                        MyUnits.getConvertedGrowthWeight(
                        growth.getWeight(),
                        baby.isConvertUnitsEnabled()),
                Percentiles.ChartType.WEIGHT, true));

        // The difference uses the same converted value as the displayed text, so it is in display
        // units.
        showDiff(MyUnits.getConvertedGrowthWeight(growth.getWeight(), baby.isConvertUnitsEnabled()),
                position, Percentiles.ChartType.WEIGHT, holder.weightDiffView);

        // selectedType is the current chart tab: 0 weight, 1 height, 2 head size
        holder.weightIcon.setColorFilter(selectedType == 0 ?
                        textPrimaryColor : textSecondaryColor,
                    PorterDuff.Mode.SRC_IN);
        holder.weightView.setTextColor(selectedType == 0 ?
                textPrimaryColor : textSecondaryColor);

        holder.heightView.setText(
                MyUnits.getFormattedGrowthValueWithUnits(MyUnits.getConvertedGrowthHeight(growth.getHeight(),
                        baby.isConvertUnitsEnabled()),
                        Percentiles.ChartType.HEIGHT, true));

        showDiff(MyUnits.getConvertedGrowthHeight(growth.getHeight(), baby.isConvertUnitsEnabled()),
                position, Percentiles.ChartType.HEIGHT, holder.heightDiffView);

        holder.heightIcon.setColorFilter(
                selectedType == 1 ? textPrimaryColor : textSecondaryColor,
                PorterDuff.Mode.SRC_IN);
        holder.heightView.setTextColor(selectedType == 1 ?
                textPrimaryColor : textSecondaryColor);

        holder.headSizeView.setText(
                MyUnits.getFormattedGrowthValueWithUnits(
                        MyUnits.getConvertedGrowthHeadSize(
                                growth.getHeadSize(), baby.isConvertUnitsEnabled()),
                                Percentiles.ChartType.HEAD_SIZE
                        ,true));

        showDiff(MyUnits.getConvertedGrowthHeadSize(
                growth.getHeadSize(), baby.isConvertUnitsEnabled()),
                position, Percentiles.ChartType.HEAD_SIZE, holder.headSizeDiffView);

        holder.headSizeIcon.setColorFilter(
                selectedType == 2 ? textPrimaryColor : textSecondaryColor,
                PorterDuff.Mode.SRC_IN);
        holder.headSizeView.setTextColor(selectedType == 2 ?
                textPrimaryColor : textSecondaryColor);

        // Both branches set visibility, so a recycled row never keeps another entry's notes.
        if (growth.getNotes().equals("")) {
            holder.notesView.setVisibility(View.GONE);
        } else {
            holder.notesView.setText(growth.getNotes());
            holder.notesView.setVisibility(View.VISIBLE);
        }

        // The creator photo shows only when the entry's user is in the cache; tapping it shows a
        // toast about that user.
        final User userFromUsersCacheMap = MyApp.getInstance().uiDataCtrl.getUserFromUsersCacheMap(growth.getUserUid());
        if (userFromUsersCacheMap != null) {
            holder.userPhoto.setVisibility(View.VISIBLE);
            UserStatic.showUserPhoto24dp(context, userFromUsersCacheMap.getProfilePhotoUrl(), holder.userPhoto);
            holder.userPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Static.showToastOnCreatorPhotoClick("", userFromUsersCacheMap);
                }
            });
        } else {
            holder.userPhoto.setVisibility(View.GONE);
        }

        // The sync indicator is visible only while signed in and when getSvt() is zero or below.
        if (authenticated && growth.getSvt() <= 0) {
            holder.syncIndicator.setVisibility(View.VISIBLE);
        } else {
            holder.syncIndicator.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the change from this value to the first positive value of the same metric at a later
     * position. For example, 5.2 here, 0 in the next row and 4.8 after that gives +0.4 in green; a
     * negative difference is red. The view is hidden and its text cleared when this value is not
     * positive or no later positive value exists, so recycled rows lose old text.
     */
    private void showDiff(double value, int position, Percentiles.ChartType chartType, TextView diffView) {
        double reverseValue = findNextConvertedValue(position + 1, chartType);
        if (value > 0 && reverseValue != -1) {
            double diff = value - reverseValue;

            diffView.setVisibility(View.VISIBLE);
            diffView.setText(Static.getFormattedString(" %s%s", diff >= 0 ? "+" : "",
                    MyUnits.getFormattedGrowthValueWithUnits(diff, chartType, false)));
            diffView.setTextColor(MyApp.getInstance().getResources().getColor(diff >= 0 ?
                    R.color.android_green : R.color.android_red));
        } else {
            diffView.setVisibility(View.GONE);
            diffView.setText("");
        }
    }

    /**
     * Scans from startIndex to the end, converting each entry's metric and returning the first
     * positive value. Entries at 0 or below are skipped, and -1 means none was found, including
     * when startIndex is past the last row.
     */
    private double findNextConvertedValue(int startIndex, Percentiles.ChartType chartType) {
        for (int i = startIndex; i < getItemCount(); i++) {
            Growth growth = growthList.get(i);
            double value = 0;
            switch (chartType) {
                case WEIGHT:
                    value = MyUnits.getConvertedGrowthWeight(
                            growth.getWeight(), baby.isConvertUnitsEnabled());
                    break;
                case HEIGHT:
                    value = MyUnits.getConvertedGrowthHeight(
                            growth.getHeight(), baby.isConvertUnitsEnabled());
                    break;
                case HEAD_SIZE:
                    value = MyUnits.getConvertedGrowthHeadSize(
                            growth.getHeadSize(), baby.isConvertUnitsEnabled());
                    break;
                default:
                    break;
            }

            if (value > 0) {
                return value;
            }
        }

        return -1;
    }

    @Override
    public int getItemCount() {
        // Reporting zero items without a baby keeps onBindViewHolder from dereferencing a null
        // baby.
        return baby == null ? 0 : growthList.size();
    }

    @Override
    public long getItemId(int position) {
        // Stable ids only work if an entry's uid, and so its hash, stays the same across
        // refreshes.
        return growthList.get(position).getUid().hashCode();
    }
}
