/*
 * Splits the course catalog screen into two parts. The View shows sections, the next task,
 * progress and a task position. The Presenter is the part the view calls to load or refresh them.
 * The fragment implements View and drives the presenter.
 */
package com.weldemex.kuozhi.clean.module.course.task.catalog;

import com.weldemex.kuozhi.clean.bean.CourseItemBean;
import com.weldemex.kuozhi.clean.bean.CourseLearningProgress;
import com.weldemex.kuozhi.clean.bean.CourseTaskBean;

import java.util.List;
import java.util.Map;

public interface CourseTasksGammaContract {
    interface View {
        /**
         * sections maps each top-level catalog item to its rows, and the view derives group
         * indexes from the map's iteration order.
         */
        void showCourseTasks(Map<CourseItemBean, List<CourseItemBean>> sections, boolean isJoin);

        void showNextTaskOnCover(CourseTaskBean nextTask, boolean isShow);

        void showLearnProgress(CourseLearningProgress progress);

        /**
         * sectionIndex is a group position in the list built from the last map passed to
         * showCourseTasks.
         */
        void setTaskLocation(int sectionIndex, CourseTaskBean task);
    }

    interface Presenter {
        void setCourseProject(int courseProjectId);

        void subscribe();

        void getNextTaskLocation(Map<CourseItemBean, List<CourseItemBean>> map, CourseTaskBean nextTask);

        void updateCourseTaskItemWithLessonStatus();

        void updateCourseProgress();
    }
}
