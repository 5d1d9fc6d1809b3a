// Stand-in for Amazon In-App Purchasing's Product (com.amazon.device.iap.model), which is not served.
package com.amazon.device.iap.model;

/**
 * A product on sale. The stand-in store sells nothing, so none is ever made.
 */
public final class Product {

    private String sku;
    private ProductType productType;
    private String title;
    private String description;
    private String price;

    private Product() {
    }

    public String getSku() {
        return sku;
    }

    public ProductType getProductType() {
        return productType;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getPrice() {
        return price;
    }
}
