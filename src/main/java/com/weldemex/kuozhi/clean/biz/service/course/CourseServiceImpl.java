/*
 * Implements CourseService. Each call creates a CourseAPI with the caller's token, invokes the
 * matching endpoint and composes the result with RxUtils.switch2Main. No state is held between
 * calls, so the methods can be used in any order.
 */
package com.weldemex.kuozhi.clean.biz.service.course;

import com.weldemex.kuozhi.clean.bean.CourseItemBean;
import com.weldemex.kuozhi.clean.bean.CourseMember;
import com.weldemex.kuozhi.clean.bean.CourseProject;
import com.weldemex.kuozhi.clean.bean.CourseTaskBean;
import com.weldemex.kuozhi.clean.biz.dao.CourseAPI;
import com.weldemex.kuozhi.util.RxUtils;

import java.util.List;

import rx.Observable;

public class CourseServiceImpl implements CourseService {

    @Override
    public Observable<List<CourseItemBean>> getCourseItemWithLessons(int courseId, String format, String token) {
        return CourseAPI.create(token).getCourseItemWithLessons(courseId, format).compose(RxUtils.switch2Main());
    }

    @Override
    public Observable<CourseProject> getOpenCourse(int courseId) {
        // Passes null as the token because this is the open course endpoint.
        return CourseAPI.create(null).getOpenCourse(courseId).compose(RxUtils.switch2Main());
    }

    @Override
    public Observable<CourseProject> getCourseProject(int courseId, String token) {
        return CourseAPI.create(token).getCourseProject(courseId).compose(RxUtils.switch2Main());
    }

    @Override
    public Observable<CourseTaskBean> getCourseTask(int courseId, int taskId, String token) {
        return CourseAPI.create(token).getCourseTask(courseId, taskId).compose(RxUtils.switch2Main());
    }

    @Override
    public Observable<CourseMember> getMyCourseMember(int courseId, String token) {
        // The returned Observable can fail, and CourseProjectActivity maps such a failure to an
        // empty CourseMember.
        return CourseAPI.create(token).getMyCourseMember(courseId).compose(RxUtils.switch2Main());
    }
}
