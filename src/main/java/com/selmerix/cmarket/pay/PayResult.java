/*
 * Wraps the map returned by an Alipay payment call, keeping only its resultStatus and result
 * entries; a missing key leaves that field null.
 */
package com.selmerix.cmarket.pay;

import java.util.Map;

/**
 * 支付宝支付结果（PayTask.payV2返回的map），resultStatus为"9000"时支付成功
 */
public class PayResult {

    private String resultStatus;
    private String result;

    public PayResult(Map<String, String> rawResult) {
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
