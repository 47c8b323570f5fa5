/*
 * Checks storage paths and the encrypted store for both SD-card states, plus the user, toast and
 * density helpers. sdCard() marks the card check as done with a chosen result and re-initialises
 * PathManager so the paths follow that result; the @After hook clears the done flag so later tests
 * don't inherit the forced state.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import app.ads.core.SdCardChecker;
import app.user.UserInfo;

import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import testsupport.AppTest;

public class AppServicesTest extends AppTest {

    @After
    public void sdCardUnchecked() {
        SdCardChecker.writeChecked = false;
    }

    void sdCard(boolean writable) {
        SdCardChecker.writeChecked = true;
        SdCardChecker.sdCardWritable = writable;
        PathManager.init(app);
    }

    @Test
    public void withoutSdCardSecureStoreKeepsToAppDataFolder() {
        sdCard(false);
        String dataDir = app.getApplicationInfo().dataDir;
        assertTrue(PathManager.getFilesPath().startsWith(dataDir + "/"));
        // Nothing has been saved yet, so the store is expected to return null.
        assertNull(SecureStore.loadEncrypted());
        SecureStore.saveEncrypted("token-1");
        // Saving is expected to create a "dy" file in the chosen folder.
        assertTrue(new File(dataDir, "dy").exists());
        assertEquals("token-1", SecureStore.loadEncrypted());
    }

    @Test
    public void writableSdCardKeepsDataOnExternalStorage() {
        sdCard(true);
        String ext = Environment.getExternalStorageDirectory().getPath();
        assertEquals(ext + "/com.example.appbox/", PathManager.getDataPath());
        assertEquals(ext + "/we_game/", PathManager.getWeGamePath());
        SecureStore.saveEncrypted("token-2");
        assertTrue(new File(ext, "com.example.appbox/dy").exists());
        assertEquals("token-2", SecureStore.loadEncrypted());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void userPrefsToastsAndDensityWorkThroughGDApp() {
        assertFalse(UserInfo.getInstance().isLoggedIn());
        UserInfo.getInstance().setUserId("u100");
        UserInfo.getInstance().setNickname("小明");
        // Dropping the singleton forces a fresh instance, so the checks below show the values are
        // read back from preferences and not from memory.
        UserInfo.instance = null;
        assertTrue(UserInfo.getInstance().isLoggedIn());
        assertEquals("u100|小明", UserInfo.getInstance().getUserId() + "|" + UserInfo.getInstance().getNickname());
        assertEquals("u100", PrefsHelper.getString(PrefsHelper.userIdKey, ""));
        // Codes go in parentheses before the message, for int and String codes alike.
        ToastUtil.showCodedToast(500, "服务器错误");
        assertEquals("(500)服务器错误", ShadowToast.getTextOfLatestToast());
        ToastUtil.showCodedToast("E1", "失败");
        assertEquals("(E1)失败", ShadowToast.getTextOfLatestToast());
        // xhdpi means density 2: 10 dp gives 20 px and 30 px gives 15 dp.
        assertEquals(20, DensityUtil.dpToPx(10));
        assertEquals(15, DensityUtil.pxToDp(30));
    }
}
