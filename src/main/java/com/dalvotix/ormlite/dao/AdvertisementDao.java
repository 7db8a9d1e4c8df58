/*
 * Reads and maintains locally stored advertisements, one placement type at a time. The four
 * single-result queries share one filter: matching advertisement_type, downloaded true, and
 * start_time <= now <= end_time, ordered newest create_time first. Each returns the first hit or
 * null, and they differ only in whether they also require shown false and/or need_login false.
 * queryNeedDownload and queryTimeout split rows by end_time for fetching and cleanup, and
 * createIfNotExist inserts rows without overwriting existing ones. Database errors are printed and
 * become null or an empty list.
 */
package com.dalvotix.ormlite.dao;

import com.dalvotix.ormlite.ModelHelper;
import com.dalvotix.ormlite.model.Advertisement;
import com.dalvotix.ormlite.parent.CreateOrUpdateDao;
import com.midenix.songengine.utils.ValidationUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class AdvertisementDao extends CreateOrUpdateDao<String, Advertisement> {

    private static AdvertisementDao instance;

    private AdvertisementDao() {
        try {
            dao = ModelHelper.getInstance().getDao(Advertisement.class);
        } catch (SQLException exception) {
            exception.printStackTrace();
        }
    }

    public synchronized static AdvertisementDao getInstance() {
        if (instance == null) {
            instance = new AdvertisementDao();
        }
        return instance;
    }

    public static void close() {
        instance = null;
    }

    /**
     * Both time bounds are inclusive: with start 1000, end 2000 and now 2000, the ad still
     * matches. currentTime is read once, so both bounds compare against the same instant.
     */
    public Advertisement query(String advertisementType) {
        try {
            long currentTime = System.currentTimeMillis();
            List<Advertisement> advertisements = dao.queryBuilder().orderBy("create_time", false)
                    .where().eq("advertisement_type", advertisementType)
                    .and().eq("downloaded", true)
                    .and().le("start_time", currentTime)
                    .and().ge("end_time", currentTime)
                    .query();
            if (ValidationUtils.isNonEmptyCollection(advertisements)) {
                return advertisements.get(0);
            }
        } catch (SQLException exception) {
            exception.printStackTrace();
        }
        return null;
    }

    public Advertisement queryForNoNeedLogin(String advertisementType) {
        try {
            long currentTime = System.currentTimeMillis();
            List<Advertisement> advertisements = dao.queryBuilder().orderBy("create_time", false)
                    .where().eq("advertisement_type", advertisementType)
                        .and().eq("need_login", false)
                        .and().eq("downloaded", true)
                        .and().le("start_time", currentTime)
                        .and().ge("end_time", currentTime)
                    .query();
            if (ValidationUtils.isNonEmptyCollection(advertisements)) {
                return advertisements.get(0);
            }
        } catch (SQLException exception) {
            exception.printStackTrace();
        }
        return null;
    }

    /**
     * Excludes ads already flagged as shown. Nothing in this class sets that flag, so a caller
     * must update shown after displaying an ad, or the same ad keeps being returned.
     */
    public Advertisement queryForNotShown(String advertisementType) {
        try {
            long currentTime = System.currentTimeMillis();
            List<Advertisement> advertisements = dao.queryBuilder().orderBy("create_time", false)
                    .where().eq("advertisement_type", advertisementType)
                        .and().eq("downloaded", true)
                        .and().eq("shown", false)
                        .and().le("start_time", currentTime)
                        .and().ge("end_time", currentTime)
                    .query();
            if (ValidationUtils.isNonEmptyCollection(advertisements)) {
                return advertisements.get(0);
            }
        } catch (SQLException exception) {
            exception.printStackTrace();
        }
        return null;
    }

    public Advertisement queryForNotShownAndNoNeedLogin(String advertisementType) {
        try {
            long currentTime = System.currentTimeMillis();
            List<Advertisement> advertisements = dao.queryBuilder().orderBy("create_time", false)
                    .where().eq("advertisement_type", advertisementType)
                        .and().eq("downloaded", true)
                        .and().eq("shown", false)
                        .and().eq("need_login", false)
                        .and().le("start_time", currentTime)
                        .and().ge("end_time", currentTime)
                    .query();
            if (ValidationUtils.isNonEmptyCollection(advertisements)) {
                return advertisements.get(0);
            }
        } catch (SQLException exception) {
            exception.printStackTrace();
        }
        return null;
    }

    /**
     * Returns undownloaded ads that have not yet expired, including ones whose start_time is still
     * in the future, so they can be fetched before their window opens. If the query fails, the
     * empty list created above is returned.
     */
    public List<Advertisement> queryNeedDownload() {
        List<Advertisement> needDownloadAds = new ArrayList<Advertisement>();
        try {
            long currentTime = System.currentTimeMillis();
            needDownloadAds = dao.queryBuilder()
                    .where().eq("downloaded", false)
                            .and().ge("end_time", currentTime)
                            .query();
        } catch (SQLException exception) {
            exception.printStackTrace();
        }
        return needDownloadAds;
    }

    /**
     * Matches end_time strictly before now. An ad whose end_time equals now is not returned here
     * but still counts as live in query, so no row falls into both sets.
     */
    public List<Advertisement> queryTimeout() {
        List<Advertisement> expiredAds = new ArrayList<Advertisement>();
        try {
            long currentTime = System.currentTimeMillis();
            expiredAds = dao.queryBuilder()
                    .where().lt("end_time", currentTime)
                    .query();
        } catch (SQLException exception) {
            exception.printStackTrace();
        }
        return expiredAds;
    }

    /**
     * Looks up by id first, so an existing row keeps its local downloaded and shown values and a
     * duplicate id is ignored rather than overwritten. A null advertisement throws
     * NullPointerException.
     */
    public void createIfNotExist(Advertisement advertisement) {
        Advertisement tmp = queryForId(advertisement.getId());
        if (tmp == null) {
            create(advertisement);
        }
    }

}
