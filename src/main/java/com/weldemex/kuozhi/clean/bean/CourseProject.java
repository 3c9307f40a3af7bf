/*
 * Serializable course record with an id, a title, an enableFinish int and a lesson task.
 */
package com.weldemex.kuozhi.clean.bean;

import java.io.Serializable;

public class CourseProject implements Serializable {
    public int id;
    public String title;
    public int enableFinish;
    public CourseTaskBean lesson;
}
