/*
 * Lists the course lookups as Observables. Every method except getOpenCourse takes a token.
 */
package com.weldemex.kuozhi.clean.biz.service.course;

import com.weldemex.kuozhi.clean.bean.CourseItemBean;
import com.weldemex.kuozhi.clean.bean.CourseMember;
import com.weldemex.kuozhi.clean.bean.CourseProject;
import com.weldemex.kuozhi.clean.bean.CourseTaskBean;

import java.util.List;

import rx.Observable;

public interface CourseService {
    Observable<List<CourseItemBean>> getCourseItemWithLessons(int courseId, String format, String token);

    /**
     * Takes no token, because the open course endpoint is called without one.
     */
    Observable<CourseProject> getOpenCourse(int courseId);

    Observable<CourseProject> getCourseProject(int courseId, String token);

    Observable<CourseTaskBean> getCourseTask(int courseId, int taskId, String token);

    Observable<CourseMember> getMyCourseMember(int courseId, String token);
}
