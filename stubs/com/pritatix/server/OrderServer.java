/*
 * Stand-in for the SDK's server, its orders (in-process): numbers an account's order for a product.
 * Prints one line per call it receives.
 */
package com.pritatix.server;

public class OrderServer {
    private static int lastOrder;

    /**
     * The new order's number, null when the account or the product is empty.
     */
    public static String createOrder(String sid, String productId) {
        System.out.println("[OrderServer] createOrder " + sid + " " + productId);
        if (sid == null || sid.isEmpty() || productId.isEmpty()) {
            return null;
        }
        return "P" + (100000 + ++lastOrder);
    }
}
