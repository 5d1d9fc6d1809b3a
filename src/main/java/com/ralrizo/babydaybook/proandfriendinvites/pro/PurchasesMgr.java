/*
 * Holds the single, eagerly created purchase state shared by the Pro screens: whether in-app
 * purchases are supported, and the normal, invitee and inviter price strings. It creates and
 * starts the store-specific manager (Amazon or Google Play, depending on the build) on a
 * background thread, starts the purchase for the product id chosen from a discount tag, and
 * releases Google billing resources. ProFragment calls restorePurchasesInBackground on attach,
 * startPurchaseFlow on a buy click and releaseGoogleIapManager on detach.
 */
package com.ralrizo.babydaybook.proandfriendinvites.pro;

import android.app.Activity;
import android.widget.Toast;

import com.amazon.device.iap.PurchasingService;
import com.ralrizo.babydaybook.AppConfig;
import com.ralrizo.babydaybook.ExecutorMgr;
import com.ralrizo.babydaybook.MyApp;
import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.Static;
import com.ralrizo.babydaybook.analytics.AnalyticsMgr;
import com.ralrizo.babydaybook.log.AppLog;
import com.ralrizo.babydaybook.proandfriendinvites.pro.amazon.AmazonIapManager;
import com.ralrizo.babydaybook.proandfriendinvites.pro.google.GoogleIapManager;

public class PurchasesMgr {

    // For Pro
    public static final String MANAGED_PURCHASE_PRO_VERSION = "pro_version";

    // For Pro with 15% discount for invitee
    public static final String MANAGED_PURCHASE_PRO_VERSION_INVITEE_DISCOUNT = "pro_version_invitee_discount";

    // For Pro with 25% discount for inviter
    public static final String MANAGED_PURCHASE_PRO_VERSION_INVITER_DISCOUNT = "pro_version_inviter_discount";

    private static PurchasesMgr instance = new PurchasesMgr();

    private boolean inAppSupported = true;

    // Local pro price
    private String proPrice = "";

    // Local pro price for invitees
    private String proPriceInviteeDiscount = "";

    // Local pro price for inviters
    private String proPriceInviterDiscount = "";

    public static PurchasesMgr getInstance() {
        return instance;
    }

    public String getProPrice() {
        return proPrice;
    }

    public void setProPrice(String proPrice) {
        this.proPrice = proPrice;
    }

    public String getProPriceInviteeDiscount() {
        return proPriceInviteeDiscount;
    }

    public void setProPriceInviteeDiscount(String proPriceInviteeDiscount) {
        this.proPriceInviteeDiscount = proPriceInviteeDiscount;
    }

    public String getProPriceInviterDiscount() {
        return proPriceInviterDiscount;
    }

    public void setProPriceInviterDiscount(String proPriceInviterDiscount) {
        this.proPriceInviterDiscount = proPriceInviterDiscount;
    }

    public boolean isInAppSupported() {
        return inAppSupported;
    }

    public void setInAppSupported(boolean inAppSupported) {
        AppLog.d("inAppSupported: " + inAppSupported);
        this.inAppSupported = inAppSupported;
    }

    private GoogleIapManager googleIapManager;

    private AmazonIapManager amazonIapManager;

    public GoogleIapManager getGoogleIapManager() {
        return googleIapManager;
    }

    /**
     * Each manager is created only once, on the first call; later calls on a Google Play build
     * only re-initialise billing when bp exists, is not initialised and is not already
     * initialising.
     */
    public void restorePurchasesInBackground() {
        AppLog.d("");

        ExecutorMgr.getInstance().executeInBackground(new Runnable() {
            @Override
            public void run() {

                // Amazon builds are checked first, so a build that reports both only ever sets up
                // the Amazon manager.
                if (AppConfig.isAmazonBuild()) {
                    if (amazonIapManager == null) {
                        amazonIapManager = new AmazonIapManager(MyApp.getInstance());
                    }
                } else if (AppConfig.isGooglePlayBuild()) {
                    if (googleIapManager == null) {
                        googleIapManager = new GoogleIapManager(MyApp.getInstance(), PurchasesMgr.this);
                    } else if (googleIapManager.bp != null &&
                            !googleIapManager.bp.isInitialized()
                            && !googleIapManager.isBillingInitializing()) {
                        googleIapManager.initBillingProcessor();
                    }
                }
            }
        });
    }

    /**
     * The Amazon path always asks for the base product id and ignores proDiscountPercent; only the
     * Google Play path uses the discount.
     */
    void startPurchaseFlow(Activity activity, String proDiscountPercent) {
        try {
            if (AppConfig.isAmazonBuild()) {
                String requestId = PurchasingService.purchase(MANAGED_PURCHASE_PRO_VERSION);
                AppLog.d("requestId: " + requestId);
            } else if (AppConfig.isGooglePlayBuild()) {

                AppLog.d("googleIapManager.bp: " + googleIapManager.bp);

                if (googleIapManager.bp == null) {
                    // An exception with an empty message makes the catch block show the plain
                    // error text, with no ": detail" suffix.
                    throw new Exception("");
                }

                // Tells whether the purchase request was started
                boolean result = googleIapManager.bp
                        .purchase(activity,
                                getPurchaseSku(proDiscountPercent));

                AppLog.d("result: " + result);
            }
        } catch (Exception ex) {
            AppLog.e("Exception: " + ex);

            String exceptionMessage = ex.getMessage();

            // Some exceptions carry no message; their toString() is used so the analytics event
            // and the toast still say something.
            if (exceptionMessage == null) {
                exceptionMessage = ex.toString();
            }

            AnalyticsMgr.getInstance().logDebugEvent("startPurchaseFlow_e:" + exceptionMessage);

            String errorMessage = activity.getString(R.string.error_pro_purchase);

            if (!exceptionMessage.equals("")) {
                errorMessage += ": " + exceptionMessage;
            }

            Static.showToast(errorMessage, Toast.LENGTH_SHORT);
        }
    }

    private String getPurchaseSku(String proDiscountPercent) {
        // Maps the tags set by ProFragment.updateUi: "15%" gives the invitee product, "25%" the
        // inviter product, and "" or any other value the full-price product.
        switch (proDiscountPercent) {
            case "15%":
                return PurchasesMgr.MANAGED_PURCHASE_PRO_VERSION_INVITEE_DISCOUNT;
            case "25%":
                return PurchasesMgr.MANAGED_PURCHASE_PRO_VERSION_INVITER_DISCOUNT;
            default:
                return PurchasesMgr.MANAGED_PURCHASE_PRO_VERSION;
        }
    }

    /**
     * Does nothing on non-Google builds or when billing was never set up.
     */
    public void releaseGoogleIapManager() {
        if (AppConfig.isGooglePlayBuild()
                && googleIapManager != null
                && googleIapManager.bp != null) {

            // Release all billing resources
            googleIapManager.bp.release();
        }
    }
}
