/*
 * Dialog fragment registered on the default EventBus from onCreate to onDestroy, logging each
 * MessageEvent type on the thread that posted it.
 */
package com.weldemex.kuozhi.ui.base.clean;

import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.DialogFragment;

import com.weldemex.kuozhi.clean.bean.MessageEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class BaseDialogFragment extends DialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        // EventBus throws if an object registers twice, so registration is tied to this single
        // onCreate and onDestroy pair.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onReceiveMessage(MessageEvent event) {
        Log.d("BaseDialogFragment", "" + event.getType());
    }
}
