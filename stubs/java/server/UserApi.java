package server;

import com.dalvotix.bean.CollabsData;
import com.dalvotix.bean.FollowAbleUser;
import com.dalvotix.bean.Image;
import com.dalvotix.bean.MyWork;
import com.dalvotix.bean.MyWorksData;
import com.dalvotix.bean.Photo;
import com.dalvotix.bean.PhotosData;
import com.dalvotix.bean.UserListResponse;
import com.dalvotix.bean.Work;
import com.dalvotix.ormlite.model.UserConf;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Users' profiles, their images and settings, their works, and the users a Facebook user's
 * friends are here.
 */
final class UserApi {

    static final int NO_SUCH_USER = 10102;
    static final int NICKNAME_TAKEN = 10113;
    /**
     * A gallery page; the client asks for the next one after the last image it holds.
     */
    static final int GALLERY_PAGE = 12;
    static final int SIGN_LENGTH = 140;
    static final int CHORUS_START = 1;

    private UserApi() {
    }

    /**
     * A page of the user's works that the viewer may see (others see no private ones), newest
     * first, after the work of the cursor: the chorus starts, or all the others.
     */
    private static List<Store.Work> page(Store store, Store.Account account, Store.Account viewer, String cursor,
                                         int size, boolean chorusStarts) {
        List<Store.Work> works = new ArrayList<>();
        for (Store.Work work : store.works.values()) {
            if (work.author == account && (work.chorusType == CHORUS_START) == chorusStarts
                    && (account == viewer || !work.secret)) {
                works.add(0, work);
            }
        }
        return AppApi.after(works, work -> work.id, cursor, size);
    }

