/*
 * Holds one smsToken string, the same single field as FindPasswordSmsCodeBean.
 */
package com.weldemex.kuozhi.bean.user;

public class MsgCode {
    public String smsToken;
}
