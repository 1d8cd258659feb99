/*
 * Stand-in for Google Play billing (a store service that can't be had here): knows the products a
 * test or the start lists on it, and answers a purchase unpaid unless a test has set paid. Prints
 * one line per call it receives.
 */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {
    public static final int OK = 0;
    public static final int USER_CANCELED = 1;
    public static final int ITEM_UNAVAILABLE = 4;

    private static final Map<String, ProductDetails> products = new LinkedHashMap<>();
    private static boolean paid;

    /**
     * Lists a product in the store, e.g. ("gem_100", "100 Gems", "$0.99").
     */
    public static void addProduct(String productId, String title, String price) {
        System.out.println("[Billing] addProduct " + productId + " " + title + " " + price);
        products.put(productId, new ProductDetails(productId, title, price));
    }

    /**
     * Whether the buyer pays for the purchases that follow. Not public: only a test's own call
     * sets it.
     */
    static void setPaid(boolean paid) {
        System.out.println("[Billing] setPaid " + paid);
        BillingClient.paid = paid;
    }

    /**
     * Answers the details of the listed products among productIds.
     */
    public void queryProductDetails(List<String> productIds, ProductDetailsListener listener) {
        System.out.println("[Billing] queryProductDetails " + productIds);
        List<ProductDetails> details = new ArrayList<>();
        for (String productId : productIds) {
            if (products.containsKey(productId)) {
                details.add(products.get(productId));
            }
        }
        listener.onProductDetailsResponse(details);
    }

    /**
     * Buys a product for an order: OK with the purchase token when paid, USER_CANCELED when not,
     * ITEM_UNAVAILABLE for a product that is not listed.
     */
    public void launchBillingFlow(String productId, String orderNo, PurchaseListener listener) {
        System.out.println("[Billing] launchBillingFlow " + productId + " " + orderNo + " paid=" + paid);
        if (!products.containsKey(productId)) {
            listener.onPurchaseResult(ITEM_UNAVAILABLE, null);
        } else if (!paid) {
            listener.onPurchaseResult(USER_CANCELED, null);
        } else {
            listener.onPurchaseResult(OK, "token." + orderNo + "." + productId);
        }
    }

    public interface ProductDetailsListener {
        void onProductDetailsResponse(List<ProductDetails> details);
    }

    public interface PurchaseListener {
        void onPurchaseResult(int responseCode, String purchaseToken);
    }

    public static class ProductDetails {
        private final String productId;
        private final String title;
        private final String price;

        ProductDetails(String productId, String title, String price) {
            this.productId = productId;
            this.title = title;
            this.price = price;
        }

        public String getProductId() {
            return productId;
        }

        public String getTitle() {
            return title;
        }

        public String getPrice() {
            return price;
        }
    }
}