    static void register(AppApi api) {
        final Store store = api.store;

        // A user's profile: the one asked for, or with no userId the signed-in user's own.
        api.get("v3/user/info", call -> {
            Store.Account account = FriendApi.owner(store, call);
            return FriendApi.seenBy(store, account, call.account());
        });

        // An image into the user's gallery, which the user can then take as avatar.
        api.post("v3/user/image/upload", call -> {
            Store.Account account = call.user();
            ApiCall.Part image = call.file("image");
            if (image == null || image.data.length == 0) {
                throw new ApiError(AppApi.BAD_REQUEST, "image is needed");
            }
            Photo photo = new Photo();
            photo.setImageId(String.valueOf(store.nextImageId()));
            photo.setUrl(Store.fileUrl(store.upload(image.fileName, image.data)));
            account.photos.add(photo);
            return AppApi.bean(Image.class, "imageId", photo.getImageId(), "url", photo.getUrl());
        });

        // The profile after the first sign-in: a nickname no one else has, and an avatar from
        // the user's images.
        api.post("v3/user/info/complete", call -> {
            Store.Account account = call.user();
            String nickname = call.need("nickName");
            if (store.nicknameTaken(nickname, account)) {
                throw new ApiError(NICKNAME_TAKEN, "this nickname is taken");
            }
            String imageId = call.get("imageId");
            if (imageId != null) {
                Photo avatar = account.photo(imageId);
                if (avatar == null) {
                    throw new ApiError(AppApi.BAD_REQUEST, "no such image");
                }
                account.profile.setAvatar(avatar.getUrl());
            }
            account.profile.setNickName(nickname);
            account.completed = true;
            return null;
        });

        // A user who left the profile screen without completing it keeps the nickname given
        // there, when free, and the profile counts as complete.
        api.post("v3/user/info/auto-complete", call -> {
            Store.Account account = call.user();
            String nickname = call.get("nickName");
            if (account.profile.getNickName() == null && nickname != null && !nickname.trim().isEmpty()
                    && !store.nicknameTaken(nickname, account)) {
                account.profile.setNickName(nickname);
            }
            account.completed = true;
            return null;
        });

        // The fields of the profile that the user edits, each checked as the app's screens
        // check it: a nickname of its own, "M" or "F", a past date, a signature of 140 at most.
        api.post("v3/user/info/update", call -> {
            Store.Account account = call.user();
            String nickname = call.get("nickName");
            if (nickname != null) {
                nickname = nickname.trim();
                if (nickname.isEmpty()) {
                    throw new ApiError(AppApi.BAD_REQUEST, "nickName is needed");
                }
                if (store.nicknameTaken(nickname, account)) {
                    throw new ApiError(NICKNAME_TAKEN, "this nickname is taken");
                }
            }
            String sex = call.get("sex");
            if (sex != null && !sex.equals("M") && !sex.equals("F")) {
                throw new ApiError(AppApi.BAD_REQUEST, "sex is M or F");
            }
            String birth = call.get("birthDate");
            if (birth != null) {
                try {
                    if (LocalDate.parse(birth).isAfter(LocalDate.now())) {
                        throw new ApiError(AppApi.BAD_REQUEST, "birthDate is to come");
                    }
                } catch (DateTimeParseException e) {
                    throw new ApiError(AppApi.BAD_REQUEST, "birthDate is yyyy-MM-dd");
                }
            }
            String sign = call.get("sign");
            if (sign != null && sign.length() > SIGN_LENGTH) {
                throw new ApiError(AppApi.BAD_REQUEST, "sign is " + SIGN_LENGTH + " characters at most");
            }
            if (nickname != null) {
                account.profile.setNickName(nickname);
            }
            if (sex != null) {
                account.profile.setSex(sex);
            }
            if (birth != null) {
                account.profile.setBirth(birth);
            }
            if (sign != null) {
                account.profile.setSign(sign);
            }
            return null;
        });

        api.post("v3/user/avatar/update", call -> {
            Store.Account account = call.user();
            Photo photo = account.photo(call.need("imageId"));
            if (photo == null) {
                throw new ApiError(AppApi.BAD_REQUEST, "no such image");
            }
            account.profile.setAvatar(photo.getUrl());
            return null;
        });

        // Where the user is: a country (by its calling code) and maybe a city of it.
        api.post("v3/user/location", call -> {
            Store.Account account = call.user();
            account.profile.setCountryCode(call.need("countryCode"));
            account.profile.setCountryName(call.get("countryName"));
            AppApi.set(account.profile, "countryAbbr", call.get("abbreviation"));
            account.profile.setCityName(call.get("city"));
            return null;
        });

        // A user's gallery, newest first, a page after the image of the given id; the avatar
        // is marked.
        api.get("v3/user/image/gallery", call -> {
            Store.Account account = FriendApi.owner(store, call);
            List<Photo> newestFirst = new ArrayList<>(account.photos);
            Collections.reverse(newestFirst);
            // one more than a page: whether there is more
            List<Photo> next = AppApi.after(newestFirst, Photo::getImageId, call.get("imageId"), GALLERY_PAGE + 1);
            ArrayList<Photo> page = new ArrayList<>();
            for (Photo photo : next.subList(0, Math.min(GALLERY_PAGE, next.size()))) {
                Photo shown = new Photo();
                shown.setImageId(photo.getImageId());
                shown.setUrl(photo.getUrl());
                shown.setIsAvatar(photo.getUrl().equals(account.profile.getAvatar()));
                page.add(shown);
            }
            return AppApi.bean(PhotosData.class, "gallery", page, "hasMore", next.size() > GALLERY_PAGE);
        });

        // Deletes images of the user's gallery (imageIds[0], imageIds[1] ...); the avatar stays.
        api.post("v3/user/image/delete", call -> {
            Store.Account account = call.user();
            List<Photo> doomed = new ArrayList<>();
            for (int i = 0; call.get("imageIds[" + i + "]") != null; i++) {
                Photo photo = account.photo(call.get("imageIds[" + i + "]"));
                if (photo == null) {
                    throw new ApiError(AppApi.BAD_REQUEST, "no such image");
                }
                if (photo.getUrl().equals(account.profile.getAvatar())) {
                    throw new ApiError(AppApi.BAD_REQUEST, "the avatar can't be deleted");
                }
                doomed.add(photo);
            }
            if (doomed.isEmpty()) {
                throw new ApiError(AppApi.BAD_REQUEST, "imageIds is needed");
            }
            account.photos.removeAll(doomed);
            return null;
        });

        // One of the user's push and privacy switches, by its name in the user's settings.
        api.post("v3/user/update-prefconf", call -> {
            Store.Account account = call.user();
            String name = call.need("prefName");
            JsonObject conf = AppApi.GSON.toJsonTree(account.conf).getAsJsonObject();
            if (name.equals("id") || !conf.has(name)) {
                throw new ApiError(AppApi.BAD_REQUEST, "no such setting");
            }
            conf.addProperty(name, call.getInt("value", 0) == 1);
            account.conf = AppApi.GSON.fromJson(conf, UserConf.class);
            return null;
        });

        // A user's works (the signed-in user's own with no userId) but their chorus starts, which
        // the user's collabs list, newest first, a page after the work of the given id; others
        // see no private ones.
        api.get("v3/user/works", call -> {
            Store.Account account = FriendApi.owner(store, call);
            ArrayList<MyWork> works = new ArrayList<>();
            for (Store.Work work : page(store, account, call.account(), call.get("workId"), call.getInt("size", 9), false)) {
                works.add(AppApi.GSON.fromJson(AppApi.GSON.toJsonTree(WorkApi.work(store, work, Work.class)), MyWork.class));
            }
            return AppApi.bean(MyWorksData.class, "works", works);
        });

        // The chorus starts of a user, newest first, with the number of users who joined each;
        // others see no private ones.
        api.get("v3/user/{userId}/chorus-start-works", call -> {
            Store.Account account = store.account(call.get("userId"));
            if (account == null) {
                throw new ApiError(NO_SUCH_USER, "no such user");
            }
            List<CollabsData.CollabWork> works = new ArrayList<>();
            String cursor = call.get("id") == null || call.get("id").isEmpty() ? null : call.get("id");
            for (Store.Work work : page(store, account, call.account(), cursor, 20, true)) {
                CollabsData.CollabWork collab = WorkApi.work(store, work, CollabsData.CollabWork.class);
                collab.setId(work.id);
                collab.setPublishedTimestamp((int) (work.published / 1000));
                for (Store.Work join : store.works.values()) {
                    if (work.id.equals(join.originWorkId)) {
                        collab.chorusCount++;
                    }
                }
                works.add(collab);
            }
            return AppApi.bean(CollabsData.class, "works", works);
        });

        // The users here among the given Facebook users (socialiteUserIds[0], [1] ...), each with
        // the Facebook id it was asked by.
        api.get("v3/friends/socialite/facebook/users", call -> {
            call.user();
            ArrayList<FollowAbleUser> users = new ArrayList<>();
            for (String id : call.firstValues().keySet().stream().filter(name -> name.startsWith("socialiteUserIds["))
                    .map(call::get).sorted().toArray(String[]::new)) {
                Store.Account account = store.accountBySocialite("facebook", id);
                if (account != null) {
                    FollowAbleUser user = FriendApi.seenBy(store, account, call.account());
                    user.setSocialiteUserId(id);
                    users.add(user);
                }
            }
            return AppApi.bean(UserListResponse.class, "users", users);
        });
    }

