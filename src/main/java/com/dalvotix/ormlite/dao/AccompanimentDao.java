/*
 * Singleton DAO for Accompaniment rows keyed by String. It is built on CreateOrUpdateDao with a
 * Dao taken from ModelHelper. Its create, update and createOrUpdate overrides only delegate to the
 * parent.
 */
package com.dalvotix.ormlite.dao;

import com.dalvotix.ormlite.ModelHelper;
import com.dalvotix.ormlite.model.Accompaniment;
import com.dalvotix.ormlite.parent.CreateOrUpdateDao;

import java.sql.SQLException;

public class AccompanimentDao extends CreateOrUpdateDao<String, Accompaniment> {

    private static AccompanimentDao instance;

    /**
     * A SQLException from getDao is only printed, and the constructor still completes.
     */
    private AccompanimentDao() {
        try {
            dao = ModelHelper.getInstance().getDao(Accompaniment.class);
        } catch (SQLException exception) {
            exception.printStackTrace();
        }
    }

    public synchronized static AccompanimentDao getInstance() {
        if (instance == null) {
            instance = new AccompanimentDao();
        }
        return instance;
    }

    /**
     * Drops the cached instance so the next getInstance builds a fresh one. ModelHelper.close
     * calls this.
     */
    public static void close() {
        instance = null;
    }

    @Override
    public boolean create(Accompaniment accompaniment) {
        return super.create(accompaniment);
    }

    @Override
    public boolean update(Accompaniment accompaniment) {
        return super.update(accompaniment);
    }

    @Override
    public boolean createOrUpdate(Accompaniment accompaniment) {
        return super.createOrUpdate(accompaniment);
    }

}
