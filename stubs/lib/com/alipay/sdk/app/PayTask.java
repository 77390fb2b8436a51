/*
 * Stand-in for Alipay's payment SDK (com.alipay.sdk.app.PayTask), a payment service that can't be
 * had here. It always answers unpaid (resultStatus 6001) unless a test's own call of
 * setNextResultStatus chooses the status of the next payment.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    private static String nextResultStatus;

    public PayTask(Activity activity) {
    }

    /** For tests only: the status the next pay() answers with. */
    public static synchronized void setNextResultStatus(String resultStatus) {
        nextResultStatus = resultStatus;
    }

    public String pay(String orderInfo) {
        String status;
        synchronized (PayTask.class) {
            status = nextResultStatus == null ? "6001" : nextResultStatus;
            nextResultStatus = null;
        }
        String result = "9000".equals(status) ? orderInfo + "&success=\"true\"" : "";
        return "resultStatus={" + status + "};memo={" + ("6001".equals(status) ? "用户取消" : "") + "};result={" + result + "}";
    }
}
