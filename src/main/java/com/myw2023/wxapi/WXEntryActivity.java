package com.myw2023.wxapi;

import com.tree.apple.utils.wechat.WeiXinCallbackActivity;

/**
 * 微信回调页面（微信按包名回调 .wxapi.WXEntryActivity）
 */
public class WXEntryActivity extends WeiXinCallbackActivity {
}
