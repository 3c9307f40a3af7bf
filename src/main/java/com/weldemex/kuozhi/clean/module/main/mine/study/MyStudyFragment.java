/*
 * Fragment overriding the base message handler with a sticky subscription in the default thread
 * mode, logging the type of each MessageEvent it receives.
 */
package com.weldemex.kuozhi.clean.module.main.mine.study;

import android.util.Log;

import com.weldemex.kuozhi.clean.bean.MessageEvent;
import com.weldemex.kuozhi.ui.base.clean.BaseFragment;

import org.greenrobot.eventbus.Subscribe;

public class MyStudyFragment extends BaseFragment {
    @Subscribe(sticky = true)
    @Override
    public void onReceiveMessage(MessageEvent event) {
        Log.d("MyStudyFragment", "" + event.getType());
    }
}
