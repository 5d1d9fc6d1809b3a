/*
 * Connects the app to the Amazon in-app purchasing service and turns receipts for the pro_version
 * entitlement into the app's pro flag. The constructor registers an AmazonPurchasingListener and
 * sends product-data and user-data requests. Their answers arrive later on that listener, which
 * passes receipts back into handleReceipt. handleReceipt keeps only entitlement receipts.
 * grantEntitlement applies them and reports fulfillment, and applyEntitlement switches pro on or
 * off in PrefsMgr depending on cancellation.
 */
package com.ralrizo.babydaybook.proandfriendinvites.pro.amazon;

import android.content.Context;
import android.widget.Toast;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserData;
import com.ralrizo.babydaybook.MyApp;
import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.Static;
import com.ralrizo.babydaybook.log.AppLog;
import com.ralrizo.babydaybook.prefs.PrefsMgr;

import java.util.HashSet;
import java.util.Set;

public class AmazonIapManager {

    public AmazonIapManager(Context context) {
        AppLog.d("PurchasingService.IS_SANDBOX_MODE: " + PurchasingService.IS_SANDBOX_MODE);
        // The listener is registered before any request, because the service delivers every
        // response to the registered listener.
        PurchasingService.registerListener(context, new AmazonPurchasingListener(this));
        Set<String> productSkus = new HashSet<>();
        productSkus.add("pro_version");
        PurchasingService.getProductData(productSkus);
        // The user-data response is what starts getPurchaseUpdates in the listener, so restoring
        // earlier purchases depends on this call.
        PurchasingService.getUserData();
    }

    public void handleReceipt(String requestId, Receipt receipt, UserData userData) {
        AppLog.d("requestId: " + requestId +
                ", receipt: " + receipt +
                ", userData: " + userData);
        // A null receipt is ignored and leaves the pro flag as it was.
        if (receipt == null) {
            return;
        }

        // Only ENTITLED receipts reach grantEntitlement; every other product type falls through
        // with no effect.
        switch (receipt.getProductType()) {
            case ENTITLED:
                grantEntitlement(receipt, userData);
                break;
            default:
                break;
        }
    }

    private void grantEntitlement(Receipt receipt, UserData userData) {
        AppLog.d("receipt: " + receipt + ", userData: " + userData);
        try {
            applyEntitlement(receipt, userData.getUserId());
            // Fulfillment is reported only after applyEntitlement returns without throwing. Any
            // Throwable, including one from a null userData, is logged and the receipt stays
            // unfulfilled.
            PurchasingService.notifyFulfillment(receipt.getReceiptId(), FulfillmentResult.FULFILLED);
        } catch (Throwable e) {
            AppLog.e("Failed to grant entitlement purchase, with error " + e.getMessage());
        }
    }

    private void applyEntitlement(Receipt receipt, String currentUserId) {
        AppLog.d("purchaseDate: " + (receipt.getPurchaseDate() != null ? receipt.getPurchaseDate().getTime() : -1L));
        AppLog.d("cancelDate: " + (receipt.isCanceled() ? receipt.getCancelDate().getTime() : -1L));

        // A canceled receipt revokes pro. Otherwise pro is turned on and the thank-you toast is
        // shown, and this happens for restored receipts as well as new ones.
        if (receipt.isCanceled()) {
            PrefsMgr.getInstance().turnOffPro();
        } else {
            PrefsMgr.getInstance().turnOnPro();
            Static.showToast(MyApp.getInstance().getString(R.string.pro_thank_you), Toast.LENGTH_SHORT);
        }
    }

    /**
     * Called when a purchase failed or is not supported.
     */
    public void purchaseFailed() {
    }

}
