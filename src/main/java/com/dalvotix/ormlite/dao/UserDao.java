/*
 * Keeps one shared user table access object that merges profile data into local rows and reads a
 * user's nickname by id.
 */
package com.dalvotix.ormlite.dao;

import com.dalvotix.ormlite.ModelHelper;
import com.dalvotix.ormlite.model.User;
import com.dalvotix.ormlite.parent.CreateOrUpdateDao;

import java.sql.SQLException;

public class UserDao extends CreateOrUpdateDao<String, User> {

    private static UserDao instance;

    private UserDao() {
        try {
            dao = ModelHelper.getInstance().getDao(User.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public synchronized static UserDao getInstance() {

        if (instance == null) {
            instance = new UserDao();
        }

        return instance;
    }

    public static void close() {
        instance = null;
    }

    /**
     * 同步用户信息(仅头像和昵称)到本地数据库
     *
     * @param user 用户信息
     */
    public synchronized void synchronizeAvatarAndNickName(User user) {

        try {

            if (user == null) {
                return;
            }

            // An existing row keeps every stored field except avatar and nickname, which are
            // copied from user; an unknown id stores the whole user object as given. Calls go
            // straight to dao, so a SQLException is printed here and never reaches the caller.
            if (dao.idExists(user.getId())) {
                User temp = dao.queryForId(user.getId());

                temp.setAvatar(user.getAvatar());
                temp.setNickName(user.getNickName());
                dao.update(temp);

            } else {
                dao.create(user);
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    /**
     * 根据用户id获取用户昵称
     *
     * @param id 用户id
     * @return 用户昵称
     */
    public String getUserName(String id) {

        User user = queryForId(id);

        // Returns null both when no row has this id and when the stored nickname is null.
        if (user != null) {
            return user.getNickName();
        }

        return null;
    }
}
