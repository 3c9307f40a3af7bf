/*
 * Pairs the next CourseTaskBean with the integer progress value that the catalog displays.
 */
package com.weldemex.kuozhi.clean.bean;

public class CourseLearningProgress {
    public CourseTaskBean nextTask;
    public int progress;
}
