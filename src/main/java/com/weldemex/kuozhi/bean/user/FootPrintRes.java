/*
 * Records a target type, a numeric target id and an action string.
 */
package com.weldemex.kuozhi.bean.user;

public class FootPrintRes {
    public String targetType;
    public int targetId;
    public String action;
}
