/*
 * Keeps one shared work download access object and finds a download row by its work_id column.
 */
package com.dalvotix.ormlite.dao;

import com.dalvotix.ormlite.ModelHelper;
import com.dalvotix.ormlite.model.WorkDownload;
import com.dalvotix.ormlite.parent.InsertOrUpdateDao;
import com.midenix.songengine.utils.ValidationUtils;

import java.sql.SQLException;
import java.util.List;

public class WorkDownloadDao extends InsertOrUpdateDao<Integer, WorkDownload> {

    private static WorkDownloadDao instance;

    private WorkDownloadDao() {
        try {
            dao = ModelHelper.getInstance().getDao(WorkDownload.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public synchronized static WorkDownloadDao getInstance() {

        if (instance == null) {
            instance = new WorkDownloadDao();
        }

        return instance;
    }

    public static void close() {
        instance = null;
    }

    public WorkDownload queryForWorkId(String workId) {
        try {

            // No ordering is applied, so with several rows for one workId the database decides
            // which comes first; an empty result and a SQLException both yield null.
            List<WorkDownload> tempList = dao.queryBuilder().where().eq("work_id", workId).query();

            if (ValidationUtils.isNonEmptyCollection(tempList)) {
                return tempList.get(0);
            } else {
                return null;
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return null;
    }
}
