/*
 * Links the app's Pro upgrade to Google Play billing. The constructor records in PurchasesMgr
 * whether the billing service is available, and only then creates the BillingProcessor, with this
 * object as its callback handler. Once billing reports it is initialized, the Pro price is fetched
 * and announced over EventBus. Owned purchases are then reconciled into the Pro flag through
 * Static. A completed purchase and the item-already-owned error both rerun that same
 * reconciliation.
 */
package com.ralrizo.babydaybook.pro.google;

import android.app.Activity;
import android.widget.Toast;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.PurchaseState;
import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.ralrizo.babydaybook.MyApp;
import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.Static;
import com.ralrizo.babydaybook.events.ProPriceReceivedEvent;
import com.ralrizo.babydaybook.pro.PurchasesMgr;
import com.ralrizo.babydaybook.utils.AES256Cipher;
import com.ralrizo.babydaybook.utils.AppLog;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;

/**
 * This class manages Google in-app purchases through Google Play's Billing
 */
public class GoogleIapManager implements BillingProcessor.IBillingHandler {
    /**
     * Stays null when the billing service is unavailable, and every method here that uses it
     * dereferences it without a check.
     */
    public BillingProcessor bp;

    public GoogleIapManager(Activity activity) {
        // This must run before the check below, which reads the flag it stores.
        PurchasesMgr.getInstance().setInAppSupported(BillingProcessor.isIabServiceAvailable(activity));
        AppLog.d("inAppSupported(): " + PurchasesMgr.getInstance().isInAppSupported());

        if (PurchasesMgr.getInstance().isInAppSupported()) {
            bp = new BillingProcessor(activity, getLicenseKey(), getMerchantId(), this);
        }
    }

    /**
     * Decrypts a stored string with AES256Cipher for the BillingProcessor constructor. Any
     * exception is logged and null is returned, and that null is passed on as the key.
     */
    private String getLicenseKey() {
        String result = null;

        try {
            result = AES256Cipher.decodeString("LkcACcTIBFABYMDvTQPzCX6pIBbgBERr3wXPC5mANi2UO6kdXog5wsA47ST9kmsz/rtOi1t9SIvQ72tz1QLT4s8ng5Gbl6InkVa8Dzr8cIDvblH3VGczjS4gZpIRPr0sc7Li5YbNiqK2a66NL1Q/hutoumOKpBKvl4uDiY1r6EylLGUMhZcjKwo9ZQ5Jxls0Vymmi+Aon6ozbO6V9afJdHjsx6Pm6mcz4o+riP6MIm//a599x+6UvuLdSY/yotOMnLE0LT46y1rwFEIeQS2P/cn3KWzv1vgZPwAzBYaP0BfLAer5NFynnlfZUK/cScusya43jPjgWYX1HWPoaGSxJ8U5w3ES7BKhSq/c4INZyuGt3CM9jMX564Hvy+A0As/vMkR0Oh33oWYYKK4Azs461uzBWBLqdvaQOtT2cr/lEqObrmNWzI37ak7RhGK+lNzjcrKdUtw9pDDA3+4vUo/P81apV6hz6bZO9DWH27sPyXp4spW5nxx68ynNr+o+xbkPgSBI44dEHK0oZb/zI0LzxA==",
                    "9379c16b91b1c3e415e3578e04d1b731");
        } catch (Exception e) {
            AppLog.e("Exception: " + e);
        }

        return result;
    }

    /**
     * Works the same way as getLicenseKey: decryption failure is logged and null goes to the
     * BillingProcessor constructor.
     */
    private String getMerchantId() {
        String result = null;

        try {
            result = AES256Cipher.decodeString("2+w6kIPyjUv+/pmO0e3lzbeRffPgBRSRvBRtlWm/bOk=",
                    "9379c16b91b1c3e415e3578e04d1b731");
        } catch (Exception e) {
            AppLog.e("Exception: " + e);
        }

        return result;
    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails transactionDetails) { // Invoked when the purchase is successful
        AppLog.d("productId: " + productId + ", transactionDetails: " + transactionDetails);
        // The reconciliation reads the owned list from Google rather than relying on these
        // arguments, so the toast appears only if it actually turned Pro on.
        checkGooglePlayPurchases(); // Turn on Pro

        if (Static.isPro()) {
            Static.showToast(MyApp.getInstance().getString(R.string.pro_thank_you), Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onPurchaseHistoryRestored() {
        // Only logs; owned purchases are reconciled in onBillingInitialized instead.
        AppLog.d("");
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        AppLog.d("errorCode: " + errorCode + ", error: " + error);

        // Any other error code is only logged and leaves the Pro flag untouched.
        if (errorCode == 7) { // item already owned
            checkGooglePlayPurchases(); // Turn on Pro
        }
    }

    @Override
    public void onBillingInitialized() { // This method is called when the billing process was successfully initialized
        loadProPrice();
        checkGooglePlayPurchases(); // Turn on or off Pro
    }

    private void loadProPrice() {
        // This product id must match the one checked in checkGooglePlayPurchases.
        SkuDetails skuDetails = bp.getPurchaseListingDetails("pro_version");
        AppLog.d("skuDetails: " + skuDetails);

        // With no listing or no price text, PurchasesMgr keeps its previous price and no event is
        // posted.
        if (skuDetails != null && skuDetails.priceText != null) {
            PurchasesMgr.getInstance().setProPrice(skuDetails.priceText);
            EventBus.getDefault().post(new ProPriceReceivedEvent());
        }
    }

    /**
     * Reloads owned purchases, then scans for a valid "pro_version" transaction. If it is
     * purchased, Pro is turned on. If it is valid but in another state such as refunded, Pro is
     * turned off. If it is absent or invalid, the Pro flag is left as it was.
     */
    public void checkGooglePlayPurchases() {
        // The reload result is only logged, and the owned list is read whether or not the reload
        // succeeded.
        boolean result = bp.loadOwnedPurchasesFromGoogle();
        AppLog.d("ownedPurchasesFromGoogle: " + result);

        List<String> ownedProductsList = bp.listOwnedProducts();

        boolean hasPurchasedPro = false;
        boolean foundRefundedPurchase = false;

        AppLog.d("ownedProductsList.size(): " + ownedProductsList.size());

        for (String ownedProduct : ownedProductsList) {
            AppLog.d("ownedProduct: " + ownedProduct);

            TransactionDetails transactionDetails = bp.getPurchaseTransactionDetails(ownedProduct);

            // Invalid transactions are skipped entirely: they neither grant nor revoke Pro.
            boolean isTransactionValid = bp.isValidTransactionDetails(transactionDetails);
            AppLog.d("isTransactionValid: " + isTransactionValid);

            if (isTransactionValid && StringUtils.equals(ownedProduct, "pro_version")) {
                PurchaseState purchaseState = transactionDetails.purchaseInfo.purchaseData.purchaseState;

                if (purchaseState == PurchaseState.PurchasedSuccessfully) { // bought successfully
                    hasPurchasedPro = true;
                } else { // any other state, e.g. refunded
                    foundRefundedPurchase = true;
                }
            }
        }

        AppLog.d("hasPurchasedPro: " + hasPurchasedPro);

        // A successful purchase wins even if a non-purchased state was also seen.
        if (hasPurchasedPro) { // If purchased, turn on Pro
            Static.turnOnPro();
        } else {
            // Pro is only revoked on positive evidence; having no Pro purchase does not turn it
            // off.
            if (foundRefundedPurchase) { // If not purchased successfully, turn off Pro
                Static.turnOffPro();
            }
        }
    }
}
