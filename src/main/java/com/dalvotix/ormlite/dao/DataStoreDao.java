/*
 * Persistent key-value storage with no expiry, used in two ways. find, findLong and save keep one
 * value per key and overwrite it in place. saveList and findList keep many rows per key, one per
 * distinct value; re-saving a value only refreshes its create_time, which moves it to the front of
 * findList's newest-first order. clear removes every row for a key in either use.
 */
package com.dalvotix.ormlite.dao;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.dalvotix.ormlite.ModelHelper;
import com.dalvotix.ormlite.model.DataStore;
import com.dalvotix.ormlite.parent.InsertOrUpdateDao;
import com.midenix.songengine.utils.ValidationUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class DataStoreDao extends InsertOrUpdateDao<Integer, DataStore> {

    private static DataStoreDao instance;

    private DataStoreDao() {
        try {
            dao = ModelHelper.getInstance().getDao(DataStore.class);
        } catch (SQLException exception) {
            exception.printStackTrace();
        }
    }

    public synchronized static DataStoreDao getInstance() {
        if (instance == null) {
            instance = new DataStoreDao();
        }
        return instance;
    }

    public static void close() {
        instance = null;
    }

    /**
     * Takes the first row that queryForColumn returns, so on a key filled by saveList, find and
     * save touch only that one row.
     */
    private DataStore queryForKey(String key) {
        List<DataStore> dataStoreList = queryForColumn("key", key);
        if (ValidationUtils.isNonEmptyCollection(dataStoreList)) {
            return dataStoreList.get(0);
        }
        return null;
    }

    public String find(String key) {
        DataStore dataStore = queryForKey(key);
        if (dataStore != null) {
            return dataStore.getValue();
        } else {
            return null;
        }
    }

    /**
     * Returns 0L when the key is missing, empty or not a valid long, so a stored 0 cannot be told
     * apart from no value.
     */
    public Long findLong(String key) {
        String value = getInstance().find(key);
        if (ValidationUtils.isNonEmptyString(value)) {
            try {
                return Long.valueOf(value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0L;
    }

    /**
     * A null value throws NullPointerException before anything is written.
     */
    public void save(String key, Long value) {
        save(key, value.toString());
    }

    /**
     * A null or empty key or value is ignored, so a key can only be removed through clear.
     */
    public void save(String key, String value) {
        if (!ValidationUtils.isNonEmptyString(key) || !ValidationUtils.isNonEmptyString(value)) {
            return;
        }
        DataStore dataStore = queryForKey(key);
        if (dataStore != null) {
            dataStore.setValue(value);
            dataStore.setCreateTime(System.currentTimeMillis());
            update(dataStore);
        } else {
            DataStore entity = new DataStore();
            entity.setKey(key);
            entity.setValue(value);
            entity.setCreateTime(System.currentTimeMillis());
            create(entity);
        }
    }

    /**
     * Ordered newest first by create_time. An empty list is returned both when nothing matches and
     * when the query fails.
     */
    public List<DataStore> findList(String key) {
        List<DataStore> records = new ArrayList<DataStore>();
        try {
            records = dao.queryBuilder().orderBy("create_time", false)
                    .where().eq("key", key)
                    .query();
        } catch (SQLException exception) {
            exception.printStackTrace();
        }
        return records;
    }

    /**
     * Deduplicates on the key and value pair: a value already stored under the key gets a new
     * create_time instead of a second row.
     */
    public void saveList(String key, String value) {
        if (!ValidationUtils.isNonEmptyString(key) || !ValidationUtils.isNonEmptyString(value)) {
            return;
        }
        DataStore dataStore = queryForKeyAndValue(key, value);
        if (dataStore != null) {
            dataStore.setCreateTime(System.currentTimeMillis());
            update(dataStore);
        } else {
            DataStore entity = new DataStore();
            entity.setKey(key);
            entity.setValue(value);
            entity.setCreateTime(System.currentTimeMillis());
            create(entity);
        }
    }

    private DataStore queryForKeyAndValue(String key, String value) {
        try {
            List<DataStore> dataStoreList = dao.queryBuilder()
                    .where().eq("key", key)
                    .and().eq("value", value)
                    .query();
            if (ValidationUtils.isNonEmptyCollection(dataStoreList)) {
                return dataStoreList.get(0);
            }
        } catch (SQLException exception) {
            exception.printStackTrace();
        }
        return null;
    }

    /**
     * Deletes all matching rows in a single statement.
     */
    public void clear(String key) {
        DeleteBuilder<DataStore, Integer> deleteBuilder = dao.deleteBuilder();
        try {
            deleteBuilder.where().eq("key", key);
            deleteBuilder.delete();
        } catch (SQLException exception) {
            exception.printStackTrace();
        }
    }

}
