/*
 * Tests IdManager's device-id stores, indexed 1, 2 and 4 in manager.stores. saveToAllStores writes
 * a record to each store that can be written, and collectDeviceInfo reads the stores by priority
 * 1, 2, 4 and takes the first valid mid. The setup enables every store with an ANDROID_ID, mounted
 * external storage and write permission, and the tests then disable stores one by one.
 */
package sdk.deviceid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.Context;
import android.os.Environment;
import android.os.Process;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

import testsupport.AppTest;

public class IdManagerTest extends AppTest {

    IdManager manager;

    @Before
    public void enableStores() {
        // This ANDROID_ID becomes the userIdentifier of saved records.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        manager = new IdManager(app);
    }

    /**
     * The settings value is stored encrypted, so it is decrypted before the mid is looked for.
     */
    String providerText() {
        return IdUtils.decrypt(Settings.System.getString(app.getContentResolver(), "dy_mid"));
    }

    /**
     * Writes a record with only deviceId set straight into one store, bypassing saveToAllStores.
     */
    void save(int store, String mid) {
        DeviceIdInfo info = new DeviceIdInfo();
        info.deviceId = mid;
        manager.stores.get(store).save(info);
    }

    @Test
    public void saveWritesEncryptedInfoToEnabledStores() {
        manager.saveToAllStores("mid-42");
        for (int store : new int[]{1, 2, 4}) {
            DeviceIdInfo info = manager.stores.get(store).getInfo();
            assertEquals("mid-42|a1b2c3|" + IdUtils.getMacAddress(app), info.deviceId + "|" + info.userIdentifier + "|" + info.macAddress);
            assertTrue(info.timestamp > 0);
        }
        // The raw settings text must not show the mid in plain form.
        assertFalse(Settings.System.getString(app.getContentResolver(), "dy_mid").contains("mid-42"));
        assertTrue(providerText().contains("\"mid\":\"mid-42\""));
        assertTrue(((FileIdStore) manager.stores.get(2)).getFile().exists());
        // 设置不可写、存储卸载：只写 preference；已有的用户id保留
        AppOpsManager ops = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(ops).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "ffff");
        manager.saveToAllStores("mid-43");
        DeviceIdInfo info = manager.collectDeviceInfo();
        assertEquals("mid-43|a1b2c3", info.deviceId + "|" + info.userIdentifier);
        // The refused settings write leaves the earlier mid there.
        assertTrue(providerText().contains("\"mid\":\"mid-42\""));
    }

    @Test
    public void collectTakesFirstValidMidByPriority() {
        // With no record in any store, the mid is "0".
        assertEquals("0", manager.collectDeviceInfo().deviceId);
        save(4, "m4");
        save(2, "m2");
        save(1, "m1");
        // Store 1 beats stores 2 and 4. A mid of "0" is invalid, so store 2 is used next, and
        // removing external storage hides store 2, so store 4 answers.
        assertEquals("m1", manager.collectDeviceInfo().deviceId);
        save(1, "0");
        assertEquals("m2", manager.collectDeviceInfo().deviceId);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertEquals("m4", manager.collectDeviceInfo().deviceId);
        // Unreadable text in store 4 leaves no valid record, so the result is "0" with a null
        // userIdentifier.
        manager.stores.get(4).writeId("%%not-base64");
        DeviceIdInfo none = manager.collectDeviceInfo();
        assertEquals("0", none.deviceId);
        assertNull(none.userIdentifier);
    }
}
