package com.weldemex.kuozhi.clean.bean;

public class CourseLearningProgress {
    public CourseTaskBean nextTask;
    /** Finished tasks in percent. */
    public int progress;
}
