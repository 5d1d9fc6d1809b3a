// Stand-in for Amazon In-App Purchasing's FulfillmentResult (com.amazon.device.iap.model), which is not served.
package com.amazon.device.iap.model;

/**
 * What the app did with a purchase it was told about.
 */
public enum FulfillmentResult { FULFILLED }
