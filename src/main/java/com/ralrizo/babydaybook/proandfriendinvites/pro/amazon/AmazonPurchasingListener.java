/*
 * Receives the asynchronous answers to the Amazon purchasing requests and routes each kind. User
 * data starts a purchase-updates query, product data supplies the pro price, and purchase updates
 * and purchase results hand receipts to the shared AmazonIapManager. The usual chain runs from the
 * manager's requests to onUserDataResponse, then onPurchaseUpdatesResponse (repeated while more
 * pages exist), then handleReceipt. onPurchaseResponse covers purchases made during the session.
 * Outside the manager, state is written to the PurchasesMgr and PrefsMgr singletons, and a
 * ProPriceReceivedEvent is posted on the default EventBus once a price is known.
 */
package com.ralrizo.babydaybook.proandfriendinvites.pro.amazon;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;
import com.ralrizo.babydaybook.Static;
import com.ralrizo.babydaybook.events.ProPriceReceivedEvent;
import com.ralrizo.babydaybook.log.AppLog;
import com.ralrizo.babydaybook.prefs.PrefsMgr;
import com.ralrizo.babydaybook.proandfriendinvites.pro.PurchasesMgr;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class AmazonPurchasingListener implements PurchasingListener {

    /**
     * Manager that receives every receipt this listener sees, from restored updates as well as
     * from new purchases.
     */
    private final AmazonIapManager iapManager;

    public AmazonPurchasingListener(AmazonIapManager iapManager) {
        super();
        this.iapManager = iapManager;
    }

    @Override
    public void onUserDataResponse(UserDataResponse response) {
        AppLog.d("response: " + response);
        UserDataResponse.RequestStatus requestStatus = response.getRequestStatus();
        switch (requestStatus) {
            case SUCCESSFUL:
                AppLog.d("getUserId(): " + response.getUserData().getUserId() + ", getMarketplace(): " + response.getUserData().getMarketplace());
                // Passing false asks only for updates since the last such request instead of the
                // full history. This line is the only place the restore chain starts.
                PurchasingService.getPurchaseUpdates(false);
                break;
            case FAILED: case NOT_SUPPORTED:
                AppLog.d("failed");
                break;
        }
    }

    @Override
    public void onProductDataResponse(ProductDataResponse response) {
        AppLog.d("response: " + response);
        ProductDataResponse.RequestStatus requestStatus = response.getRequestStatus();
        switch (requestStatus) {
            case SUCCESSFUL:
                AppLog.d("SUCCESSFUL. The item data map in this response includes the valid SKUs");
                Map<String, Product> products = response.getProductData();
                AppLog.d("products: " + products);
                // Stays null unless the map contains the pro_version SKU, so the price is stored
                // and the event posted only when that product came back. If several entries
                // carried that SKU, the last one iterated would win.
                String price = null;
                for (String key : products.keySet()) {
                    AppLog.d("key: " + key);
                    Product product = products.get(key);
                    AppLog.d(Static.getFormattedString("Product: %s%nType: %s%nSKU: %s%nPrice: %s%nDescription: %s",
                            product.getTitle(),
                            product.getProductType(),
                            product.getSku(),
                            product.getPrice(),
                            product.getDescription()));
                    if (product.getSku().equals("pro_version")) {
                        price = product.getPrice();
                    }
                }
                if (price != null) {
                    PurchasesMgr.getInstance().setProPrice(price);
                    EventBus.getDefault().post(new ProPriceReceivedEvent());
                }
                break;
            // Both failure statuses mark in-app purchasing as unsupported and turn pro off, so a
            // failed product request also clears a pro flag set on an earlier run.
            case FAILED: case NOT_SUPPORTED:
                AppLog.d("failed, should retry request");
                PurchasesMgr.getInstance().setInAppSupported(false);
                PrefsMgr.getInstance().turnOffPro();
                break;
        }
    }

    @Override
    public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
        AppLog.d("response: " + response);
        PurchaseUpdatesResponse.RequestStatus requestStatus = response.getRequestStatus();
        switch (requestStatus) {
            case SUCCESSFUL:
                for (Receipt receipt : response.getReceipts()) {
                    AppLog.d("receipt: " + receipt);
                    // All receipts in one page share the response's request id and user data.
                    iapManager.handleReceipt(response.getRequestId().toString(), receipt, response.getUserData());
                }
                // Receipts arrive in pages. Requesting again fetches the next page, which comes
                // back through a new call to this method.
                if (response.hasMore()) {
                    PurchasingService.getPurchaseUpdates(false);
                }
                break;
            case FAILED: case NOT_SUPPORTED:
                AppLog.d("failed, should retry request");
                break;
        }
    }

    @Override
    public void onPurchaseResponse(PurchaseResponse response) {
        PurchaseResponse.RequestStatus requestStatus = response.getRequestStatus();
        AppLog.d("response: " + response);
        Receipt receipt = response.getReceipt();
        switch (requestStatus) {
            case INVALID_SKU:
                AppLog.d("invalid SKU! onProductDataResponse should have disabled buy button already.");
                break;
            // Pro is turned on directly without a receipt, so handleReceipt is not called and no
            // fulfillment is sent for this case.
            case ALREADY_PURCHASED:
                AppLog.d("already purchased, you should verify the entitlement purchase on your side and make sure the purchase was granted to customer");
                PrefsMgr.getInstance().turnOnPro();
                break;
            case SUCCESSFUL:
                // This is the only purchase status that goes through handleReceipt, which is where
                // fulfillment gets reported.
                iapManager.handleReceipt(response.getRequestId().toString(), receipt, response.getUserData());
                break;
            case FAILED: case NOT_SUPPORTED:
                AppLog.d("failed");
                iapManager.purchaseFailed();
                break;
        }
    }

}
