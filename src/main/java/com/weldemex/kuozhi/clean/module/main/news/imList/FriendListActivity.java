/*
 * Activity overriding the base message handler with a sticky subscription in the default thread
 * mode, logging each received MessageEvent type.
 */
package com.weldemex.kuozhi.clean.module.main.news.imList;

import android.util.Log;

import com.weldemex.kuozhi.clean.bean.MessageEvent;
import com.weldemex.kuozhi.ui.base.clean.BaseActivity;

import org.greenrobot.eventbus.Subscribe;

public class FriendListActivity extends BaseActivity {
    @Subscribe(sticky = true)
    @Override
    public void onReceiveMessage(MessageEvent event) {
        Log.d("FriendListActivity", "" + event.getType());
    }
}
