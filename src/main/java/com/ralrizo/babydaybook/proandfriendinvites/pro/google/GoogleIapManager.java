/*
 * Wraps a Google Play BillingProcessor to fetch prices for the pro upgrade and restore it. The
 * constructor records in PurchasesMgr whether the billing service is available and, if it is,
 * builds the processor with two values decrypted from embedded strings. When the library calls
 * onBillingInitialized, prices for the three pro SKUs are read and owned purchases are checked on
 * a background thread. A completed purchase reruns the same ownership check. The
 * billingInitializing flag is set when a processor is built and cleared on initialization or on
 * any billing error, so initBillingProcessor cannot start a second processor while one is still
 * starting.
 */
package com.ralrizo.babydaybook.proandfriendinvites.pro.google;

import android.content.Context;
import android.widget.Toast;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.PurchaseState;
import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.ralrizo.babydaybook.ExecutorMgr;
import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.Static;
import com.ralrizo.babydaybook.analytics.AnalyticsMgr;
import com.ralrizo.babydaybook.events.ProPriceReceivedEvent;
import com.ralrizo.babydaybook.log.AppLog;
import com.ralrizo.babydaybook.prefs.PrefsMgr;
import com.ralrizo.babydaybook.proandfriendinvites.pro.PurchasesMgr;
import com.ralrizo.babydaybook.utils.AES256Cipher;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class GoogleIapManager implements BillingProcessor.IBillingHandler {

    /**
     * Stays null until initBillingProcessor runs with in-app support. The price and restore
     * helpers use it without a null check and rely on the initialized callback having fired first.
     */
    public BillingProcessor bp;
    private Context context;
    private PurchasesMgr purchasesMgr;
    private boolean billingInitializing;

    public GoogleIapManager(Context context, PurchasesMgr purchasesMgr) {
        this.context = context;
        this.purchasesMgr = purchasesMgr;
        purchasesMgr.setInAppSupported(BillingProcessor.isIabServiceAvailable(context));
        AppLog.d("inAppSupported(): " + purchasesMgr.isInAppSupported());

        initBillingProcessor();
    }

    public void initBillingProcessor() {
        // The flag stops a second processor from being built during startup. A caller may retry
        // after a billing error, because onBillingError clears the flag.
        if (purchasesMgr.isInAppSupported() && !billingInitializing) {
            bp = new BillingProcessor(context, getLicenseKey(), getMerchantId(), this);
            billingInitializing = true;
        }
    }

    public boolean isBillingInitializing() {
        return billingInitializing;
    }

    private String getLicenseKey() {

        // Stays null if decryption throws, and that null is then passed straight to the
        // BillingProcessor constructor.
        String licenseKey = null;

        try {
            licenseKey = AES256Cipher.decodeString(
                    "LkcACcTIBFABYMDvTQPzCX6pIBbgBERr3wXPC5mANi2UO6kdXog5wsA47ST9kmsz/rtOi1t9SIvQ72tz1QLT4s8ng5Gbl6InkVa8Dzr8cIDvblH3VGczjS4gZpIRPr0sc7Li5YbNiqK2a66NL1Q/hutoumOKpBKvl4uDiY1r6EylLGUMhZcjKwo9ZQ5Jxls0Vymmi+Aon6ozbO6V9afJdHjsx6Pm6mcz4o+riP6MIm//a599x+6UvuLdSY/yotOMnLE0LT46y1rwFEIeQS2P/cn3KWzv1vgZPwAzBYaP0BfLAer5NFynnlfZUK/cScusya43jPjgWYX1HWPoaGSxJ8U5w3ES7BKhSq/c4INZyuGt3CM9jMX564Hvy+A0As/vMkR0Oh33oWYYKK4Azs461uzBWBLqdvaQOtT2cr/lEqObrmNWzI37ak7RhGK+lNzjcrKdUtw9pDDA3+4vUo/P81apV6hz6bZO9DWH27sPyXp4spW5nxx68ynNr+o+xbkPgSBI44dEHK0oZb/zI0LzxA==",
                    "YOUR_AES_KEY");
        } catch (Exception e) {
            AppLog.e("Exception: " + e);
        }

        return licenseKey;
    }

    private String getMerchantId() {

        String merchantId = null;

        try {
            merchantId = AES256Cipher.decodeString(
                    "2+w6kIPyjUv+/pmO0e3lzbeRffPgBRSRvBRtlWm/bOk=",
                    "YOUR_AES_KEY");
        } catch (Exception e) {
            AppLog.e("Exception: " + e);
        }

        return merchantId;
    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails transactionDetails) {
        AppLog.d("productId: " + productId + ", transactionDetails: " + transactionDetails);
        // The pro flag is recomputed from the whole owned-products list rather than from
        // productId. The toast therefore appears whenever pro is on after that check, including
        // when it was already on.
        restoreOwnedPurchases();
        if (PrefsMgr.getInstance().isProOn()) {
            Static.showToast(context.getString(R.string.pro_thank_you), Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onPurchaseHistoryRestored() {
        AppLog.d("");
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        AppLog.d("errorCode: " + errorCode + ", error: " + error);
        // Every error ends the initializing state, which lets initBillingProcessor build a fresh
        // processor later.
        billingInitializing = false;

        AnalyticsMgr.getInstance().logDebugEvent("GoogleIapManager_error_" + errorCode);

        // 7: item already owned
        if (errorCode == 7) {
            PrefsMgr.getInstance().turnOnPro();
        }
    }

    @Override
    public void onBillingInitialized() {
        billingInitializing = false;
        // Listing details and owned products are read off the caller's thread through ExecutorMgr,
        // and prices are fetched before ownership is checked.
        ExecutorMgr.getInstance().executeInBackground(new Runnable() {
            @Override
            public void run() {
                updateProPrices();

                restoreOwnedPurchases();
            }
        });
    }

    private void updateProPrices() {
        // The two discount prices are stored silently. Only the full pro_version price posts
        // ProPriceReceivedEvent.
        SkuDetails skuDetails = bp.getPurchaseListingDetails("pro_version_invitee_discount");
        if (skuDetails != null && skuDetails.priceText != null) {
            purchasesMgr.setProPriceInviteeDiscount(skuDetails.priceText);
        }

        skuDetails = bp.getPurchaseListingDetails("pro_version_inviter_discount");
        if (skuDetails != null && skuDetails.priceText != null) {
            purchasesMgr.setProPriceInviterDiscount(skuDetails.priceText);
        }

        skuDetails = bp.getPurchaseListingDetails("pro_version");
        if (skuDetails != null && skuDetails.priceText != null) {
            purchasesMgr.setProPrice(skuDetails.priceText);
            EventBus.getDefault().post(new ProPriceReceivedEvent());
        }
    }

    private void restoreOwnedPurchases() {
        List<String> ownedProductsList = bp.listOwnedProducts();
        AppLog.d("ownedProductsList: " + ownedProductsList);
        AppLog.d("ownedProductsList.size(): " + ownedProductsList.size());

        // A purchased pro SKU takes priority over a non-purchased one, and the loop stops at the
        // first. Example: owned [pro_version_invitee_discount in a state other than
        // PurchasedSuccessfully, pro_version purchased] sets hasNonPurchasedPro, then
        // hasPurchasedPro, then breaks, so pro is turned on. If no owned item is a valid pro SKU,
        // neither flag is set and the stored pro flag is left unchanged.
        boolean hasPurchasedPro = false;
        boolean hasNonPurchasedPro = false;
        for (String ownedProduct : ownedProductsList) {
            AppLog.d("ownedProduct: " + ownedProduct);

            TransactionDetails transactionDetails = bp.getPurchaseTransactionDetails(ownedProduct);
            // Transactions that fail the library's validity check are skipped entirely, so they
            // neither grant nor revoke pro.
            boolean isTransactionValid = bp.isValidTransactionDetails(transactionDetails);
            AppLog.d("isTransactionValid: " + isTransactionValid);

            if (isTransactionValid && isProSku(ownedProduct)) {
                if (transactionDetails.purchaseInfo.purchaseData.purchaseState == PurchaseState.PurchasedSuccessfully) {
                    hasPurchasedPro = true;
                    break;
                } else {
                    hasNonPurchasedPro = true;
                }
            }
        }

        AppLog.d("hasPurchasedPro: " + hasPurchasedPro);
        if (hasPurchasedPro) {
            PrefsMgr.getInstance().turnOnPro();
        } else if (hasNonPurchasedPro) {
            PrefsMgr.getInstance().turnOffPro();
        }
    }

    /**
     * Any of the three SKUs, the full price or either discount, counts as owning pro.
     */
    private boolean isProSku(String ownedProduct) {
        return ownedProduct.equals("pro_version") ||
                ownedProduct.equals("pro_version_invitee_discount") ||
                ownedProduct.equals("pro_version_inviter_discount");
    }

}
