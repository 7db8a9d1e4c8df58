package server;

import com.dalvotix.bean.ChorusAccompanimentInfo;
import com.dalvotix.bean.ChorusJoinInfo;
import com.dalvotix.bean.ChorusStartInfo;
import com.dalvotix.bean.FollowAbleUser;
import com.dalvotix.bean.Photo;
import com.dalvotix.bean.UploadTask;
import com.dalvotix.bean.UploadWorkResponse;
import com.dalvotix.bean.Work;
import com.dalvotix.bean.WorkResponse;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Users' works. A take is published in two steps: the app asks for an upload task, telling about
 * the work (song, or a name for free singing; collab type; description, cover and slides from
 * the user's images; privacy), posts the audio file to the task's presigned address with the
 * task's form fields, then asks for the work to be made from the task. A work's audio is then
 * served as a file of the server; a collab ("chorusType" 1) can be joined by singing over its
 * author's take.
 */
final class WorkApi {

    static final int NO_SUCH_WORK = 10402;
    /**
     * A collab that can't be joined: it isn't one, or it is gone.
     */
    static final int NOT_JOINABLE = 10430;
    static final int NOT_UPLOADED = 10450;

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
            return AppApi.bean(UploadWorkResponse.UploadWorkData.class, "workId", work.id, "url", Store.fileUrl(work.audio));
        });

        // A work; a private one only for its author.
        api.get("v3/works/detail", call -> {
            Store.Work work = store.works.get(call.need("workId"));
            if (work == null || (work.secret && work.author != call.account())) {
                throw new ApiError(NO_SUCH_WORK, "no such work");
            }
            return AppApi.bean(WorkResponse.workData.class, "work", work(store, work, Work.class));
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
     * A work as the app's work bean (or one of its subclasses) shows it; its share link is the
     * address of its audio.
     */
    static <T extends Work> T work(Store store, Store.Work work, Class<T> type) {
        JsonObject song = work.musicId == null ? null : store.songs.get(work.musicId);
        T bean = AppApi.bean(type, "workId", work.id, "musicId", work.musicId, "musicName", work.name,
                "artists", song == null ? null : store.artistNames(song), "resource", Store.fileUrl(work.audio),
                "shareLink", Store.fileUrl(work.audio), "cover", work.cover, "slides", new ArrayList<>(work.slides),
                "description", work.description, "isPrivate", work.secret, "chorusType", work.chorusType,
                "duration", work.duration, "pubTimestamp", work.published / 1000, "userId", work.author.id(),
                "nickname", work.author.profile.getNickName(), "avatar", work.author.profile.getAvatar(),
                "author", author(work.author));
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
