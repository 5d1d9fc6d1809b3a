// Stand-in for Amazon In-App Purchasing's ProductDataResponse (com.amazon.device.iap.model), which is not served.
package com.amazon.device.iap.model;

import java.util.Map;

/**
 * Answer to PurchasingService.getProductData: the products found, by SKU.
 */
public final class ProductDataResponse {

    public enum RequestStatus { SUCCESSFUL, FAILED, NOT_SUPPORTED }

    private final RequestId requestId;
    private final RequestStatus requestStatus;
    private final Map<String, Product> productData;

    public ProductDataResponse(RequestId requestId, RequestStatus requestStatus, Map<String, Product> productData) {
        this.requestId = requestId;
        this.requestStatus = requestStatus;
        this.productData = productData;
    }

    public RequestStatus getRequestStatus() {
        return requestStatus;
    }

    /**
     * Unlike Amazon's class, this stub has no getUnavailableSkus or getUserData.
     */
    public Map<String, Product> getProductData() {
        return productData;
    }

    @Override
    public String toString() {
        return "ProductDataResponse{requestId=" + requestId + ", status=" + requestStatus + ", products=" + productData.keySet() + "}";
    }
}
