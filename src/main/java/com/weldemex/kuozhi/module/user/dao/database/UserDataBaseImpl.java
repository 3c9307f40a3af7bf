/*
 * Implements the user database interface by passing each call straight to the static SQLite
 * utility, keeping no state of its own.
 */
package com.weldemex.kuozhi.module.user.dao.database;

import com.weldemex.kuozhi.bean.user.User;
import com.weldemex.kuozhi.util.db.sqllite.SqliteUtil;

/**
 * 用户 DB 实现类
 */
public class UserDataBaseImpl implements IUserDataBase {

    @Override
    public void clearUser(int userId) {
        SqliteUtil.clearUser(userId);
    }

    @Override
    public void saveUser(User user) {
        SqliteUtil.saveUser(user);
    }

}
