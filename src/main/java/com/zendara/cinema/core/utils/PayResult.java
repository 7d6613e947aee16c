/*
 * Splits the raw result on semicolons and keeps the resultStatus and result values; memo and any
 * other pieces are ignored. Both fields stay null when the input is null or empty or when a piece
 * is missing.
 */
package com.zendara.cinema.core.utils;

/**
 * 支付宝支付结果：PayTask.pay 返回的 "resultStatus={9000};result={...};memo={...}"
 */
public class PayResult {

    private String resultStatus;
    private String result;

    public PayResult(String rawResult) {
        if (rawResult == null || rawResult.length() == 0) {
            return;
        }
        for (String resultParam : rawResult.split(";")) {
            if (resultParam.startsWith("resultStatus={")) {
                resultStatus = getValue(resultParam, "resultStatus");
            } else if (resultParam.startsWith("result={")) {
                result = getValue(resultParam, "result");
            }
        }
    }

    /**
     * The text between the braces of "key={value}".
     */
    private String getValue(String content, String key) {
        int end = content.endsWith("}") ? content.length() - 1 : content.length();
        // key.length() + 2 skips the key, "=" and "{". For "resultStatus={9000}" the start is 12 +
        // 2 = 14 and the end is 19 - 1 = 18, which gives "9000".
        return content.substring(key.length() + 2, end);
    }

    /**
     * "9000" paid, "8000" being processed, anything else not paid.
     */
    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
