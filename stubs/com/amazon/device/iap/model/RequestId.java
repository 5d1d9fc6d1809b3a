// Stand-in for Amazon In-App Purchasing's RequestId (com.amazon.device.iap.model), which is not served.
package com.amazon.device.iap.model;

import java.util.UUID;

/**
 * The id of one request to PurchasingService, carried by its response.
 */
public final class RequestId {

    private final String id = UUID.randomUUID().toString();

    @Override
    public String toString() {
        return id;
    }
}
