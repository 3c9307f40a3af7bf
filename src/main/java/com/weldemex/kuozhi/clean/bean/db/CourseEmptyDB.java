/*
 * Room table course_empty, keyed by the pair of user id and course id.
 */
package com.weldemex.kuozhi.clean.bean.db;

import androidx.room.Entity;

@Entity(tableName = "course_empty", primaryKeys = {"userId", "courseId"})
public class CourseEmptyDB {
    public int userId;
    public int courseId;
}
