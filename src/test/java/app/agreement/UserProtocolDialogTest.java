/*
 * Robolectric test of the first-run agreement dialog that MainActivity shows. The dialog must not
 * be cancelable, and its two links must open WVActivity on the agreement and privacy pages. Agree
 * and disagree must each close it and store true or false under PrefsHelper.agreeProtocolKey.
 */
package app.agreement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import app.util.PrefsHelper;

import com.myw2023.MainActivity;
import com.tree.pair.sdk.WVActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import testsupport.AppTest;

public class UserProtocolDialogTest extends AppTest {

    @Test
    public void firstStartAsksAndStoresTheAnswer() {
        Robolectric.buildActivity(MainActivity.class).setup();
        UserProtocolDialog dialog = (UserProtocolDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelable());

        dialog.userServiceLink.performClick();
        // getNextStartedActivity consumes the intent, so the next check sees only the privacy
        // link's start.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(WVActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("https://wap.agreement.example/user_agreement.html", next.getStringExtra("url"));
        dialog.privacyLink.performClick();
        next = shadowOf(app).getNextStartedActivity();
        assertEquals(WVActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("https://wap.agreement.example/privacy_policy.html", next.getStringExtra("url"));

        dialog.agreeButton.performClick();
        assertFalse(dialog.isShowing());
        // Each check uses the opposite default, which proves the value was written rather than
        // defaulted.
        assertTrue(PrefsHelper.getBoolean(PrefsHelper.agreeProtocolKey, false));

        // Reshowing the same dialog after agreeing checks that disagree overwrites the stored true
        // with false.
        dialog.show();
        dialog.disagreeButton.performClick();
        assertFalse(dialog.isShowing());
        assertFalse(PrefsHelper.getBoolean(PrefsHelper.agreeProtocolKey, true));
    }
}
