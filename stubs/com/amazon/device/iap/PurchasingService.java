// Stand-in for Amazon In-App Purchasing's PurchasingService (com.amazon.device.iap), which is not served.
package com.amazon.device.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * There is no Amazon Appstore here, so this answers as a store that knows a plain local user but
 * lists no products and takes no payment: a purchase fails unless a test has paid it with
 * payNextPurchase (nothing in the app calls that), and then its receipt stays among the user's
 * purchases. Answers reach the registered listener on the main thread, as the real service's do.
 */
public final class PurchasingService {

    /** Not the live store. */
    public static final boolean IS_SANDBOX_MODE = true;

    /**
     * A fixed user id, with the device locale's country as marketplace, where the real service
     * reports the signed-in Amazon account.
     */
    private static final UserData LOCAL_USER = new UserData("local_user", Locale.getDefault().getCountry());
    private static PurchasingListener listener;
    private static final List<Receipt> receipts = new ArrayList<>();
    private static boolean nextPurchasePaid;

    private PurchasingService() {
    }

    public static void registerListener(Context context, PurchasingListener purchasingListener) {
        listener = purchasingListener;
    }

    public static RequestId getUserData() {
        final RequestId requestId = new RequestId();
        answer(new Runnable() {
            @Override
            public void run() {
                listener.onUserDataResponse(new UserDataResponse(requestId, UserDataResponse.RequestStatus.SUCCESSFUL, LOCAL_USER));
            }
        });
        return requestId;
    }

    /**
     * Answers successfully with none of the asked SKUs.
     */
    public static RequestId getProductData(Set<String> skus) {
        final RequestId requestId = new RequestId();
        answer(new Runnable() {
            @Override
            public void run() {
                // Always an empty map, where the real service looks the SKUs up in the Appstore.
                listener.onProductDataResponse(new ProductDataResponse(requestId, ProductDataResponse.RequestStatus.SUCCESSFUL,
                        Collections.<String, Product>emptyMap()));
            }
        });
        return requestId;
    }

    /**
     * Answers successfully with the receipts of the purchases made so far.
     */
    public static RequestId getPurchaseUpdates(boolean reset) {
        final RequestId requestId = new RequestId();
        answer(new Runnable() {
            @Override
            public void run() {
                // Ignores reset and always sends every receipt, with hasMore false; the real
                // service with reset false sends only the changes since the last call.
                listener.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(requestId, PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL,
                        LOCAL_USER, new ArrayList<>(receipts), false));
            }
        });
        return requestId;
    }

    /**
     * For tests only: the next purchase is paid, as if the user had paid in the store.
     */
    public static void payNextPurchase() {
        nextPurchasePaid = true;
    }

    /**
     * Fails unless a test has paid it; returns the request id as text.
     */
    public static String purchase(String sku) {
        final RequestId requestId = new RequestId();
        final Receipt receipt = nextPurchasePaid ? new Receipt(sku + ":" + requestId, ProductType.ENTITLED, new Date()) : null;
        nextPurchasePaid = false;
        if (receipt != null) {
            receipts.add(receipt);
        }
        answer(new Runnable() {
            @Override
            public void run() {
                listener.onPurchaseResponse(new PurchaseResponse(requestId, receipt != null ?
                        PurchaseResponse.RequestStatus.SUCCESSFUL : PurchaseResponse.RequestStatus.FAILED, receipt, LOCAL_USER));
            }
        });
        // A String, where the real purchase returns the RequestId itself.
        return requestId.toString();
    }

    /**
     * Nothing to deliver: the receipt already stands among the user's purchases.
     */
    public static void notifyFulfillment(String receiptId, FulfillmentResult result) {
    }

    private static void answer(final Runnable response) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) response.run();
            }
        });
    }
}
