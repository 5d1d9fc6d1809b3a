// Stand-in for Amazon In-App Purchasing's UserData (com.amazon.device.iap.model), which is not served.
package com.amazon.device.iap.model;

/**
 * The store user and marketplace.
 */
public final class UserData {

    private final String userId;
    private final String marketplace;

    public UserData(String userId, String marketplace) {
        this.userId = userId;
        this.marketplace = marketplace;
    }

    public String getUserId() {
        return userId;
    }

    public String getMarketplace() {
        return marketplace;
    }

    @Override
    public String toString() {
        return "UserData{userId=" + userId + ", marketplace=" + marketplace + "}";
    }
}
