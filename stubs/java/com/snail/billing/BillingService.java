// Stand-in for the billing service's order numbering: no server, the order number is built from
// the request and a running count kept in memory.
package com.snail.billing;

import android.content.Context;

public class BillingService {

    private static int orderCount = 0;

    public static void createOrderNo(Context context, String partnerId, String gameId, String serverId,
            String account, String ext, PaymentOrderCallback callback) {
        orderCount++;
        callback.onPaymentOrderCallback(partnerId + "-" + gameId + "-" + serverId + "-" + account + "-" + orderCount);
    }
}
