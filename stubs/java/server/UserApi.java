package server;

import com.dalvotix.bean.FollowAbleUser;
import com.dalvotix.bean.Image;
import com.dalvotix.bean.Photo;
import com.dalvotix.bean.PhotosData;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Users' profiles and their images.
 */
final class UserApi {

    static final int NO_SUCH_USER = 10102;
    static final int NICKNAME_TAKEN = 10113;

    private UserApi() {
    }

    static void register(AppApi api) {
        final Store store = api.store;

        // A user's profile: the one asked for, or with no userId the signed-in user's own.
        api.get("v3/user/info", call -> {
            Store.Account account = call.get("userId") == null ? call.user() : store.account(call.get("userId"));
            if (account == null) {
                throw new ApiError(NO_SUCH_USER, "no such user");
            }
            return AppApi.GSON.fromJson(AppApi.GSON.toJsonTree(account.profile), FollowAbleUser.class);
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

        // The user's gallery, newest first, a page at a time after the image of the given id.
        api.get("v3/user/image/gallery", call -> {
            Store.Account account = call.get("userId") == null ? call.user() : store.account(call.get("userId"));
            if (account == null) {
                throw new ApiError(NO_SUCH_USER, "no such user");
            }
            ArrayList<Photo> newestFirst = new ArrayList<>(account.photos);
            Collections.reverse(newestFirst);
            int from = newestFirst.indexOf(account.photo(call.get("imageId"))) + 1;
            int to = Math.min(from + store.data.get("pageSize").getAsInt(), newestFirst.size());
            PhotosData answer = new PhotosData();
            answer.setGallery(new ArrayList<>(newestFirst.subList(from, to)));
            answer.setHasMore(to < newestFirst.size());
            return answer;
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
    }
}
