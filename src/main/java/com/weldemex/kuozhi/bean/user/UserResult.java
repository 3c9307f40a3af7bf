/*
 * Bundles a token string with a User and a School record.
 */
package com.weldemex.kuozhi.bean.user;

import com.weldemex.kuozhi.bean.site.School;

public class UserResult {
    public String token;
    public User user;
    public School site;
}
