/*
 * Holds a WeChat user profile and builds one from a JSON object using WeChat's userinfo field
 * names, such as headimgurl and unionid. The same parser reads both the live sns/userinfo response
 * and the copy cached in preferences.
 */
package app.login2;

import org.json.JSONObject;

public class WxUserInfo {
	/**
	 * Public fields, also reachable through the getters and setters below.
	 */
	public String openId, nickname, sex, language, city, province, country, headImgUrl, unionId;

	/**
	 * Returns null only when the text is not a JSON object. optString turns every missing key into
	 * an empty string, so "{}" yields a profile with all fields empty.
	 */
	public static WxUserInfo parseUserInfo(String data) {
		try {
			JSONObject jsonObject = new JSONObject(data);
			String openId = jsonObject.optString("openid");
			String nickname = jsonObject.optString("nickname");
			// optString converts numeric values to text, so a sex of 1 is stored as "1".
			String sex = jsonObject.optString("sex");
			String language = jsonObject.optString("language");
			String city = jsonObject.optString("city");
			String province = jsonObject.optString("province");
			String country = jsonObject.optString("country");
			String headImgUrl = jsonObject.optString("headimgurl");
			String unionId = jsonObject.optString("unionid");

			WxUserInfo userInfo = new WxUserInfo();
			userInfo.setOpenId(openId);
			userInfo.setNickname(nickname);
			userInfo.setSex(sex);
			userInfo.setLanguage(language);
			userInfo.setCity(city);
			userInfo.setProvince(province);
			userInfo.setCountry(country);
			userInfo.setHeadImgUrl(headImgUrl);
			userInfo.setUnionId(unionId);
			return userInfo;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getHeadImgUrl() {
		return headImgUrl;
	}

	public void setHeadImgUrl(String headImgUrl) {
		this.headImgUrl = headImgUrl;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getOpenId() {
		return openId;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getUnionId() {
		return unionId;
	}

	public void setUnionId(String unionId) {
		this.unionId = unionId;
	}
}
