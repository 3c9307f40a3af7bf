/*
 * Room join row linking a classroom id to a course id, keyed by that pair.
 */
package com.weldemex.kuozhi.clean.bean.db;

import androidx.room.Entity;

@Entity(primaryKeys = {"classRoomId", "courseId"})
public class ClassRoomCoursesDB {
    public int classRoomId;
    public int courseId;
}
