package server;

import com.dalvotix.bean.CommonInfo;
import com.dalvotix.bean.FeedsData;
import com.dalvotix.bean.GiftFeed;
import com.dalvotix.bean.GiftFeedData;
import com.dalvotix.bean.MessageRecommendData;
import com.dalvotix.bean.MessagesCommentsResponse;
import com.dalvotix.bean.RecommendUser;
import com.dalvotix.bean.RecommendUserData;
import com.dalvotix.bean.Work;
import com.dalvotix.ormlite.model.MessageRecommend;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * The user's messages: what others did that concerns the user (Store.Notice), in one list each
 * (comments, favourites, new followers, gifts) and counted in the common info until read; the
 * editors' recommendations of the data file (editorRecommends: song sheets, work sheets and
 * songs of the catalogue); and the users recommended to follow. Lists page by the last row the
 * app holds. The newest page of a list reads it, but for the followers, which the app reads by
 * their own call.
 */
final class MessageApi {

    /**
     * The most comments and gift senders a card of the community's lists shows.
     */
    static final int CARD_SIZE = 3;
    /**
     * Why a user is recommended: followed by users one follows, or singing the editors' picks.
     */
    static final int FOLLOWED_BY_FOLLOWED = 1;
    static final int EDITORS_PICK = 2;

    private MessageApi() {
    }

    static void register(AppApi api) {
        final Store store = api.store;

        api.get("v3/messages/feeds/comments", call -> AppApi.bean(MessagesCommentsResponse.DataBean.class, "comments",
                page(store, call, Store.Notice.COMMENT, true, notice -> comment(store, notice))));

        // The favourites of the user's works ("work_favourite") or the user's new followers
        // ("user_followed"), each with whether the user follows its user.
        api.get("v3/messages/feeds", call -> {
            String type = call.need("type");
            if (!type.equals(Store.Notice.FAVOURITE) && !type.equals(Store.Notice.FOLLOW)) {
                throw new ApiError(AppApi.BAD_REQUEST, "no such feed");
            }
            Store.Account account = call.user();
            return AppApi.bean(FeedsData.class, "feeds", page(store, call, type, type.equals(Store.Notice.FAVOURITE), notice ->
                    AppApi.bean(FeedsData.FeedsBean.class, "feedId", notice.id, "type", type, "pubTimestamp", notice.time,
                            "isRead", notice.read, "following", account.followings.containsKey(notice.operator.id()),
                            "operator", AppApi.bean(FeedsData.FeedsBean.OperatorBean.class, "userId", notice.operator.id(),
                                    "name", notice.operator.profile.getNickName(), "avatar", notice.operator.profile.getAvatar()),
                            "detail", notice.work == null ? null : AppApi.bean(FeedsData.FeedsBean.DetailBean.class,
                                    "workId", notice.work.id, "music", AppApi.bean(FeedsData.FeedsBean.DetailBean.MusicBean.class,
                                            "musicName", notice.work.name)))));
        });

        api.post("v3/messages/feeds/followed/read", call -> {
            read(call.user(), Store.Notice.FOLLOW);
            return null;
        });

        api.get("v3/messages/feeds/gifts", call -> AppApi.bean(GiftFeedData.class, "gifts",
                page(store, call, Store.Notice.GIFT, true, notice -> AppApi.bean(GiftFeed.class, "feedId", notice.id,
                        "workId", notice.work.id, "authorId", notice.operator.id(), "nickname", notice.operator.profile.getNickName(),
                        "avatar", notice.operator.profile.getAvatar(), "musicName", notice.work.name, "isRead", notice.read))));

        // Newest first, after the one of the given id.
        api.get("v3/messages/editor-recommends", call -> {
            List<JsonElement> seeds = store.seed("editorRecommends");
            seeds.sort(Comparator.comparingLong(seed -> -seed.getAsJsonObject().get("createdTimestamp").getAsLong()));
            List<MessageRecommend> messages = new ArrayList<>();
            boolean after = call.get("id") == null || call.get("id").isEmpty();
            for (JsonElement seed : seeds) {
                JsonObject message = seed.getAsJsonObject().deepCopy();
                JsonObject payload = message.getAsJsonObject("payload");
                if (payload.has("cover")) {
                    payload.addProperty("cover", Store.fileUrl(payload.get("cover").getAsString()));
                }
                if (after && messages.size() < store.pageSize()) {
                    messages.add(AppApi.GSON.fromJson(message, MessageRecommend.class));
                }
                after = after || message.get("recId").getAsString().equals(call.get("id"));
            }
            return AppApi.bean(MessageRecommendData.class, "messages", messages);
        });

        // The users the ones the user follows follow, whom the user doesn't follow yet.
        api.get("v3/user/recommend", call -> recommended(store, call, false));
        // Those, then the singers of the editors' picks, for the user who follows none of them,
        // a page after the one of the given id.
        api.get("v3/user/recommend/no-followed", call -> recommended(store, call, true));
    }

