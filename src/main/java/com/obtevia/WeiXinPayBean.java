/*
 * Holds the WeChat prepay order that the server returns, as plain string properties that fastjson
 * fills through the setters. Implementing Serializable lets a filled bean be put into a Bundle or
 * an Intent extra.
 */
package com.obtevia;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * 服务器返回的微信支付信息（预支付订单）
 */
public class WeiXinPayBean implements Serializable {
    private String appId;
    private String partnerid;
    private String prepay_id;
    @JSONField(name = "package")
    private String packageX;
    private String nonceStr;
    /**
     * Kept as a String, so the value the server sends passes through without any numeric parsing
     * or range check.
     */
    private String timeStamp;
    private String sign;
    private String order_id;
    /**
     * return_code and err_code_des carry the server's status and error text, and no code in this
     * class checks them.
     */
    private String return_code;
    private String err_code_des;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public void setPartnerid(String partnerid) {
        this.partnerid = partnerid;
    }

    public String getPrepay_id() {
        return prepay_id;
    }

    public void setPrepay_id(String prepay_id) {
        this.prepay_id = prepay_id;
    }

    public String getPackageX() {
        return packageX;
    }

    public void setPackageX(String packageX) {
        this.packageX = packageX;
    }

    public String getNonceStr() {
        return nonceStr;
    }

    public void setNonceStr(String nonceStr) {
        this.nonceStr = nonceStr;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getReturn_code() {
        return return_code;
    }

    public void setReturn_code(String return_code) {
        this.return_code = return_code;
    }

    public String getErr_code_des() {
        return err_code_des;
    }

    public void setErr_code_des(String err_code_des) {
        this.err_code_des = err_code_des;
    }
}
