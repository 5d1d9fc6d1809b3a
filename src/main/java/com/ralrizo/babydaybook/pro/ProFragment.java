/*
 * Shows the upgrade screen and keeps it in step with the purchase state through EventBus. The buy
 * button only posts UpgradeToProButtonClickedEvent, and whoever subscribes to that event carries
 * out the purchase. The fragment is registered only between onStart and onStop. Only in that
 * window does a ProStatusChangedEvent redraw it through updateUi, which reads the pro flag and the
 * shared PurchasesMgr.
 */
package com.ralrizo.babydaybook.pro;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.Static;
import com.ralrizo.babydaybook.events.ContentFragmentChangedEvent;
import com.ralrizo.babydaybook.events.ProStatusChangedEvent;
import com.ralrizo.babydaybook.events.UpgradeToProButtonClickedEvent;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ProFragment extends Fragment
{
    private View rootView;
    private TextView priceView;
    private TextView buyButton;
    
    /**
     * Arguments are attached through setArguments, so the system can rebuild the fragment with
     * them.
     */
    public static ProFragment newInstance(Bundle arguments) 
    {
        ProFragment instance = new ProFragment();
        instance.setArguments(arguments);
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.pro_fragment, container, false);
        priceView = (TextView) rootView.findViewById(R.id.pro_price);
        
        buyButton = (TextView) rootView.findViewById(R.id.buy_button);
        buyButton.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(final View arg0) 
            {
                EventBus.getDefault().post(new UpgradeToProButtonClickedEvent());
            }
        });
        
        return rootView;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop()
    {
        // Unregistering here mirrors the registration in onStart, so no event reaches the fragment
        // after it stops.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Posted on every resume so listeners learn that this screen is now the shown content.
        EventBus.getDefault().post(new ContentFragmentChangedEvent("PRO_FRAGMENT_TAG"));
    }

    /**
     * Within this class it runs only from the pro status event. Until such an event arrives, both
     * views keep whatever state the layout gives them.
     */
    public void updateUi()
    {
        // Both views are hidden first, and then only those that fit the current state are shown
        // again.
        priceView.setVisibility(View.GONE);
        buyButton.setVisibility(View.GONE);
        
        // already pro
        if (Static.isPro())
        {
            priceView.setVisibility(View.VISIBLE);
            priceView.setText(R.string.pro_thank_you);
        }
        // not pro
        else
        {
            // billing supported by the device
            if (PurchasesMgr.getInstance() != null && PurchasesMgr.getInstance().isInAppSupported())
            {
                buyButton.setVisibility(View.VISIBLE);
     
                // wait for price to be loaded
                if (StringUtils.isNotEmpty(PurchasesMgr.getInstance().getProPrice()))
                {
                    priceView.setVisibility(View.VISIBLE);
                    priceView.setText(String.format(getString(R.string.pro_price), PurchasesMgr.getInstance().getProPrice()));
                }
            }
            else // in-app billing not supported
            {
                priceView.setVisibility(View.VISIBLE);
                priceView.setText(R.string.your_device_does_not_support_inapp);
            }
        }
    }
    
    // ------------------------------------
    //               EVENTBUS
    // ------------------------------------

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProStatusChangedEvent(final ProStatusChangedEvent e)
    {
        updateUi();
    }
}
