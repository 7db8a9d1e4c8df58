package com.dalvotix.ormlite.dao;

import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.dalvotix.ormlite.ModelHelper;
import com.dalvotix.ormlite.model.MessageRecommend;
import com.dalvotix.ormlite.parent.CreateOrUpdateDao;

import java.sql.SQLException;
import java.util.List;

/**
 * Singleton DAO for recommendation messages with an Integer id. Read state is tracked per user.
 */
public class MessageRecommendDao extends CreateOrUpdateDao<Integer, MessageRecommend> {

    private static MessageRecommendDao instance;

    private MessageRecommendDao() {
        try {
            dao = ModelHelper.getInstance().getDao(MessageRecommend.class);
        } catch (SQLException exception) {
            exception.printStackTrace();
        }
    }

    public synchronized static MessageRecommendDao getInstance() {
        if (instance == null) {
            instance = new MessageRecommendDao();
        }
        return instance;
    }

    public static void close() {
        instance = null;
    }

    /**
     * Returns the first row matching rec_Id and user, or null when none matches or SQL fails.
     */
    public MessageRecommend getByRecIdAndUserId(String recId, String userId) {
        try {
            QueryBuilder<MessageRecommend, Integer> queryBuilder = dao.queryBuilder();
            queryBuilder.where().eq("rec_Id", recId).and().eq("user_id", userId);
            PreparedQuery<MessageRecommend> query = queryBuilder.prepare();
            List<MessageRecommend> list = dao.query(query);
            if (list == null || list.size() <= 0) {
                return null;
            } else {
                return list.get(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Marks all unread rows of the user as read. The result is always false, even when the update
     * succeeds.
     */
    public boolean setHasRead(String userId) {
        try {
            UpdateBuilder<MessageRecommend, Integer> builder = dao.updateBuilder();
            builder.where().eq("has_read", false).and().eq("user_id", userId);
            builder.updateColumnValue("has_read", true);
            builder.update();
        } catch (SQLException exception) {
            exception.printStackTrace();
        }
        return false;
    }

    /**
     * Counts by loading every matching row. Returns 0 on SQL failure.
     */
    public int getNoReadCount(String userId) {
        try {
            QueryBuilder<MessageRecommend, Integer> builder = dao.queryBuilder();
            builder.where().eq("has_read", false).and().eq("user_id", userId);
            PreparedQuery<MessageRecommend> query = builder.prepare();
            List<MessageRecommend> list = dao.query(query);
            if (list == null) {
                return 0;
            } else {
                return list.size();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }

}
