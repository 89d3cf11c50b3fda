/*
 * Collects the fixed result codes and the addresses of the app's web pages. Every page address is
 * BASE_URL plus a route path, and because BASE_URL ends in #, each page is a client-side route of
 * one web app; MINE_URL, for instance, becomes BASE_URL followed by /mine with the query
 * client=android and is_open_new_activity=true. MineActivity loads MINE_URL and recognises several
 * of these paths, such as /my_orders or /about_us, by substring once a page finishes loading.
 * Addresses ending in a slash are prefixes, so anything appended, such as an id, becomes the last
 * route segment.
 */
package com.obtevia;

/**
 * 页面的url地址集合
 */
public class PageUrls {

    /**
     * 正确返回码
     */
    public static final int SUCCESS_CODE = 1;
    /**
     * 网络错误返回码
     */
    public static final int NETWORK_ERROR_CODE = 2;

    /**
     * 返回结果数据错误返回码
     */
    public static final int DATA_ERROR_CODE = 3;

    // h5页面的根url地址,末尾不带反斜杠
    public static final String BASE_URL = "http://h5.app.example/#";
    /**
     * Unlike BASE_URL it has no # fragment, so paths appended to it are server paths rather than
     * page routes.
     */
    public static final String SERVER_URL = "http://api.app.example";

    // 首页地址
    public static String HOME_URL = BASE_URL + "/home";

    // 案例页地址
    public static String CASE_URL = BASE_URL + "/cases" ;

    // 商品页地址
    public static String SHOP_URL = BASE_URL + "/shops";

    // 我的页面地址
    public static String MINE_URL = BASE_URL + "/mine?client=android&is_open_new_activity=true";

    // 商品详情页地址
    public static String PRODUCT_URL = BASE_URL + "/product/";

    // 工地直播页面地址
    public static String GONGDI_URL = BASE_URL + "/cases/list";

    // 工地直播详情地址
    public static String GONGDISHOW_URL = BASE_URL + "/decorate_live/";

    // 案例详情页地址
    public static String CASESHOW_URL = BASE_URL + "/cases/show/";

    // 案例详情页地址(设计师专享)
    public static String CASESHEJISHOW_URL = BASE_URL + "/cases/show_sheji/";

    // 商品详情页地址
    public static String SHOPSHOW_URL = BASE_URL + "/shop/show/";

    // 城市搜索
    public static String CITY_URL = BASE_URL + "/cities";
    // 登录
    public static String LOGIN_URL = BASE_URL + "/login";
    // 个人中心
    public static String USERCENTERURL = BASE_URL + "/user_center";

    // 案例类型页面地址
    public static String SUCCESS_URL = BASE_URL + "/cases/success";

    // 设计师列表地址
    public static String SHEJISHI_URL = BASE_URL + "/cases/shejishi/";

    // 设计师申请地址
    public static String SHEJISHISHENQING_URL = BASE_URL + "/cases/shenqing/";

    // 售后维修(我的>售后维修)
    public static String SHOUHOU_URL = BASE_URL + "/shou_hou";

    // 装修直播(我的>装修直播)
    public static String MYLIVES_URL = BASE_URL + "/my_lives";

    // 关于我们(我的>关于我们)
    public static String ABOUTUS_URL = BASE_URL + "/about_us";

    // 我的>收藏案例
    public static String MYCOLLECTION_URL = BASE_URL + "/my_collection";

    // 我的>关注设计师
    public static String MYFOLLOW_URL = BASE_URL + "/my_follow";

    // 我的>我的订单
    public static String MYORDERS_URL = BASE_URL + "/my_orders";

    // 我的>我的订单详情
    public static String ORDER_SHOW_URL = BASE_URL + "/order_show/";

    // 我的>常见问题
    public static String HELPANDFEEDBACK_URL = BASE_URL + "/help_and_feedback";

    // 我的>意见反馈
    public static String FEEDBACK_URL = BASE_URL + "/feed_back";

    // 首页>轮播图页面
    public static String SLIDER_URL = BASE_URL + "/slider_show/";

    // 首页>装修服务页面
    public static String ZXFW_URL = BASE_URL + "/zhuang_xiu_fu_wu_show/";

    // 广告页面
    public static String GUANGGAO_URL = BASE_URL + "/ad_show/";

    // 支付成功
    public static String PAYSUCCESS_URL = BASE_URL +"/shop/paysuccess/";

    // 支付失败
    public static String PAYFAIL_URL = BASE_URL +"/shop/payfail/";

    // 售后申请
    public static String SHOUHOUSHENQING_URL = BASE_URL +"/shen_qing_shou_hou/";

    // 二手商品地址
    public static String SHOPSECOND_URL = BASE_URL + "/second_shop/";

}
