/*
 * Tests SdkFacade against the MobBridge event list: the rdid kept in preferences across a failed
 * init and cleared by reset, event and touch records encoded as a numeric prefix followed by JSON,
 * and the event flag word that starts from SdkFlags.mask. Events are read back by index, which
 * works because AppTest nulls MobBridge.instance after each test.
 */
package sdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import app.ads.core.PrefsUtils;
import app.options.SdkFlags;
import app.rdid.RdidListener;
import com.myw2023.R;
import com.reyun.mobdna.MobBridge;

import org.json.JSONObject;
import org.junit.Test;

import java.util.List;

import sdk.deviceid.IdUtils;
import testsupport.AppTest;

public class SdkFacadeTest extends AppTest {

    @Test
    public void startKeepsRdidAndResetClearsIt() {
        // The rdid is 32 characters and is also saved under the "rdid" preference.
        String rdid = SdkFacade.getRdid();
        assertEquals(32, rdid.length());
        assertEquals(rdid, PrefsUtils.getString(app, "rdid", ""));
        assertEquals(app.getString(R.string.tracking_id), SdkFacade.getChannel());
        // 缺少 trackingId：失败，已保存的 rdid 不变
        assertFalse(SdkFacade.init(app, "", "1.0", "host", new RdidListener(app)));
        assertEquals(rdid, PrefsUtils.getString(app, "rdid", ""));
        SdkFacade.reportEvent("com.game", 1, "Splash", "load", SdkFacade.AdEvent.LOAD);
        // reset() clears the rdid and the recorded events, including the one just reported.
        SdkFacade.reset();
        assertEquals("", SdkFacade.getRdid());
        assertTrue(MobBridge.getInstance().events.isEmpty());
    }

    @Test
    public void adEventsAndTouchesAreDispatched() throws Exception {
        List<String> events = MobBridge.getInstance().events;
        // Codes 1 to 5 map in order to these names; code 5 gets an empty name but is still
        // recorded as "10:" plus JSON.
        String[] names = {"ad_load", "ad_show", "ad_click", "ad_close", ""};
        for (int i = 0; i < names.length; i++) {
            SdkFacade.reportEvent("com.game", 2, "Splash", "onShow", i + 1);
            assertTrue(events.get(i).startsWith("10:{"));
            JSONObject json = new JSONObject(events.get(i).substring(3));
            assertEquals(names[i] + "|com.game|2|Splash|onShow", json.getString("event") + "|" + json.getString("pkg")
                    + "|" + json.getInt("pkg_type") + "|" + json.getString("cls") + "|" + json.getString("method"));
        }
        // A touch is recorded under "11:" with its action and coordinates as ints; a null event
        // adds nothing, so five events and one touch make six.
        SdkFacade.reportTouch("com.game", "Main", MotionEvent.obtain(0, 5, MotionEvent.ACTION_UP, 12f, 34f, 0));
        SdkFacade.reportTouch("com.game", "Main", null);
        assertEquals(6, events.size());
        assertTrue(events.get(5).startsWith("11:{"));
        JSONObject touch = new JSONObject(events.get(5).substring(3));
        assertEquals("Main|1|12|34", touch.getString("cls") + "|" + touch.getInt("action")
                + "|" + touch.getInt("x") + "|" + touch.getInt("y"));
    }

    @Test
    public void flagsStartFromMaskAndToggle() {
        assertEquals(SdkFlags.mask, SdkFacade.getEventFlags());
        // Clearing a flag twice acts like clearing it once, and undoing both changes restores
        // mask.
        SdkFacade.setEventFlag(SdkFacade.FLAG_SIXTY_FOUR, true);
        SdkFacade.setEventFlag(SdkFacade.FLAG_TWO, false);
        SdkFacade.setEventFlag(SdkFacade.FLAG_TWO, false);
        assertEquals(0x5DL, SdkFacade.getEventFlags());
        SdkFacade.setEventFlag(SdkFacade.FLAG_SIXTY_FOUR, false);
        SdkFacade.setEventFlag(SdkFacade.FLAG_TWO, true);
        assertEquals(SdkFlags.mask, SdkFacade.getEventFlags());
        assertEquals(IdUtils.getMacAddress(app), SdkFacade.getDeviceInfo(app).mac);
    }
}
