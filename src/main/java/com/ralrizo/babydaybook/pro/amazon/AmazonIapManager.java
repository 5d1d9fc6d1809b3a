/*
 * Drives in-app purchasing through the Amazon purchasing service for the single pro product. The
 * constructor registers a listener bound to this manager and starts product and user data
 * requests, whose answers arrive later through that listener. Receipts passed to handleReceipt
 * turn the pro flag on or off, and fulfilment is reported back to the service.
 */
package com.ralrizo.babydaybook.pro.amazon;

import android.app.Activity;
import android.widget.Toast;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserData;
import com.ralrizo.babydaybook.MyApp;
import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.Static;
import com.ralrizo.babydaybook.pro.PurchasesMgr;
import com.ralrizo.babydaybook.utils.AppLog;

import java.util.HashSet;
import java.util.Set;

/**
 * Initiates and manages In App Purchasing
 */
public class AmazonIapManager 
{    
    public AmazonIapManager(Activity activity)
    {
        AppLog.d("PurchasingService.IS_SANDBOX_MODE: " + PurchasingService.IS_SANDBOX_MODE);
        
        // register observer
        AmazonPurchasingListener observer = new AmazonPurchasingListener(this);        
        // The listener is registered before the requests below, since their results are delivered
        // only through it.
        PurchasingService.registerListener(activity, observer);
        
        Set<String> productSkus = new HashSet<String>();
        productSkus.add(PurchasesMgr.MANAGED_PURCHASE_PRO_VERSION);
        
        // Initiate product data request
        PurchasingService.getProductData(productSkus);
                
        // Initiate user data request
        PurchasingService.getUserData();        
    }
    
    /**
     * Process a receipt received through the purchasing listener
     */
    public void handleReceipt(String requestId, Receipt receipt, UserData userData)
    {
        AppLog.d("requestId: " + requestId + ", receipt: " + receipt + ", userData: " + userData);
        
        // Only ENTITLED receipts change anything; consumable receipts and any other product type
        // are ignored.
        switch (receipt.getProductType())
        {
            case ENTITLED:
                // Grant the entitlement
                grantEntitlement(receipt,userData);
                break;
            case CONSUMABLE: // some other product type which you don't support
                break;
        }    
    }
    
    
    public void purchaseFailed()
    {
    }
    
    /**
     * Grant the entitlement for this customer
     */
    private void grantEntitlement(Receipt receipt, UserData userData)
    {
        AppLog.d("receipt: " + receipt + ", userData: " + userData);
        
        // If granting throws, the error is logged and notifyFulfillment is skipped, so the service
        // is not told the receipt was fulfilled.
        try 
        {              	    
        	// grant entitlement ...
            grantEntitlementToUser(receipt, userData.getUserId());

            // Notify the service that fulfillment is successful
            PurchasingService.notifyFulfillment(receipt.getReceiptId(), FulfillmentResult.FULFILLED);            
        } 
        catch (Throwable th) 
        {
            AppLog.e("Failed to grant entitlement purchase, with error " + th.getMessage());
        }
    }
    
    private void grantEntitlementToUser(Receipt receipt, String userId)
    {
    	// -1 stands for a missing date; both dates are only logged.
    	long purchaseDate = receipt.getPurchaseDate() != null ? receipt.getPurchaseDate().getTime() : -1;
    	AppLog.d("purchaseDate: " + purchaseDate);
    	
    	long cancelDateTime = receipt.isCanceled() ? receipt.getCancelDate().getTime() : -1;
    	AppLog.d("cancelDate: " + cancelDateTime);
    	
        // A cancelled receipt turns pro off without any message, while an active one turns it on
        // and thanks the user with a short toast.
        if (receipt.isCanceled()) 
        {
        	// pro is off
        	Static.turnOffPro();
        }
        else
        {
        	// pro is on
        	Static.turnOnPro();
        	Static.showToast(MyApp.getInstance().getString(R.string.pro_thank_you), Toast.LENGTH_SHORT);
        }
    }
}
