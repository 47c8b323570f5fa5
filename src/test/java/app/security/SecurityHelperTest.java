/*
 * Checks that the security helper gives an empty session before initSdk and, afterwards, one
 * beginning with the hex hash of the app key plus "|default"; YunCeng.session is cleared first so
 * earlier tests can't leak a session.
 */
package app.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.aliyun.security.yunceng.android.sdk.YunCeng;
import com.myw2023.R;

import org.junit.Test;

import testsupport.AppTest;

public class SecurityHelperTest extends AppTest {

    @Test
    public void sessionOnlyAfterInitWithAppKey() {
        YunCeng.session = null;
        assertEquals("", SecurityHelper.getSession());
        SecurityHelper.initSdk(app);
        String key = Integer.toHexString((app.getString(R.string.appkey) + "|default").hashCode());
        assertTrue(SecurityHelper.getSession().startsWith(key));
    }
}
