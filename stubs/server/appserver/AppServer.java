/*
 * Stand-in for the app's servers (api.homeservice.example and api.app.example), which can't be
 * reached here: a small HTTP server on 127.0.0.1 that the app reaches through the http.proxyHost and
 * http.proxyPort settings, so the app's addresses stay as they are. Started by the tests and the
 * start (LaunchApp). It serves
 *  - GET  /interface/cities/get_city_id_by_name?name=  the city id from a small city table;
 *  - GET  /interface/orders/weixin_pay_info?order_id=  a WeChat prepay order, signed;
 *  - POST /interface/orders/alipay_pay_info?order_id=  an Alipay order, signed (RSA2).
 */
package appserver;

import com.alibaba.fastjson.JSON;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.Signature;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

public class AppServer {
    public static final String WEIXIN_PAY_INFO_URL = "http://api.app.example/interface/orders/weixin_pay_info?order_id=";
    public static final String ALIPAY_PAY_INFO_URL = "http://api.app.example/interface/orders/alipay_pay_info?order_id=";

    static final String WEIXIN_APP_ID = "wx0b7e1d2c3a4f5e6d";
    static final String WEIXIN_PARTNER_ID = "1900000109";
    static final String WEIXIN_KEY = "standinstandinstandinstandin0000";
    static final String ALIPAY_APP_ID = "2021000000000000";

    private static final Map<String, Integer> CITIES = new HashMap<>();
    private static final Map<String, String[]> ORDERS = new HashMap<>();

    static {
        CITIES.put("泉州", 119);
        CITIES.put("厦门", 120);
        CITIES.put("福州", 118);
        ORDERS.put("1001", new String[]{"99.00", "实木餐桌"});
        ORDERS.put("1002", new String[]{"1280.00", "布艺沙发"});
    }

    private static HttpServer server;
    /** The Alipay key pair: the private half signs orders; a client would check with the public half. */
    public static KeyPair alipayKeys;

    /** Starts the server once and points the app's HTTP traffic at it. */
    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        // A new RSA key pair is made on each start, so these Alipay signatures check only against
        // alipayKeys.getPublic() from the same run, never against a key registered with Alipay,
        // which a real Alipay order is signed with.
        alipayKeys = generator.generateKeyPair();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/interface/cities/get_city_id_by_name", handler(new Route() {
            public Object answer(HttpExchange ex, Map<String, String> q) {
                Integer id = CITIES.get(q.get("name"));
                return id == null ? null : map("city_id", id);
            }
        }));
        server.createContext("/interface/orders/weixin_pay_info", handler(new Route() {
            public Object answer(HttpExchange ex, Map<String, String> q) throws Exception {
                return "GET".equals(ex.getRequestMethod()) ? weixinPayInfo(q.get("order_id")) : null;
            }
        }));
        server.createContext("/interface/orders/alipay_pay_info", handler(new Route() {
            public Object answer(HttpExchange ex, Map<String, String> q) throws Exception {
                return "POST".equals(ex.getRequestMethod()) ? alipayPayInfo(q.get("order_id")) : null;
            }
        }));
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    interface Route {
        /** The answer to send as JSON, or null for 404. */
        Object answer(HttpExchange ex, Map<String, String> query) throws Exception;
    }

    private static HttpHandler handler(final Route route) {
        return new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                int status = 200;
                Object body;
                try {
                    body = route.answer(ex, query(ex.getRequestURI().getRawQuery()));
                    if (body == null) {
                        status = 404;
                        body = map("error", "not found");
                    }
                } catch (Exception e) {
                    status = 500;
                    body = map("error", String.valueOf(e));
                }
                byte[] bytes = JSON.toJSONString(body).getBytes(StandardCharsets.UTF_8);
                ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                ex.sendResponseHeaders(status, bytes.length);
                OutputStream out = ex.getResponseBody();
                out.write(bytes);
                out.close();
            }
        };
    }

    static Map<String, Object> weixinPayInfo(String orderId) throws Exception {
        if (!ORDERS.containsKey(orderId)) {
            return map("return_code", "FAIL", "err_code_des", "订单不存在");
        }
        Map<String, String> signed = new TreeMap<>();
        signed.put("appid", WEIXIN_APP_ID);
        signed.put("partnerid", WEIXIN_PARTNER_ID);
        // The prepay id is a random hex string made here, whereas a real one is issued by WeChat
        // Pay's unified order call, so WeChat Pay does not know this order.
        signed.put("prepayid", "wx" + new BigInteger(80, new SecureRandom()).toString(16));
        signed.put("package", "Sign=WXPay");
        signed.put("noncestr", new BigInteger(128, new SecureRandom()).toString(16));
        signed.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        byte[] md5 = MessageDigest.getInstance("MD5")
                .digest((join(signed) + "&key=" + WEIXIN_KEY).getBytes(StandardCharsets.UTF_8));
        return map("return_code", "SUCCESS", "order_id", orderId,
                "appId", signed.get("appid"), "partnerid", signed.get("partnerid"),
                "prepay_id", signed.get("prepayid"), "package", signed.get("package"),
                "nonceStr", signed.get("noncestr"), "timeStamp", signed.get("timestamp"),
                "sign", String.format("%032X", new BigInteger(1, md5)));
    }

    public static Map<String, String> alipayPayInfo(String orderId) throws Exception {
        String[] order = ORDERS.get(orderId);
        if (order == null) {
            return null;
        }
        Map<String, String> params = new TreeMap<>();
        params.put("app_id", ALIPAY_APP_ID);
        params.put("method", "alipay.trade.app.pay");
        params.put("charset", "utf-8");
        params.put("sign_type", "RSA2");
        params.put("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        params.put("version", "1.0");
        params.put("notify_url", "http://api.app.example/interface/orders/alipay_notify");
        params.put("biz_content", JSON.toJSONString(map("out_trade_no", orderId, "total_amount", order[0],
                "subject", order[1], "product_code", "QUICK_MSECURITY_PAY")));
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initSign(alipayKeys.getPrivate());
        signature.update(join(params).getBytes(StandardCharsets.UTF_8));
        Map<String, String> answer = new TreeMap<>(params);
        answer.put("sign", Base64.getEncoder().encodeToString(signature.sign()));
        return answer;
    }

    /** The signed content: sorted key=value pairs joined with &amp;, values as they are. */
    public static String join(Map<String, String> sorted) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : sorted.entrySet()) {
            sb.append(sb.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
        }
        return sb.toString();
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return q;
    }

    @SuppressWarnings("unchecked")
    private static <V> Map<String, V> map(Object... kv) {
        Map<String, V> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], (V) kv[i + 1]);
        }
        return m;
    }
}
