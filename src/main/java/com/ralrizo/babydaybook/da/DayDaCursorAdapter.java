/*
 * Binds the rows of a daily-action cursor into list rows for one day page. newView inflates the
 * row layout and stores a ViewHolder in its tag. bindView reuses that holder, builds a DailyAction
 * from the current row and fills in the icon, time, title colour, notes and the creator's photo.
 * The owning DayDaFragment supplies the day used to format times and the activity used to load
 * photos. When a row's user is not in the users cache, the photo is hidden and the user uid is
 * passed to addUserToUsersListenersMap; the fragment invalidates this adapter on a users-cache
 * change so the rows bind again.
 */
package com.ralrizo.babydaybook.da;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrizo.babydaybook.AppConfig;
import com.ralrizo.babydaybook.MyApp;
import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.data.firebase.UserStatic;
import com.ralrizo.babydaybook.data.models.DailyAction;
import com.ralrizo.babydaybook.data.sqlite.BabyStatic;
import com.ralrizo.babydaybook.data.sqlite.DailyActionStatic;
import com.ralrizo.babydaybook.events.UserPhotoIconClickedEvent;
import com.ralrizo.babydaybook.models.User;

import org.greenrobot.eventbus.EventBus;

public class DayDaCursorAdapter extends CursorAdapter {

    private LayoutInflater layoutInflater;
    private DayDaFragment fragment;

    public DayDaCursorAdapter(Context context, Cursor c, int flags, DayDaFragment f) {
        super(context, c, flags);
        fragment = f;
        // The context must be an Activity, because it is cast to one to get its inflater; any
        // other Context throws ClassCastException here.
        layoutInflater = ((Activity) context).getLayoutInflater();
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // attachToRoot is false because the ListView adds the row itself; the parent is still
        // passed so the row's layout params are resolved.
        View view = layoutInflater.inflate(R.layout.daily_action_list_item, parent, false);
        ViewHolder holder = new ViewHolder(view);
        // Keeping the holder in the tag lets bindView skip the findViewById calls each time a row
        // is recycled.
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        DailyAction da = new DailyAction(cursor);

        final ViewHolder holder = (ViewHolder) view.getTag();

        // getIcon36dp returns -1 for a type that has no icon, and then the image is left
        // unchanged.
        if (DailyActionStatic.getIcon36dp(da.getType()) != -1) {
            holder.iconImageView.setImageResource(DailyActionStatic.getIcon36dp(da.getType()));
        }
        // Times are formatted against the fragment's day, not against the current date.
        holder.timeTextView.setText(Html.fromHtml(DailyActionStatic.getTimeHtml(da, fragment.getDayDt())));

        holder.titleTextView.setText(Html.fromHtml(DailyActionStatic.getFormattedTitle(da, true)));
        // Titles are grey by default; a type that has an end time but whose end millis is still 0
        // is drawn in the active baby's colour instead.
        int color = MyApp.getInstance().getResources().getColor(R.color.grey_300);
        if (DailyActionStatic.hasEndTime(da.getType()) && da.getEndMillis() == 0) {
            color = BabyStatic.getActiveBabyUiColor();
        }
        holder.titleTextView.setTextColor(color);

        if (AppConfig.isDeveloperMode()) {
            // A new DailyAction is built from the row on every bind, so this extra text is
            // appended once per bind and does not build up across recycles.
            da.setNotes(String.format("%s\nuid: %s\nuser: %s\nsvt: %s", da.getNotes(), da.getUid(),
                    da.getUserUid(), da.getSvtLong()));
        }

        // Empty notes hide the view entirely, so the row takes up no space for them.
        if (da.getNotes().equals("")) {
            holder.notesTextView.setVisibility(View.GONE);
        } else {
            holder.notesTextView.setText(da.getNotes());
            holder.notesTextView.setVisibility(View.VISIBLE);
        }

        final User user = MyApp.getInstance().uiDataCtrl.getUserFromUsersCacheMap(da.getUserUid());
        if (user != null) {
            // -- set user photo icon
            holder.userPhotoImageView.setVisibility(View.VISIBLE);
            // The fragment's activity is used to load the photo.
            UserStatic.showUserPhotoIcon(fragment.getActivity(), user.getProfilePhotoUrl(),
                    holder.userPhotoImageView);
            // -- click on user photo icon
            holder.userPhotoImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventBus.getDefault().post(new UserPhotoIconClickedEvent(user));
                }
            });
        } else {
            // The user uid is passed to addUserToUsersListenersMap; the fragment's
            // onUsersCacheChangedEvent then invalidates the adapter so this row can bind again.
            holder.userPhotoImageView.setVisibility(View.GONE);
            MyApp.getInstance().uiDataCtrl.addUserToUsersListenersMap(da.getUserUid());
        }
    }

    /**
     * Caches the child views of one row layout, created once per inflated row in newView.
     */
    static class ViewHolder {

        TextView timeTextView;
        ImageView iconImageView;
        TextView titleTextView;
        TextView notesTextView;
        ImageView userPhotoImageView;

        ViewHolder(View view) {
            timeTextView = (TextView) view.findViewById(R.id.time);
            iconImageView = (ImageView) view.findViewById(R.id.icon);
            titleTextView = (TextView) view.findViewById(R.id.title);
            notesTextView = (TextView) view.findViewById(R.id.notes);
            userPhotoImageView = (ImageView) view.findViewById(R.id.user_photo_icon);
        }
    }
}
