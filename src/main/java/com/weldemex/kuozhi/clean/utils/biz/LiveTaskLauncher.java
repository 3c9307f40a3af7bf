/*
 * Opens a live task's URL with a view intent. The Builder fills one launcher with a context, the
 * course task and a JSON ticket, and launch opens the ticket's "url" string, adding the task title
 * as the intent's title extra. All three values must be set before launch.
 */
package com.weldemex.kuozhi.clean.utils.biz;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.gson.JsonObject;
import com.weldemex.kuozhi.clean.bean.CourseTaskBean;

public class LiveTaskLauncher {
    private Context mContext;
    private CourseTaskBean mCourseTask;
    private JsonObject mLiveTicket;

    public static Builder build() {
        return new Builder();
    }

    public void launch() {
        mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mLiveTicket.get("url").getAsString()))
                .putExtra(Intent.EXTRA_TITLE, mCourseTask.title));
    }

    public static class Builder {
        /**
         * Every build call returns this same instance, so setter calls made after build still
         * change the launcher.
         */
        private final LiveTaskLauncher mLauncher = new LiveTaskLauncher();

        public Builder init(Context context) {
            mLauncher.mContext = context;
            return this;
        }

        public Builder setCourseTask(CourseTaskBean courseTask) {
            mLauncher.mCourseTask = courseTask;
            return this;
        }

        public Builder setLiveTick(JsonObject liveTicket) {
            mLauncher.mLiveTicket = liveTicket;
            return this;
        }

        public LiveTaskLauncher build() {
            return mLauncher;
        }
    }
}
