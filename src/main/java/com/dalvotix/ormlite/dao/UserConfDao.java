/*
 * Keeps one shared user_conf access object and saves a settings row by its string id, updating
 * when that id already exists and creating it otherwise.
 */
package com.dalvotix.ormlite.dao;

import com.dalvotix.ormlite.ModelHelper;
import com.dalvotix.ormlite.model.UserConf;
import com.dalvotix.ormlite.parent.CreateOrUpdateDao;
import com.midenix.songengine.utils.ValidationUtils;

import java.sql.SQLException;

public class UserConfDao extends CreateOrUpdateDao<String, UserConf> {

    private static UserConfDao instance;

    private UserConfDao() {
        try {
            dao = ModelHelper.getInstance().getDao(UserConf.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public synchronized static UserConfDao getInstance() {

        if (instance == null) {
            instance = new UserConfDao();
        }

        return instance;
    }

    public static void close() {
        instance = null;
    }

    @Override
    public boolean createOrUpdate(UserConf data) {

        // An id that isNonEmptyString rejects returns false with no database call; a null data
        // throws NullPointerException.
        if (ValidationUtils.isNonEmptyString(data.getId())) {

            UserConf temp = queryForId(data.getId());

            if (temp != null) {
                // The whole incoming object goes to update, so every stored switch is taken from
                // data, not merged with temp.
                return update(data);
            } else {
                return create(data);
            }

        } else {
            return false;
        }

    }
}
