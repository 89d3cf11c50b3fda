/*
 * Stand-in for xUtils' HttpUtils (com.lidroid.xutils), which no registry here serves: only the
 * send(...) call the app makes. It really sends the request with HttpURLConnection on a background
 * thread and calls the callback back on the main thread.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Sends the request; params carry no fields in this stand-in, the app passes null. */
    @SuppressWarnings("unchecked")
    public <T> void send(final HttpRequest.HttpMethod method, final String url, RequestParams params,
                         final RequestCallBack<T> callBack) {
        // params is never read here, unlike xUtils, whose send adds the RequestParams to the
        // request. This send also returns nothing, where xUtils returns an HttpHandler that can
        // cancel the call.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setRequestMethod(method.name());
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(15000);
                    if (method == HttpRequest.HttpMethod.POST) {
                        conn.setDoOutput(true);
                        conn.getOutputStream().close();
                    }
                    int code = conn.getResponseCode();
                    InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buf = new byte[4096];
                    for (int n; in != null && (n = in.read(buf)) != -1; ) {
                        out.write(buf, 0, n);
                    }
                    final String body = out.toString("UTF-8");
                    conn.disconnect();
                    if (code < 300) {
                        post(new Runnable() {
                            public void run() {
                                callBack.onSuccess(new ResponseInfo<T>((T) body));
                            }
                        });
                    } else {
                        fail(callBack, new HttpException(code + " " + body), body);
                    }
                } catch (final Exception e) {
                    fail(callBack, new HttpException(e), e.getMessage());
                }
            }
        }).start();
    }

    private <T> void fail(final RequestCallBack<T> callBack, final HttpException e, final String msg) {
        post(new Runnable() {
            public void run() {
                callBack.onFailure(e, msg);
            }
        });
    }

    private void post(Runnable r) {
        mainHandler.post(r);
    }
}
