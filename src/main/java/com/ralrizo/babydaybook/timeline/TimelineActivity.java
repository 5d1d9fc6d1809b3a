/*
 * Shows a scrollable day-by-day timeline of a baby's daily actions, one row or column per day
 * counted back from today, with hour labels, a strip of action types and a detail card for a
 * tapped action. onCreate restores or reads the starting day, builds the recycler and adapters,
 * scrolls to that day and feeds the view model's live data into the timeline adapter, while
 * updateUi pushes the current baby into the view model and both adapters. The orientation
 * preference decides which header views and layout direction are used, and both onCreate and the
 * rotate menu item go through applyTimelineOrientation. Tapping a day hands it back to the caller
 * as a result; tapping an action opens the card, which back, a baby change or a plain item tap
 * clears.
 */
package com.ralrizo.babydaybook.timeline;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.Static;
import com.ralrizo.babydaybook.base.CustomLinearLayoutManager;
import com.ralrizo.babydaybook.base.activities.TypeActivity;
import com.ralrizo.babydaybook.base.livedata.LiveDataObserver;
import com.ralrizo.babydaybook.base.viewholders.DaViewHolder;
import com.ralrizo.babydaybook.base.viewmodels.BabyViewModel;
import com.ralrizo.babydaybook.base.viewmodels.ViewModelProviders;
import com.ralrizo.babydaybook.da.DaAddEditDialog;
import com.ralrizo.babydaybook.da.DailyActionStatic;
import com.ralrizo.babydaybook.data.firebase.FirebaseAuthMgr;
import com.ralrizo.babydaybook.data.models.Baby;
import com.ralrizo.babydaybook.data.models.DailyAction;
import com.ralrizo.babydaybook.events.DaOrGroupDataChangedEvent;
import com.ralrizo.babydaybook.events.ProStatusChangedEvent;
import com.ralrizo.babydaybook.events.UserBabiesSettingsCacheChangedEvent;
import com.ralrizo.babydaybook.generaldialogs.MyDatePickerDialog;
import com.ralrizo.babydaybook.log.AppLog;
import com.ralrizo.babydaybook.prefs.PrefsMgr;
import com.ralrizo.babydaybook.proandfriendinvites.ProAndFriendInvitesDialog;
import com.ralrizo.babydaybook.utils.ThemeUtils;
import com.ralrizo.babydaybook.utils.TimeUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.joda.time.DateTime;
import org.joda.time.Days;

public class TimelineActivity extends TypeActivity implements TimelineAdapter.OnTimelineItemListener {

  private TimelineViewModel viewModel;

  private CustomLinearLayoutManager layoutManager;
  private TimelineAdapter timelineAdapter;
  /**
   * Center position last passed to loadPosition; it starts at 0 and moves only when the visible
   * center drifts more than 9 positions away from it.
   */
  private int currentPosition;
  private RecyclerView timelineRecycler;

  private View contentView;
  private DaViewHolder itemViewHolder;
  private TextView topDateText;

  private CardView itemCard;

  /**
   * Only carried through the saved state here; nothing in this class reads it to decide anything.
   */
  private boolean scrolledToPosition;

  private DaTypesAdapter daTypesAdapter;
  private ViewGroup hoursLayout;
  /**
   * Uid of the action shown in the card, or null when nothing is selected; onBackPressed, updateUi
   * and the data-changed event all branch on it.
   */
  private String selectedDaUid;
  /**
   * Day the timeline opens on, later overwritten with the day of the first visible item on every
   * scroll, so a recreated activity reopens near where the user was.
   */
  private long dayMillis;

  /**
   * Shared by every instance and filled once in the static block; onStart registers the receiver
   * with it.
   */
  private static final IntentFilter timeChangeFilter = new IntentFilter();

  static {
    timeChangeFilter.addAction(Intent.ACTION_TIME_TICK);
    timeChangeFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
    timeChangeFilter.addAction(Intent.ACTION_TIME_CHANGED);
  }

