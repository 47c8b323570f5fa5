/*
 * Drives WeChat login. login reuses a cached profile less than three days old, and otherwise sends
 * a SendAuth request through the WeChat SDK. An authorization code given to requestAccessToken
 * then starts a chain of asynchronous GETs: code exchange, a token check through sns/auth, an
 * optional token refresh, and finally sns/userinfo. Only that last step saves the raw profile JSON
 * and the login time to PrefsHelper and reports success. Every step sends failures through
 * notifyError, and all results go to the single loginListener field, which each login call
 * replaces.
 */
package app.login2;

import android.content.Context;

import app.net.http.HttpListener;
import app.net.http.HttpUtil;
import app.util.PrefsHelper;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class WxLoginManager {

	/**
	 * Shared by every request in flight. login sets it and each HTTP callback reads it when it
	 * finishes, so a newer login call redirects the results of an older chain.
	 */
	public WxLoginListener loginListener;
	/**
	 * Cache lifetime in seconds: 3 * 24 * 60 * 60 = 259200.
	 */
	public final long tokenExpireSeconds = 3 * 24 * 60 * 60;
	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	public static WxLoginManager instance;
	public String appId = "YOUR_WECHAT_APP_ID";

	public WxLoginManager() {
	}

	public static WxLoginManager getInstance() {
		if (instance == null) {
			instance = new WxLoginManager();
		}
		return instance;
	}

	public void login(Context context, WxLoginListener listener) {
		// The stored time is in epoch seconds and is written by fetchUserInfo. The default of 0
		// makes the age check fail, so a missing entry forces a new auth request.
		long lastTime = PrefsHelper.getLong(PrefsHelper.lastLoginTimeKey, 0);
		long currentTime = System.currentTimeMillis() / 1000;
		WxUserInfo userInfo = WxUserInfo.parseUserInfo(PrefsHelper.getString(PrefsHelper.weiXinJsonKey, ""));

		this.loginListener = listener;

		// Example: saved at 1000 and now 260199 gives 259199 < 259200, so the cached profile is
		// handed to the listener synchronously. At 260200 a new auth request is sent instead.
		if (userInfo != null && (currentTime - lastTime < tokenExpireSeconds)) {
			if (loginListener != null) {
				loginListener.onSuccess(userInfo);
			}
		} else {
			this.context = context;
			final SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo,snsapi_friend,snsapi_message,snsapi_contact";
			req.state = "none";
			getWxApi(context).sendReq(req);
		}
	}

	/**
	 * Creates the API once, with the first context given. Later calls return that instance and
	 * ignore their context argument.
	 */
	public IWXAPI getWxApi(Context context) {
		if (wxApi == null) {
			wxApi = WXAPIFactory.createWXAPI(context, appId, false);
		}
		return wxApi;
	}

	public IWXAPI wxApi;
	public Context context;

	public interface WxLoginListener {

		// 登录成功
		void onSuccess(WxUserInfo wxUserInfo);

		// 登录失败
		void onError(int errcode, String errmsg);
	}

	/**
	 * Runs when sns/auth rejects the access token. A successful refresh goes straight to
	 * fetchUserInfo with the new token and openid, without another validation.
	 */
	private void refreshToken(String refreshToken) {
		Map<String, String> params = new HashMap<>();
		params.put("appid", appId);
		params.put("grant_type", "refresh_token");
		params.put("refresh_token", refreshToken);

		HttpUtil.get(params,"https://api.weixin.qq.com/sns/oauth2/refresh_token", new HttpListener() {

			@Override
			public void onSuccess(String data) {
				try {
					JSONObject jsonObject = new JSONObject(data);
					// optInt yields 0 when errcode is absent, so a normal token response counts as
					// success.
					int errcode = jsonObject.optInt("errcode");
					String errmsg = jsonObject.optString("errmsg");

					if (errcode == 0) {
						String accessToken = jsonObject.getString("access_token");
						String openId = jsonObject.getString("openid");

						fetchUserInfo(accessToken, openId);
					} else {
						notifyError(errcode + "", errmsg);
					}

				} catch (Exception e) {
					e.printStackTrace();
					// -4 marks a parse failure here, including a missing access_token or openid,
					// since getString throws. The other steps use -3, -5 and -6 for the same kind
					// of failure.
					notifyError("-4", "json解析错误");
				}
			}

			@Override
			public void onFailure(String code, String message) {
				notifyError(code, message);
			}
		});
	}

	/**
	 * Turns the string code from HttpListener or a step into an int. An HTTP status such as "404"
	 * passes as 404, while a non-numeric code falls back to -10 with the same message.
	 */
	private void notifyError(String code, String message) {
		if (loginListener != null) {
			try {
				loginListener.onError(Integer.parseInt(code), message);
			} catch (Exception e) {
				e.printStackTrace();
				loginListener.onError(-10, message);
			}
		}
	}

	/**
	 * Exchanges an authorization code for openid, access and refresh tokens with a GET carrying
	 * appid and code, then checks the access token before fetching the profile.
	 */
	public void requestAccessToken(final String authCode) {
		Map<String, String> params = new HashMap<>();
		params.put("appid", appId);
		params.put("code", authCode);

		HttpUtil.get(params, "https://api.gamebox.example/games/access_token", new HttpListener() {

			@Override
			public void onSuccess(String data) {
				try {
					JSONObject jsonObject = new JSONObject(data);
					int errcode = jsonObject.optInt("errcode");
					String errmsg = jsonObject.optString("errmsg");

					if (errcode == 0) {
						String openId = jsonObject.getString("openid");
						String accessToken = jsonObject.getString("access_token");
						String refreshToken = jsonObject.getString("refresh_token");
						// The value is read only so that a response lacking scope throws and
						// reports -6.
						jsonObject.getString("scope");

						validateToken(accessToken, openId, refreshToken);
					} else {
						notifyError(errcode + "", errmsg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					notifyError("-6", "json解析错误");
				}
			}

			@Override
			public void onFailure(String code, String message) {
				notifyError(code, message);
			}
		});
	}

	private void validateToken(final String accessToken, final String openId, final String refreshToken) {
		Map<String, String> params = new HashMap<>();
		params.put("access_token", accessToken);
		params.put("openid", openId);

		HttpUtil.get(params, "https://api.weixin.qq.com/sns/auth", new HttpListener() {

			@Override
			public void onSuccess(String data) {
				try {
					JSONObject jsonObject = new JSONObject(data);
					// Unlike the other steps, getInt throws when errcode is absent, which reports
					// -5.
					int errcode = jsonObject.getInt("errcode");

					if (errcode == 0) {
						fetchUserInfo(accessToken, openId);
					} else {
						// Any nonzero errcode is treated as a rejected token and triggers a
						// refresh rather than an error.
						refreshToken(refreshToken);
					}
				} catch (Exception e) {
					e.printStackTrace();
					notifyError("-5", "json解析错误");
				}
			}

			@Override
			public void onFailure(String code, String message) {
				notifyError(code, message);
			}
		});
	}

	private void fetchUserInfo(final String accessToken, final String openId) {
		Map<String, String> param = new HashMap<>();
		param.put("access_token", accessToken);
		param.put("openid", openId);

		HttpUtil.get(param, "https://api.weixin.qq.com/sns/userinfo", new HttpListener() {

			@Override
			public void onSuccess(String data) {
				try {
					JSONObject jsonObject = new JSONObject(data);
					int errcode = jsonObject.optInt("errcode");
					String errmsg = jsonObject.optString("errmsg");

					if (errcode == 0) {
						// The profile is stored as the raw response text, so the next login
						// reparses it with the same parseUserInfo.
						final WxUserInfo wxUserInfo = WxUserInfo.parseUserInfo(data);
						PrefsHelper.putString(PrefsHelper.weiXinJsonKey, data);
						// Saving the time only after a successful fetch is what starts the
						// 259200-second cache window that login checks.
						PrefsHelper.putLong(PrefsHelper.lastLoginTimeKey, System.currentTimeMillis() / 1000);
						notifySuccess(wxUserInfo);
					} else {
						notifyError(errcode + "", errmsg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					notifyError("-3", "json解析错误");
				}
			}

			@Override
			public void onFailure(String code, String message) {
				notifyError(code, message);
			}
		});
	}

	private void notifySuccess(WxUserInfo wxUserInfo) {
		if (loginListener != null) {
			loginListener.onSuccess(wxUserInfo);
		}
	}

	public WxLoginListener getLoginListener() {
		return loginListener;
	}

	/**
	 * Resetting the time to 0 is enough on its own to make the next login skip the cache and
	 * request auth again.
	 */
	public void clearLoginCache(Context context) {
		PrefsHelper.putLong(PrefsHelper.lastLoginTimeKey, 0);
		PrefsHelper.putString(PrefsHelper.weiXinJsonKey, "");
	}

}
