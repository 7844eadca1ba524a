/*
 * Shows a download's progress as a bar and a percent text, in a dialog the back key cannot cancel.
 */
package com.download.sdk;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;
import android.widget.TextView;

public class DownloadDialog extends Dialog {
    private final ProgressBar progressBar;
    private final TextView tvProgress;

    public DownloadDialog(Context context) {
        super(context, R.style.CustomDialog);
        setContentView(R.layout.download_dialog_layout);
        setCancelable(false);
        progressBar = findViewById(R.id.progressBar);
        tvProgress = findViewById(R.id.tvProgress);
    }

    public void setProgress(long progress, long total) {
        // The arithmetic is done in long before the cast, and total must be positive: 512 of 2048
        // gives 25, shown as 25%.
        int percent = (int) (progress * 100 / total);
        progressBar.setProgress(percent);
        tvProgress.setText(percent + "%");
    }
}
