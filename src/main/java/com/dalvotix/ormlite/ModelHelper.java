/*
 * Owns the app's SQLite schema through ORMLite. A fresh install creates every table in onCreate.
 * An existing database is migrated in onUpgrade, which walks forward one version at a time through
 * the private upgrade steps. Those steps add tables with TableUtils or add columns with raw ALTER
 * TABLE on the passed database, except the 3-to-4 step, which rewrites data through the
 * UserAccompanimentDao singleton. close shuts the helper and resets the cached instance of every
 * DAO singleton. A schema change needs a higher CURRENT_DB_VERSION, a new case in loopUpgrade and
 * the same table or column in onCreate.
 */
package com.dalvotix.ormlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.dalvotix.MainApplication;
import com.dalvotix.ormlite.dao.AccompanimentDao;
import com.dalvotix.ormlite.dao.AdvertisementDao;
import com.dalvotix.ormlite.dao.AnnouncementDao;
import com.dalvotix.ormlite.dao.DataCacheDao;
import com.dalvotix.ormlite.dao.DataStoreDao;
import com.dalvotix.ormlite.dao.LocalRecordDao;
import com.dalvotix.ormlite.dao.MessageRecommendDao;
import com.dalvotix.ormlite.dao.UserAccompanimentDao;
import com.dalvotix.ormlite.dao.UserConfDao;
import com.dalvotix.ormlite.dao.UserDao;
import com.dalvotix.ormlite.dao.WorkDownloadDao;
import com.dalvotix.ormlite.model.Accompaniment;
import com.dalvotix.ormlite.model.Advertisement;
import com.dalvotix.ormlite.model.Announcement;
import com.dalvotix.ormlite.model.DataCache;
import com.dalvotix.ormlite.model.DataStore;
import com.dalvotix.ormlite.model.LocalRecord;
import com.dalvotix.ormlite.model.MessageRecommend;
import com.dalvotix.ormlite.model.User;
import com.dalvotix.ormlite.model.UserAccompaniment;
import com.dalvotix.ormlite.model.UserConf;
import com.dalvotix.ormlite.model.WorkDownload;
import com.midenix.songengine.utils.ValidationUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Single open helper for "midenix.db". Every DAO singleton gets its ORMLite Dao from this
 * instance.
 */
public class ModelHelper extends OrmLiteSqliteOpenHelper {

    /**
     * Passed to the SQLiteOpenHelper constructor. When the stored database version is lower,
     * onUpgrade runs with the stored value as oldVersion and this value as newVersion.
     */
    private static final int CURRENT_DB_VERSION = 8;

    /**
     * Shared helper, created lazily by getInstance.
     */
    private static ModelHelper instance;

    /**
     * Holds the oldVersion of the latest onUpgrade call. loopUpgrade advances its own argument,
     * not this field.
     */
    private int upgradeStartVersion;

    /**
     * Synchronized, so two threads racing on the first call cannot each construct a helper.
     */
    public synchronized static ModelHelper getInstance() {
        if (instance == null) {
            instance = new ModelHelper(MainApplication.getInstance());
        }
        return instance;
    }

    /**
     * Private, so getInstance is the only way to obtain a helper. The null argument selects the
     * default cursor factory.
     */
    private ModelHelper(Context context) {
        super(context, "midenix.db", null, CURRENT_DB_VERSION);
    }

