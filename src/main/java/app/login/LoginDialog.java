/*
 * Phone-number login by SMS code. The code button checks the number and asks AuthApi to send a
 * code; on success a 90-second countdown hides the button and shows the remaining seconds. The
 * login button checks the number, the code and the agreement box, then has AuthApi verify the
 * code; on success the dialog dismisses and hands the number to the LoginCallback. Focus and text
 * listeners keep each field's clear icon, icon image and underline colour in step. Views and the
 * timer are bound in onCreate, so dismiss assumes it has run.
 */
package app.login;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.ads.core.JsonUtils;
import app.api.AuthApi;
import app.dialog.BaseDialog;
import app.util.LoadingManager;
import app.util.ResourceUtil;
import app.util.ToastUtil;
import app.net.http.HttpListener;

import com.tree.pair.sdk.WVActivity;
import com.tree.pair.sdk.view.dialog.MyAlertDialog;

public class LoginDialog extends BaseDialog {

    public static final String TAG = "LoginWithPhoneActivity";
    public TextView quickRegisterTv;
    public EditText phoneEditText;
    public EditText verifyCodeEditText;
    public TextView timeCountTv;
    public TextView codeTv;
    public TextView playGameTv;
    public TextView accountLoginTv;
    public ImageView clearPhoneIv;
    public ImageView clearCodeIv;
    public View quickPlayGameLayout;
    public ImageView accountIv;
    public View accountBottomLine;
    public ImageView pwdIv;
    public View pwdBottomLine;
    public TextView protocolTv;
    public CheckBox agreeCheckBox;
    public ImageView arrowDownIv;
    public View verticalLine;
    public ListView listView;
    public ImageView backIv;

    /**
     * Built in initViews, started after each send the server accepts, and cancelled in dismiss.
     */
    public CodeCountDownTimer timer;
    /**
     * May be null; loginWithCode checks it before reporting the number.
     */
    public LoginCallback callback;

    public LoginDialog(Activity activity, LoginCallback callback) {
        super(activity);
        this.callback = callback;
    }

