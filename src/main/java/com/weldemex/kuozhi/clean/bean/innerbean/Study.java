/*
 * Minimal record of an id and a title.
 */
package com.weldemex.kuozhi.clean.bean.innerbean;

public class Study {
    public int id;
    public String title;
}
