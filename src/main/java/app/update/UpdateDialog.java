/*
 * Shows an update prompt built from an UpdateInfo and downloads the new package inside the dialog.
 * onCreate sets the layout, binds the view fields, fills them from updateInfo and then attaches
 * listeners, in an order where each step needs the one before it. Tapping update swaps the button
 * row for a progress row and hands the url to DownloadManager. The callback moves the bar on
 * progress, closes the dialog on success, and on failure shows the error and restores the buttons
 * so the user can retry.
 */
package app.update;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.download.DownloadCallback;
import app.download.DownloadInfo;
import app.download.DownloadManager;

import com.myw2023.R;

import java.io.File;

/**
 * 更新对话框
 */
public class UpdateDialog extends Dialog {

    public TextView versionText;
    public TextView contentText;
    public View updateButtonLayout;
    public TextView passButton;
    public TextView updateButton;
    public View progressBarLayout;
    public TextView statusText;
    public ProgressBar progressBar;
    public UpdateInfo updateInfo;
    public UpdateDialog(@NonNull Context context, UpdateInfo info) {
        super(context, R.style.dyDialogStyle);
        // Kept for fillData and for the download url; it must not be null, because fillData reads
        // it without a check.
        this.updateInfo = info;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before initViews, because findViewById only finds views once the layout is
        // set.
        setContentView(R.layout.update_layout);
        initViews();
        fillData();
        bindListeners();
    }

    private void fillData() {
        versionText.setText(updateInfo.version);
        contentText.setText(updateInfo.content);
        // Only the value 1 hides the skip button; 0 or any other value shows it. For example,
        // forceUpdate 2 still lets the user skip.
        if (updateInfo.forceUpdate == 1) {
            //强制更新
            passButton.setVisibility(View.GONE);
        } else {
            passButton.setVisibility(View.VISIBLE);
        }
    }

    private void bindListeners() {
        passButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UpdateDialog.this.dismiss();
            }
        });
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The two rows swap, so while downloading the user cannot start a second download
                // or skip.
                progressBarLayout.setVisibility(View.VISIBLE);
                updateButtonLayout.setVisibility(View.GONE);
                // The second argument is left null; DownloadInfo.create decides what that means.
                DownloadInfo info = DownloadInfo.create(updateInfo.url, null);
                DownloadManager.getInstance().download(getContext(), info, new DownloadCallback() {
                    @Override
                    public void onSuccess(File file) {
                        // Closes on success and does nothing with the returned file here.
                        UpdateDialog.this.dismiss();
                    }

                    @Override
                    public void onProgress(int progress, long speed, long current, long total) {
                        // Passes the callback's progress value straight to the bar, so its scale
                        // must match the bar's max.
                        progressBar.setProgress(progress);
                    }

                    @Override
                    public void onFailure(String code, String message) {
                        // Code and message are joined with no separator, so a code of 404 and a
                        // message of timeout show the prefix followed by 404timeout.
                        statusText.setText("下载失败" + code + message);
                        // Putting the button row back lets the user tap update again to retry.
                        updateButtonLayout.setVisibility(View.VISIBLE);
                        progressBarLayout.setVisibility(View.GONE);
                    }
                });
            }
        });
    }

    private void initViews() {
        versionText = findViewById(R.id.version_tv);
        contentText = findViewById(R.id.content_tv);
        updateButtonLayout = findViewById(R.id.update_button_layout);
        passButton = findViewById(R.id.pass_tv);
        updateButton = findViewById(R.id.update_tv);
        statusText = findViewById(R.id.status_tv);
        progressBarLayout = findViewById(R.id.progress_bar_layout);
        progressBar = findViewById(R.id.dy_progress_bar);
    }
}