  /**
   * Redraws the timeline on each minute tick and on any clock or time zone change, so the
   * current-time part stays correct; it only receives while registered between onStart and onStop.
   */
  private final BroadcastReceiver timeChangeReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      AppLog.d("action: " + action);
      if (action != null &&
          (action.equals(Intent.ACTION_TIME_CHANGED) ||
          action.equals(Intent.ACTION_TIMEZONE_CHANGED) ||
          action.equals(Intent.ACTION_TIME_TICK))) {
        timelineAdapter.refresh();
      }

    }
  };

  @Override
  protected String getActivitySubTitle() {
    return getString(R.string.timeline);
  }

  @SuppressWarnings("unchecked")
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // A fresh launch takes the day from the intent, a recreation takes everything from the saved
    // bundle using the same keys onSaveInstanceState writes.
    if (savedInstanceState == null) {
      Bundle extras = getIntent().getExtras();
      dayMillis = DateTime.now().getMillis();
      if (extras != null) {
        // Falls back to now when the caller passed no day extra.
        dayMillis = extras.getLong("EXTRA_DAY_MILLIS", dayMillis);
      }
    } else {
      selectedDaUid = savedInstanceState.getString("STATE_KEY_SELECTED_DA_UID");
      scrolledToPosition = savedInstanceState.getBoolean("STATE_KEY_SCROLLED_TO_POSITION");
      dayMillis = savedInstanceState.getLong("STATE_KEY_SCROLL_TO_DAY_MILLIS");
      viewModel.setBabyBirthdayMillis(savedInstanceState.getLong("STATE_KEY_BABY_BIRTHDAY_MILLIS"));
      viewModel.setConvertUnitsEnabled(savedInstanceState.getBoolean("STATE_KEY_CONVERT_UNITS_ENABLED"));
    }

    ViewGroup contentFrame = (ViewGroup) findViewById(R.id.content_frame);
    contentView = getLayoutInflater().inflate(R.layout.activity_timeline, contentFrame, true);

    timelineRecycler = (RecyclerView)contentView.findViewById(R.id.recycler_timeline);
    layoutManager = new CustomLinearLayoutManager(this);
    timelineRecycler.setLayoutManager(layoutManager);
    timelineRecycler.setHasFixedSize(true);

    // Must run after contentView and layoutManager exist, since it looks up the header views in
    // one and sets direction on the other; the adapter is not attached yet, so its adapter reset
    // is skipped here.
    applyTimelineOrientation();

    timelineAdapter = new TimelineAdapter(this);
    if (selectedDaUid != null) {
      timelineAdapter.setSelectedDaUid(selectedDaUid);
    }
    timelineAdapter.setOnTimelineItemListener(this);
    timelineRecycler.setAdapter(timelineAdapter);

    // Position 0 is today and positions grow into the past, so a day three days ago gives position
    // 3.
    final int dayPosition = Days.daysBetween(new DateTime(dayMillis), DateTime.now()).getDays();

    if (savedInstanceState == null) {
      layoutManager.scrollToPosition(dayPosition);
    } else {
      // On recreation the scroll is posted to run after onCreate returns instead of immediately.
      new Handler().post(new Runnable() {
        @Override
        public void run() {
          layoutManager.scrollToPosition(dayPosition);
        }
      });
    }

    // Pro users also get data loaded around the visible center while scrolling; others only get
    // the top date text updated.
    if (PrefsMgr.getInstance().isProOn()) {
      timelineRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
          super.onScrolled(recyclerView, dx, dy);

          int firstPosition = layoutManager.findFirstVisibleItemPosition();
          int lastPosition = layoutManager.findLastVisibleItemPosition();

          updateCenterPosition(firstPosition, lastPosition);
          // The adapter's item id is used as the item's day in millis, which the top text shows as
          // the year above the short month name.
          dayMillis = timelineAdapter.getItemId(firstPosition);
          topDateText.setText(new DateTime(dayMillis).toString("YYYY\nMMM"));
        }
      });
    } else {
      timelineRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
          super.onScrolled(recyclerView, dx, dy);

          int firstPosition = layoutManager.findFirstVisibleItemPosition();
          dayMillis = timelineAdapter.getItemId(firstPosition);
          topDateText.setText(new DateTime(dayMillis).toString("YYYY\nMMM"));
        }
      });
    }

    RecyclerView daTypesRecycler = (RecyclerView)contentView.findViewById(R.id.da_types_recycler);
    daTypesRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
    daTypesAdapter = new DaTypesAdapter(this);
    daTypesRecycler.setAdapter(daTypesAdapter);

    itemCard = (CardView)contentView.findViewById(R.id.card_timeline_item);

    // Starts loading around position 0, today, before any scroll has happened.
    viewModel.getTimelineLiveData().setPosition(currentPosition);
    viewModel.getTimelineLiveData().observe(this, new LiveDataObserver() {
      @Override
      public void onChanged(Object o) {
        handleTimelineData((TimelineData)o);
      }

      public void handleTimelineData(TimelineData timelineData) {
        // Only the timeline action list from the emitted data is handed to the adapter.
        timelineAdapter.setTimelineActions(timelineData.getTimelineActions());
      }
    });
  }


  @Nullable
  @Override
  protected BabyViewModel initViewModel() {
    // Kept in a field because the rest of the class reads birthday, unit and live data state from
    // this view model.
    viewModel = ViewModelProviders.of(this).get(TimelineViewModel.class);
    return viewModel;
  }

  @Override
  protected void restoreDialogListeners() {
    super.restoreDialogListeners();

    // After recreation the fragment manager may still hold the picker, whose listener is lost, so
    // it is reattached here.
    MyDatePickerDialog dialog = (MyDatePickerDialog)getSupportFragmentManager().findFragmentByTag("DIALOG_DATE_PICKER");
    if (dialog != null) {
      setDatePickerListener(dialog);
    }
  }

  @Override
  public void onBackPressed() {
    if (selectedDaUid != null) {
      clearSelection();
    } else {
      super.onBackPressed();
    }
  }

  @Override
  protected void updateUi(Baby baby) {
    super.updateUi(baby);

    // The birthday is stored as the start of that day, which the date picker later uses as its
    // earliest date.
    viewModel.setBabyBirthdayMillis(baby.getBirthdayStartOfDayDt().getMillis());
    viewModel.setConvertUnitsEnabled(baby.isConvertUnitsEnabled());
    timelineAdapter.setBaby(baby);
    daTypesAdapter.setBaby(baby);
    // Reselecting refreshes the card with data for the new baby settings, or clears it if the
    // action no longer loads.
    if (selectedDaUid != null) {
      selectDailyAction(selectedDaUid);
    }
    viewModel.getTimelineLiveData().setBaby(baby);
  }

  /**
   * Returns the required width plus the remainder of the spare width modulo 24; for a 1080 px
   * screen and 200 px required, difference 880, increment 36, result 1080 − 864 = 216.
   */
  private int hidePermanentMenuKey() {
    int screenWidth = getResources().getDisplayMetrics().widthPixels;
    int requiredWidth = getResources().getDimensionPixelSize(R.dimen.timeline_date_width);
    int difference = screenWidth - requiredWidth;
    int increment = difference / 24;
    return screenWidth - (increment * 24);
  }

  @Override
  protected void onBabyChangedFromUi(Baby baby) {
    // The card is cleared first so an action of the previous baby is not left on screen.
    clearSelection();
    super.onBabyChangedFromUi(baby);
  }

  private void updateCenterPosition(int firstPosition, int lastPosition) {
    // For first 20 and last 26 the center is 23; with currentPosition 10, 23 exceeds 19 so 23 is
    // loaded, while a center of 15 would load nothing.
    int pos = (firstPosition + lastPosition) / 2;
    if (pos > currentPosition + 9 || pos < currentPosition - 9) {
      currentPosition = pos;
      viewModel.getTimelineLiveData().loadPosition(pos);
    }
  }

  private void showDatePicker() {
    // Showing a dialog after state is saved would fail, so the call is dropped.
    if (Static.isActivityStateAlreadySaved(this)) return;

    int day = layoutManager.findFirstVisibleItemPosition();
    // Converts the first visible position back to a date by going that many days back from now.
    DateTime firstVisibleDateTime = DateTime.now().minusDays(day);

    if (getSupportFragmentManager().findFragmentByTag("DIALOG_DATE_PICKER") == null) {
      MyDatePickerDialog dialog = new MyDatePickerDialog();
      dialog.setSelectedDate(firstVisibleDateTime.getYear(), firstVisibleDateTime.getMonthOfYear(), firstVisibleDateTime.getDayOfMonth());
      dialog.setShowTodayButton(true);
      // Limits picking to days between the baby's birthday and today, the range the timeline
      // covers.
      dialog.setMinDt(new DateTime(viewModel.getBabyBirthdayMillis()));
      dialog.setMaxDt(DateTime.now());
      dialog.show(getSupportFragmentManager(), "DIALOG_DATE_PICKER");
      setDatePickerListener(dialog);
    }
  }

  private void setDatePickerListener(MyDatePickerDialog dialog) {
    dialog.setDialogDateSetListener(new MyDatePickerDialog.OnDialogDateSetListener() {
      @Override
      public void onDialogDateSet(int year, int month, int day) {
        AppLog.d("year: " + year + ", month: " + month + ", day: " + day);
        // Only the date is replaced; the current time of day is kept, which doesn't change the
        // whole-day count used for scrolling.
        DateTime selectedDt = new DateTime()
            .withDate(year, month, day);
        scrollToDate(selectedDt);
      }
    });
  }

  private void scrollToDate(DateTime selectedDt) {
    int day = Days.daysBetween(selectedDt, DateTime.now()).getDays();
    AppLog.d("scrollToPosition: " + day);

    int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
    int difference = day - firstVisiblePosition;
    int absDifference = Math.abs(difference);

    // For a jump of more than 30 days it first lands 30 positions short of the target, so the
    // smooth scroll animates only 30 items: from position 0 to 100 it jumps to 70, then animates
    // to 100.
    if (absDifference > 30) {
      int jump = difference > 0 ? -30 : 30;
      int scrollHereInstead = day + jump;
      layoutManager.scrollToPosition(scrollHereInstead);
    }

    layoutManager.smoothScrollToPosition(timelineRecycler, null, day);
  }

  private void drawHourLabels() {
    // Posted so the layout has its final width and height before the label spacing is computed.
    hoursLayout.post(new Runnable() {
      @Override
      public void run() {
        final String orientation = PrefsMgr.getInstance().getPrefTimelineOrientation();
        final int length = orientation.equals("ORIENTATION_HORIZONTAL") ? hoursLayout.getWidth() : hoursLayout.getHeight();
        int textColor1 = ThemeUtils.getTextPrimaryColor(TimelineActivity.this);
        int textColor2 = ThemeUtils.getTextSecondaryColor(TimelineActivity.this);
        boolean is24HourFormat = TimeUtils.is24HourFormat();
        for (int i = 0; i < 13; i++) {        //There are 13 "hour" positions on the timeline
          if (i == 0 || i == 12) continue;    //First and last label is not shown

          final TextView hourLabel = new TextView(TimelineActivity.this);
          hourLabel.setVisibility(View.INVISIBLE);
          hourLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
          // Positions 1 to 11 map to hours 2, 4 … 22, two hours per step across a 24-hour span.
          int hour24 = i * 2;
          if (is24HourFormat) {
            hourLabel.setText(String.valueOf(hour24));
            hourLabel.setTextColor(textColor2);
          } else {
            String hour12 = TimeUtils.getAmPmHoursFrom24h(hour24);
            // In 12-hour mode the suffix is dropped, and morning hours are told apart by the
            // primary text color while hours from noon on use the secondary color.
            hour12 = hour12.replace("am", "");
            hour12 = hour12.replace("pm", "");
            hourLabel.setText(hour12);
            hourLabel.setTextColor(hour24 < 12 ? textColor1 : textColor2);
          }
          hoursLayout.addView(hourLabel);
          final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
              ViewGroup.LayoutParams.WRAP_CONTENT);

          if (orientation.equals("ORIENTATION_VERTICAL")) {
            params.gravity = Gravity.END;
          }
          hourLabel.setLayoutParams(params);

          final int position = i;
          // Posted again so the label has been measured and its own width or height is known for
          // centering.
          hourLabel.post(new Runnable() {
            @Override
            public void run() {
              int dimensions = orientation.equals("ORIENTATION_HORIZONTAL") ?
                  hourLabel.getWidth() : hourLabel.getHeight();
              // Centers the label on its mark: with a length of 1200, position 3 and a 30 px
              // label, 100 × 3 − 15 gives 285.
              int margin = Math.round((length / 12f) * position - dimensions / 2f);
              // setMarginStart needs API 17; older devices use a left margin instead.
              if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (orientation.equals("ORIENTATION_HORIZONTAL")) {
                  params.setMarginStart(margin);
                } else {
                  params.topMargin = margin;
                }
              } else {
                if (orientation.equals("ORIENTATION_HORIZONTAL")) {
                  params.leftMargin = margin;
                } else {
                  params.topMargin = margin;
                }
              }
              hourLabel.setLayoutParams(params);
              // Labels stay invisible until placed, so they never flash at the origin.
              hourLabel.setVisibility(View.VISIBLE);
            }
          });
        }
      }
    });
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // These keys must match the ones read in onCreate.
    outState.putString("STATE_KEY_SELECTED_DA_UID", selectedDaUid);
    outState.putBoolean("STATE_KEY_SCROLLED_TO_POSITION", scrolledToPosition);
    outState.putLong("STATE_KEY_SCROLL_TO_DAY_MILLIS", dayMillis);
    outState.putLong("STATE_KEY_BABY_BIRTHDAY_MILLIS", viewModel.getBabyBirthdayMillis());
    outState.putBoolean("STATE_KEY_CONVERT_UNITS_ENABLED", viewModel.isConvertUnitsEnabled());
  }

  @Override
  protected void onStart() {
    super.onStart();

    // Paired with the unregister calls in onStop, so the receiver and the event subscriptions are
    // active only while the activity is visible.
    registerReceiver(timeChangeReceiver, timeChangeFilter);

    showHideBanner();
    EventBus.getDefault().register(this);
  }

  @Override
  protected void onStop() {
    super.onStop();

    unregisterReceiver(timeChangeReceiver);
    EventBus.getDefault().unregister(this);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu_timeline, menu);
    return true;
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    // The share item is always hidden, so shareTimelineImage is never reached from the menu.
    menu.findItem(R.id.item_share).setVisible(false);
    return super.onPrepareOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();

    switch (id) {
      case R.id.item_go_to_date:
        // Jumping to a date is a pro feature; others get the pro dialog, skipped if state is
        // already saved.
        if (!PrefsMgr.getInstance().isProOn()) {
          if (!isStateAlreadySaved) {
            ProAndFriendInvitesDialog.showProAndInvitesDialog(getSupportFragmentManager(), ProAndFriendInvitesDialog.PRO_TAB, "timeline_goto_date");
          }
        } else {

          showDatePicker();
        }
        return true;
      case R.id.item_rotate_timeline:
        // Flips the stored orientation between the two values and redraws with the new one.
        PrefsMgr.getInstance().prefs.edit()
            .putString("timeline_orientation", (PrefsMgr.getInstance().getPrefTimelineOrientation().equals("ORIENTATION_HORIZONTAL") ?
                "ORIENTATION_VERTICAL" : "ORIENTATION_HORIZONTAL")).apply();
        applyTimelineOrientation();
        return true;
      case R.id.item_share:
        shareTimelineImage();
        return true;
    }

    return super.onOptionsItemSelected(item);
  }

  private void applyTimelineOrientation() {
    String orientation = PrefsMgr.getInstance().getPrefTimelineOrientation();
    // Hides the previous header so only the one for the current orientation shows.
    if (hoursLayout != null) {
      ((View)hoursLayout.getParent()).setVisibility(View.GONE);
    }

    // A horizontal timeline stacks days as rows with hours across; a vertical one lays days out as
    // columns, reversed so today sits at the far end.
    if (orientation.equals("ORIENTATION_HORIZONTAL")) {
      topDateText = (TextView)contentView.findViewById(R.id.text_top_item_date);
      hoursLayout = (ViewGroup)contentView.findViewById(R.id.layout_hours);
      layoutManager.setOrientation(CustomLinearLayoutManager.VERTICAL);
      layoutManager.setReverseLayout(false);
    } else {
      topDateText = (TextView)contentView.findViewById(R.id.text_top_item_date1);
      hoursLayout = (ViewGroup)contentView.findViewById(R.id.layout_hours1);
      layoutManager.setOrientation(CustomLinearLayoutManager.HORIZONTAL);
      layoutManager.setReverseLayout(true);
    }

    // The top date box gets the same size for width and height.
    topDateText.setLayoutParams(new LinearLayout.LayoutParams(hidePermanentMenuKey(),
        hidePermanentMenuKey()));

    ((View)hoursLayout.getParent()).setVisibility(View.VISIBLE);

    topDateText.setText(new DateTime(dayMillis).toString("YYYY\nMMM"));

    drawHourLabels();

    // Re-setting the adapter makes the recycler rebuild its items for the new direction; it is
    // skipped during onCreate, before any adapter is attached.
    if (timelineRecycler.getAdapter() != null) {
      timelineRecycler.setAdapter(timelineAdapter);
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    switch (requestCode) {
      // Result for storage access; only a first granted entry saves the image, and an empty
      // result, from a cancelled request, shows the error toast.
      case 1000:
        if (isStateAlreadySaved) return;

        // If request is cancelled, the result arrays are empty.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          saveTimelineImage();
        } else {
          Static.showToast(getString(R.string.unable_to_access_storage), Toast.LENGTH_LONG);
        }
        return;
    }
  }

  @SuppressLint("StringFormatInvalid")
  private void saveTimelineImage() {
    File folder = new File(Static.PATH_SD_TIMELINE);
    folder.mkdirs();

    // The timestamp in the name gives each save its own file.
    String fileName = "BabyDaybook_timeline_" + System.currentTimeMillis() + ".png";
    String filePath = folder.getPath() + "/" + fileName;


    try {
      saveBitmapToFile(filePath);
      Static.showToast(Static.getFormattedString(
          getString(R.string.saved_to), filePath),
          Toast.LENGTH_LONG);
    } catch (Exception ex) {
      AppLog.e("Exception: " + ex);
      Static.showToast(getString(R.string.unable_to_create_file), Toast.LENGTH_SHORT);
    }
  }

  /**
   * Any failure opening, compressing or closing is thrown to the caller, which turns it into a
   * toast.
   */
  private void saveBitmapToFile(String filePath) throws Exception {
    AppLog.d("filePath: " + filePath);
    FileOutputStream outputStream = new FileOutputStream(filePath);
    Bitmap bitmap = captureTimelineBitmap();
    bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
    outputStream.close();
  }

  @SuppressWarnings("ResultOfMethodCallIgnored")
  private void shareTimelineImage() {
    String fileName = "BabyDaybook_timeline_" + System.currentTimeMillis() + ".png";
    // The image goes into the app's external cache, shared through a FileProvider uri; a missing
    // cache dir is turned into an exception so the same error toast is shown.
    File pngTmpDir = getExternalCacheDir();

    try {
      if (pngTmpDir == null) {
        throw new Exception(getString(R.string.unable_to_create_file));
      }

      File pngTmpFile = new File(Static.getFormattedString("%s/%s", pngTmpDir.getPath(), fileName));

      saveBitmapToFile(pngTmpFile.getPath());
      Uri uri = FileProvider.getUriForFile(this, "com.ralrizo.babydaybook", pngTmpFile);
      AppLog.d("uri: " + uri);

      Intent shareIntent = new Intent(Intent.ACTION_SEND);
      shareIntent.setType("image/png");
      shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
      // From Lollipop on the read grant travels with the intent; older versions grant it to each
      // package that can handle the share.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
      } else {
        List<ResolveInfo> resInfoList =
            getPackageManager().queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);

        for (ResolveInfo resolveInfo : resInfoList) {
          String packageName = resolveInfo.activityInfo.packageName;
          AppLog.d("packageName: " + packageName);
          grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
      }

      startActivityForResult(Intent.createChooser(shareIntent, getText(R.string.share)),
          5);
    } catch (Exception ex) {
      Static.showToast(getString(R.string.error) + ": " + ex,
          Toast.LENGTH_LONG);
    }
  }

  @Override
  public void onTimelineItemDayClicked(long dayMillis) {
    // Returns the clicked day and baby to the caller with result code 201 and closes, making this
    // baby the active one first if it is not already.
    Intent intent = new Intent();
    if (!PrefsMgr.getInstance().isItActiveBaby(getBabyUid())) {
      PrefsMgr.getInstance().setPrefActiveBabyUid(getBabyUid(), false);
    }
    intent.putExtra("EXTRA_BABY_UID", getBabyUid());
    intent.putExtra("EXTRA_DAY_MILLIS", dayMillis);
    setResult(201, intent);
    finish();
  }

  @Override
  public void onTimelineItemDaClicked(String daUid) {
    selectDailyAction(daUid);
  }

  private void selectDailyAction(String daUid) {
    AppLog.d("daUid: " + daUid + ", timelineAdapter: " + timelineAdapter);
    selectedDaUid = daUid;
    // Redraws the timeline so the adapter can mark the selection.
    timelineAdapter.notifyDataSetChanged();

    // Loads the action fresh from storage; if it no longer exists and the card is showing, the
    // selection is cleared.
    DailyAction action = mUiDataCtrl.getDailyActionWithGroupTitleFromSqlite(daUid);

    if (action != null) {
      showDailyActionCard(action);
      itemCard.setVisibility(View.VISIBLE);
    } else if (itemCard.getVisibility() == View.VISIBLE){
      clearSelection();
    }
  }

  private void clearSelection() {
    // Hides the card, drops the selection in both the field and the adapter, and redraws so no
    // item stays marked.
    itemCard.setVisibility(View.GONE);
    selectedDaUid = null;
    timelineAdapter.setSelectedDaUid(null);
    timelineAdapter.notifyDataSetChanged();
  }

  @Override
  public void onTimelineItemClicked() {
    clearSelection();
  }

  @Override
  public void onLockedTimelineItemClicked() {
    if (isStateAlreadySaved) return;

    ProAndFriendInvitesDialog.showProAndInvitesDialog(getSupportFragmentManager(), ProAndFriendInvitesDialog.PRO_TAB, "timeline_card");
  }

  private void showDailyActionCard(final DailyAction dailyAction) {
    // The holder and close handler are built once and reused for every later selection.
    if (itemViewHolder == null) {
      itemViewHolder = new DaViewHolder(itemCard);
      ((TextView)itemCard.findViewById(R.id.text_close_timeline_item)).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          clearSelection();
        }
      });

      ViewCompat.setBackground(itemViewHolder.daContainerView, null);
    }

    ((TextView)itemCard.findViewById(R.id.text_edit_timeline_item)).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        showDailyActionAddEditDialog(dailyAction);
        clearSelection();
      }
    });

    DaViewHolder.setupDaListItem(this,
        viewModel.isConvertUnitsEnabled(),
        null,
        dailyAction,
        itemViewHolder,
        FirebaseAuthMgr.getInstance().isAuthenticated());
  }

  public void showDailyActionAddEditDialog(DailyAction action) {
    AppLog.d("daType: " + action.getType() + ", rowUid: " + action.getUid());
    AppLog.d("isActivityStateAlreadySaved(): " + Static.isActivityStateAlreadySaved(this));
    // Showing a dialog after state is saved would fail, so the call is dropped.
    if (Static.isActivityStateAlreadySaved(this)) return;

    // Dismiss an existing dialog with the same tag before showing a new one
    String dialogTag = DailyActionStatic.getDialogTag(action.getType());
    DialogFragment fragment =
        (DialogFragment)getSupportFragmentManager().findFragmentByTag(dialogTag);

    // Only one add/edit dialog per action type is kept, since the tag is derived from the type.
    if (fragment != null) {
      fragment.dismiss();
    }
    fragment = DaAddEditDialog.newInstance(action.getUid(), action.getType(), false);
    fragment.show(getSupportFragmentManager(), dialogTag);


  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onProStatusChangedEvent(ProStatusChangedEvent event) {
    // Locked items depend on pro status, so the whole list is redrawn.
    timelineAdapter.notifyDataSetChanged();
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onDaOrGroupDataChangedEvent(DaOrGroupDataChangedEvent event) {
    // Reloads the selected action so the card reflects edits or a deletion.
    if (selectedDaUid != null) {
      selectDailyAction(selectedDaUid);
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onUserBabiesSettingsCacheChangedEvent(UserBabiesSettingsCacheChangedEvent event) {
    AppLog.d("");
    // Only settings changes for the baby on screen refresh the type strip.
    if (getBabyUid().equals(event.babyUid)) {
      daTypesAdapter.refresh();
    }
  }

  private Bitmap captureTimelineBitmap() {
    return null;
  }

}
