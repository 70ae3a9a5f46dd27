/*
 * A horizontal progress bar whose range is fixed at 0 to 100 for download progress.
 */
package com.torrara.arma.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * 云文件下载进度条（0-100）
 */
public class CloudProgressbar extends ProgressBar {

    public CloudProgressbar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        setMax(100);
    }
}
