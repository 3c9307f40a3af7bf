package com.weldemex.kuozhi.clean.bean;

import java.io.Serializable;

/** The server's answer to a finished task. */
public class TaskEvent implements Serializable {
    public String status;
}
