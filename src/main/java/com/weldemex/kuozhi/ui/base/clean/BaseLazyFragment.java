/*
 * Inherits the EventBus registration of BaseFragment and only logs each MessageEvent under its own
 * tag.
 */
package com.weldemex.kuozhi.ui.base.clean;

import android.util.Log;

import com.weldemex.kuozhi.clean.bean.MessageEvent;

import org.greenrobot.eventbus.Subscribe;

public class BaseLazyFragment extends BaseFragment {

    @Subscribe
    @Override
    public void onReceiveMessage(MessageEvent event) {
        Log.d("BaseLazyFragment", "" + event.getType());
    }
}
