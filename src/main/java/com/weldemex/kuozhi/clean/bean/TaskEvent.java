/*
 * Serializable wrapper for the single status string returned by finishTask.
 */
package com.weldemex.kuozhi.clean.bean;

import java.io.Serializable;

public class TaskEvent implements Serializable {
    public String status;
}
