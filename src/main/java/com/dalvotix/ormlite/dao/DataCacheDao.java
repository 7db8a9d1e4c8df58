/*
 * Time-limited string cache keyed by the key column. save writes or overwrites a row and stamps
 * create_time with the current time. find and findBoolean return the value only while its age is
 * within the caller's maxAge. Lookups go through queryForKey, which takes the first row that the
 * parent's queryForColumn returns.
 */
package com.dalvotix.ormlite.dao;

import com.dalvotix.ormlite.ModelHelper;
import com.dalvotix.ormlite.model.DataCache;
import com.dalvotix.ormlite.parent.InsertOrUpdateDao;
import com.midenix.songengine.utils.ValidationUtils;

import java.sql.SQLException;
import java.util.List;

public class DataCacheDao extends InsertOrUpdateDao<Integer, DataCache> {

    private static DataCacheDao instance;

    private DataCacheDao() {
        try {
            dao = ModelHelper.getInstance().getDao(DataCache.class);
        } catch (SQLException exception) {
            exception.printStackTrace();
        }
    }

    public synchronized static DataCacheDao getInstance() {
        if (instance == null) {
            instance = new DataCacheDao();
        }
        return instance;
    }

    public static void close() {
        instance = null;
    }

    private DataCache queryForKey(String key) {
        List<DataCache> dataCaches = queryForColumn("key", key);
        if (ValidationUtils.isNonEmptyCollection(dataCaches)) {
            return dataCaches.get(0);
        }
        return null;
    }

    /**
     * The age check is strict. A value saved at 1000 with maxAge 500 is returned by a read at 1500
     * and gives null at 1600. A row with a null create_time never expires.
     */
    public String find(String key, long maxAge) {
        DataCache dataCache = queryForKey(key);
        if (dataCache != null) {
            if (dataCache.getCreateTime() != null
                    && (System.currentTimeMillis() - dataCache.getCreateTime() > maxAge)) {
                return null;
            }
            return dataCache.getValue();
        } else {
            return null;
        }
    }

    /**
     * Stores the Boolean as "true" or "false" so that findBoolean can read it back. A null value
     * throws NullPointerException.
     */
    public void save(String key, Boolean value) {
        save(key, value.toString());
    }

    /**
     * A null or empty key or value is ignored, so no empty value is ever cached. Rewriting a key
     * also resets its age.
     */
    public void save(String key, String value) {
        if (!ValidationUtils.isNonEmptyString(key) || !ValidationUtils.isNonEmptyString(value)) {
            return;
        }
        DataCache dataCache = queryForKey(key);
        if (dataCache != null) {
            dataCache.setValue(value);
            dataCache.setCreateTime(System.currentTimeMillis());
            update(dataCache);
        } else {
            DataCache entity = new DataCache();
            entity.setKey(key);
            entity.setValue(value);
            entity.setCreateTime(System.currentTimeMillis());
            create(entity);
        }
    }

    /**
     * Removes every cached row, regardless of key or age.
     */
    public void clear() {
        try {
            List<DataCache> dataCaches = dao.queryForAll();
            dao.delete(dataCaches);
        } catch (SQLException exception) {
            exception.printStackTrace();
        }
    }

    /**
     * A missing or expired entry yields def. Boolean.valueOf returns true only for "true" in any
     * letter case and returns false for anything else without throwing, so a stored non-boolean
     * string gives false, not def.
     */
    public boolean findBoolean(String key, long maxAge, boolean def) {
        DataCache dataCache = queryForKey(key);
        if (dataCache != null) {
            if (dataCache.getCreateTime() != null
                    && (System.currentTimeMillis() - dataCache.getCreateTime() > maxAge)) {
                return def;
            }
            try {
                return Boolean.valueOf(dataCache.getValue());
            } catch (Exception e) {
                e.printStackTrace();
                return def;
            }
        } else {
            return def;
        }
    }

}
