// Stand-in for Amazon In-App Purchasing's ProductType (com.amazon.device.iap.model), which is not served.
package com.amazon.device.iap.model;

/**
 * Kind of product; the app sells one entitlement (pro version).
 */
public enum ProductType { ENTITLED }
