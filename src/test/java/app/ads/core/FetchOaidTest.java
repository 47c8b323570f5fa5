/*
 * Robolectric tests of TaskApiImpl.fetchOaid and the OAID it saves in PrefsUtils under KEY_OAID.
 * VendorOaid shadows the vendor DeviceID lookup: it answers synchronously with a settable value
 * and counts calls. Without the shadow nothing is stored. With it, the test traces when a lookup
 * happens and which answers replace the stored value.
 */
package app.ads.core;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.Build;

import com.duoyou.oaid.api.DeviceID;
import com.duoyou.oaid.api.IGetter;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import testsupport.AppTest;

public class FetchOaidTest extends AppTest {

    /** A phone whose vendor OAID service answers. */
    @Implements(DeviceID.class)
    public static class VendorOaid {
        /**
         * Static, so the count carries across calls within a test; the test resets it before
         * checking.
         */
        public static int asked;
        public static String oaid = "oaid-1";

        @Implementation
        public static void getOAID(Context context, IGetter getter) {
            asked++;
            getter.onOAIDGetComplete(oaid);
        }
    }

    String stored() {
        return PrefsUtils.getString(app, PrefsUtils.KEY_OAID, "");
    }

    @Test
    public void noOaidServiceStoresNothing() {
        // With no vendor service, even the forcing call (second argument true) leaves the store
        // empty.
        TaskApiImpl.getInstance().fetchOaid(app, true);
        assertEquals("", stored());
    }

    @Test
    @Config(shadows = VendorOaid.class)
    public void askedOnlyWhenNeededAndStored() {
        TaskApiImpl api = TaskApiImpl.getInstance();
        assertEquals("oaid-1", stored()); // GDApp 初始化时刷新
        VendorOaid.asked = 0;
        VendorOaid.oaid = "oaid-2";
        // With an OAID already stored, a non-forcing call makes no lookup, and the count stays 0.
        api.fetchOaid(app, false);
        assertEquals(0, VendorOaid.asked);
        api.fetchOaid(app, true);
        assertEquals("oaid-2", stored());
        VendorOaid.oaid = "";
        // An empty answer still counts as a lookup (2 in all) but does not replace the stored
        // oaid-2.
        api.fetchOaid(app, true);
        assertEquals(2, VendorOaid.asked);
        assertEquals("oaid-2", stored());
        // With the store cleared, no lookup happens while oaidEnabled is false, nor at SDK level
        // 28, so the count stays at 2.
        PrefsUtils.putString(app, PrefsUtils.KEY_OAID, "");
        api.oaidEnabled = false;
        api.fetchOaid(app, false);
        api.oaidEnabled = true;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        try {
            api.fetchOaid(app, false);
        } finally {
            // Restored in finally so later code sees the test's usual SDK level even if the call
            // throws.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
        assertEquals(2, VendorOaid.asked);
        VendorOaid.oaid = "oaid-3";
        // With the store empty, oaidEnabled true and the usual SDK level, a non-forcing call does
        // look up and saves the new answer.
        api.fetchOaid(app, false);
        assertEquals("oaid-3", stored());
    }
}
