// Stand-in for Amazon In-App Purchasing's PurchasingService (com.amazon.device.iap), which is not served.
package com.amazon.device.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.Collections;
import java.util.Locale;
import java.util.Set;

/**
 * There is no Amazon Appstore here, so this answers as a store that knows a plain local user but
 * sells nothing: no products, no past purchases, and every purchase fails. Answers reach the
 * registered listener on the main thread, as the real service's do.
 */
public final class PurchasingService {

    /** Not the live store. */
    public static final boolean IS_SANDBOX_MODE = true;

    private static final UserData LOCAL_USER = new UserData("local_user", Locale.getDefault().getCountry());
    private static PurchasingListener listener;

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
                listener.onProductDataResponse(new ProductDataResponse(requestId, ProductDataResponse.RequestStatus.SUCCESSFUL,
                        Collections.<String, Product>emptyMap()));
            }
        });
        return requestId;
    }

    /**
     * Answers successfully with no receipts.
     */
    public static RequestId getPurchaseUpdates(boolean reset) {
        final RequestId requestId = new RequestId();
        answer(new Runnable() {
            @Override
            public void run() {
                listener.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(requestId, PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL,
                        LOCAL_USER, Collections.<Receipt>emptyList(), false));
            }
        });
        return requestId;
    }

    /**
     * Every purchase fails; returns the request id as text.
     */
    public static String purchase(String sku) {
        final RequestId requestId = new RequestId();
        answer(new Runnable() {
            @Override
            public void run() {
                listener.onPurchaseResponse(new PurchaseResponse(requestId, PurchaseResponse.RequestStatus.FAILED, null, LOCAL_USER));
            }
        });
        return requestId.toString();
    }

    /**
     * Nothing to fulfil: this store issues no receipts.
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
