/*
 * Activity with a plain EventBus subscriber, neither sticky nor main-thread, so it logs each
 * MessageEvent type on the thread that posted it.
 */
package com.weldemex.kuozhi.clean.module.main.mine.cache;

import android.util.Log;

import com.weldemex.kuozhi.clean.bean.MessageEvent;
import com.weldemex.kuozhi.ui.base.clean.BaseActivity;

import org.greenrobot.eventbus.Subscribe;

public class DownloadManagerActivity extends BaseActivity {
    @Subscribe
    public void getReceiveDeleteVideoCacheMessage(MessageEvent event) {
        Log.d("DownloadManagerActivity", "" + event.getType());
    }
}
