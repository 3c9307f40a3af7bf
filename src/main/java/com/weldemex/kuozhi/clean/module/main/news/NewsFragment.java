/*
 * Fragment that, as a sticky main-thread subscriber, logs the type of each MessageEvent, including
 * one posted stickily before it registered.
 */
package com.weldemex.kuozhi.clean.module.main.news;

import android.util.Log;

import com.weldemex.kuozhi.clean.bean.MessageEvent;
import com.weldemex.kuozhi.ui.base.clean.BaseFragment;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NewsFragment extends BaseFragment {
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onRefreshMessage(MessageEvent event) {
        Log.d("NewsFragment", "" + event.getType());
    }
}