    /**
     * Runs only when the database has no schema yet, so it must build the complete current schema,
     * including tables that later migrations add: eleven tables in all. A SQLException stops at
     * the failing table and is only logged, so the earlier tables exist and the later ones are
     * missing.
     */
    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, Accompaniment.class);
            TableUtils.createTable(connectionSource, LocalRecord.class);
            TableUtils.createTable(connectionSource, User.class);
            TableUtils.createTable(connectionSource, UserAccompaniment.class);
            TableUtils.createTable(connectionSource, Advertisement.class);
            TableUtils.createTable(connectionSource, MessageRecommend.class);
            TableUtils.createTable(connectionSource, Announcement.class);
            TableUtils.createTable(connectionSource, UserConf.class);
            TableUtils.createTable(connectionSource, DataCache.class);
            TableUtils.createTable(connectionSource, DataStore.class);
            TableUtils.createTable(connectionSource, WorkDownload.class);
        } catch (SQLException exception) {
            exception.printStackTrace();
            Log.e(ModelHelper.class.getName(), "Unable to create datbases", exception);
        }
    }

    /**
     * Any java.sql.SQLException thrown by a step is logged and swallowed here, so the steps after
     * the failing one do not run.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion,
                                 int newVersion) {
        upgradeStartVersion = oldVersion;
        try {
            loopUpgrade(database, connectionSource, oldVersion, newVersion);
        } catch (SQLException exception) {
            exception.printStackTrace();
            Log.e(ModelHelper.class.getName(), "Unable to upgrade datbases", exception);
        }
    }

    /**
     * Recursive stepper. It applies the single step that starts at oldVersion, then calls itself
     * with oldVersion + 1 until it reaches newVersion. For example, oldVersion 5 and newVersion 8
     * run upgrade5to6, upgrade6to7 and upgrade7to8, and the call with 8 and 8 returns at the
     * guard.
     */
    private void loopUpgrade(SQLiteDatabase database, ConnectionSource connectionSource,
             int oldVersion, int newVersion) throws SQLException {
        // Stop condition of the recursion. It also makes a call with newVersion below oldVersion a
        // no-op.
        if (newVersion <= oldVersion) {
            return;
        }
        switch (oldVersion) {
            case 1:
                upgrade1to2(database, connectionSource);
                break;
            case 2:
                upgrade2to3(database, connectionSource);
                break;
            case 3:
                upgrade3to4(database, connectionSource);
                break;
            case 4:
                upgrade4to5(database, connectionSource);
                break;
            case 5:
                upgrade5to6(database, connectionSource);
                break;
            case 6:
                upgrade6to7(database, connectionSource);
                break;
            case 7:
                upgrade7to8(database, connectionSource);
                break;
            // A version with no step is passed over without error, and the recursion still
            // advances by one.
            default:
                break;
        }
        // Each recursion level consumes one version, so the depth equals newVersion minus the
        // starting oldVersion.
        loopUpgrade(database, connectionSource, (oldVersion + 1), newVersion);
    }

    /**
     * Version 8 adds only the WorkDownload table.
     */
    private void upgrade7to8(SQLiteDatabase database, ConnectionSource connectionSource) throws SQLException {
        TableUtils.createTable(connectionSource, WorkDownload.class);
    }

    /**
     * Existing user rows get null in the new country and city columns. Existing user_accompaniment
     * rows get from_sync 0 through the default clause.
     */
    private void upgrade6to7(SQLiteDatabase database, ConnectionSource connectionSource) throws SQLException {
        database.execSQL("alter table user add country_code String");
        database.execSQL("alter table user add country_abbr String");
        database.execSQL("alter table user add country_name String");
        database.execSQL("alter table user add city_code String");
        database.execSQL("alter table user add city_name String");
        database.execSQL("alter table user_accompaniment add from_sync tinyint default 0");

        // The cache table and the key-value store table first appear at version 7.
        TableUtils.createTable(connectionSource, DataCache.class);
        TableUtils.createTable(connectionSource, DataStore.class);
    }

    /**
     * The numeric columns get default 0, so rows saved before version 6 read as zero counts rather
     * than null. UserConf first appears in this step.
     */
    private void upgrade5to6(SQLiteDatabase database, ConnectionSource connectionSource) throws SQLException {
        database.execSQL("alter table user add work_count int default 0");
        database.execSQL("alter table user add work_chorus_start int default 0");
        database.execSQL("alter table user add hierarchy_icon String");
        database.execSQL("alter table user add hierarchy_name String");
        database.execSQL("alter table user add hierarchy_logo String");
        database.execSQL("alter table user add hierarchy_alias String");
        database.execSQL("alter table user add wealth_hierarchy_icon String");
        database.execSQL("alter table user add wealth_hierarchy_name String");
        database.execSQL("alter table user add wealth_hierarchy_logo String");
        database.execSQL("alter table user add wealth_hierarchy_alias String");
        database.execSQL("alter table user add popularity long default 0");
        database.execSQL("alter table user add consume_coins long default 0");

        TableUtils.createTable(connectionSource, UserConf.class);
    }

    /**
     * Existing user rows read gold as 0 through the column default.
     */
    private void upgrade4to5(SQLiteDatabase database, ConnectionSource connectionSource) {
        database.execSQL("alter table user add gold int default 0");
    }

    /**
     * Collapses user_accompaniment to one row per accompaniment id and gives each kept row the
     * shared user id user_id_common. Rows are visited in queryForAll order, so the first row seen
     * for an id is kept. For example, rows A and B for accompaniment 10 and row C for 11 leave A
     * and C updated and B deleted. A null or empty result skips everything.
     */
    private void upgrade3to4(SQLiteDatabase database, ConnectionSource connectionSource) {
        List<UserAccompaniment> userAccompaniments = UserAccompanimentDao.getInstance().queryForAll();
        if (ValidationUtils.isNonEmptyCollection(userAccompaniments)) {
            Set<String> containedAccIds = new HashSet<String>();
            List<UserAccompaniment> forDelete = new ArrayList<UserAccompaniment>();
            for (UserAccompaniment userAccompaniment : userAccompaniments) {
                // getAccompaniment must be non-null for every row, because its id is read for each
                // one.
                if (containedAccIds.contains(userAccompaniment.getAccompaniment().getId())) {
                    forDelete.add(userAccompaniment);
                } else {
                    userAccompaniment.setUserId("user_id_common");
                    UserAccompanimentDao.getInstance().update(userAccompaniment);
                    containedAccIds.add(userAccompaniment.getAccompaniment().getId());
                }
            }
            // Duplicates are removed in one batch after the loop rather than during iteration.
            UserAccompanimentDao.getInstance().delete(forDelete);
        }
    }

    private void upgrade2to3(SQLiteDatabase database, ConnectionSource connectionSource) throws SQLException {
        TableUtils.createTable(connectionSource, MessageRecommend.class);
        TableUtils.createTable(connectionSource, Announcement.class);
    }

    private void upgrade1to2(SQLiteDatabase database, ConnectionSource connectionSource) throws SQLException {
        TableUtils.createTable(connectionSource, Advertisement.class);
    }

    /**
     * Closes the helper first, then clears every DAO singleton. The next getInstance on any DAO
     * therefore constructs it again and calls getDao afresh.
     */
    @Override
    public void close() {
        super.close();
        AccompanimentDao.close();
        LocalRecordDao.close();
        UserDao.close();
        UserAccompanimentDao.close();
        AdvertisementDao.close();
        MessageRecommendDao.close();
        AnnouncementDao.close();
        UserConfDao.close();
        DataStoreDao.close();
        DataCacheDao.close();
        WorkDownloadDao.close();
    }

}
