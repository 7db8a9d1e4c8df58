/*
 * Persists recommendation messages for the signed-in user and tracks their read state, notifying
 * observers after each batch change. saveRecommends looks up each incoming item by recommendation
 * id and user id, keeps the stored copy when one exists, and stamps read state and user id before
 * createOrUpdate. markAllRead updates the database for the user, flips the four in-memory group
 * lists to read, then notifies.
 */
package com.dalvotix.common.recommend;

import com.dalvotix.ormlite.dao.MessageRecommendDao;
import com.dalvotix.ormlite.model.MessageRecommend;
import com.dalvotix.session.UserSession;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

public class RecommendManager extends Observable {

    /**
     * In-memory groups that markAllRead flags as read alongside the database update.
     */
    private List<MessageRecommend> groupOneRecommends = new ArrayList<MessageRecommend>();
    private List<MessageRecommend> groupTwoRecommends = new ArrayList<MessageRecommend>();
    private List<MessageRecommend> groupThreeRecommends = new ArrayList<MessageRecommend>();
    private List<MessageRecommend> groupFourRecommends = new ArrayList<MessageRecommend>();

    public static synchronized RecommendManager getInstance() {
        if (instance == null) {
            instance = new RecommendManager();
        }
        return instance;
    }

    public static RecommendManager instance;

    /**
     * 新的推荐列表往数据库中存储，并记录已读状态
     * 不对比时间；本地库已有的推荐优先于新推荐保存
     */
    public void saveRecommends(List<MessageRecommend> newRecommends, boolean hasRead) {

        for (MessageRecommend newRecommend : newRecommends) {
            // 获取该推荐在本地库中的记录
            MessageRecommend cachedRecommend = MessageRecommendDao.getInstance().getByRecIdAndUserId(newRecommend.getRecId(),
                    this.getCurrentUserId());
            // When a stored record exists it is the one saved, so fields of the incoming item are
            // discarded and only read state and user id change on the stored copy.
            if (cachedRecommend != null)
                saveRecommend(cachedRecommend, hasRead);
            else
                saveRecommend(newRecommend, hasRead);

        }

        // Observers are notified once per batch, even when the incoming list is empty.
        notifyChange();
    }

    private void saveRecommend(MessageRecommend recommend, boolean hasRead) {

        recommend.setHasRead(hasRead);
        recommend.setUserId(getCurrentUserId());
        MessageRecommendDao.getInstance().createOrUpdate(recommend);

    }

    public void markAllRead() {

        // The database update comes first; the in-memory lists are then changed so bound lists
        // agree without reloading.
        MessageRecommendDao.getInstance().setHasRead(getCurrentUserId());

        /** 当前内存里已经绑定的推荐列表，将对应推荐全部标为已读 */
        markListRead(groupOneRecommends);
        markListRead(groupTwoRecommends);
        markListRead(groupThreeRecommends);
        markListRead(groupFourRecommends);

        notifyChange();
    }

    /**
     * Public, so callers can mark any list read; it only changes the objects, not the database.
     */
    public void markListRead(List<MessageRecommend> recommends) {
        for (MessageRecommend recommend : recommends) {
            recommend.setHasRead(true);
        }
    }

    /**
     * With no signed-in user this falls back to an empty string, which lookups and saves then use
     * as the user id.
     */
    private String getCurrentUserId() {
        if (UserSession.getInstance().getUser() != null)
            return UserSession.getInstance().getUser().getId();
        else
            return "";
    }

    /**
     * setChanged is needed for notifyObservers to reach anyone; observers receive a null argument.
     */
    public void notifyChange() {
        setChanged();
        notifyObservers();
        clearChanged();
    }
}
