/*
 * Static helpers that append the client query parameters to page URLs and decide whether a clicked
 * link stays in the WebView or goes to another app.
 */
package com.obtevia;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;

import java.util.Map;

public class Tool {
    public static void openWebView(WebView webView, String url, Map<String, Object> options) {
        // A missing key or any non-Boolean value counts as false; options itself must not be null.
        boolean isOpenNewActivity = Boolean.TRUE.equals(options.get("isOpenNewActivity"));

        String finalUrl = url + getConnector(url) + "client=android&" + "is_open_new_activity=" + isOpenNewActivity;

        Log.i("Tool", "== finalUrl: " + finalUrl);

        webView.loadUrl(finalUrl);
    }

    public static String ensureUrlWithClient(String url) {
        // Any occurrence of "client=" counts, so a parameter such as myclient=1 also stops the
        // append.
        if (url.indexOf("client=") < 0) {
            url += getConnector(url) + "client=android";
        }

        return url;
    }

    /**
     * 本应用h5页面的链接在当前WebView中加载；其它网站的链接交给系统浏览器，不让它们调用页面上的原生接口
     */
    public static boolean loadOwnPage(WebView webView, String url) {
        Uri uri = Uri.parse(url);
        // Hosts must match exactly; a URL with no host fails and goes to the intent.
        if (Uri.parse(PageUrls.BASE_URL).getHost().equals(uri.getHost())) {
            webView.loadUrl(url);
        } else {
            try {
                webView.getContext().startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } catch (ActivityNotFoundException e) {
                Log.i("Tool", "== no app opens: " + url);
            }
        }
        // Always true, even when no app could open the link.
        return true;
    }

    private static String getConnector(String url) {
        return url.indexOf("?") > 0 ? "&" : "?";
    }
}
