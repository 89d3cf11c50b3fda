package com.obtevia;

import android.util.Log;
import android.webkit.WebView;

import java.util.Map;

public class Tool {
    public static void openWebView(WebView webView, String url, Map<String, Object> options) {
        Boolean isOpenNewActivity = (Boolean) options.get("isOpenNewActivity");

        String finalUrl = url + getConnector(url) + "client=android&" + "is_open_new_activity=" + isOpenNewActivity;

        Log.i("Tool", "== finalUrl: " + finalUrl);

        webView.loadUrl(finalUrl);
    }

    public static String ensureUrlWithClient(String url) {
        if (url.indexOf("client=") < 0) {
            url += getConnector(url) + "client=android";
        }

        return url;
    }

    private static String getConnector(String url) {
        return url.indexOf("?") > 0 ? "&" : "?";
    }
}
