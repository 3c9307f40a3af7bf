package com.weldemex.kuozhi.clean.module.main.mine.cache;

import android.util.Log;

import com.weldemex.kuozhi.clean.bean.MessageEvent;
import com.weldemex.kuozhi.ui.base.clean.BaseActivity;

import org.greenrobot.eventbus.Subscribe;

/** Handles the events that the app's index names for it; here it only logs them. */
public class DownloadManagerActivity extends BaseActivity {
    @Subscribe
    public void getReceiveDeleteVideoCacheMessage(MessageEvent event) {
        Log.d("DownloadManagerActivity", "getReceiveDeleteVideoCacheMessage: " + event.getType());
    }
}