    /**
     * The unread rows of each of the user's lists, as the common info counts them.
     */
    static CommonInfo.FeedCountsBean counts(Store.Account account) {
        Map<String, Integer> unread = new LinkedHashMap<>();
        for (Store.Notice notice : account.notices) {
            unread.merge(notice.list, notice.read ? 0 : 1, Integer::sum);
        }
        CommonInfo.FeedCountsBean counts = new CommonInfo.FeedCountsBean();
        counts.setWorkComment(unread.getOrDefault(Store.Notice.COMMENT, 0));
        counts.setWorkFavourite(unread.getOrDefault(Store.Notice.FAVOURITE, 0));
        counts.setFollower(unread.getOrDefault(Store.Notice.FOLLOW, 0));
        counts.setGift(unread.getOrDefault(Store.Notice.GIFT, 0));
        return counts;
    }

    /**
     * One page of the signed-in user's list, newest first, after the row of the call's feedId, as
     * the app shows its rows; the newest page reads the list when it reads it (the rows show
     * what was new before).
     */
    private static <T> ArrayList<T> page(Store store, ApiCall call, String list, boolean reads,
                                         Function<Store.Notice, T> shown) throws ApiError {
        Store.Account account = call.user();
        List<Store.Notice> notices = new ArrayList<>();
        for (Store.Notice notice : account.notices) {
            if (notice.list.equals(list)) {
                notices.add(0, notice);
            }
        }
        String after = call.get("feedId");
        ArrayList<T> page = new ArrayList<>();
        for (Store.Notice notice : AppApi.after(notices, notice -> notice.id, after, store.pageSize())) {
            page.add(shown.apply(notice));
        }
        if (reads && (after == null || after.isEmpty())) {
            read(account, list);
        }
        return page;
    }

    private static void read(Store.Account account, String list) {
        for (Store.Notice notice : account.notices) {
            notice.read = notice.read || notice.list.equals(list);
        }
    }

    /**
     * A comment's row: its work, the comment it answers, the gift it thanks for; a comment deleted
     * since, or on a work deleted since, is told as deleted.
     */
    private static MessagesCommentsResponse.DataBean.CommentsBean comment(Store store, Store.Notice notice) {
        com.dalvotix.bean.Comment comment = notice.comment;
        boolean there = store.works.get(notice.work.id) == notice.work && notice.work.comments.contains(comment);
        com.dalvotix.bean.Comment answered = comment.getRepliedCommentId() == null ? null
                : WorkApi.comment(notice.work, comment.getRepliedCommentId());
        return AppApi.bean(MessagesCommentsResponse.DataBean.CommentsBean.class, "feedId", notice.id,
                "commentId", comment.getCommentId(), "workId", notice.work.id, "authorId", notice.operator.id(),
                "nickname", notice.operator.profile.getNickName(), "avatar", notice.operator.profile.getAvatar(),
                "content", comment.getContent(), "musicName", notice.work.name,
                "feedType", there ? Store.Notice.COMMENT : "work_comment_delete", "commentType", comment.getCommentType(),
                "repliedCommentContent", answered == null ? null : answered.getContent(),
                "pubTimestamp", comment.getPubTimestamp(), "hasRead", notice.read,
                "gift", notice.gift == null ? null : AppApi.bean(MessagesCommentsResponse.DataBean.CommentsBean.GiftBean.class,
                        "name", GiftApi.gift(store, notice.gift.what).getName(), "count", notice.gift.number));
    }

    /**
     * The users recommended to the signed-in user, none followed by the user: those the users
     * the user follows follow, then (with editors) the singers of the editors' picks; a page
     * after the one of the call's id, each with their latest works.
     */
    private static RecommendUserData recommended(Store store, ApiCall call, boolean editors) throws ApiError {
        Store.Account account = call.user();
        Map<Store.Account, Integer> found = new LinkedHashMap<>();
        for (String followed : account.followings.keySet()) {
            for (String id : store.account(followed).followings.keySet()) {
                found.putIfAbsent(store.account(id), FOLLOWED_BY_FOLLOWED);
            }
        }
        for (Store.Work work : WorkListApi.picks(store)) {
            if (editors) {
                found.putIfAbsent(work.author, EDITORS_PICK);
            }
        }
        List<RecommendUser> users = new ArrayList<>();
        boolean after = call.get("id") == null || call.get("id").isEmpty();
        for (Map.Entry<Store.Account, Integer> user : found.entrySet()) {
            Store.Account other = user.getKey();
            if (other != account && !account.followings.containsKey(other.id())) {
                if (after && users.size() < store.pageSize()) {
                    ArrayList<Work> works = new ArrayList<>();
                    for (Store.Work work : store.works.values()) {
                        if (work.author == other && !work.secret) {
                            works.add(0, WorkApi.work(store, work, Work.class));
                        }
                    }
                    users.add(AppApi.bean(RecommendUser.class, "id", other.id(), "userId", other.id(),
                            "nickname", other.profile.getNickName(), "avatar", other.profile.getAvatar(),
                            "signature", other.profile.getSign(), "recCategroy", user.getValue(),
                            "isFollower", other.followings.containsKey(account.id()),
                            "works", new ArrayList<>(works.subList(0, Math.min(CARD_SIZE, works.size())))));
                }
                after = after || other.id().equals(call.get("id"));
            }
        }
        return AppApi.bean(RecommendUserData.class, "recommends", users);
    }
}
