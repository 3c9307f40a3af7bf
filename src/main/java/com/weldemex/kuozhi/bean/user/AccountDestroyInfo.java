/*
 * Holds a single status string and nothing else.
 */
package com.weldemex.kuozhi.bean.user;

public class AccountDestroyInfo {
    public String status;
}
