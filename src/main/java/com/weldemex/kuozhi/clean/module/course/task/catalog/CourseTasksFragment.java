/*
 * Fragment whose two subscribers only log MessageEvent types.
 */
package com.weldemex.kuozhi.clean.module.course.task.catalog;

import android.util.Log;

import com.weldemex.kuozhi.clean.bean.MessageEvent;
import com.weldemex.kuozhi.ui.base.clean.BaseFragment;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CourseTasksFragment extends BaseFragment {
    /**
     * Overrides the base class handler; with no thread mode given, it runs on the posting thread.
     */
    @Subscribe(sticky = true)
    @Override
    public void onReceiveMessage(MessageEvent event) {
        Log.d("CourseTasksFragment", "" + event.getType());
    }

    /**
     * Also sticky but delivered on the main thread, so each MessageEvent is logged twice, once by
     * each method.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onFinishTask(MessageEvent event) {
        Log.d("CourseTasksFragment", "" + event.getType());
    }
}
