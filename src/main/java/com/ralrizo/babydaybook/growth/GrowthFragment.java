/*
 * Hosts the growth screen: a tab pager whose tabs after the first hold charts named weight, height
 * and head size by index, or a no-baby view when no baby is active. Tabs are built once, either in
 * onCreateView if a baby is already active or in the first onResume after one becomes active. The
 * options menu follows the current tab: adding is available whenever a baby is active, while
 * saving, sharing and percentile info appear only on chart tabs, and every page change rebuilds
 * the menu. Charts are saved as PNG files, or written to the external cache and sent through a
 * share chooser.
 */
package com.ralrizo.babydaybook.growth;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.ralrizo.babydaybook.MyApp;
import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.Static;
import com.ralrizo.babydaybook.baby.ActiveBabyMgr;
import com.ralrizo.babydaybook.events.ContentFragmentChangedEvent;
import com.ralrizo.babydaybook.events.NoBabyFoundViewClickedEvent;
import com.ralrizo.babydaybook.generaldialogs.ConfirmDialog;
import com.ralrizo.babydaybook.utils.AppLog;
import com.ralrizo.babydaybook.utils.CustomViewPager;

import java.io.File;
import java.io.FileOutputStream;

import org.greenrobot.eventbus.EventBus;

public class GrowthFragment extends Fragment
{
    private ViewGroup rootView;
    private ViewGroup noBabyView;
    private ViewGroup fragmentContainer;
    private GrowthTabsPagerAdapter tabsPagerAdapter;
    private CustomViewPager tabsPager;

    public GrowthFragment() {
    }

