/*
 * Sends a finish request for one course task and hands the server's TaskEvent to a callback. The
 * Builder collects the course id, task and listener, and stickyFinish calls the task service with
 * the app's current token, invoking onShowFinishDialog for each emitted event. The task and
 * listener must be set before stickyFinish.
 */
package com.weldemex.kuozhi.clean.utils.biz;

import android.content.Context;

import com.weldemex.kuozhi.clean.bean.CourseTaskBean;
import com.weldemex.kuozhi.clean.bean.TaskEvent;
import com.weldemex.kuozhi.clean.biz.service.task.TaskServiceImpl;
import com.weldemex.kuozhi.ui.app.WeldemexApp;
import com.weldemex.kuozhi.util.http.SimpleSubscriber;

public class TaskFinishHelper {
    /**
     * The builder itself is kept rather than a copy of its values, so later setter calls on it
     * change what stickyFinish sends.
     */
    private final Builder mBuilder;

    private TaskFinishHelper(Builder builder) {
        mBuilder = builder;
    }

    /** Finishes the task whatever its finish condition. */
    public void stickyFinish() {
        new TaskServiceImpl().finishTask(mBuilder.mCourseId, mBuilder.mCourseTask.id, WeldemexApp.app.token)
                .subscribe(new SimpleSubscriber<TaskEvent>() {
                    @Override
                    public void onNext(TaskEvent taskEvent) {
                        mBuilder.mActionListener.onShowFinishDialog(taskEvent);
                    }
                });
    }

    public static class Builder {
        /**
         * Stays 0 unless setCourseId is called, and that 0 is then sent as the course id.
         */
        private int mCourseId;
        private CourseTaskBean mCourseTask;
        private TaskFinishActionHelper mActionListener;

        public Builder setCourseId(int courseId) {
            mCourseId = courseId;
            return this;
        }

        public Builder setCourseTask(CourseTaskBean courseTask) {
            mCourseTask = courseTask;
            return this;
        }

        /** The dialog that follows depends on it; the finish itself does not. */
        public Builder setEnableFinish(int enableFinish) {
            return this;
        }

        public Builder setActionListener(TaskFinishActionHelper actionListener) {
            mActionListener = actionListener;
            return this;
        }

        public TaskFinishHelper build(Context context) {
            return new TaskFinishHelper(this);
        }
    }
}
