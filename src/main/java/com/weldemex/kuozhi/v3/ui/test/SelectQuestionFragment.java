package com.weldemex.kuozhi.v3.ui.test;

import android.util.Log;

import com.weldemex.kuozhi.clean.bean.MessageEvent;
import com.weldemex.kuozhi.ui.base.clean.BaseFragment;

import org.greenrobot.eventbus.Subscribe;

/** Handles the events that the app's index names for it; here it only logs them. */
public class SelectQuestionFragment extends BaseFragment {
    @Subscribe
    @Override
    public void onReceiveMessage(MessageEvent event) {
        Log.d("SelectQuestionFragment", "onReceiveMessage: " + event.getType());
    }
}
