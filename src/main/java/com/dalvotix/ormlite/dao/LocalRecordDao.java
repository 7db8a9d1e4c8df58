/*
 * Read helpers for locally saved recordings. query lists all rows newest create_time first, and
 * queryForWorkId finds the row linked to a work id. Writes come from the InsertOrUpdateDao parent.
 * Query failures are printed and produce an empty list or null.
 */
package com.dalvotix.ormlite.dao;

import com.dalvotix.ormlite.ModelHelper;
import com.dalvotix.ormlite.model.LocalRecord;
import com.dalvotix.ormlite.parent.InsertOrUpdateDao;
import com.midenix.songengine.utils.ValidationUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class LocalRecordDao extends InsertOrUpdateDao<Integer, LocalRecord> {

    private static LocalRecordDao instance;

    private LocalRecordDao() {
        try {
            dao = ModelHelper.getInstance().getDao(LocalRecord.class);
        } catch (SQLException exception) {
            exception.printStackTrace();
        }
    }

    public synchronized static LocalRecordDao getInstance() {
        if (instance == null) {
            instance = new LocalRecordDao();
        }
        return instance;
    }

    public static void close() {
        instance = null;
    }

    /**
     * Returns a new empty list on SQLException, so callers can iterate without a null check.
     */
    public List<LocalRecord> query() {
        try {
            List<LocalRecord> localRecords = dao.queryBuilder().orderBy("create_time", false).query();
            return localRecords;
        } catch (SQLException exception) {
            exception.printStackTrace();
        }
        return new ArrayList<LocalRecord>();
    }

    /**
     * If several rows share a work_id, the first one the database returns is used. No match or an
     * error gives null.
     */
    public LocalRecord queryForWorkId(String workId) {
        try {
            List<LocalRecord> localRecords = dao.queryBuilder()
                    .where().eq("work_id", workId)
                    .query();
            if (ValidationUtils.isNonEmptyCollection(localRecords)) {
                return localRecords.get(0);
            }
        } catch (SQLException exception) {
            exception.printStackTrace();
        }
        return null;
    }

}
