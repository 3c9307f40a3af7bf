/*
 * Fragment that logs the type of each MessageEvent on the main thread; because it is sticky, it
 * also gets the last sticky event posted before it registered.
 */
package com.weldemex.kuozhi.clean.module.main.mine.order;

import android.util.Log;

import com.weldemex.kuozhi.clean.bean.MessageEvent;
import com.weldemex.kuozhi.ui.base.clean.BaseFragment;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyOrderFragment extends BaseFragment {
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onReceiveStickyMessage(MessageEvent event) {
        Log.d("MyOrderFragment", "" + event.getType());
    }
}
