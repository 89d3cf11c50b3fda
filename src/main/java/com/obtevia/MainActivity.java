/*
 * Hosts the home screen: a WebView page chosen by city, a bottom tab bar, and a bridge that lets
 * the page's script open native screens and store a user id. The city comes from one of three
 * sources: launch extras, the "SYYJID" preferences, or an AMap location fix followed by a
 * background HTTP lookup of the city id. Background threads and callbacks report back through one
 * Handler by message code. That handler updates the city label, saves the id and name, and loads
 * the home URL. The user id is read from page script after each page load, three seconds after
 * creation, and on pause and destroy.
 */
package com.obtevia;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.obtevia.gongdi.GongDiActivity;
import com.obtevia.gongdi.GongDiShowActivity;
import com.obtevia.product.ProductActivity;
import com.obtevia.utils.HttpURLConnHelper;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Listens for clicks on the tabs, city label and feedback text, and receives AMap location
 * updates; the instance itself is also exposed to page script under the name android.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener,AMapLocationListener {

    private RadioButton radioButton1;
    private RadioButton radioButton2;
    private RadioButton radioButton3;
    private RadioButton radioButton4;
    private WebView webview;

    private ImageView titleImage;
    private TextView titleText;
    private TextView chooseCity;
    private ImageView searchButton;
    private TextView topFankui;

    //声明AMapLocationClient类对象
    private AMapLocationClient mlocationClient;
    //声明AMapLocationClientOption对象
    private AMapLocationClientOption mLocationOption;

    /**
     * Coordinates of the latest fix; they are only logged, and get_location presets them before
     * the first fix arrives.
     */
    private double lon;
    private double lat;
    /**
     * Located or fallback city name, read by the lookup thread and the label thread; onCreate's
     * launch branch uses a local of the same name, so this field stays unset there.
     */
    private String cityName;
    /**
     * Holds ids in the stored "key=value" form taken from launch params or preferences, not the
     * bare id the lookup server returns.
     */
    private String cityId;

    /**
     * Last home URL built; message cases 5 and 6 and onCreate each overwrite it before loading.
     */
    String url;

    /**
     * Created with no Looper, so it is bound to the thread that builds the activity, the main
     * thread; worker threads use it to touch views. Codes: 3 network failure, 4 city label, 5
     * lookup result "id,name", 6 stored or chosen city "key=value,name".
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 2:
                    Toast.makeText(MainActivity.this, "数据为空", Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    Toast.makeText(MainActivity.this, "网络出错", Toast.LENGTH_SHORT).show();
                    break;
                case 4:
                    // Only sets the label; the page is loaded later by case 5 once the id lookup
                    // finishes. The fallback name also gets a fixed id saved in the same key=value
                    // form.
                    chooseCity.setText((String)msg.obj);
                    if ("泉州".equals(msg.obj)) {
                        saveCityId("cityId=119","泉州");
                    }
                    break;
                case 5:
                    Log.d(TAG,"handler中，根据定位后的城市，请求的地址是======="+url);
                    // The server id is bare, so "cityId=" is added here; e.g. obj "7,Foo" loads
                    // HOME_URL?cityId=7 and stores "cityId=7" with name Foo.
                    String[] cityInfos = ((String)msg.obj).split(",");
                    url = PageUrls.HOME_URL+"?cityId="+cityInfos[0];
                    saveCityId("cityId="+cityInfos[0],cityInfos[1]);
                    Map<String,Object> options = new HashMap<>();
                    Tool.openWebView(webview,url,options);
                    break;
                case 6:
                    String cityInfo = (String)msg.obj;
                    Log.d(TAG, "handler中，选择后的城市信息为========" + cityInfo);
                    // The first part already carries its key, e.g. "cityId=12,Foo" loads
                    // HOME_URL?cityId=12 and labels Foo; nothing is saved here, since the launch
                    // branch saves separately and the preferences branch is already stored.
                    String[] cityInfos2 = cityInfo.split(",");
                    url = PageUrls.HOME_URL+"?"+cityInfos2[0];
                    Log.d(TAG,"handler中，选择后的城市，请求的地址是======="+url);
                    chooseCity.setText(cityInfos2[1]);

                    Map<String,Object> options2 = new HashMap<>();
                    Tool.openWebView(webview,url,options2);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Writes to the "SYYJID" preferences with commit, which blocks until written; a null name
     * leaves the earlier stored name in place, while the id is always replaced.
     */
    private void saveCityId(String cityId,String cityName){
        SharedPreferences preferences = getSharedPreferences("SYYJID", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("CITYID", cityId);
        if(cityName != null){
            Log.d(TAG, "保存cityName==" + cityName);
            editor.putString("CITYNAME", cityName);
        }

        editor.commit();//提交修改
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG,"加载小菊花");
        // The loading dialog is shown before anything else and dismissed in onPageFinished of the
        // home client.
        showLoadingDialog();
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        // initView must precede setWebView, which uses radioButton1 and webview assigned there.
        initView();

        Bundle bundle = getIntent().getExtras();

        setWebView();

        //如果从选择城市界面过来，则加载选择城市的url
        if(bundle != null ){
            Log.i(TAG, "===  in IF branch");

            // Any extras at all select this branch, so params must then be present and shaped like
            // "cityId=12&name=Foo"; a missing value or a part without "&" or "=" throws. That
            // example yields cityId "cityId=12" and the decoded name "Foo".
            String params = bundle.getString("params");
            Log.d(TAG,"获取到的城市信息参数为==="+params);

            // This local hides the cityName field, so the field remains unset in this branch.
            String cityName = params.split("&")[1].split("=")[1];
            cityId = params.split("&")[0];
            try {
                cityName = URLDecoder.decode(cityName,"UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // The handler runs this after onCreate returns, so the direct load below happens first
            // and the case 6 load follows with the same URL.
            Message msg = Message.obtain();
            msg.what = 6;
            msg.obj = cityId+","+cityName;
            handler.sendMessage(msg);
            Log.d(TAG, "保存cityId===" + cityId+"===");
            saveCityId(cityId,cityName);
            Log.d(TAG,"选择城市后，load的地址是====="+PageUrls.HOME_URL+"?"+cityId);
            url = PageUrls.HOME_URL+"?"+cityId;
            Map<String,Object> options = new HashMap<>();
            Tool.openWebView(webview,url,options);
        }else{  //否则，加载定位的城市url
            Log.i(TAG, "===  in else branch");
            Log.d(TAG,"走的是没有id的这块=======");
            // Reuses the last stored city so a relaunch skips locating; both id and name must be
            // present.
            SharedPreferences preferences = getSharedPreferences("SYYJID", Context.MODE_PRIVATE);
            /*先尝试在preferences中获取城市id和城市名称*/
            cityId = preferences.getString("CITYID",null);
            cityName = preferences.getString("CITYNAME",null);
            //当preferences中存在城市id和城市名称时，则采用它们来加载页面
            if(cityId != null && cityName != null){
                Log.d(TAG,"preferences 中有city信息..");
                Message msg = Message.obtain();
                msg.what = 6;
                msg.obj = cityId+","+cityName;
                handler.sendMessage(msg);
            }else{
                /*否则，进行定位
                 * */
                Log.d(TAG,"======before get location..");
                // Requests only when neither fine nor coarse access is granted; holding either one
                // goes straight to locating. Only fine location is asked for, under request code
                // 1, which onRequestPermissionsResult matches.
                if((ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED)
                        &&
                        (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                                != PackageManager.PERMISSION_GRANTED)){
                    //先判断有没有权限
                    Log.d(TAG, "== in android 6.0, getting permission");
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
                }else{
                    //说明已经获取到权限
                    Log.d(TAG, "== in android 5.0");
                    get_location();
                }
            }
        }

        // Logs the signing certificate fingerprint; SHA1 returns null on lookup failure, which is
        // then logged as the text null.
        Log.d(TAG,"SHA1============" + SHA1(getApplicationContext()));

        //保存user id
        webview.postDelayed(new Runnable(){
            @Override
            public void run(){
                setUserId();
            }
        }, 3000);

    }

    /**
     * Only asks the page when no id is stored. Script results come back JSON-encoded, e.g. the
     * string 42 arrives as "42" with quotes, which are stripped. An undefined or null result
     * arrives as the text null, which is why that text also counts as missing. Below API 19
     * nothing happens.
     */
    protected void setUserId(){
        SharedPreferences preferences = getSharedPreferences("SYYJID", Context.MODE_PRIVATE);
        String temp = preferences.getString("USERID","");
        Log.d(TAG, "== temp user id from phone is: |"+temp+"|");
        if(temp.equals("") || temp.equals("null")){

            Log.d(TAG, "== now get_user_id_from_index_page()");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    webview.evaluateJavascript("get_user_id_from_index_page()", new ValueCallback<String>() {
                                    @Override
                                    public void onReceiveValue(String object) {
                                        String value = object.replace("\"","");
                                        SharedPreferences preferences = getSharedPreferences("SYYJID", Context.MODE_PRIVATE);
                                        SharedPreferences.Editor editor = preferences.edit();
                                        editor.putString("USERID", value);
                                        editor.commit();
                                        Log.d(TAG, "== get_user_id_from_index_page, value:|"+ value+"|");

                                    }
                                });
            }

        }
    }

    /**
     * Hex-encodes the SHA-1 digest of the first signing certificate as upper-case pairs joined by
     * colons; a byte 0x0A becomes "A", padded to "0A". The 20-byte digest yields 59 characters
     * once the last colon is cut.
     */
    public  String SHA1(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_SIGNATURES);
            byte[] cert = info.signatures[0].toByteArray();
            MessageDigest md = MessageDigest.getInstance("SHA1");
            byte[] publicKey = md.digest(cert);
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < publicKey.length; i++) {
                String appendString = Integer.toHexString(0xFF & publicKey[i])
                        .toUpperCase(Locale.US);
                if (appendString.length() == 1)
                    hexString.append("0");
                hexString.append(appendString);
                hexString.append(":");
            }
            String result = hexString.toString();
            return result.substring(0, result.length()-1);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Binds views and listeners; the home tab's button gets a listener but onClick has no case for
     * it, so tapping it does nothing.
     */
    private void initView() {
        radioButton1 = (RadioButton) findViewById(R.id.btn_index);
        radioButton1.setOnClickListener(this);
        radioButton2 = (RadioButton) findViewById(R.id.btn_anli);
        radioButton2.setOnClickListener(this);
        radioButton3 = (RadioButton) findViewById(R.id.btn_shangcheng);
        radioButton3.setOnClickListener(this);
        radioButton4 = (RadioButton) findViewById(R.id.btn_wo);
        radioButton4.setOnClickListener(this);
        searchButton = (ImageView)findViewById(R.id.searchButton);
        // On this screen the search icon and text title are hidden, while the city picker and
        // title image are shown.
        searchButton.setVisibility(View.GONE);
        chooseCity = (TextView)findViewById(R.id.chooseCity);
        chooseCity.setOnClickListener(this);
        chooseCity.setVisibility(View.VISIBLE);

        titleImage = (ImageView)findViewById(R.id.titleImage);
        titleImage.setVisibility(View.VISIBLE);

        titleText = (TextView)findViewById(R.id.titleText);
        titleText.setVisibility(View.GONE);
        topFankui = (TextView)findViewById(R.id.topFankui);
        topFankui.setOnClickListener(this);

        webview = (WebView) findViewById(R.id.homeWebView);

    }

    /**
     * JavaScript and DOM storage are enabled since the page's script is both called from native
     * code and calls back in through the bridge.
     */
    private void setWebView() {
        radioButton1.setChecked(true);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setDomStorageEnabled(true);
        WebSettings webSettings = webview.getSettings();
        //设置自适应屏幕，两者合用
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL); //自适应屏幕
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true); //将图片调整到适合webView的大小


        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webview.setBackgroundColor(Color.TRANSPARENT);
        webview.setVisibility(View.VISIBLE);
        webview.setWebViewClient(new homeWebViewClient());
        Log.i(TAG, "in setWebView, this: " + this.toString());
        // Exposes this activity under the name android; only methods annotated JavascriptInterface
        // are reachable from page script on API 17 and later.
        webview.addJavascriptInterface(this, "android");
    }


    /**
     * Link navigation is handed to Tool.loadOwnPage, whose boolean tells the WebView whether the
     * load was taken over; apart from onPageFinished, the other overrides only log and defer to
     * the base class.
     */
    public class homeWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.d(TAG,"shouldOverrideUrlLoading, 触发的url是===="+url);
            return Tool.loadOwnPage(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.d(TAG,"onPageStarted, 触发的url是===="+url);
            super.onPageStarted(view, url, favicon);

        }


        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view,
                                                          String url) {
            Log.d(TAG,"shouldInterceptRequest, 触发的url是===="+url);
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // Runs on every finished load, so the stored user id is refreshed from each page.
            saveUserIdFromPage();

            // find matches login anywhere in the URL, path or query alike, e.g. a page ending in
            // /user/login?next=x; the activity then finishes and hands over to LoginActivity.
            Pattern p =Pattern.compile("login");
            Matcher m = p.matcher(url);
            if (m.find()){
                //拦截方法
                Log.d(TAG,"拦截到了，跳转到登录===");
                Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();

            }
            Log.d(TAG, "取消小菊花开始...");
            // A failed dismiss is retried once, and an Exception from either attempt is caught,
            // the second only logged, so it does not leave this callback.
            try{
                dismissLoadingDialog();
            }catch (Exception e){
                try{
                    dismissLoadingDialog();
                }catch (Exception e2){
                    Log.e(TAG, "== 取消小菊花出错了: "+e2.toString());
                }
            }
        }
    }

    /**
     * Unlike setUserId, overwrites USERID unconditionally with whatever getUserId() returns after
     * stripping quotes, so an undefined result stores the text null, which setUserId then treats
     * as missing.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void saveUserIdFromPage(){
        webview.evaluateJavascript("getUserId()", new ValueCallback<String>() {

            @Override
            public void onReceiveValue(String object) {
                String value = object.replace("\"","");
                SharedPreferences preferences = getSharedPreferences("SYYJID", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("USERID",value);
                editor.commit();
                Log.d(TAG, "== getUserId value="+ value);

            }
        });
    }

    /**
     * Each ForJs method starts one screen, passing the page-supplied id as the "id" extra; bridge
     * calls arrive on a WebView background thread, not the main thread.
     */
    @JavascriptInterface
    public void toSliderForJs(String id){
        Intent intent1 = new Intent(MainActivity.this, SliderActivity.class);
        intent1.putExtra("id",id);
        startActivity(intent1);
    }

    @JavascriptInterface
    public void toZhuangXiuFuWuForJs(String id){
        Intent intent2 = new Intent(MainActivity.this, ZhuangXiuFuWuActivity.class);
        intent2.putExtra("id",id);
        startActivity(intent2);
    }

    @JavascriptInterface
    public void toZhuangXiuZhiBoForJs(String id){
        Intent intent3 = new Intent(MainActivity.this, GongDiShowActivity.class);
        intent3.putExtra("id",id);
        startActivity(intent3);
    }

    /**
     * The only bridge navigation that passes no id.
     */
    @JavascriptInterface
    public void toZhuangXiuZhiBoLieBiaoForJs(){
        Intent intent31 = new Intent(MainActivity.this, GongDiActivity.class);
        startActivity(intent31);
    }

    @JavascriptInterface
    public void toZhuangXiuChanPinForJs(String id){
        Intent intent4 = new Intent(MainActivity.this, ProductActivity.class);
        intent4.putExtra("id",id);
        startActivity(intent4);
    }

    @JavascriptInterface
    public void toGuangGaoForJs(String id){
        Intent intent5 = new Intent(MainActivity.this, GuangGaoActivity.class);
        intent5.putExtra("id",id);
        startActivity(intent5);
    }

    /**
     * Lets page script store the user id directly; the value is written as given, without the
     * quote stripping the evaluateJavascript paths need.
     */
    @JavascriptInterface
    public void setUserId(String id){
        Log.d(TAG, "== in setUserId, id: "+ id);
        SharedPreferences preferences = getSharedPreferences("SYYJID", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("USERID",id);
        editor.commit();
        Log.d(TAG, "== in setUserId, done, "+ id);

    }

    /**
     * Time of the last back press that showed the exit hint; zero means none yet.
     */
    private long exitTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
            // Two presses within 2000 ms exit: a press at 10000 after none shows the hint and
            // records 10000; a press at 11500 differs by 1500 and ends the process.
            if(System.currentTimeMillis() - exitTime > 2000){
                Toast.makeText(getApplicationContext(),"再按一次退出程序",Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else{
                MainActivity.this.finish();
                System.exit(0);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Only code 1 is handled; on denial no location is taken, so the city label stays unset and no
     * located-city page is loaded.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode){
            case 1:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //成功获取到权限，开始定位
                    Log.d(TAG,"=== got granted");
                    get_location();

                } else {
                    // 用户不同意授予权限，只需将手机设置里的权限打开即可。
                    Log.d(TAG,"=== NOT got granted");
                }
        }
    }

    /**
     * Presets default coordinates, which are only logged; the AMap fix replaces them in
     * onLocationChanged.
     */
    private void get_location(){
        // default coordinates
        lat = 24.920861;
        lon = 118.656940;

        Log.d(TAG,"======after get location..=== lat:"+lat+"===lon:"+lon);
        getLocationByAmap();
    }

    /**
     * Starts continuous locating every 20000 ms, with results delivered to onLocationChanged. A
     * success stops it, while a failure leaves it polling. onDestroy stops and releases the
     * client.
     */
    private void getLocationByAmap(){
        //初始化定位
        mlocationClient = new AMapLocationClient(getApplicationContext());
        //初始化定位参数
        mLocationOption = new AMapLocationClientOption();

        //设置定位结果监听
        mlocationClient.setLocationListener(this);
        //设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置定位间隔,单位毫秒,默认为2000ms
        mLocationOption.setInterval(20000);
        //设置定位参数
        mlocationClient.setLocationOption(mLocationOption);
        // 此方法为每隔固定时间会发起一次定位请求，为了减少电量消耗或网络流量消耗，
        // 注意设置合适的定位时间的间隔（最小间隔支持为2000ms），并且在合适时间调用stopLocation()方法来取消定位请求
        mlocationClient.startLocation();

    }


    /**
     * Returns the current cityId at once, before the request runs; the looked-up id reaches the
     * page only through message 5. The name is percent-encoded with the platform default charset.
     */
    public String getCityIdByName(){
        Log.d(TAG,"方法==getCityIdByName===cityName是==="+cityName);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    URL url = new URL("http://api.homeservice.example/interface/cities/get_city_id_by_name?name=" + URLEncoder.encode(cityName));
                    Log.d(TAG, "==========================url="+url);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("GET");
                    conn.setConnectTimeout(10000);
                    int code = conn.getResponseCode();
                    Log.d(TAG, "=====code===="+code);
                    // Only status 200 is parsed; the body must be a JSON object with a city_id
                    // value, otherwise the catch sends code 3.
                    if (code==200) {
                        InputStream inputStream = conn.getInputStream();
                        BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
                        byte[] result = HttpURLConnHelper.streamToByte(bufferedInputStream);
                        Log.d(TAG,"=====================服务器返回的信息:"+result);
                        JSONObject obj1 = new JSONObject(new String(result,"utf-8"));
                        Log.d(TAG,"处理后的返回结果为==="+obj1);
                        Message msg = Message.obtain();
                        msg.what = 5;
                        // Packed as "id,name" for case 5, which splits on the comma.
                        msg.obj = obj1.getString("city_id")+","+cityName;
                        handler.sendMessage(msg);
                    }else{
                        handler.sendEmptyMessage(3);
                    }
                }catch(Exception e){
                    e.printStackTrace();
                    handler.sendEmptyMessage(3);
                }
            }
        }).start();
        return cityId;
    }

    /**
     * Posts the located name to the label through message 4 from a new thread; a null name posts
     * nothing.
     */
    private void setLocationToLeft() {
        Thread t = new Thread() {
            @Override
            public void run() {
                super.run();
                Log.d(TAG,"lat="+lat+"&lon="+lon+"==cityName="+cityName);

                if(cityName != null){
                    Message msg = Message.obtain();
                    msg.what = 4;
                    msg.obj = cityName;
                    handler.sendMessage(msg);
                }
            }
        };
        t.start();
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {

        Log.d(TAG,"=========onLocationChanged()执行了这个方法");
        // A null location or any nonzero error code takes the fallback path.
        if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {

            cityName = aMapLocation.getCity(); //get city
            // Keeps the text before the first 市, e.g. 泉州市 becomes 泉州; a name without that
            // character is unchanged.
            cityName = cityName.split("市")[0];
            Log.d(TAG, "========定位到处理后的城市为======"+cityName);
            // Started before the coordinates are updated; the thread reads cityName, already set
            // above.
            getCityIdByName(); //use city to get city id
            lon = aMapLocation.getLongitude();
            lat = aMapLocation.getLatitude();
            setLocationToLeft();
            //全部请求完毕后，停止定位
            mlocationClient.stopLocation();

        }else {
            //定位失败时，可通过ErrCode（错误码）信息来确定失败的原因，errInfo是错误信息，详见错误码表。
            String errText = aMapLocation == null ? "定位失败"
                    : "定位失败," + aMapLocation.getErrorCode()+ ": " + aMapLocation.getErrorInfo();
            Log.i(TAG, "onLocationChanged: " +errText);
            // Falls back to a fixed city name; case 4 then saves its fixed id, but no page load or
            // lookup is started from here.
            Message msg = Message.obtain();
            msg.what = 4;
            cityName = "泉州";
            msg.obj = "泉州";
            handler.sendMessage(msg);
            Toast.makeText(this,"定位失败,默认定位到泉州. 请您检查: 1. 网络是否正常;2. GPS是否打开;3. 您可以关闭，重新打开APP尝试.",Toast.LENGTH_LONG ).show();
        }
    }

    @Override
    public void onClick(View view) {
        // Choosing a city and opening feedback keep this screen on the back stack; the other tabs
        // finish it, so going back from them does not return here.
        switch (view.getId()) {
            case R.id.chooseCity:
                Intent intent = new Intent(MainActivity.this, ChooseCityActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_anli:
                Intent intent2 = new Intent(MainActivity.this, CaseActivity.class);
                startActivity(intent2);
                finish();
                break;
            case R.id.btn_shangcheng:
                Intent intent3 = new Intent(MainActivity.this, ShopActivity.class);
                startActivity(intent3);
                finish();
                break;
            case R.id.btn_wo:
                Intent intent4 = new Intent(MainActivity.this, MineActivity.class);
                startActivity(intent4);
                finish();
                break;
            case R.id.topFankui:
                Intent intent5 = new Intent(MainActivity.this, FeedBackActivity.class);
                startActivity(intent5);
                break;
            default:
                break;

        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Retries fetching the user id whenever the screen leaves the foreground, if none is
        // stored yet.
        setUserId();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The client exists only if locating started, so it is null after a launch with extras or
        // a stored city.
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        setUserId();
    }
}
