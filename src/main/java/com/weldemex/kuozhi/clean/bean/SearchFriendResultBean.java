/*
 * Holds search results as a list of User under the mobile field.
 */
package com.weldemex.kuozhi.clean.bean;

import com.weldemex.kuozhi.bean.user.User;

import java.util.List;

public class SearchFriendResultBean {
    public List<User> mobile;
}
