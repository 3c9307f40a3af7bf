package com.weldemex.kuozhi.clean.bean;

import com.weldemex.kuozhi.bean.user.User;

import java.util.List;

public class SearchFriendResultBean {
    /** Users whose mobile or nickname matched. */
    public List<User> mobile;
}
