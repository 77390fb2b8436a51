/*
 * Splits a payment reply on semicolons and keeps only the resultStatus and result values, each
 * with one pair of surrounding braces removed. Any other part, such as memo, is skipped. An empty
 * or null reply leaves both fields null.
 */
package com.zennoria.yzjapplication.pay;

import android.text.TextUtils;

/** Parses the payment reply "resultStatus={..};memo={..};result={..}". */
public class PayResult {
    private String resultStatus;
    private String result;

    public PayResult(String rawResult) {
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        for (String part : rawResult.split(";")) {
            // The resultStatus test must come first, because that key also starts with "result"
            // and would otherwise land in the result branch.
            if (part.startsWith("resultStatus")) {
                resultStatus = valueOf(part, "resultStatus");
            } else if (part.startsWith("result")) {
                result = valueOf(part, "result");
            }
        }
    }

    private static String valueOf(String part, String key) {
        // Skips the key and the '=' after it, then strips one pair of braces, so "result={ok}"
        // gives "ok".
        String value = part.substring(key.length() + 1).trim();
        return value.startsWith("{") && value.endsWith("}") ? value.substring(1, value.length() - 1) : value;
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
