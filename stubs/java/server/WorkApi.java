package server;

import com.dalvotix.bean.ChorusAccompanimentInfo;
import com.dalvotix.bean.ChorusJoinInfo;
import com.dalvotix.bean.ChorusStartInfo;
import com.dalvotix.bean.Comment;
import com.dalvotix.bean.CommentResponse;
import com.dalvotix.bean.CommentsData;
import com.dalvotix.bean.FavouriteResponse;
import com.dalvotix.bean.FavouriteUserResponse;
import com.dalvotix.bean.FollowAbleUser;
import com.dalvotix.bean.Photo;
import com.dalvotix.bean.UploadTask;
import com.dalvotix.bean.UploadWorkResponse;
import com.dalvotix.bean.Work;
import com.dalvotix.bean.WorkResponse;
import com.dalvotix.ormlite.model.User;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Users' works. A take is published in two steps: the app asks for an upload task, telling about
 * the work (song, or a name for free singing; collab type; description, cover and slides from
 * the user's images; privacy), posts the audio file to the task's presigned address with the
 * task's form fields, then asks for the work to be made from the task. A work's audio is then
 * served as a file of the server; a collab ("chorusType" 1) can be joined by singing over its
 * author's take. Users listen to a work, comment on it (or answer a comment), favourite it and
 * share it, each kept on the work with who did it and when; only its author changes or deletes
 * it, only the author of a comment deletes that. A private work is there only for its author.
 */
final class WorkApi {

    /**
     * A work that is not there (never was, or deleted).
     */
    static final int NO_SUCH_WORK = 10402;
    static final int NO_SUCH_COMMENT = 10410;
    /**
     * A work or comment that the user may not change: someone else's.
     */
    static final int NOT_YOURS = 10420;
    /**
     * A collab that can't be joined: it isn't one, or it is gone.
     */
    static final int NOT_JOINABLE = 10430;
    static final int NOT_UPLOADED = 10450;
    static final int PRIVATE = 10470;

    private WorkApi() {
    }

    static void register(AppApi api) {
        final Store store = api.store;

        api.post("v3/works/2step/upload-task", call -> {
            Store.Account account = call.user();
            Map<String, String> fields = call.firstValues();
            if (call.get("workName") == null && !store.songs.containsKey(call.get("musicId"))) {
                throw new ApiError(AppApi.BAD_REQUEST, "a song or a name is needed");
            }
            if ("10".equals(call.get("chorusType"))) {
                Store.Work origin = store.works.get(call.get("originWorkId"));
                if (origin == null || origin.chorusType != 1) {
                    throw new ApiError(NOT_JOINABLE, "this collab can't be joined");
                }
            }
            List<String> slides = new ArrayList<>();
            for (int i = 0; call.get("slides[" + i + "]") != null; i++) {
                slides.add(image(account, call.get("slides[" + i + "]")));
            }
            if (call.get("coverImageId") != null && !call.get("coverImageId").isEmpty()) {
                fields.put("cover", image(account, call.get("coverImageId")));
            }
            Store.UploadTask task = new Store.UploadTask(store.nextId("t"), account, fields, slides);
            store.uploadTasks.put(task.id, task);
            return AppApi.bean(UploadTask.class, "taskId", task.id, "presigned", AppApi.bean(UploadTask.Presigned.class,
                    "url", LocalServer.ADDRESS + "/storage/" + task.id,
                    "formData", Arrays.asList(new String[]{"taskId", task.id}, new String[]{"signature", task.signature})));
        });

        // The presigned address: it takes the task's file once, with the task's signature.
        api.post("storage/{taskId}", call -> {
            Store.UploadTask task = store.uploadTasks.get(call.get("taskId"));
            ApiCall.Part file = call.file("file");
            if (task == null || task.audio != null || !task.signature.equals(call.get("signature"))) {
                throw new ApiError(AppApi.BAD_REQUEST, "no such upload");
            }
            if (file == null || file.data.length == 0) {
                throw new ApiError(AppApi.BAD_REQUEST, "file is needed");
            }
            task.audio = store.upload(file.fileName, file.data);
            return null;
        });

        api.post("v3/works/2step/upload/{taskId}", call -> {
            Store.Account account = call.user();
            Store.UploadTask task = store.uploadTasks.get(call.get("taskId"));
            if (task == null || task.owner != account) {
                throw new ApiError(AppApi.BAD_REQUEST, "no such upload");
            }
            if (task.audio == null) {
                throw new ApiError(NOT_UPLOADED, "the file has not arrived");
            }
            store.uploadTasks.remove(task.id);
            Store.Work work = new Store.Work(store.nextId("w"), account);
            Map<String, String> fields = task.fields;
            work.musicId = fields.get("musicId");
            work.name = fields.containsKey("workName") ? fields.get("workName")
                    : store.songs.get(work.musicId).get("name").getAsString();
            work.audio = task.audio;
            work.cover = fields.get("cover");
            work.slides = task.slides;
            work.description = fields.get("description");
            work.secret = "1".equals(fields.get("secret"));
            work.chorusType = fields.containsKey("chorusType") ? Integer.parseInt(fields.get("chorusType")) : 0;
            work.originWorkId = fields.get("originWorkId");
            work.duration = (int) (Long.parseLong(fields.getOrDefault("duration", "0")) / 1000);
            store.works.put(work.id, work);
            TaskApi.done(account, TaskApi.PUBLISH);
            return AppApi.bean(UploadWorkResponse.UploadWorkData.class, "workId", work.id, "url", Store.fileUrl(work.audio));
        });

        // A work; a private one only for its author. The screen that asks for it plays it, so
        // each answer counts a listen.
        api.get("v3/works/detail", call -> {
            Store.Work work = visible(store, call, call.need("workId"));
            listen(work);
            Work bean = work(store, work, Work.class);
            bean.setIsFavourite(call.account() != null && work.favourites.containsKey(call.account().id()));
            return AppApi.bean(WorkResponse.workData.class, "work", bean);
        });

        // A work played in a list.
        api.post("v3/works/{workId}/listen-count", call -> {
            listen(visible(store, call, call.get("workId")));
            return null;
        });

        // A page of a work's comments, newest first, after the comment of the given id.
        api.get("v3/works/comments", call -> {
            Store.Work work = visible(store, call, call.need("workId"));
            List<Comment> newestFirst = new ArrayList<>(work.comments);
            Collections.reverse(newestFirst);
            ArrayList<Comment> page = new ArrayList<>();
            for (Comment comment : AppApi.after(newestFirst, Comment::getCommentId, call.get("commentId"), store.pageSize())) {
                page.add(shown(store, comment));
            }
            return AppApi.bean(CommentsData.class, "comments", page);
        });

        // A comment on a work, a reply to one of its comments (commentId), or its author's thanks
        // to a user (repliedUserId) for a gift of theirs (giftFeedId, the gift's row of the
        // author's gifts list). The work's author and the user answered are told of it.
        api.post("v3/works/comment", call -> {
            Store.Account account = call.user();
            Store.Work work = visible(store, call, call.need("workId"));
            String content = call.get("comment");
            if (content == null || content.isEmpty()) {
                throw new ApiError(AppApi.BAD_REQUEST, "comment is needed");
            }
            Comment comment = new Comment();
            comment.setCommentId(store.nextId("c"));
            comment.setCommentType(call.getInt("commentType", 0));
            comment.setAuthorId(account.id());
            comment.setContent(content);
            comment.setPubTimestamp(System.currentTimeMillis() / 1000);
            String replied = call.get("commentId");
            if (replied != null && !replied.isEmpty()) {
                Comment answered = comment(work, replied);
                if (answered == null) {
                    throw new ApiError(NO_SUCH_COMMENT, "no such comment");
                }
                comment.setRepliedCommentId(replied);
                comment.setRepliedUserId(answered.getAuthorId());
            } else if (store.account(call.get("repliedUserId")) != null) {
                comment.setRepliedUserId(call.get("repliedUserId"));
            }
            work.comments.add(comment);
            Store.Deed thanked = null;
            for (Store.Notice gift : account.notices) {
                thanked = gift.id.equals(call.get("giftFeedId")) && gift.work == work ? gift.gift : thanked;
            }
            store.notice(work.author, Store.Notice.COMMENT, account, work, comment, thanked);
            Store.Account answeredUser = store.account(comment.getRepliedUserId());
            if (answeredUser != work.author) {
                store.notice(answeredUser, Store.Notice.COMMENT, account, work, comment, thanked);
            }
            TaskApi.done(account, TaskApi.COMMENT);
            return AppApi.bean(CommentResponse.DataBean.class, "commentId", comment.getCommentId());
        });

        // Only its author deletes a comment.
        api.post("v3/works/comment/delete", call -> {
            Store.Account account = call.user();
            String commentId = call.need("commentId");
            for (Store.Work work : store.works.values()) {
                Comment comment = comment(work, commentId);
                if (comment != null) {
                    if (!comment.getAuthorId().equals(account.id())) {
                        throw new ApiError(NOT_YOURS, "this comment is someone else's");
                    }
                    work.comments.remove(comment);
                    return null;
                }
            }
            throw new ApiError(NO_SUCH_COMMENT, "no such comment");
        });

        // Favourites the work, or takes the user's favourite back: actionNumber 1 or -1.
        api.post("v3/works/favourite", call -> {
            Store.Account account = call.user();
            Store.Work work = visible(store, call, call.need("workId"));
            boolean adds = work.favourites.remove(account.id()) == null;
            if (adds) {
                work.favourites.put(account.id(), System.currentTimeMillis() / 1000);
                store.notice(work.author, Store.Notice.FAVOURITE, account, work, null, null);
            } else {
                store.withdraw(work.author, Store.Notice.FAVOURITE, account, work);
            }
            return AppApi.bean(FavouriteResponse.DataBean.class, "actionNumber", adds ? 1 : -1);
        });

        // The users who favourite a work, newest first, a page of "size" after the one of the
        // given id.
        api.get("v3/works/favourites", call -> {
            Store.Work work = visible(store, call, call.need("workId"));
            List<String> ids = new ArrayList<>(work.favourites.keySet());
            Collections.reverse(ids);
            ArrayList<FavouriteUserResponse.FavouritesBean> users = new ArrayList<>();
            for (String id : AppApi.after(ids, id -> id, call.get("id"), call.getInt("size", 20))) {
                User user = store.account(id).profile;
                users.add(AppApi.bean(FavouriteUserResponse.FavouritesBean.class, "id", id, "userId", id,
                        "nickname", user.getNickName(), "avatar", user.getAvatar(), "signature", user.getSign()));
            }
            return AppApi.bean(FavouriteUserResponse.class, "favourites", users);
        });

        // What its author changes of a work: the description, the cover (one of the author's
        // images) and privacy ("secret" 1 or 0).
        api.post("v3/works/modify-work", call -> {
            Store.Work work = own(store, call);
            String description = call.get("description");
            if (description != null && description.trim().isEmpty()) {
                throw new ApiError(AppApi.BAD_REQUEST, "description is needed");
            }
            String cover = call.get("coverImageId") == null ? null : image(work.author, call.get("coverImageId"));
            if (description != null) {
                work.description = description;
            }
            if (cover != null) {
                work.cover = cover;
            }
            if (call.get("secret") != null) {
                work.secret = "1".equals(call.get("secret"));
            }
            return null;
        });

        // A deleted work is gone for everyone, with what was done with it.
        api.post("v3/works/delete", call -> {
            store.works.remove(own(store, call).id);
            return null;
        });

        // A share of a work on another channel ("facebook", "whatsapp", "innersite"), by whoever
        // shared it.
        api.post("v3/messages/transmit", call -> {
            Store.Work work = visible(store, call, call.need("workId"));
            work.shares.add(new Store.Deed(store.nextId("s"), call.account(), work, call.need("channel")));
            TaskApi.done(call.account(), TaskApi.SHARE);
            return null;
        });

        // The package of a collab's author's take, for others to sing their part over.
        api.get("v3/works/{workId}/chorus-accompaniment", call -> {
            Store.Work work = store.works.get(call.get("workId"));
            if (work == null || work.chorusType != 1) {
                throw new ApiError(NOT_JOINABLE, "this collab can't be joined");
            }
            return AppApi.bean(ChorusAccompanimentInfo.class, "resource", Store.fileUrl("packages/" + work.id + ".zip"));
        });
    }

    /**
     * The work of the id as the call's user may see it: there, and public unless the user's own.
     */
    static Store.Work visible(Store store, ApiCall call, String workId) throws ApiError {
        Store.Work work = store.works.get(workId);
        if (work == null) {
            throw new ApiError(NO_SUCH_WORK, "no such work");
        }
        if (work.secret && work.author != call.account()) {
            throw new ApiError(PRIVATE, "this work is private");
        }
        return work;
    }

    /**
     * The call's work (workId), which only its author may change.
     */
    private static Store.Work own(Store store, ApiCall call) throws ApiError {
        Store.Account account = call.user();
        Store.Work work = store.works.get(call.need("workId"));
        if (work == null) {
            throw new ApiError(NO_SUCH_WORK, "no such work");
        }
        if (work.author != account) {
            throw new ApiError(NOT_YOURS, "this work is someone else's");
        }
        return work;
    }

    /**
     * A listen of the work, which counts for its author's views too.
     */
    private static void listen(Store.Work work) {
        work.listens++;
        work.author.profile.setViewCount(work.author.profile.getViewCount() + 1);
    }

    static Comment comment(Store.Work work, String commentId) {
        for (Comment comment : work.comments) {
            if (comment.getCommentId().equals(commentId)) {
                return comment;
            }
        }
        return null;
    }

    /**
     * A comment as the app shows it: with its author's and the answered user's names as they are
     * now.
     */
    private static Comment shown(Store store, Comment kept) {
        Comment comment = AppApi.GSON.fromJson(AppApi.GSON.toJsonTree(kept), Comment.class);
        User author = store.account(kept.getAuthorId()).profile;
        comment.setNickname(author.getNickName());
        comment.setAvatar(author.getAvatar());
        if (kept.getRepliedUserId() != null) {
            comment.setRepliedUserNickname(store.account(kept.getRepliedUserId()).profile.getNickName());
        }
        return comment;
    }

    /**
     * The url of one of the user's images, by its id.
     */
    private static String image(Store.Account account, String imageId) throws ApiError {
        Photo photo = account.photo(imageId);
        if (photo == null) {
            throw new ApiError(AppApi.BAD_REQUEST, "no such image");
        }
        return photo.getUrl();
    }

    /**
     * A work as the app's work bean (or one of its subclasses) shows it, with its counts; its share
     * link is the address of its audio, its lyric that of its song's lines.
     */
    static <T extends Work> T work(Store store, Store.Work work, Class<T> type) {
        JsonObject song = work.musicId == null ? null : store.songs.get(work.musicId);
        T bean = AppApi.bean(type, "workId", work.id, "musicId", work.musicId, "musicName", work.name,
                "artists", song == null ? null : store.artistNames(song), "resource", Store.fileUrl(work.audio),
                "shareLink", Store.fileUrl(work.audio), "cover", work.cover, "slides", new ArrayList<>(work.slides),
                "description", work.description, "isPrivate", work.secret, "chorusType", work.chorusType,
                "duration", work.duration, "pubTimestamp", work.published / 1000, "userId", work.author.id(),
                "nickname", work.author.profile.getNickName(), "avatar", work.author.profile.getAvatar(),
                "author", author(work.author), "lyric", song == null ? null : Store.fileUrl("lyrics/" + work.musicId + ".lrc"),
                "listenNum", work.listens, "favouriteNum", work.favourites.size(), "commentNum", work.comments.size(),
                "transmitNum", work.shares.size());
        for (Store.Deed gift : work.gifts) {
            bean.setGiftAmount(bean.getGiftAmount() + gift.number);
            bean.setGiftCoins(bean.getGiftCoins() + gift.coins);
        }
        if (work.chorusType == 1) {
            int joins = 0;
            for (Store.Work other : store.works.values()) {
                joins += work.id.equals(other.originWorkId) ? 1 : 0;
            }
            ChorusStartInfo start = new ChorusStartInfo();
            start.setChorusCount(joins);
            bean.setChorusStartInfo(start);
        } else if (work.originWorkId != null && store.works.containsKey(work.originWorkId)) {
            ChorusJoinInfo join = new ChorusJoinInfo();
            join.setWorkId(work.originWorkId);
            join.setAuthor(author(store.works.get(work.originWorkId).author));
            bean.setChorusJoinInfo(join);
        }
        return bean;
    }

    private static FollowAbleUser author(Store.Account account) {
        return AppApi.GSON.fromJson(AppApi.GSON.toJsonTree(account.profile), FollowAbleUser.class);
    }
}
