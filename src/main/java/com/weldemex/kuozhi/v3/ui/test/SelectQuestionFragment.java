/*
 * Fragment that logs the type of each MessageEvent it receives, on the poster's thread since
 * @Subscribe sets no thread mode.
 */
package com.weldemex.kuozhi.v3.ui.test;

import android.util.Log;

import com.weldemex.kuozhi.clean.bean.MessageEvent;
import com.weldemex.kuozhi.ui.base.clean.BaseFragment;

import org.greenrobot.eventbus.Subscribe;

public class SelectQuestionFragment extends BaseFragment {
    @Subscribe
    @Override
    public void onReceiveMessage(MessageEvent event) {
        Log.d("SelectQuestionFragment", "" + event.getType());
    }
}