    @Override
    public void dismiss() {
        // Cancelling first stops onTick and onFinish from updating views after the dialog is gone;
        // timer is created in onCreate, so this needs onCreate to have run.
        timer.cancel();
        super.dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId("dy_login_with_telephone_activity"));
        // Together with BaseDialog's outside-touch rule, the back key also cannot close it; within
        // this class the dialog is dismissed only after a successful code check.
        setCancelable(false);
        initViews();
    }

    private void initViews() {
        quickRegisterTv = findViewByName("quick_register_tv");
        phoneEditText = findViewByName("telephone_et");
        verifyCodeEditText = findViewByName("verify_code_et");
        timeCountTv = findViewByName("time_count_tv");
        codeTv = findViewByName("get_tel_verify_code_tv");
        playGameTv = findViewByName("play_game_tv");
        accountLoginTv = findViewByName("account_login_tv");
        clearPhoneIv = findViewByName("clear_telephone_iv");
        clearCodeIv = findViewByName("clear_verify_code_iv");
        quickPlayGameLayout = findViewByName("quick_play_game_layout");
        accountIv = findViewByName("account_iv");
        accountBottomLine = findViewByName("account_bottom_line");
        pwdIv = findViewByName("pwd_iv");
        pwdBottomLine = findViewByName("pwd_bottom_line");
        protocolTv = findViewByName("protocal_tv");
        agreeCheckBox = findViewByName("agreen_protrocal_ck");
        arrowDownIv = findViewByName("arrow_down_iv");
        verticalLine = findViewByName("vertical_line");
        listView = findViewByName("list_view");
        backIv = findViewByName("back_iv");

        // Counts down 90 s with one tick per second; onTick builds the text.
        timer = new CodeCountDownTimer(TIMEOUT_MILLIS, INTERVAL_MILLIS);

        codeTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String tel = phoneEditText.getText().toString();
                if (TextUtils.isEmpty(tel)) {
                    ToastUtil.showShortToast("请输入手机号码！");
                    return;
                }
                // Only the leading '1' and the length are checked: any 11-character string
                // starting with 1 passes, while a 10-character number or one starting with 2 is
                // rejected.
                if (!tel.startsWith("1") || tel.length() != 11) {
                    ToastUtil.showShortToast("请输入正确的手机号码！");
                    return;
                }
                // The button stays usable during the request; it is hidden only once the countdown
                // starts ticking.
                sendSmsCode(tel);
            }
        });

        playGameTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                submitLogin();
            }
        });

        clearCodeIv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 清空输入的验证码
                verifyCodeEditText.setText("");
            }
        });

        clearPhoneIv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 清空输入的手机号码
                phoneEditText.setText("");
            }
        });

        protocolTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 跳转到协议界面
                WVActivity.start(LoginDialog.this.getActivity(), "https://api.user-portal.example/html/xieyi/");
            }
        });

        phoneEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The clear icon shows only while the field has both focus and text; losing focus
                // always hides it.
                if (!hasFocus) {
                    clearPhoneIv.setVisibility(View.GONE);
                } else {
                    // 获得焦点并且文本框中的文字个数大于0
                    if (phoneEditText.getText().length() > 0) {
                        clearPhoneIv.setVisibility(View.VISIBLE);
                    }
                }
                // The focused field gets the selected icon and a blue underline, and it reverts to
                // the normal icon and a grey line when focus leaves; drawables and colours are
                // looked up by name on each change.
                if (hasFocus) {
                    accountIv.setImageResource(ResourceUtil.getDrawableId(activity, "dy_sdk_phone_sel"));
                    accountBottomLine.setBackgroundColor(getContext().getResources().getColor(ResourceUtil.getColorId(activity, "dy_theme_blue")));
                } else {
                    accountIv.setImageResource(ResourceUtil.getDrawableId(activity, "dy_sdk_phone_nor"));
                    accountBottomLine.setBackgroundColor(getContext().getResources().getColor(ResourceUtil.getColorId(activity, "dy_theme_line_grey")));
                }
            }
        });

        verifyCodeEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    clearCodeIv.setVisibility(View.GONE);
                } else {
                    // 获得焦点并且文本框中的文字个数大于0
                    if (verifyCodeEditText.getText().length() > 0) {
                        clearCodeIv.setVisibility(View.VISIBLE);
                    }
                }
                if (hasFocus) {
                    pwdIv.setImageResource(ResourceUtil.getDrawableId(activity, "dy_sdk_verify_code_sel"));
                    pwdBottomLine.setBackgroundColor(getContext().getResources().getColor(ResourceUtil.getColorId(activity, "dy_theme_blue")));
                } else {
                    pwdIv.setImageResource(ResourceUtil.getDrawableId(activity, "dy_sdk_verify_code_nor"));
                    pwdBottomLine.setBackgroundColor(getContext().getResources().getColor(ResourceUtil.getColorId(activity, "dy_theme_line_grey")));
                }
            }
        });

        // 监听输入框内容变化
        phoneEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Requiring focus keeps the icon hidden when text changes in an unfocused field.
                // Tapping the clear icon empties the field, which arrives here with length 0 and
                // hides the icon again.
                if (s != null && s.length() > 0 && phoneEditText.hasFocus()) {
                    // 文本框里有内容，并且编辑框获得了焦点，显示清除按钮
                    clearPhoneIv.setVisibility(View.VISIBLE);
                } else {
                    clearPhoneIv.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        verifyCodeEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same rule as the phone field, applied to the code field and its clear icon.
                if (s != null && s.length() > 0 && verifyCodeEditText.hasFocus()) {
                    // 文本框里有内容，并且编辑框获得了焦点，显示清除按钮
                    clearCodeIv.setVisibility(View.VISIBLE);
                } else {
                    clearCodeIv.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Inner class so its callbacks can reach the enclosing dialog's codeTv and timeCountTv.
     */
    public class CodeCountDownTimer extends CountDownTimer {

        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // At the end the button shows its request text again and replaces the countdown, so a
            // new code can be requested.
            if (codeTv != null) {
                codeTv.setText("获取验证码");
                codeTv.setVisibility(View.VISIBLE);
                timeCountTv.setVisibility(View.GONE);
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (codeTv != null) {
                // Whole seconds by integer division: 45300 ms left gives 45300 / 1000 = 45, shown
                // as 45 followed by the seconds suffix.
                String strCount = millisUntilFinished / 1000 + "秒";
                codeTv.setVisibility(View.GONE);
                timeCountTv.setVisibility(View.VISIBLE);
                timeCountTv.setText(strCount);
            }
        }
    }

    private void sendSmsCode(String mobile) {
        // The loading overlay is hidden first in both callbacks.
        LoadingManager.showLoading(getActivity());
        AuthApi.sendSmsCode(mobile, new HttpListener() {
            @Override
            public void onSuccess(String result) {
                LoadingManager.hideLoading();
                // The countdown starts only when the reply reports success, but the server's
                // message is shown either way.
                if (JsonUtils.isSuccess(result)) {
                    timer.start();
                }
                ToastUtil.showShortToast(JsonUtils.formatMessage(result));
            }

            @Override
            public void onFailure(String errCode, String errMsg) {
                LoadingManager.hideLoading();
                // On a request-level failure no countdown starts, so the code button stays
                // available.
                ToastUtil.showCodedToast(errCode, errMsg);
            }
        });
    }

    private void submitLogin() {
        // Trimmed here, whereas the code button's handler checks the untrimmed text.
        final String tel = phoneEditText.getText().toString().trim();
        if (TextUtils.isEmpty(tel)) {
            ToastUtil.showShortToast("请输入手机号码！");
            return;
        }
        if (!tel.startsWith("1") || tel.length() != 11) {
            ToastUtil.showShortToast("请输入正确的手机号码！");
            return;
        }
        final String code = verifyCodeEditText.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            ToastUtil.showShortToast("请输入短信验证码！");
            return;
        }
        // Without agreement a confirm prompt appears. Confirming ticks the box and logs in with
        // the same number and code; the cancel button has no listener here, so no login follows.
        if (!agreeCheckBox.isChecked()) {
            new MyAlertDialog.Builder(getActivity())
                    .setMessage("您尚未同意乐玩平台用户服务协议")
                    .setOnPositiveListener("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            agreeCheckBox.setChecked(true);
                            loginWithCode(tel, code);
                        }
                    })
                    .setOnNegativeListener("取消", null)
                    .show();
        } else {
            loginWithCode(tel, code);
        }
    }

    /**
     * Creates and shows a dialog in one step; onCreate runs as part of showing, which binds the
     * views and the timer.
     */
    public static void showLoginDialog(Activity activity, LoginCallback callback) {
        LoginDialog dialog = new LoginDialog(activity, callback);
        dialog.show();
    }

    /**
     * mobile is final because the success callback passes it on; code is used only before the
     * request is sent.
     */
    private void loginWithCode(final String mobile, String code) {
        LoadingManager.showLoading(getActivity());
        AuthApi.checkSmsCode(mobile, code, new HttpListener() {
            @Override
            public void onSuccess(String result) {
                LoadingManager.hideLoading();
                if (JsonUtils.isSuccess(result)) {
                    // Dismissing first also cancels the countdown; the callback then receives the
                    // trimmed number that was verified.
                    dismiss();
                    if (callback != null) {
                        callback.onResult(mobile);
                    }
                } else {
                    // A reply that is not a success, such as a rejected code, keeps the dialog
                    // open and shows the server's message.
                    ToastUtil.showShortToast(JsonUtils.formatMessage(result));
                }
                Log.i("json", "result 1111 =" + result);
            }

            @Override
            public void onFailure(String errCode, String errMsg) {
                LoadingManager.hideLoading();
                ToastUtil.showCodedToast(errCode, errMsg);
                Log.i("json", "result 1111 message =" + errMsg);
            }
        });
    }
}
