/*
 * Fragment that logs each MessageEvent type as a non-sticky subscriber running in the default
 * mode, on the posting thread.
 */
package com.weldemex.kuozhi.clean.module.thread.mine;

import android.util.Log;

import com.weldemex.kuozhi.clean.bean.MessageEvent;
import com.weldemex.kuozhi.ui.base.clean.BaseFragment;

import org.greenrobot.eventbus.Subscribe;

public class MyThreadFragment extends BaseFragment {
    @Subscribe
    public void onRefreshList(MessageEvent event) {
        Log.d("MyThreadFragment", "" + event.getType());
    }
}
