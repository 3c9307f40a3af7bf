/*
 * Holds a single token string and nothing else.
 */
package com.weldemex.kuozhi.bean.user;

public class DragCaptcha {
    public String token;
}
