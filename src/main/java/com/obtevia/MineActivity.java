/*
 * Shows the "mine" tab as a web page inside a WebView and turns that page's navigation into native
 * screens. onCreate shows a loading dialog, wires the bottom tab buttons, hands the mine address
 * to Tool.openWebView and then configures the WebView, exposing this activity to page scripts as
 * android so the page can dial a number or open the share panel. Whenever a page finishes loading,
 * the inner mineWebViewClient matches its URL against fixed path fragments, starts the matching
 * activity, clears the stored user id on a login URL, and dismisses the loading dialog. onResume
 * and the edit-user result reload the address held in url.
 */
package com.obtevia;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RadioButton;
import android.widget.Toast;

import com.obtevia.mine.AboutUsActivity;
import com.obtevia.mine.HelpAndFeedBackActivity;
import com.obtevia.mine.MyCollectionActivity;
import com.obtevia.mine.MyFollowActivity;
import com.obtevia.mine.MyLivesActivity;
import com.obtevia.mine.MyOrdersActivity;
import com.obtevia.mine.ShouHouActivity;
import com.obtevia.mine.UserEditActivity;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MineActivity extends BaseActivity implements View.OnClickListener {
    /**
     * 跳转到编辑用户页面的请求码
     */
    public static final int GO_TO_EDIT_USER_PAGE = 888;

    /**
     * Bottom tab bar: radioButton4 is this activity's own tab and is only marked checked in
     * setWebView, while the other three switch activities in onClick.
     */
    private RadioButton radioButton1,radioButton2,radioButton3,radioButton4;
    private WebView mineWebView;
    /**
     * Page address shown by this activity; onResume compares it with the WebView's current URL,
     * and onActivityResult reloads it after a profile edit.
     */
    String url;

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Shown before the layout exists and closed in mineWebViewClient.onPageFinished, so it
        // stays up until the first page has loaded.
        showLoadingDialog();
        super.onCreate(savedInstanceState);

        // 设置状态栏的颜色
        View decorView = getWindow().getDecorView();
        // The light status bar flag draws dark status-bar icons so they stay readable on the light
        // green colour set next.
        int option = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decorView.setSystemUiVisibility(option);
        getWindow().setStatusBarColor(Color.parseColor("#8fca51"));

        setContentView(R.layout.activity_mine);

        // Must run before the WebView is used, since it is the step that finds mineWebView in the
        // layout just set.
        initView();
        // Set here in onCreate because onResume, which always follows onCreate, reads it.
        url = PageUrls.MINE_URL;
        Map<String, Object> options = new HashMap<>();
        // The load is requested with an empty options map before setWebView attaches the client
        // and the script bridge, so Tool.openWebView receives the WebView with its default
        // settings.
        Tool.openWebView(mineWebView, url, options);
        setWebView();
    }
    /**
     * 初始化view
     */
    private void initView(){


        radioButton1 = (RadioButton) findViewById(R.id.btn_index);
        radioButton1.setOnClickListener(this);

        radioButton2 = (RadioButton) findViewById(R.id.btn_anli);
        radioButton2.setOnClickListener(this);

        radioButton3 = (RadioButton) findViewById(R.id.btn_shangcheng);
        radioButton3.setOnClickListener(this);

        radioButton4 = (RadioButton) findViewById(R.id.btn_wo);
        radioButton4.setOnClickListener(this);

        mineWebView = (WebView)findViewById(R.id.mineWebView);


    }

    /**
     * 设置webView
     */
    @SuppressLint("JavascriptInterface")
    private void setWebView() {
        // Marks this activity's own tab as the current one.
        radioButton4.setChecked(true);
        mineWebView.getSettings().setJavaScriptEnabled(true);
        mineWebView.getSettings().setDomStorageEnabled(true);
        WebSettings settings = mineWebView.getSettings();
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);// 提高渲染的优先级
        settings.setAppCacheEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true); // 允许访问文件
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        // Wide viewport together with overview mode lets the page's viewport meta tag size the
        // layout and start zoomed out to the screen width.
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAllowFileAccess(true);
        settings.setDefaultTextEncodingName("UTF-8");
        // 让webView透明
        mineWebView.setBackgroundColor(Color.TRANSPARENT);
        mineWebView.setVisibility(View.VISIBLE);
        // The client keeps link handling inside Tool.loadOwnPage and watches every finished page;
        // see mineWebViewClient.
        mineWebView.setWebViewClient(new mineWebViewClient());
        Log.i(TAG, "in setWebView, this: " + this.toString());
        // Only methods marked @JavascriptInterface, callNumber and fenxiangClickForJs, become
        // callable from page script as window.android.
        mineWebView.addJavascriptInterface(this, "android");
    }


    /**
     * 给h5页面提供的供拨打电话的对外方法
     *
     * @param phone 电话拨号
     */
    @JavascriptInterface
    public void callNumber(final String phone) {
        // Called from page script on a WebView background thread, not the main thread.
        Log.d(TAG, "点击了联系我们按钮....");
        // Example: phone 12345 gives the URI tel:12345; ACTION_DIAL only opens the dialer with the
        // number filled in and does not place the call.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Skips the reload when the WebView already shows exactly this address; after navigating
        // to any other page inside the WebView, returning to this activity loads the mine page
        // again.
        if(!url.equals(mineWebView.getUrl())){
            Log.d(TAG, "== load url at onResume: "+ url);
            mineWebView.loadUrl(url);
        }
    }
    /**
     * 分享点击事件
     */
    public void fenxiangClick(View view) {
        // Invoked as a layout click handler; fenxiangClickForJs builds the same share card for
        // calls coming from the page.
        UMWeb web = new UMWeb("http://api.app.example/interface/mines/share?client=android");
        web.setTitle("示例家居-生活因此改变");
        web.setThumb(new UMImage(this, R.mipmap.icon));
        web.setDescription("中国标准化O2O互联网整体装修领导企业。真正实现所见即所得、预算即决算，拎包即入住。使用户在使用的过程中，真正感受到家装的简单。");
        // The panel offers three targets, and results arrive in umShareListener once
        // onActivityResult has forwarded the returning app's data to the share SDK.
        new ShareAction(this).withText("中国标准化O2O互联网整体装修领导企业。真正实现所见即所得、预算即决算，拎包即入住。使用户在使用的过程中，真正感受到家装的简单。")
                .withMedia(web)
                .setDisplayList(SHARE_MEDIA.SINA, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN)
                .setCallback(umShareListener).open();
    }

    /**
     * js中的分享点击事件
     */
    @JavascriptInterface
    public void fenxiangClickForJs() {
        // Called from page script on a WebView background thread; builds the same share content as
        // fenxiangClick.
        Log.d(TAG, "点击了h5分享按钮====");
        UMWeb web = new UMWeb("http://api.app.example/interface/mines/share?client=android");
        web.setTitle("示例家居-生活因此改变");
        web.setThumb(new UMImage(this, R.mipmap.icon));
        web.setDescription("中国标准化O2O互联网整体装修领导企业。真正实现所见即所得、预算即决算，拎包即入住。使用户在使用的过程中，真正感受到家装的简单。");
        new ShareAction(this).withText("中国标准化O2O互联网整体装修领导企业。真正实现所见即所得、预算即决算，拎包即入住。使用户在使用的过程中，真正感受到家装的简单。")
                .withMedia(web)
                .setDisplayList(SHARE_MEDIA.SINA, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN)
                .setCallback(umShareListener).open();
    }

    /**
     * 友盟分享监听
     */
    UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            // Only success and cancel give the user feedback; start and error have empty bodies.
            Toast.makeText(MineActivity.this, "分享成功.", Toast.LENGTH_LONG).show();
        }
        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
        }
        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(MineActivity.this, "取消分享.", Toast.LENGTH_LONG).show();
        }
    };

    /**
     * 友盟登录监听
     */
    UMAuthListener authListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }

        @Override
        public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {

        }

        @Override
        public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {

        }

        @Override
        public void onCancel(SHARE_MEDIA share_media, int i) {

        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to the share SDK first, whatever the request code, so share
        // and login callbacks can complete.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);

        // Reloads only when the edit screen returns resultCode 1, the same value as
        // PageUrls.SUCCESS_CODE, so the page shows the edited profile; any other code leaves the
        // page as is.
        if (requestCode == GO_TO_EDIT_USER_PAGE
                && resultCode == 1){
            // 重新加载此页面
            mineWebView.loadUrl(url);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Lets the share SDK drop what it holds for this activity once the activity is destroyed.
        UMShareAPI.get(this).release();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the share SDK keep its pending state in the bundle so a share in progress survives
        // the activity being recreated.
        UMShareAPI.get(this).onSaveInstanceState(outState);
    }
    /**
     * 页面按钮的点击事件
     */
    @Override
    public void onClick(View v) {
        // Each other tab starts its activity and finishes this one so it is not left behind the
        // new tab; btn_wo has no case, so tapping the current tab does nothing.
        switch (v.getId()){
            case R.id.btn_index:
                Intent intentIndex = new Intent(this, MainActivity.class);
                startActivity(intentIndex);
                finish();
                break;
            case R.id.btn_anli:
                Intent intentCase = new Intent(this, CaseActivity.class);
                startActivity(intentCase);
                finish();
                break;
            case R.id.btn_shangcheng:
                Intent intentShop = new Intent(this, ShopActivity.class);
                startActivity(intentShop);
                finish();
                break;
        }
    }
    /**
     * 点击打开用户编辑页面
     */
    public void openEditUserActivity(View view){
        // Started for a result under GO_TO_EDIT_USER_PAGE so onActivityResult can reload the page
        // when the editor returns 1.
        Intent intentEditUser = new Intent(this, UserEditActivity.class);
        startActivityForResult(intentEditUser, GO_TO_EDIT_USER_PAGE);
    }

    /**
     * Time of the last back press that showed the exit hint; starting at 0 makes the first press
     * always show the hint.
     */
    private long exitTime = 0;
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Example: a press at 10000 ms shows the hint and records 10000; a second press at
            // 11500 ms is only 1500 ms later, so the app exits, while one at 12500 ms shows the
            // hint again.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                finish();
                // finish alone would close only this activity; System.exit ends the whole process.
                System.exit(0);
            }
            // Consuming the back key keeps the default handling from closing the activity on the
            // first press.
            return true;
        }
        // Keys other than back go to the default handling.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * webView处理
     */
    public class mineWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Tool.loadOwnPage decides how the link is handled, and its result is returned as the
            // override flag.
            return Tool.loadOwnPage(view, url);
        }
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Log.d(TAG, "onPageFinished, 触发的url是====" + url);

            // Each check below is an independent substring search with find, not an else-if chain,
            // so a URL containing several fragments starts several activities; for example a URL
            // ending in /my_orders matches only that check.
            Pattern pattern = Pattern.compile("/user_center");
            Matcher matcher = pattern.matcher(url);
            if (matcher.find()) {
                Log.d(TAG, "拦截到了，跳转编辑用户信息===");
                // Started without a request code, so unlike openEditUserActivity, returning from
                // it triggers only the onResume check and not the onActivityResult reload.
                Intent intent = new Intent(MineActivity.this, UserEditActivity.class);
                startActivity(intent);
            }

            Pattern pattern1 = Pattern.compile("/shou_hou");
            Matcher matcher1 = pattern1.matcher(url);
            if (matcher1.find()) {
                Log.d(TAG, "拦截到了，跳转售后维修===");
                Intent intent = new Intent(MineActivity.this, ShouHouActivity.class);
                startActivity(intent);
            }

            Pattern pattern2 = Pattern.compile("/my_lives");
            Matcher matcher2 = pattern2.matcher(url);
            if (matcher2.find()) {
                Log.d(TAG, "拦截到了，跳转装修直播===");
                Intent intent = new Intent(MineActivity.this, MyLivesActivity.class);
                startActivity(intent);
            }

            Pattern pattern3 = Pattern.compile("/about_us");
            Matcher matcher3 = pattern3.matcher(url);
            if (matcher3.find()) {
                Log.d(TAG, "拦截到了，跳转关于我们===");
                Intent intent = new Intent(MineActivity.this, AboutUsActivity.class);
                startActivity(intent);
            }

            // Only this exact tel prefix is matched, and the text between the first and second
            // colon becomes the number to dial.
            Pattern pattern4 = Pattern.compile("tel:05550000000");
            Matcher matcher4 = pattern4.matcher(url);
            if(matcher4.find()) {
                Log.d(TAG, "拦截到了，跳转联系我们===");
                String phone = url.split(":")[1];
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }

            Pattern pattern5 = Pattern.compile("/my_collection");
            Matcher matcher5 = pattern5.matcher(url);
            if (matcher5.find()) {
                Log.d(TAG, "拦截到了，跳转收藏案例===");
                Intent intent = new Intent(MineActivity.this, MyCollectionActivity.class);
                startActivity(intent);
            }

            Pattern pattern6 = Pattern.compile("/my_follow");
            Matcher matcher6 = pattern6.matcher(url);
            if (matcher6.find()) {
                Log.d(TAG, "拦截到了，跳转关注的设计师===");
                Intent intent = new Intent(MineActivity.this, MyFollowActivity.class);
                startActivity(intent);
            }

            Pattern pattern7 = Pattern.compile("/my_orders");
            Matcher matcher7 = pattern7.matcher(url);
            if (matcher7.find()) {
                Log.d(TAG, "拦截到了，跳转我的订单===");
                Intent intent = new Intent(MineActivity.this, MyOrdersActivity.class);
                startActivity(intent);
            }
            Pattern pattern8 = Pattern.compile("/help_and_feedback");
            Matcher matcher8 = pattern8.matcher(url);
            if (matcher8.find()) {
                Log.d(TAG, "拦截到了，跳转常见问题===");
                Intent intent = new Intent(MineActivity.this, HelpAndFeedBackActivity.class);
                startActivity(intent);
            }

            // Matches the word login anywhere in the URL, including the page at
            // PageUrls.LOGIN_URL, and treats it as signing out.
            Pattern pattern9 = Pattern.compile("login");
            Matcher matcher9 = pattern9.matcher(url);
            if (matcher9.find()) {
                Log.d(TAG, "拦截到了，退出系统===");
                SharedPreferences sharedPreferences = getSharedPreferences("SYYJID", Context.MODE_PRIVATE);

                SharedPreferences.Editor editor = sharedPreferences.edit();
                // Putting null under USERID removes that key, so later reads get their default;
                // commit writes synchronously before the login screen starts.
                editor.putString("USERID", null);
                editor.commit();
                Log.d(TAG, "清空之后的用户Id===" + sharedPreferences.getString("USERID", null) + "===");

                Intent intent = new Intent(MineActivity.this, LoginActivity.class);
                startActivity(intent);
                // Finishing keeps back on the login screen from returning to this signed-out page.
                MineActivity.this.finish();
            }
            Log.d(TAG, "取消小菊花开始...");
            // Runs after every finished page so the dialog shown in onCreate gets closed; a
            // failure is retried once and then only logged.
            try {
                MineActivity.this.dismissLoadingDialog();
            } catch (Exception e) {
                try {
                    MineActivity.this.dismissLoadingDialog();
                } catch (Exception e2) {
                    Log.e(TAG, "== 取消小菊花出错了: " + e2.toString());
                }
            }
        }
    }
}
