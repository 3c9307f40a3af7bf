package com.weldemex.kuozhi.clean.utils.biz;

import com.weldemex.kuozhi.clean.bean.CourseProject;
import com.weldemex.kuozhi.clean.bean.CourseTaskBean;
import com.weldemex.kuozhi.module.user.dao.helper.UserHelper;

/** Time spent in a live task counts as learning it. */
public class LiveTaskTimeOnPageHelper {
    public static void create(CourseProject courseProject, CourseTaskBean courseTask) {
        UserHelper.upStudyHistory(courseTask.id);
    }
}
