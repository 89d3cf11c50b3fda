/*
 * Static helpers that parse JSON response strings with org.json and pull out either one field or
 * an InitDataBean. Each helper catches JSONException, prints the stack trace and returns null, so
 * malformed text or a missing key reaches the caller as null. The helpers share no state and can
 * be called in any order.
 */
package com.obtevia.utils;

import com.alibaba.fastjson.JSON;
import com.obtevia.javabean.InitDataBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

    public static InitDataBean getInitData(String json) {
        try {
            JSONObject object = new JSONObject(json);
            // The text is parsed by org.json and written back out, then fastjson maps that string
            // onto InitDataBean; malformed input fails in the first step and yields null.
            return JSON.parseObject(object.toString(), InitDataBean.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static List<String> getLoginData(String json) {
        List<String> data;
        try {
            // The list holds the result value first. The uuid is added only when result is exactly
            // "success", so callers get one element otherwise and two on success.
            data = new ArrayList<>();
            JSONObject object = new JSONObject(json);
            String result = object.getString("result");
            data.add(result);
            if (result.equals("success")) {
                String uuid = object.getString("uuid");
                data.add(uuid);
            }
            return data;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取密码
     */
    public static String getPassWord(String json) {
        String password;
        try {
            JSONObject jsonObject = new JSONObject(json);
            // status is compared as text, so both the number 200 and the string "200" match. Any
            // other status returns the message, so the same return value carries either the token
            // or the message.
            if (jsonObject.get("status").toString().equals("200")) {
                password = jsonObject.get("token").toString();
            } else {
                password = jsonObject.get("message").toString();
            }
            return password;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取位置信息
     */
    public static String getLocationInfo(String json) {
        String city;
        try {
            JSONObject object = new JSONObject(json);
            // Walks result, then addressComponent, then city; if any of these keys is missing, a
            // JSONException is thrown and null is returned.
            city = object.getJSONObject("result").
                    getJSONObject("addressComponent").getString("city");
            return city;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