    @SuppressWarnings("SameParameterValue")
    public static GrowthFragment newInstance(Bundle args) {
        GrowthFragment fragment = new GrowthFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        setHasOptionsMenu(true);

        rootView = (ViewGroup) inflater.inflate(R.layout.growth_fragment, container, false);

        fragmentContainer = (ViewGroup) rootView.findViewById(R.id.fragment_container);
        noBabyView = (ViewGroup) rootView.findViewById(R.id.no_baby);
        // Only the first child of the no-baby view takes clicks, and a click posts an event for
        // the host to handle.
        noBabyView.getChildAt(0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new NoBabyFoundViewClickedEvent());
            }
        });

        if (ActiveBabyMgr.getInstance().isActiveBabySet()) {
            setupTabs();
        }

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        AppLog.d("savedInstanceState: " + savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.growth_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        // An index above 0 marks a chart tab; tabsPager is null until setupTabs runs, which counts
        // as not a chart tab.
        boolean isChartTab = tabsPager != null &&
                tabsPager.getCurrentItem() > 0;

        menu.findItem(R.id.item_add_new)
                .setVisible(ActiveBabyMgr.getInstance().isActiveBabySet());

        menu.findItem(R.id.item_save)
                .setVisible(ActiveBabyMgr.getInstance().isActiveBabySet() && isChartTab);

        menu.findItem(R.id.item_share)
                .setVisible(ActiveBabyMgr.getInstance().isActiveBabySet() && isChartTab);

        menu.findItem(R.id.item_info)
                .setVisible(ActiveBabyMgr.getInstance().isActiveBabySet() && isChartTab);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean actionConsumed = true;

        int id = item.getItemId();
        switch (id) {
            case R.id.item_save: {
                saveToFile();

                break;
            }

            case R.id.item_share: {
                shareChart();

                break;
            }

            case R.id.item_add_new: {
                showGrowthAddEditDialog(null);

                break;
            }

            case R.id.item_info: {
                showInfoDialog();

                break;
            }

            default: {
                actionConsumed = false;
            }
        }

        return actionConsumed;
    }

    private void setupTabs()
    {
        AppLog.d("");

        TabLayout tabLayout = (TabLayout) rootView.findViewById(R.id.growth_tab_layout);

        tabsPagerAdapter = new GrowthTabsPagerAdapter(getChildFragmentManager());
        tabsPager = (CustomViewPager) rootView.findViewById(R.id.growth_tabs_pager);
        tabsPager.setSwipingEnabled(false);
        tabsPager.setAdapter(tabsPagerAdapter);
        // on tab selected listener
        tabsPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener()
        {
            @Override
            public void onPageSelected(int position)
            {
                // refresh the options menu for the selected tab
                getActivity().supportInvalidateOptionsMenu();
            }
        });

        // Links the tab headers to the pager, taking their titles from the adapter.
        tabLayout.setupWithViewPager(tabsPager);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        AppLog.d("");

        EventBus.getDefault().post(new ContentFragmentChangedEvent("GROWTH_FRAGMENT_TAG"));

        // Rechecked on every resume, so the visible view follows whatever active baby state holds
        // at that moment.
        updateVisibility();

        // set up tabs if an active baby exists but the tabs have not been created yet
        if (ActiveBabyMgr.getInstance().isActiveBabySet()  &&  tabsPagerAdapter == null) {
            setupTabs();
        }
    }

    private void updateVisibility()
    {
        if (ActiveBabyMgr.getInstance().isActiveBabySet()) {
            fragmentContainer.setVisibility(View.VISIBLE);
            noBabyView.setVisibility(View.GONE);
        }
        else {
            fragmentContainer.setVisibility(View.GONE);
            noBabyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * @param rowUid uid of the row to edit; null when adding a new one.
     */
    public void showGrowthAddEditDialog(String rowUid)
    {
        // Skipped once the activity has saved its state, since showing a dialog fragment after
        // that fails with an IllegalStateException.
        if (!Static.isActivityStateAlreadySaved(getActivity())) {
            String tag = "DIALOG_ADD_EDIT_GROWTH";
            // get rid of existing dialog fragment, if any
            DialogFragment existingDialogFragment = (DialogFragment)getChildFragmentManager().findFragmentByTag(tag);
            // Dismissing the old dialog with the same tag keeps only one add/edit dialog open.
            if (existingDialogFragment != null) {
                existingDialogFragment.dismiss();
            }

            GrowthAddEditDialog addEditDialog = GrowthAddEditDialog.newInstance(
                    ActiveBabyMgr.getInstance().getActiveBaby().getUid()
            );

            // A null uid opens the dialog for a new entry, as the menu's add action does.
            addEditDialog.setRowUid(rowUid);
            addEditDialog.show(getChildFragmentManager(), tag);
        }
    }

    public void saveToFile()
    {
        File outputDir = new File(Static.PATH_SD_CHARTS);
        outputDir.mkdirs();

        // On the weight tab, for example, this gives BabyDaybook_weight_chart_ followed by the
        // current time in milliseconds; the toast then shows this name plus .png under the charts
        // directory path.
        String fileNameWithoutExt = "BabyDaybook_" +getChartTypeName()+ "_chart_" + System.currentTimeMillis();

        // Any failure, including a missing chart view, shows the unable-to-create-file toast.
        if (getCurrentChartView() != null && getCurrentChartView().saveToPath(fileNameWithoutExt, "/BabyDaybook/charts")) {
            // show file saved message
            String textTemplate = getString(R.string.saved_to);
            String message = String.format(textTemplate, outputDir.getPath() + "/" + fileNameWithoutExt + ".png");
            Static.showToast(message, Toast.LENGTH_LONG);
        }
        else {
            // show info message
            String message = MyApp.getInstance().getString(R.string.unable_to_create_file);
            Static.showToast(message, Toast.LENGTH_LONG);
        }
    }

    private String getChartTypeName()
    {
        String chartTypeName = null;

        // Index 0 has no chart and yields null.
        int currentTabIndex = tabsPager.getCurrentItem();
        switch (currentTabIndex) {
            case 0: {
                break;
            }
            case 1: {
                chartTypeName = "weight";
                break;
            }
            case 2: {
                chartTypeName = "height";
                break;
            }
            case 3: {
                chartTypeName = "head_size";
                break;
            }
        }

        return chartTypeName;
    }

    private GrowthLineChart getCurrentChartView()
    {
        // The cast expects a chart fragment at the current index; the save and share actions that
        // call this are visible only on tabs after the first.
        GrowthChartFragment fragment = (GrowthChartFragment) tabsPagerAdapter.getItem(tabsPager.getCurrentItem());

        return fragment.growthLineChart;
    }

    private void shareChart()
    {
        String fileName = "BabyDaybook_" +getChartTypeName() + "_chart_" + System.currentTimeMillis() + ".png";
        Uri uri = null;
        // The external cache directory can be null, for example when external storage is
        // unavailable; that case is thrown into the same catch as write errors, so the user sees
        // one kind of failure toast.
        File cacheDir = MyApp.getInstance().getExternalCacheDir();

        try {
            if (cacheDir != null) {
                String filePath = String.format("%s/%s", cacheDir.getPath(), fileName);
                File file = new File(filePath);
                writeChartBitmap(file.getPath());
                uri = Uri.fromFile(file);
            }
            else {
                throw new Exception("Cache directory not found");
            }

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("image/png");
            intent.putExtra(Intent.EXTRA_STREAM, uri);

            // Request code 5 is used for the chooser.
            startActivityForResult(Intent.createChooser(intent, getText(R.string.share)), 5);
        }
        catch (Exception e) {
            String message = MyApp.getInstance().getString(R.string.unable_to_create_file);
            // The exception text is appended to the toast, such as the cache directory message.
            Static.showToast(message + ": "+e, Toast.LENGTH_LONG);
        }
    }

    private void writeChartBitmap(String filePath) throws Exception
    {
        AppLog.d("filePath: " + filePath);

        FileOutputStream out = new FileOutputStream(filePath);
        // Quality 100 is passed, though PNG is lossless and ignores it; the stream is closed after
        // compression returns.
        getCurrentChartView().getChartBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    private void showInfoDialog()
    {
        if (!Static.isActivityStateAlreadySaved(getActivity())) {
            String tag = "DIALOG_GROWTH_INFO";
            // Unlike the add/edit dialog, an existing info dialog is kept and no second one is
            // shown; it is looked up in the same fragment manager it is shown in.
            if (getFragmentManager().findFragmentByTag(tag) == null) {
                ConfirmDialog confirmDialog = new ConfirmDialog();

                confirmDialog.setIcon(R.drawable.ic_info_white_24dp);
                confirmDialog.setTitle(getString(R.string.information));
                // Only the positive button remains, so the dialog just displays the percentile
                // information.
                confirmDialog.hideNegativeButton();
                confirmDialog.setMessage(getString(R.string.growth_percentile_info));
                confirmDialog.show(getFragmentManager(), tag);
            }
        }
    }
}
