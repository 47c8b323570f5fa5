package testsupport;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import app.ads.core.FileUtils;
import app.ads.core.TaskApiImpl;
import app.api.AuthApi;
import app.download.DownloadManager;
import app.login2.WxLoginManager;
import app.user.UserInfo;
import app.util.LoadingManager;

import androidx.core.content.FileProvider;

import com.tree.pair.sdk.PGActivity;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;

import standin.StandInServer;

/** Base of the app's tests: GDApp started by Robolectric, the stand-in server, a main-looper wait, singletons reset. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    public final Application app = RuntimeEnvironment.getApplication();

    public static StandInServer server() {
        return StandInServer.start();
    }

    /** Runs the main looper until the condition holds (network answers arrive on it). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Waits until no request of this test is in flight (OkHttp names its thread by the url while a call runs), so no answer reaches the next test's start. */
    @After
    public void awaitRequests() throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end && requestInFlight()) {
            Thread.sleep(10);
        }
    }

    public static boolean requestInFlight() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("OkHttp http")) {
                return true;
            }
        }
        return false;
    }

    @After
    public void resetSingletons() throws Exception {
        TaskApiImpl.instance = null;
        DownloadManager.instance = null;
        UserInfo.instance = null;
        WxLoginManager.instance = null;
        AuthApi.updateShowing = false;
        LoadingManager.loadingDialog = null;
        com.reyun.mobdna.MobBridge.instance = null;
        // each test has its own files dir: forget the download folder and FileProvider's roots
        FileUtils.downloadPath = "";
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map) roots.get(null)).clear();
        PGActivity.isPage1Showing = false;
    }
}
