/*
 * Logs the type of each MessageEvent delivered on the main thread.
 */
package com.weldemex.kuozhi.clean.module.course.download;

import android.util.Log;

import com.weldemex.kuozhi.clean.bean.MessageEvent;
import com.weldemex.kuozhi.ui.base.clean.BaseActivity;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DownloadSelectActivity extends BaseActivity {
    /**
     * Not sticky, so only events posted while this activity is registered arrive.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadStatus(MessageEvent event) {
        Log.d("DownloadSelectActivity", "" + event.getType());
    }
}
