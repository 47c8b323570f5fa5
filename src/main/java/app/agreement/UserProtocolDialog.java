/*
 * Shows a non-cancellable agreement dialog whose outcome is kept in the "agree_user_protocol_new"
 * preference. Building the dialog first sets that flag to false, and only the agree button sets it
 * to true, so any other way the dialog closes leaves it false. Both buttons dismiss the dialog,
 * and the two link views open pages in WVActivity while it stays open underneath.
 */
package app.agreement;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.util.PrefsHelper;

import com.myw2023.R;
import com.tree.pair.sdk.WVActivity;

public class UserProtocolDialog extends Dialog {
    public TextView disagreeButton;
    public TextView agreeButton;
    public TextView userServiceLink;
    public TextView privacyLink;
    /**
     * Never assigned here; the dialog reads its Context through getContext().
     */
    public Context context;

    public UserProtocolDialog(Activity ctx) {
        super(ctx, R.style.H5DialogStyle);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views exist only after initDialog sets the layout, so it must run before anything
        // touches the button fields.
        initDialog();// 页面初始化

    }

    /**
     * 初始化页面
     */
    public void initDialog() {
        // 显示内容（自定义）
        setContentView(R.layout.dialog_user_protocal_layout);
        // 设置不可取消
        setCancelable(false);
        // With both cancel paths off, back or an outside tap cannot close the dialog; only the two
        // buttons can.
        setCanceledOnTouchOutside(false);
        // Resets consent on every creation, so an agreement given earlier does not survive showing
        // the dialog again.
        PrefsHelper.putBoolean("agree_user_protocol_new", false);

        disagreeButton = findViewById(R.id.not_agree_tv);
        agreeButton = findViewById(R.id.agree_tv);
        userServiceLink = findViewById(R.id.user_service_tv);
        privacyLink = findViewById(R.id.user_private_service_tv);

        disagreeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Writes false explicitly even though initDialog already did, so this path gives
                // the same result without relying on that reset.
                PrefsHelper.putBoolean("agree_user_protocol_new", false);
                UserProtocolDialog.this.dismiss();
            }
        });

        agreeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PrefsHelper.putBoolean("agree_user_protocol_new", true);
                UserProtocolDialog.this.dismiss();
            }
        });

        userServiceLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the page over the dialog without dismissing it, so the user comes back to
                // the same choice.
                WVActivity.start(getContext(), "https://wap.agreement.example/user_agreement.html");

            }
        });

        privacyLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WVActivity.start(getContext(), "https://wap.agreement.example/privacy_policy.html");
            }
        });
    }
}
