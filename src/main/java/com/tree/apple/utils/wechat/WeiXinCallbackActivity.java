/*
 * Receives WeChat SDK callbacks. On creation and on every new intent, the intent goes to the API
 * object from WxLoginManager, which then calls onReq or onResp on this activity. A successful
 * SendAuth response passes its code to WxLoginManager. Any other response type or error code goes
 * to the registered login listener's onError, if one is set. Both callbacks finish the activity,
 * so it never stays on screen.
 */
package com.tree.apple.utils.wechat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import app.login2.WxLoginManager;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public abstract class WeiXinCallbackActivity extends Activity implements IWXAPIEventHandler {

	public static String logTag = "MicroMsg.WXEntryActivity";

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		try {
			Intent intent = this.getIntent();
			WxLoginManager.getInstance().getWxApi(this).handleIntent(intent, this);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stored so that later getIntent calls return this newest intent rather than the one that
		// first launched the activity.
		this.setIntent(intent);
		WxLoginManager.getInstance().getWxApi(this).handleIntent(intent, this);
	}


	@Override
	public void onReq(BaseReq req) {
		switch (req.getType()) {
		case ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX:
			break;
		default:
			break;
		}

		finish();
		return;
	}

	@Override
	public void onResp(BaseResp resp) {
		if(resp.getType() == ConstantsAPI.COMMAND_SENDAUTH && resp.errCode == BaseResp.ErrCode.ERR_OK){
			// 授权登录成功，用返回的code换取access token
			String code = ((SendAuth.Resp)resp).code;
			WxLoginManager.getInstance().requestAccessToken(code);
		}else {
			 final WxLoginManager.WxLoginListener listener = WxLoginManager.getInstance().getLoginListener();
	            if (listener != null) {
	                listener.onError(resp.errCode, resp.errStr);
	            }
		}
		finish();
	}
}
