package server;

import com.dalvotix.bean.Activity;
import com.dalvotix.bean.ActivityData;
import com.dalvotix.bean.FollowingsWork;

import java.util.ArrayList;
import java.util.List;

/**
 * A user's news, their activity as their profile lists it: the public works they published and
 * the works they transmitted (the v4 social service's news/latest, which is also the followed
 * feed, the news of the users one follows), and the user's own making and deleting of news (v3).
 */
final class NewsApi {

    /**
     * The status of a work in a news item: there, or gone since (a transmitted work its author
     * deleted), which the app shows as deleted.
     */
    static final int WORK_SHOWN = 1;
    static final int WORK_GONE = 0;

    private NewsApi() {
    }

    static void register(AppApi api) {
        final Store store = api.store;

        // One page (from 1, of "size") of news, newest first: of one user ("self" 1), the user
        // asked for or with no userId the signed-in user's own; or ("self" 0) the followed feed,
        // the news of the users the signed-in user follows.
        api.get("v4/news/latest", call -> {
            List<Store.News> news = new ArrayList<>();
            if (call.getInt("self", 1) != 1) {
                for (String followed : call.user().followings.keySet()) {
                    news.addAll(store.news(store.account(followed)));
                }
                news.sort((a, b) -> Long.compare(b.time, a.time));
            } else {
                String userId = call.get("userId");
                Store.Account account = userId == null || userId.isEmpty() ? call.user() : store.account(userId);
                if (account == null) {
                    throw new ApiError(UserApi.NO_SUCH_USER, "no such user");
                }
                news = store.news(account);
            }
            int size = Math.max(call.getInt("size", 10), 1);
            int from = Math.min(Math.max(call.getInt("page", 1) - 1, 0) * size, news.size());
            ArrayList<Activity> page = new ArrayList<>();
            for (Store.News item : news.subList(from, Math.min(from + size, news.size()))) {
                page.add(activity(store, item, call.account()));
            }
            return AppApi.bean(ActivityData.class, "latests", page);
        });

        // Transmits a public work into the feed, with the user's words.
        api.post("v3/news/create", call -> {
            Store.Account account = call.user();
            Store.Work work = store.works.get(call.need("workId"));
            if (work == null || (work.secret && work.author != account)) {
                throw new ApiError(WorkApi.NO_SUCH_WORK, "no such work");
            }
            if (work.secret) {
                throw new ApiError(AppApi.BAD_REQUEST, "a private work is not transmitted");
            }
            if (!Store.News.TRANSMIT.equals(call.get("type"))) {
                throw new ApiError(AppApi.BAD_REQUEST, "only works are transmitted");
            }
            store.transmits.add(new Store.News(store.nextId("n"), account, Store.News.TRANSMIT, work,
                    call.get("desc"), System.currentTimeMillis()));
            return null;
        });

        // Deletes one of the user's own news; a published work stays, only its news goes.
        api.post("v3/news/delete", call -> {
            Store.Account account = call.user();
            String newsId = call.need("newsId");
            for (Store.News item : store.news(account)) {
                if (item.id.equals(newsId)) {
                    store.transmits.remove(item);
                    store.deletedNews.add(newsId);
                    return null;
                }
            }
            throw new ApiError(AppApi.BAD_REQUEST, "no such news");
        });
    }

    /**
     * A news item as the app's activity bean: its author, words and time, and the work with its
     * author as the viewer sees them.
     */
    private static Activity activity(Store store, Store.News news, Store.Account viewer) {
        FollowingsWork work = WorkApi.work(store, news.work, FollowingsWork.class);
        work.setStatus(store.works.get(news.work.id) == news.work ? WORK_SHOWN : WORK_GONE);
        return AppApi.bean(Activity.class, "newsId", news.id, "type", news.type, "desc", news.desc,
                "pubTimestamp", news.time / 1000, "author", FriendApi.seenBy(store, news.author, viewer),
                "detail", AppApi.bean(Activity.DetailBean.class, "work", work,
                        "friends", FriendApi.seenBy(store, news.work.author, viewer)));
    }
}
