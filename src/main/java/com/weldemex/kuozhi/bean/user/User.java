/*
 * Serializable user record with a numeric id and nickname, mobile and email strings.
 */
package com.weldemex.kuozhi.bean.user;

import java.io.Serializable;

public class User implements Serializable {
    public int id;
    public String nickname;
    public String mobile;
    public String email;
}
