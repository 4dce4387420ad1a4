/*
 * Copies the three known keys out of a payment result map into fields and prints them for logs.
 */
package com.alnero.etc.entity;

import java.util.Map;

/**
 * The result map of an Alipay payV2 call: resultStatus (e.g. "9000" paid, "6001" cancelled,
 * "4000" failed), result and memo.
 */
public class ZFBPayResult {
    private String resultStatus;
    private String result;
    private String memo;

    public ZFBPayResult(Map<String, String> rawResult) {
        // A null map leaves all three fields null, so getResultStatus then matches no status code.
        if (rawResult == null) {
            return;
        }
        // A missing key also gives null for that field.
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    public String getMemo() {
        return memo;
    }

    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }
}
