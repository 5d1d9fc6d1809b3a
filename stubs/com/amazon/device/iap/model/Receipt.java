// Stand-in for Amazon In-App Purchasing's Receipt (com.amazon.device.iap.model), which is not served.
package com.amazon.device.iap.model;

import java.util.Date;

/**
 * Proof of a purchase. The stand-in store makes one only for a purchase that a test has paid.
 */
public final class Receipt {

    private String receiptId;
    private ProductType productType;
    private Date purchaseDate;
    /**
     * Never assigned here, so isCanceled is always false; real receipts carry the store's
     * cancellation date.
     */
    private Date cancelDate;

    public Receipt(String receiptId, ProductType productType, Date purchaseDate) {
        this.receiptId = receiptId;
        this.productType = productType;
        this.purchaseDate = purchaseDate;
    }

    public String getReceiptId() {
        return receiptId;
    }

    public ProductType getProductType() {
        return productType;
    }

    public Date getPurchaseDate() {
        return purchaseDate;
    }

    public Date getCancelDate() {
        return cancelDate;
    }

    public boolean isCanceled() {
        return cancelDate != null;
    }
}
