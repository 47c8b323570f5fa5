/*
 * Home screen showing the task-wall fragment in a container built in code. It registers a login
 * handler that stores the user id from the login dialog in both UserInfo and DyTaskApi. It shows
 * the protocol dialog until the user agrees, and checks for updates on every create.
 */
package com.myw2023;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import app.agreement.UserProtocolDialog;
import app.api.AuthApi;
import app.login.LoginCallback;
import app.login.LoginDialog;
import app.user.UserInfo;
import app.util.PrefsHelper;

import com.tree.pair.openapi.DyTaskApi;
import com.tree.pair.openapi.OnNeedLoginCallback;

/**
 * 首页：任务墙
 */
public class MainActivity extends FragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is built in code, and the container needs an id for the fragment transaction
        // to target it.
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.main_container);
        setContentView(container);
        // On recreation the FragmentManager restores the existing fragment. Adding another here
        // would stack a duplicate.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.main_container, DyTaskApi.getDyAdApi().getAdListFragment(UserInfo.getInstance().getUserId(), 0))
                    .commit();
        }

        DyTaskApi.getDyAdApi().setOnNeedLoginCallback(new OnNeedLoginCallback() {
            @Override
            public void onNeedLoginCallback(Activity context) {
                // The dialog is shown on the Activity DyTaskApi passes in, which may differ from
                // this one.
                LoginDialog.showLoginDialog(context, new LoginCallback() {
                    @Override
                    public void onResult(String mobile) {
                        // The mobile number becomes the user id in both places, so later pages of
                        // the list see the logged-in user.
                        UserInfo.getInstance().setUserId(mobile);
                        DyTaskApi.getDyAdApi().setUserId(mobile);
                    }
                });
            }
        });

        // The dialog appears on every launch until the agreement flag is saved as true.
        if (!PrefsHelper.getBoolean(PrefsHelper.agreeProtocolKey, false)) {
            new UserProtocolDialog(this).show();
        }
        AuthApi.checkUpdate(this);
    }
}
