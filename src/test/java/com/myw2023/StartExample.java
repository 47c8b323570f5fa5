/*
 * Grants the storage and phone-state permissions, builds the main activity and prints the URL its
 * web view last loaded. It then waits for the update dialog and prints the class of every shown
 * dialog, followed by the version and content texts of the update dialog. The casts assume the
 * topmost dialog is the update dialog and holds both text views.
 */
package com.myw2023;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.webkit.WebView;
import android.widget.TextView;

import app.update.UpdateDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import testsupport.AppTest;

/**
 * Starts the app under Robolectric against the stand-in server and prints what the screen shows
 * (not part of the test run: `mvn test -Dtest=StartExample`).
 */
public class StartExample extends AppTest {

    @Test
    public void start() throws Exception {
        server();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView webView = activity.findViewById(R.id.dy_web_view);
        System.out.println("home page: " + shadowOf(webView).getLastLoadedUrl());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof UpdateDialog;
            }
        });
        // Lists every dialog shown so far, not only the one on top.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            System.out.println("dialog shown: " + dialog.getClass().getSimpleName());
        }
        Dialog update = ShadowDialog.getLatestDialog();
        System.out.println("dialog on top, the update: version " + ((TextView) update.findViewById(R.id.version_tv)).getText()
                + ", " + ((TextView) update.findViewById(R.id.content_tv)).getText());
    }
}
