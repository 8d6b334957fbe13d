/*
 * Stand-in for the Alipay SDK (billing, not served): every payment answers unpaid. payV2 returns the SDK's result
 * map with resultStatus "6001" (the user left the payment), never "9000" (paid).
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    public static final String STATUS_CANCELLED = "6001";

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", STATUS_CANCELLED);
        result.put("result", "");
        result.put("memo", "payment is not available");
        return result;
    }
}
