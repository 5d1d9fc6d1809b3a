/*
 * Holds the process-wide purchase state in one instance created by initInstance. Setters write the
 * price and the billing-support flag, and the pro screen reads them. restorePurchases replaces the
 * Google billing manager with a new one built on the stored activity.
 */
package com.ralrizo.babydaybook.pro;

import android.app.Activity;

import com.ralrizo.babydaybook.pro.google.GoogleIapManager;
import com.ralrizo.babydaybook.utils.AppLog;

public class PurchasesMgr
{
	private static PurchasesMgr instance;
	private Activity activity;
	/**
	 * Starts true, so billing counts as supported until setInAppSupported(false) is called.
	 */
	private boolean inAppSupported = true;
	
    private String proPrice = "";
    
    public static final String MANAGED_PURCHASE_PRO_VERSION = "pro_version";
	
    private GoogleIapManager googleIapManager;
	
	public PurchasesMgr(Activity activity)
	{
		this.activity = activity;
	}

	/**
	 * Returns null until initInstance has run.
	 */
	public static PurchasesMgr getInstance()
    {
        return instance;
    }
    
    public static void initInstance(Activity activity)
    {
    	instance = new PurchasesMgr(activity);
    }
    
    public String getProPrice()
    {
        return proPrice;
    }
    
    public void setProPrice(String proPrice)
    {
        this.proPrice = proPrice;
    }
    
    public boolean isInAppSupported() 
    {
		return inAppSupported;
	}

	public void setInAppSupported(boolean inAppSupported) 
	{
		this.inAppSupported = inAppSupported;
	}

	public GoogleIapManager getGoogleIapManager()
	{
		return googleIapManager;
	}

	public void restorePurchases()
	{
		AppLog.d("");
		
	    // google
		googleIapManager = new GoogleIapManager(activity);
	}
}
