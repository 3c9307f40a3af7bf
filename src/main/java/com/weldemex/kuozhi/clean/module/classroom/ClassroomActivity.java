/*
 * Activity that only logs the type of each sticky MessageEvent it receives.
 */
package com.weldemex.kuozhi.clean.module.classroom;

import android.util.Log;

import com.weldemex.kuozhi.clean.bean.MessageEvent;
import com.weldemex.kuozhi.ui.base.clean.BaseActivity;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ClassroomActivity extends BaseActivity {
    /**
     * As a sticky subscriber, it also receives the latest posted sticky MessageEvent as soon as it
     * is registered.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onReceiveStickyMessage(MessageEvent event) {
        Log.d("ClassroomActivity", "" + event.getType());
    }
}
