package com.weldemex.kuozhi.clean.bean;

import java.util.List;

/** A node of a course's catalog tree (chapter, unit, lesson), or a task row made by convert. */
public class CourseItemBean {
    public String type;
    public String title;
    public int number;
    public int isExist;
    public CourseTaskBean task;
    public List<CourseItemBean> children;
    public List<CourseTaskBean> tasks;

    public static CourseItemBean convert(CourseTaskBean task, int number, String type) {
        CourseItemBean item = new CourseItemBean();
        item.type = type;
        item.title = task.title;
        item.number = number;
        item.task = task;
        return item;
    }
}
