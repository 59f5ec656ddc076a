// Stand-in for the billing service's order number callback.
package com.snail.billing;

public interface PaymentOrderCallback {
    void onPaymentOrderCallback(String order);
}
