// Stand-in for Alipay's PayTask (billing stand-in): every payment answers 6001 (not paid) unless a test's own call marked it paid.
package com.alipay.sdk.app;

import android.app.Activity;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class PayTask {
    private static final String ANY_ORDER = "";
    private static final Set<String> paidOrders = ConcurrentHashMap.newKeySet();
    private static volatile String lastOrderInfo;

    /** Test hook, not in the SDK: the next payV2 of this order info (null: of any order) answers paid (9000). */
    public static void markPaid(String orderInfo) { paidOrders.add(orderInfo == null ? ANY_ORDER : orderInfo); }

    /** Test hook, not in the SDK: the order info of the latest payV2 call, or null. */
    public static String getLastOrderInfo() { return lastOrderInfo; }

    /**
     * The activity is ignored here, whereas Alipay's PayTask uses it to open its payment screen.
     */
    public PayTask(Activity activity) {}

    /** Answers at once with resultStatus 9000 (paid) or 6001 (cancelled by the user: unpaid). */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        lastOrderInfo = orderInfo;
        boolean paid = (orderInfo != null && paidOrders.remove(orderInfo)) || paidOrders.remove(ANY_ORDER);
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", paid ? "9000" : "6001");
        result.put("memo", paid ? "" : "user cancelled");
        result.put("result", "");
        return result;
    }
}
