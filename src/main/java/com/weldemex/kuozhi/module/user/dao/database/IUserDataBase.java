/*
 * Contract for storing a user and removing one by user id.
 */
package com.weldemex.kuozhi.module.user.dao.database;

import com.weldemex.kuozhi.bean.user.User;

public interface IUserDataBase {
    void clearUser(int userId);

    void saveUser(User user);
}
