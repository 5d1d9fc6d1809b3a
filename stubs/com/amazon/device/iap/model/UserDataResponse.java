// Stand-in for Amazon In-App Purchasing's UserDataResponse (com.amazon.device.iap.model), which is not served.
package com.amazon.device.iap.model;

/**
 * Answer to PurchasingService.getUserData.
 */
public final class UserDataResponse {

    public enum RequestStatus { SUCCESSFUL, FAILED, NOT_SUPPORTED }

    private final RequestId requestId;
    private final RequestStatus requestStatus;
    private final UserData userData;

    public UserDataResponse(RequestId requestId, RequestStatus requestStatus, UserData userData) {
        this.requestId = requestId;
        this.requestStatus = requestStatus;
        this.userData = userData;
    }

    /**
     * Unlike Amazon's class, this stub has no getRequestId.
     */
    public RequestStatus getRequestStatus() {
        return requestStatus;
    }

    public UserData getUserData() {
        return userData;
    }

    @Override
    public String toString() {
        return "UserDataResponse{requestId=" + requestId + ", status=" + requestStatus + ", userData=" + userData + "}";
    }
}
