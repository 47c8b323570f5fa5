/*
 * Walks the update flow: with the latest version at 7.2 no dialog appears, and a newer forced
 * version shows the dialog. A download from a path the server lacks then fails, and a download
 * from the real path completes. The server's update JSON is edited in place, so the finally block
 * puts back "7.3" with force 0 for the other tests.
 */
package app.update;

import static org.junit.Assert.*;

import android.view.View;

import app.api.AuthApi;

import com.myw2023.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.Callable;

import testsupport.AppTest;

public class UpdateDialogTest extends AppTest {

    @Test
    public void checkShowsUpdateAndDownloadsIt() throws Exception {
        JSONObject update = server().data.getJSONObject("update");
        update.put("latest", "7.2");
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // No dialog is expected here, so the wait is on the logged JSON answer reporting
            // "update":0.
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("json")) {
                        if (item.msg.contains("\"update\":0")) return true;
                    }
                    return false;
                }
            });
            assertFalse(ShadowDialog.getLatestDialog() instanceof UpdateDialog);

            update.put("latest", "7.3").put("force", 1);
            // Clearing the call log makes the later count cover only the explicit checks below.
            server().calls.clear();
            AuthApi.checkUpdate(activity);
            waitFor(new Callable<Boolean>() { public Boolean call() { return ShadowDialog.getLatestDialog() instanceof UpdateDialog; } });
            final UpdateDialog d = (UpdateDialog) ShadowDialog.getLatestDialog();
            assertEquals("7.3", d.versionText.getText().toString());
            assertEquals("修复已知问题", d.contentText.getText().toString());
            // A forced update hides the skip button.
            assertEquals(View.GONE, d.passButton.getVisibility());
            // The count of one upgrade request afterwards shows that this second check sends
            // nothing while the dialog is open.
            AuthApi.checkUpdate(activity);// 已弹出时不再检查

            String url = d.updateInfo.url;
            d.updateInfo.url = url.replace("/download/", "/gone/");// 服务器上没有的包
            d.updateButton.performClick();
            assertEquals(View.VISIBLE, d.progressBarLayout.getVisibility());
            waitFor(new Callable<Boolean>() { public Boolean call() { return d.updateButtonLayout.getVisibility() == View.VISIBLE; } });
            // The status text joins a prefix, the HTTP code and its reason phrase.
            assertEquals("下载失败404Not Found", d.statusText.getText().toString());
            // The update button is shown again and the progress bar hidden, so the same dialog can
            // retry the download.
            assertEquals(View.GONE, d.progressBarLayout.getVisibility());

            d.updateInfo.url = url;
            d.updateButton.performClick();
            // A finished download closes the dialog with the progress at 100.
            waitFor(new Callable<Boolean>() { public Boolean call() { return !d.isShowing(); } });
            assertEquals(100, d.progressBar.getProgress());
            int checks = 0;
            for (String call : server().calls) {
                checks += call.startsWith("/index.php/score/upgrade") ? 1 : 0;
            }
            assertEquals(1, checks);
            assertTrue(server().calls.contains("/download/box_7.3.apk"));
        } finally {
            update.put("latest", "7.3").put("force", 0);
        }
    }
}
