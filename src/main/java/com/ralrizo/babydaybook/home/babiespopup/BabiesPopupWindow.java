/*
 * Builds a drop-down PopupWindow whose content is a vertical RecyclerView backed by
 * BabiesPopupAdapter, and shows it from the constructor, so creating one displays it. setBabies
 * later replaces the rows through the adapter while the window stays open.
 */
package com.ralrizo.babydaybook.home.babiespopup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.ralrizo.babydaybook.data.models.Baby;
import com.ralrizo.babydaybook.utils.ThemeUtils;

import java.util.ArrayList;

/**
 * Drop-down under the toolbar baby header listing the other babies; it shows itself on creation
 * and a touch outside dismisses it.
 */
public class BabiesPopupWindow extends PopupWindow {

    private final BabiesPopupAdapter adapter;

    public BabiesPopupWindow(Context context, View anchor, ArrayList<Baby> babies, BabiesPopupAdapter.BabyClickCallbacks callbacks) {
        super(context);
        adapter = new BabiesPopupAdapter(context, callbacks);
        adapter.setBabies(babies);

        RecyclerView recycler = new RecyclerView(context);
        recycler.setLayoutManager(new LinearLayoutManager(context));
        recycler.setAdapter(adapter);

        setContentView(recycler);
        // Both sizes wrap the list, so the window grows with the number of rows.
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Uses the theme background color, so the window is not transparent over the screen behind
        // it.
        setBackgroundDrawable(new ColorDrawable(ThemeUtils.getBackgroundColor(context)));
        setOutsideTouchable(true);
        // A focusable popup receives key events, so the back key dismisses it.
        setFocusable(true);
        // Placed below the anchor's bottom-left corner.
        showAsDropDown(anchor);
    }

    public void setBabies(ArrayList<Baby> babies) {
        adapter.setBabies(babies);
    }
}
