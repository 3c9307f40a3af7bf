/*
 * Reuses the clean dialog fragment's EventBus registration but takes MessageEvent on the main
 * thread, so the override may touch views.
 */
package com.weldemex.kuozhi.ui.base.standard;

import android.util.Log;

import com.weldemex.kuozhi.clean.bean.MessageEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BaseDialogFragment extends com.weldemex.kuozhi.ui.base.clean.BaseDialogFragment {

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void onReceiveMessage(MessageEvent event) {
        Log.d("BaseDialogFragment", "" + event.getType());
    }
}
