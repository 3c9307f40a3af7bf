package com.weldemex.kuozhi.clean.module.course.task.catalog.bean;

public enum CourseItemType {
    LESSON;

    /** The text is the task mode, e.g. "lesson". */
    @Override
    public String toString() {
        return name().toLowerCase();
    }
}
