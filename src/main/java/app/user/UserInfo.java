/*
 * Lazily created shared holder for the user's id and nickname, backed by PrefsHelper. Setters
 * write to storage and to the field; getters reload from storage whenever the field is empty.
 * isLoggedIn is true exactly when a non-empty user id is found in memory or in storage.
 */
package app.user;

import android.text.TextUtils;

import app.util.PrefsHelper;

public class UserInfo {
    public static UserInfo instance;
    public String userId;
    public String nickname;

    public static UserInfo getInstance() {
        if (instance == null)
            instance = new UserInfo();
        return instance;
    }

    public String getUserId() {
        if (TextUtils.isEmpty(userId)) {
            userId = PrefsHelper.getString("user_id", "");
        }
        return userId;
    }

    public void setNickname(String nickname) {
        PrefsHelper.putString("nickname", nickname);
        this.nickname = nickname;
    }

    public boolean isLoggedIn() {
        return !TextUtils.isEmpty(getUserId());
    }

    public String getNickname() {
        if (TextUtils.isEmpty(nickname)) {
            nickname = PrefsHelper.getString("nickname", "");
        }
        return nickname;
    }

    public void setUserId(String userId) {
        PrefsHelper.putString("user_id", userId);
        this.userId = userId;
    }
}