    /**
     * The user's profile as the API hands it out to the viewer (null for no one signed in): with
     * the user's settings, the levels the user's popularity and spending reached, and the counts
     * of the works and chorus starts the viewer may see.
     */
    static FollowAbleUser profile(Store store, Store.Account account, Store.Account viewer) {
        JsonObject singer = LevelApi.level(store, "singerLevels", "popularity", account.popularity);
        long spent = LevelApi.spent(account, null);
        JsonObject wealth = LevelApi.level(store, "wealthLevels", "consumeCoins", spent);
        int works = 0;
        int chorusStarts = 0;
        for (Store.Work work : store.works.values()) {
            if (work.author == account && (account == viewer || !work.secret)) {
                works++;
                chorusStarts += work.chorusType == CHORUS_START ? 1 : 0;
            }
        }
        AppApi.set(account.profile, "preferenceConf", account.conf, "popularity", account.popularity,
                "hierarchyName", singer.get("name").getAsString(), "hierarchyIcon", singer.get("icon").getAsString(),
                "hierarchyLogo", singer.get("logo").getAsString(), "consumeCoins", spent,
                "wealthHierarchyName", wealth.get("name").getAsString(),
                "wealthHierarchyIcon", wealth.get("icon").getAsString(),
                "wealthHierarchyLogo", wealth.get("logo").getAsString());
        return AppApi.set(AppApi.GSON.fromJson(AppApi.GSON.toJsonTree(account.profile), FollowAbleUser.class),
                "workCount", works, "workChorusStart", chorusStarts);
    }
}
