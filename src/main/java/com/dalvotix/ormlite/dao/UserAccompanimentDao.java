/*
 * Keeps one shared user_accompaniment access object that lists a user's accompaniment links and
 * adds or refreshes one. getInstance builds the object on first use, and close drops it so the
 * next call builds a fresh one. createOrUpdate sets update_time to now, and query sorts on that
 * column, so a saved link moves to the top of the user's list.
 */
package com.dalvotix.ormlite.dao;

import com.dalvotix.ormlite.ModelHelper;
import com.dalvotix.ormlite.model.Accompaniment;
import com.dalvotix.ormlite.model.UserAccompaniment;
import com.dalvotix.ormlite.parent.InsertOrUpdateDao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class UserAccompanimentDao extends InsertOrUpdateDao<Integer, UserAccompaniment> {

    private static UserAccompanimentDao instance;

    /**
     * A SQLException from getDao is printed, not thrown, so construction itself does not fail on
     * it.
     */
    private UserAccompanimentDao() {
        try {
            dao = ModelHelper.getInstance().getDao(UserAccompaniment.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public synchronized static UserAccompanimentDao getInstance() {

        if (instance == null) {
            instance = new UserAccompanimentDao();
        }

        return instance;
    }

    public static void close() {
        instance = null;
    }

    /**
     * 查询指定用户的曲库记录
     *
     * @param userId 用户id
     * @return 曲库记录
     */
    public List<UserAccompaniment> query(String userId) {

        List<UserAccompaniment> result = new ArrayList<>();

        try {

            // orderBy with false sorts descending, so the row with the largest update_time comes
            // first; if the query throws, the empty list created above is returned.
            result = dao.queryBuilder().orderBy("update_time", false).where().eq("user_id", userId).query();

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 歌曲入库
     */
    public boolean createOrUpdate(String userId, Accompaniment accompaniment, boolean fromSync) {

        boolean result = false;

        try {

            // If the pair appears more than once, only the first match is refreshed; a null
            // accompaniment throws NullPointerException here, which is not caught.
            List<UserAccompaniment> userAccList = dao.queryBuilder().where().eq("user_id", userId).and().eq("accompaniment_id", accompaniment.getId()).query();

            if (userAccList != null && userAccList.size() > 0) {
                userAccList.get(0).setUpdateTime(System.currentTimeMillis());
                userAccList.get(0).setFromSync(fromSync);
                result = update(userAccList.get(0));
            } else {
                // A new link needs no explicit time, because UserAccompaniment sets update_time
                // when it is constructed.
                UserAccompaniment userAccompaniment = new UserAccompaniment();
                userAccompaniment.setUserId(userId);
                userAccompaniment.setAccompaniment(accompaniment);
                userAccompaniment.setFromSync(fromSync);
                result = create(userAccompaniment);
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return result;
    }

}
