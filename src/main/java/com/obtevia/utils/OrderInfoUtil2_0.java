/*
 * Turns an AlipayBean into the URL-encoded parameter string of an Alipay order. buildOrderParamMap
 * collects the non-empty fields other than sign in key order, and buildOrderParam joins them as
 * key=value pairs. getSign gives the sign=... pair separately. Values are encoded as UTF-8, and
 * keys are left as they are.
 */
package com.obtevia.utils;

import com.obtevia.javabean.AlipayBean;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeMap;

/**
 * 支付宝订单参数：由服务器返回的订单信息拼出 PayTask 所需的订单串
 */
public class OrderInfoUtil2_0 {

    /**
     * 订单参数（不含签名），按参数名排序；空值不参与
     */
    public static Map<String, String> buildOrderParamMap(AlipayBean bean) {
        // TreeMap keeps keys sorted, so the output order is always app_id, biz_content, charset,
        // method, notify_url, sign_type, timestamp, version, whatever order the puts run in.
        Map<String, String> params = new TreeMap<>();
        put(params, "app_id", bean.getApp_id());
        put(params, "method", bean.getMethod());
        put(params, "charset", bean.getCharset());
        put(params, "sign_type", bean.getSign_type());
        put(params, "timestamp", bean.getTimestamp());
        put(params, "version", bean.getVersion());
        put(params, "notify_url", bean.getNotify_url());
        put(params, "biz_content", bean.getBiz_content());
        return params;
    }

    private static void put(Map<String, String> params, String key, String value) {
        // Null or empty values are left out entirely rather than written as "key=".
        if (value != null && !value.isEmpty()) {
            params.put(key, value);
        }
    }

    /**
     * 拼接订单参数：key=urlencode(value)，以 & 连接
     */
    public static String buildOrderParam(Map<String, String> map) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (sb.length() > 0) {
                sb.append("&");
            }
            // URLEncoder turns a space into + and ':' into %3A, so the value "a b:c" becomes
            // "a+b%3Ac".
            sb.append(entry.getKey()).append("=").append(encode(entry.getValue()));
        }
        return sb.toString();
    }

    /**
     * 服务器已对订单参数签名，这里只拼出 sign=urlencode(sign)
     */
    public static String getSign(Map<String, String> map, String sign) {
        // Only sign is encoded, so "ab+c=" becomes "sign=ab%2Bc%3D".
        return "sign=" + encode(sign);
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Java requires every platform to support UTF-8, so this branch is not reached in
            // practice.
            throw new IllegalStateException(e);
        }
    }
}
