/*
 * Wraps a User, and CourseProjectActivity treats a non-null user as a joined member.
 */
package com.weldemex.kuozhi.clean.bean;

import com.weldemex.kuozhi.bean.user.User;

public class CourseMember {
    public User user;
}
