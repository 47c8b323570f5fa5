/*
 * Starts the main activity under Robolectric and checks the first screen. The web view loads the
 * home URL with mixed content blocked, and the agreement dialog shows until agreement is stored.
 * Recreating the activity leaves a single fragment. start() grants the storage and phone-state
 * permissions before the activity is built.
 */
package com.myw2023;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.webkit.WebSettings;
import android.webkit.WebView;

import app.ads.core.UrlUtils;
import app.agreement.UserProtocolDialog;
import app.util.PrefsHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import testsupport.AppTest;

public class StartTest extends AppTest {

    public MainActivity start() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void firstStartLoadsHomeAndAsksForAgreement() {
        MainActivity activity = start();
        WebView webView = activity.findViewById(R.id.dy_web_view);
        // The expected value comes from buildUrl itself, so only the host and page prefix are
        // fixed here, not the query values.
        assertEquals(UrlUtils.buildUrl(activity, "home"), shadowOf(webView).getLastLoadedUrl());
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith("https://api.taskwall.example/home?"));
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.getSettings().getMixedContentMode());
        // the update dialog may come on top when the stand-in server already runs
        boolean shown = false;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Once any showing agreement dialog is found, |= keeps shown true.
            shown |= dialog instanceof UserProtocolDialog && dialog.isShowing();
        }
        assertTrue(shown);
    }

    @Test
    public void recreatedScreenKeepsOneTaskWall() {
        // recreate() destroys and rebuilds the activity; exactly one fragment means the restored
        // task wall isn't added a second time.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().recreate().get();
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void agreedStartShowsNoAgreement() {
        // Storing the agreement flag before start lets the first screen skip the agreement dialog.
        PrefsHelper.putBoolean(PrefsHelper.agreeProtocolKey, true);
        start();
        assertFalse(ShadowDialog.getLatestDialog() instanceof UserProtocolDialog);
    }
}
