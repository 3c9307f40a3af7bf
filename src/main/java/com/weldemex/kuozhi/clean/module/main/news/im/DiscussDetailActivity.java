/*
 * Activity that logs MessageEvent types on the main thread; the subscription is not sticky, so
 * only events posted while it is registered arrive.
 */
package com.weldemex.kuozhi.clean.module.main.news.im;

import android.util.Log;

import com.weldemex.kuozhi.clean.bean.MessageEvent;
import com.weldemex.kuozhi.ui.base.clean.BaseActivity;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DiscussDetailActivity extends BaseActivity {
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveStickyMessage(MessageEvent event) {
        Log.d("DiscussDetailActivity", "" + event.getType());
    }
}
