/*
 * Holds one smsToken string, the same shape as MsgCode.
 */
package com.weldemex.kuozhi.bean.user;

public class FindPasswordSmsCodeBean {
    public String smsToken;
}
