/*
 * Drives the login dialog under Robolectric through SMS-code login, input checks, focus styling
 * and a failed network call. Each test starts from open(), which starts the test server, builds
 * the main activity and calls the task API's login callback, then takes the latest shown dialog as
 * the dialog under test. check() and toast() pair a click with a wait for the toast that begins
 * with an expected text, so each step waits for the dialog's asynchronous work to report back
 * before it goes on.
 */
package app.login;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import app.ads.core.TaskApiImpl;
import app.user.UserInfo;
import app.util.LoadingManager;

import com.myw2023.MainActivity;
import com.myw2023.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.time.Duration;
import java.util.concurrent.Callable;

import testsupport.AppTest;

public class LoginDialogTest extends AppTest {

    /**
     * The same number is later passed to server().smsCode to read back the code sent to it, and is
     * expected as the user id after login.
     */
    static final String MOBILE = "13800138000";

    LoginDialog d;

    @Before
    public void open() {
        server();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TaskApiImpl.getInstance().loginCallback.onNeedLoginCallback(activity);
        // The cast assumes the callback shows a LoginDialog and that no other dialog is shown
        // after it during setup.
        d = (LoginDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * The phone field is set before the click so the button's handler checks that text; the
     * expected toast then tells which check answered.
     */
    void check(View button, String phone, String toast) throws Exception {
        d.phoneEditText.setText(phone);
        button.performClick();
        toast(toast);
    }

    static void toast(final String toast) throws Exception {
        // startsWith lets a coded toast such as "(702)..." match by its prefix alone;
        // String.valueOf turns a missing toast into "null" so the wait keeps polling instead of
        // throwing.
        waitFor(new Callable<Boolean>() { public Boolean call() { return String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(toast); } });
    }

    @Test
    public void smsCodeLogsIn() throws Exception {
        check(d.codeTv, MOBILE, "(0)验证码已发送");
        // Runs the UI work posted after the send, after which the loading dialog is expected to be
        // gone.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(LoadingManager.loadingDialog);
        // Either 90 or 89 is accepted, depending on whether one countdown tick has already run.
        assertTrue(d.timeCountTv.getText().toString().matches("(90|89)秒"));
        // Advancing 90 simulated seconds runs the whole countdown, so the button text resets and
        // the counter hides.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90));
        assertEquals("获取验证码", d.codeTv.getText().toString());
        assertEquals(View.GONE, d.timeCountTv.getVisibility());

        String code = server().smsCode(MOBILE);
        // One extra digit makes the code wrong (for example "123456" becomes "1234560"), so the
        // server answers with code 1 and the dialog stays open.
        d.verifyCodeEditText.setText(code + "0");
        d.agreeCheckBox.setChecked(true);
        d.playGameTv.performClick();
        // Checked right after the click, while the request is still in flight.
        assertTrue(LoadingManager.loadingDialog.isShowing());
        toast("(1)验证码错误");
        assertTrue(d.isShowing());

        d.verifyCodeEditText.setText(code);
        // With the agreement box unchecked, the login click shows an AlertDialog; pressing its
        // positive button is expected to tick the box and carry on with the login.
        d.agreeCheckBox.setChecked(false);
        d.playGameTv.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(d.agreeCheckBox.isChecked());
        // Login has finished once the dialog closes; the user id must then be stored both in
        // UserInfo and in the task API.
        waitFor(new Callable<Boolean>() { public Boolean call() { return !d.isShowing(); } });
        assertEquals(MOBILE, UserInfo.getInstance().getUserId());
        assertEquals(MOBILE, TaskApiImpl.getInstance().getUserId());
    }

    @Test
    public void inputChecksControlsAndNetworkError() throws Exception {
        // The order of these calls pins the check order: an empty phone is reported before its
        // format, and the format before a missing code. The two bad numbers differ from MOBILE in
        // the first digit and in length.
        check(d.playGameTv, "", "请输入手机号码！");
        check(d.codeTv, "23800138000", "请输入正确的手机号码！");
        check(d.codeTv, "", "请输入手机号码！");
        check(d.playGameTv, "1380013800", "请输入正确的手机号码！");
        check(d.playGameTv, MOBILE, "请输入短信验证码！");
        // None of the failed checks may leave a loading dialog behind.
        assertNull(LoadingManager.loadingDialog);

        // The focused field shows its _sel icon and a blue underline; losing focus restores the
        // _nor icon and the grey line.
        d.phoneEditText.requestFocus();
        assertIcon(R.drawable.dy_sdk_phone_sel, d.accountIv, R.color.dy_theme_blue, d.accountBottomLine);
        d.verifyCodeEditText.requestFocus();
        assertIcon(R.drawable.dy_sdk_phone_nor, d.accountIv, R.color.dy_theme_line_grey, d.accountBottomLine);
        assertIcon(R.drawable.dy_sdk_verify_code_sel, d.pwdIv, R.color.dy_theme_blue, d.pwdBottomLine);
        d.verifyCodeEditText.setText("1234");
        d.clearCodeIv.performClick();
        assertEquals("", d.verifyCodeEditText.getText().toString());
        d.phoneEditText.requestFocus();
        assertIcon(R.drawable.dy_sdk_verify_code_nor, d.pwdIv, R.color.dy_theme_line_grey, d.pwdBottomLine);
        d.clearPhoneIv.performClick();
        assertEquals("", d.phoneEditText.getText().toString());

        d.protocolTv.performClick();
        // The protocol link starts an activity that carries the agreement page address in its
        // "url" extra.
        assertEquals("https://api.user-portal.example/html/xieyi/", shadowOf(app).getNextStartedActivity().getStringExtra("url"));

        ProxySelector saved = ProxySelector.getDefault();
        // Clients that use the default selector are sent to a host that can't be resolved, so no
        // request gets through; the finally block restores the old selector for later tests.
        ProxySelector.setDefault(ProxySelector.of(InetSocketAddress.createUnresolved("offline.invalid", 80)));// 网络不通
        try {
            d.phoneEditText.setText(MOBILE);
            d.codeTv.performClick();
            assertTrue(LoadingManager.loadingDialog.isShowing());
            // The failure is expected as a toast coded 702, and the loading dialog must be cleared
            // afterwards.
            toast("(702)");
            assertNull(LoadingManager.loadingDialog);
        } finally {
            ProxySelector.setDefault(saved);
        }
    }

    /**
     * Compares the resource id the icon was created from, and the underline's background colour
     * with the colour resource; the cast assumes the line's background is a ColorDrawable.
     */
    void assertIcon(int icon, ImageView iv, int colour, View line) {
        assertEquals(icon, shadowOf(iv.getDrawable()).getCreatedFromResId());
        assertEquals(app.getResources().getColor(colour), ((ColorDrawable) line.getBackground()).getColor());
    }
}
