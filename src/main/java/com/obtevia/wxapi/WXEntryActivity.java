/*
 * Hands WeChat callback intents to Umeng's social SDK through WXCallbackActivity.
 */
package com.obtevia.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {}
