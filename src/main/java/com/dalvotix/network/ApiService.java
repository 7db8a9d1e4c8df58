/*
 * Declares the backend's HTTP endpoints for Retrofit, which generates the implementation. Each
 * method returns an RxJava Observable that sends its request when subscribed and emits the
 * response converted to the declared type. Every method but fetchUrl wraps its payload bean in
 * ServerResponse. Paths are relative to the base URL of the Retrofit instance that creates the
 * service, except fetchUrl, which takes its URL at call time. Reads are GETs with query or path
 * parameters, most writes are form-encoded POSTs, and two methods send a caller-built RequestBody.
 * Many GETs also carry a boolean getCache request header, which never appears in the URL.
 */
package com.dalvotix.network;

import com.dalvotix.bean.AccompanimentList;
import com.dalvotix.bean.BannerData;
import com.dalvotix.bean.BillList;
import com.dalvotix.bean.BoomResponse;
import com.dalvotix.bean.ChorusAccompanimentInfo;
import com.dalvotix.bean.CollabsData;
import com.dalvotix.bean.CommentGift;
import com.dalvotix.bean.CommentResponse;
import com.dalvotix.bean.CommentsData;
import com.dalvotix.bean.CommonInfo;
import com.dalvotix.bean.FavouriteResponse;
import com.dalvotix.bean.FavouriteUserResponse;
import com.dalvotix.bean.FeedsData;
import com.dalvotix.bean.FollowAbleUser;
import com.dalvotix.bean.GiftData;
import com.dalvotix.bean.GiftFeedData;
import com.dalvotix.bean.GiftUserData;
import com.dalvotix.bean.LatestsWorkResponse;
import com.dalvotix.bean.LoginResponse;
import com.dalvotix.bean.MessageRecommendData;
import com.dalvotix.bean.MessagesCommentsResponse;
import com.dalvotix.bean.MobileSource;
import com.dalvotix.bean.MusicSearchSuggestData;
import com.dalvotix.bean.MyWorksData;
import com.dalvotix.bean.NationalitiesResponse;
import com.dalvotix.bean.PayOrder;
import com.dalvotix.bean.PayResult;
import com.dalvotix.bean.PhotosData;
import com.dalvotix.bean.PickWorksData;
import com.dalvotix.bean.ProductList;
import com.dalvotix.bean.RankListWorksData;
import com.dalvotix.bean.RecommendUserData;
import com.dalvotix.bean.SingerCategoryData;
import com.dalvotix.bean.SingerData;
import com.dalvotix.bean.SingerLevel;
import com.dalvotix.bean.SongCategoryData;
import com.dalvotix.bean.SongCollabInfo;
import com.dalvotix.bean.SongDetail;
import com.dalvotix.bean.SongListData;
import com.dalvotix.bean.SongsData;
import com.dalvotix.bean.StartupResponse;
import com.dalvotix.bean.Tag;
import com.dalvotix.bean.TagList;
import com.dalvotix.bean.TaskList;
import com.dalvotix.bean.TaskResponse;
import com.dalvotix.bean.ThirdLoginResponse;
import com.dalvotix.bean.UploadTask;
import com.dalvotix.bean.UploadWorkResponse;
import com.dalvotix.bean.UserListResponse;
import com.dalvotix.bean.UserWorkRank;
import com.dalvotix.bean.WealthLevel;
import com.dalvotix.bean.WealthRankResponse;
import com.dalvotix.bean.WorkList;
import com.dalvotix.bean.WorkResponse;
import com.dalvotix.bean.WorkSheetData;
import com.dalvotix.songengine.bean.SongDownloadInfo;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

import io.reactivex.Observable;

import java.util.Map;

import okhttp3.RequestBody;

/**
 * Retrofit
 * Service API
 * <p/>
 */
public interface ApiService {

    @FormUrlEncoded
    @POST("startup")
    Observable<ServerResponse<StartupResponse.DataBean>> getStartupData(@FieldMap Map<String, String> map);

    /**
     * useCache is sent as the header getCache with the text true or false.
     */
    @GET("banners")
    Observable<ServerResponse<BannerData>> getBanners(@Header("getCache") boolean useCache);


    @GET("musics/hots")
    Observable<ServerResponse<SongsData>> getRankSongs(@Query("id") String id, @Header("getCache") boolean useCache);

    /**
     * Takes no arguments and carries no getCache header.
     */
    @GET("nationalities")
    Observable<ServerResponse<NationalitiesResponse.NationalitieData>> getNationalities();

    /**
     * feedId and type are each omitted when null, so feedId null with type t gives
     * messages/feeds?type=t.
     */
    @GET("messages/feeds")
    Observable<ServerResponse<FeedsData>> getFeedsByType(@Query("feedId") String feedId,
                                          @Query("type") String type,
                                          @Header("getCache") boolean useCache);

    /**
     * There are no form fields or body parameter, so the POST body is empty and the path alone
     * names the action.
     */
    @POST("messages/feeds/followed/read")
    Observable<ServerResponse<Object>> readFollowedFeeds();

    @GET("user/recommend")
    Observable<ServerResponse<RecommendUserData>> getRecommendedUsers(@Query("id") String id);

    /**
     * Takes the same id query as getRecommendedUsers but on a separate path.
     */
    @GET("user/recommend/no-followed")
    Observable<ServerResponse<RecommendUserData>> getRecommendedUsersNoFollow(@Query("id") String id);

    @GET("messages/editor-recommends")
    Observable<ServerResponse<MessageRecommendData>> getRecommendMessages(@Query("id") String id);

    /**
     * feedId is omitted when null, leaving only the getCache header to vary.
     */
    @GET("messages/feeds/gifts")
    Observable<ServerResponse<GiftFeedData>> getGiftFeeds(@Query("feedId") String feedId, @Header("getCache") boolean useCache);

    @GET("messages/feeds/comments")
    Observable<ServerResponse<MessagesCommentsResponse.DataBean>> getMessageComments(@Query("feedId") String feedId,
                                                                         @Header("getCache") boolean useCache);

    @GET("hierarchy/userHierarchyInfo")
    Observable<ServerResponse<SingerLevel>> getSingerLevel(@Query("userId") String userId);

    @GET("hierarchy/userWealthInfo")
    Observable<ServerResponse<WealthLevel>> getWealthLevel(@Query("userId") String userId);

    @GET("works/latest")
    Observable<ServerResponse<LatestsWorkResponse.LatestsWorkData>> fetchLatestWorks(@Query("workId") String workId,
                                                                          @Header("getCache") boolean useCache);

    /**
     * Retrofit repeats workIds[] once for each vararg, so ids a and b send two workIds[]
     * parameters; null elements are skipped and a call with no ids sends none.
     */
    @GET("works/comments-gifts")
    Observable<ServerResponse<CommentGift>> getCommentsGifts(@Query("workIds[]") String... ids);

    /**
     * An absolute url is requested as given, and a relative one resolves against the base URL. The
     * body comes back as a String with no ServerResponse wrapper.
     */
    @GET
    Observable<String> fetchUrl(@Url String url);

    @GET("musics/categories")
    Observable<ServerResponse<SongCategoryData>> getSongCategories(@Header("getCache") boolean useCache);

    @GET("musics/sheet/{sheetId}")
    Observable<ServerResponse<SongListData>> getSheetSongs(@Path("sheetId") String sheetId);

    /**
     * The query string comes only from the map, and getStyleFilteredSongs below takes the same
     * kind of map on another path.
     */
    @GET("musics")
    Observable<ServerResponse<SongsData>> getSongs(@QueryMap Map<String, String> map);

    @GET("musics/filter/style")
    Observable<ServerResponse<SongsData>> getStyleFilteredSongs(@QueryMap Map<String, String> map);

    /**
     * Only the getCache header varies between calls.
     */
    @GET("musics/recommends")
    Observable<ServerResponse<SongsData>> getRecommendedSongs(@Header("getCache") boolean useCache);

    @GET("works/selections")
    Observable<ServerResponse<PickWorksData>> getPickWorks(@Query("selectionId") String selectionId, @Header("getCache") boolean useCache);

    /**
     * The Java parameter user_id is sent as the query id. size is a primitive int, so it is always
     * sent, 0 included.
     */
    @GET("works/favourites")
    Observable<ServerResponse<FavouriteUserResponse>> getFavouriteUsers(@Query("id") String user_id, @Query("workId") String workId, @Query("size") int size);

    /**
     * commentId is an optional query, omitted when null.
     */
    @GET("works/comments")
    Observable<ServerResponse<CommentsData>> getWorkComments(@Query("workId") String workId, @Query("commentId") String commentId);

    /**
     * A null String field is dropped from the form, so commentId, repliedUserId or giftFeedId can
     * be left out by passing null. commentType is an int and is always sent.
     */
    @POST("works/comment")
    @FormUrlEncoded
    Observable<ServerResponse<CommentResponse.DataBean>> postComment(@Field("workId") String workId,
                                                            @Field("comment") String content,
                                                            @Field("commentId") String commentId,
                                                            @Field("commentType") int type,
                                                            @Field("repliedUserId") String repliedUserId,
                                                            @Field("giftFeedId") String giftFeedId);

    @POST("works/comment/delete")
    @FormUrlEncoded
    Observable<ServerResponse<Object>> deleteComment(@Field("commentId") String commentId);

    /**
     * The map's entries become the form fields; the returned UploadTask shares the works/2step
     * path prefix with uploadWorkTwoStep.
     */
    @POST("works/2step/upload-task")
    @FormUrlEncoded
    Observable<ServerResponse<UploadTask>> createUploadTask(@FieldMap Map<String, String> map);


    /**
     * The body is empty; the task is identified only by the taskId path segment.
     */
    @POST("works/2step/upload/{taskId}")
    Observable<ServerResponse<UploadWorkResponse.UploadWorkData>> uploadWorkTwoStep(@Path("taskId") String taskId);

    @GET("musics/download")
    Observable<ServerResponse<SongDownloadInfo.DownloadInfo>> getSongDownloadInfo(@Query("musicId") String musicId);

    /**
     * Same path, query and result type as getSongDownloadInfo; only the Java name differs.
     */
    @GET("musics/download")
    Observable<ServerResponse<SongDownloadInfo.DownloadInfo>> getMusicDownloadInfo(@Query("musicId") String musicId);

    @GET("works/{workId}/chorus-accompaniment")
    Observable<ServerResponse<ChorusAccompanimentInfo>> getChorusAccompaniment(@Path("workId") String workId);

    /**
     * The country travels in the X-CountryAbbr header rather than the query; Retrofit omits a
     * header whose value is null.
     */
    @GET("works/ranks/country")
    Observable<ServerResponse<RankListWorksData>> getCountryRanks(@Header("X-CountryAbbr") String countryAbbr,
                                                         @Header("getCache") boolean useCache);

    @GET("works/ranks/global")
    Observable<ServerResponse<RankListWorksData>> getGlobalRanks(@Header("getCache") boolean useCache);

    @GET("works/ranks/new-personality")
    Observable<ServerResponse<RankListWorksData>> getNewPersonalityRanks(@Header("getCache") boolean useCache);

    /**
     * userId fills the path, while id is an optional query left out when null.
     */
    @GET("user/{userId}/chorus-start-works")
    Observable<ServerResponse<CollabsData>> fetchCollabs(@Path("userId") String userId, @Query("id") String id);

    @GET("works/chorus-start/{workId}/chorus-joins")
    Observable<ServerResponse<CollabsData>> getChorusJoins(@Path("workId") String workId, @Query("id") String id);

    /**
     * basic is a plain String query, and a null basic leaves the query off.
     */
    @GET("musics/{musicId}")
    Observable<ServerResponse<SongDetail>> getSongDetail(@Path("musicId") String musicId, @Query("basic") String basic);

    /**
     * A form POST that returns ranking data; size and coinAmount are ints, so both fields are
     * always present.
     */
    @FormUrlEncoded
    @POST("gifts/workRank")
    Observable<ServerResponse<GiftUserData>> getGiftUsers(@Field("workId") String workId, @Field("size") int size, @Field("coinAmount") int coinAmount);

    @GET("gifts/userWorkRank")
    Observable<ServerResponse<UserWorkRank>> getUserWorkRank(@Query("workId") String workId);

    @GET("dailyTask/list")
    Observable<ServerResponse<TaskList>> getTaskList(@Header("getCache") boolean useCache);

    /**
     * Another POST with an empty body.
     */
    @POST("dailyTask/dailyTaskInvite")
    Observable<ServerResponse<Object>> inviteDailyTask();

    /**
     * Both fields are Strings, and each is dropped from the form when null.
     */
    @POST("dailyTask/dailyTaskAward")
    @FormUrlEncoded
    Observable<ServerResponse<TaskResponse>> awardDailyTask(@Field("taskId") String taskId, @Field("type") String type);

    /**
     * type and rankId are omitted when null, while size is always sent.
     */
    @GET("hierarchy/wealthRank")
    Observable<ServerResponse<WealthRankResponse>> getWealthRanks(@Query("type") String type, @Query("size") int size, @Query("rankId") String rankId);

    /**
     * The form field is named user_id, in snake case unlike the other fields here; unfollowUser
     * uses the same field on its own path.
     */
    @FormUrlEncoded
    @POST("friends/follow")
    Observable<ServerResponse<Object>> followUser(@Field("user_id") String user_id);

    @FormUrlEncoded
    @POST("friends/unfollow")
    Observable<ServerResponse<Object>> unfollowUser(@Field("user_id") String user_id);

    @FormUrlEncoded
    @POST("messages/transmit")
    Observable<ServerResponse<Object>> shareWorkToChannel(@Field("workId") String workId,
                                                 @Field("channel") String channel);


    /**
     * The caller builds the RequestBody, so its bytes and media type are sent unchanged with no
     * form encoding; validatePayOrder below works the same way.
     */
    @POST("user/accompaniment/sync")
    Observable<ServerResponse<AccompanimentList>> getAccompanimentSync(@Body RequestBody body);

    @FormUrlEncoded
    @POST("user/image/delete")
    Observable<ServerResponse<Object>> deleteImage(@FieldMap Map<String, String> map);

    /**
     * Shares its path with getGallery; with userId null the two send identical requests.
     */
    @GET("user/image/gallery")
    Observable<ServerResponse<PhotosData>> getImageGallery(@Query("imageId") String imageId, @Query("userId") String userId);

    @GET("user/image/gallery")
    Observable<ServerResponse<PhotosData>> getGallery(@Query("imageId") String imageId);

    @GET("gifts/lists")
    Observable<ServerResponse<GiftData>> getGiftLists();

    /**
     * The Java parameter count is sent as the form field number.
     */
    @POST("gifts/sendToWork")
    @FormUrlEncoded
    Observable<ServerResponse<Object>> sendGiftToWork(@Field("workId") String workId, @Field("giftId") String giftId, @Field("number") int count);

    /**
     * Same path as getSelfUserInfo; a null user_id drops the userId query, making the two requests
     * identical.
     */
    @GET("user/info")
    Observable<ServerResponse<FollowAbleUser>> getUserInfoById(@Query("userId") String user_id);

    @GET("user/info")
    Observable<ServerResponse<FollowAbleUser>> getSelfUserInfo();

    @FormUrlEncoded
    @POST("user/info/update")
    Observable<ServerResponse<Object>> updateUserInfo(@FieldMap Map<String, String> map);

    /**
     * Either field is left out of the form when passed as null.
     */
    @FormUrlEncoded
    @POST("user/info/complete")
    Observable<ServerResponse<Object>> completeUserInfo(@Field("imageId") String imageId, @Field("nickName") String nickName);

    @FormUrlEncoded
    @POST("user/info/auto-complete")
    Observable<ServerResponse<Object>> updateAutoNickname(@Field("nickName") String nickName);

    @GET("user/common-info")
    Observable<ServerResponse<CommonInfo>> getCommonInfo();

    @FormUrlEncoded
    @POST("works/favourite")
    Observable<ServerResponse<FavouriteResponse.DataBean>> favouriteWork(@Field("workId") String workId);

    @GET("works/detail")
    Observable<ServerResponse<WorkResponse.workData>> getWorkDetail(@Query("workId") String workId);

    /**
     * type selects the path segment and the rest are queries: type t, tag g, size 20 and id null
     * give works/tag/t?tag=g&size=20.
     */
    @GET("works/tag/{type}")
    Observable<ServerResponse<WorkList>> fetchTagWorks(@Path("type") String type,
                                            @Query("tag") String tag,
                                            @Query("size") int size,
                                            @Query("id") String id);

    @FormUrlEncoded
    @POST("user/password/init")
    Observable<ServerResponse<Object>> initPassword(@Field("password") String password);

    /**
     * Takes an image id string, not image data.
     */
    @FormUrlEncoded
    @POST("user/avatar/update")
    Observable<ServerResponse<Object>> updateAvatar(@Field("imageId") String imageId);

    @FormUrlEncoded
    @POST("user/password/update")
    Observable<ServerResponse<Object>> updatePassword(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("user/password/reset")
    Observable<ServerResponse<Object>> resetPassword(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("news/create")
    Observable<ServerResponse<Object>> createNews(@Field("workId") String workId,
                                         @Field("desc") String desc,
                                         @Field("type") String type);

    @FormUrlEncoded
    @POST("news/delete")
    Observable<ServerResponse<Object>> deleteNews(@Field("newsId") String newsId);

    @FormUrlEncoded
    @POST("works/modify-work")
    Observable<ServerResponse<Object>> modifyWork(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("works/delete")
    Observable<ServerResponse<Object>> deleteWork(@Field("workId") String workId);

    @GET("artists/categories")
    Observable<ServerResponse<SingerCategoryData>> getSingerCategories(@Header("getCache") boolean useCache);

    @GET("artists")
    Observable<ServerResponse<SingerData>> getArtists(@Query("category") String category);

    /**
     * The map supplies the fields for the captcha request; sendPasswordResetCaptcha below takes
     * the same kind of map.
     */
    @FormUrlEncoded
    @POST("verification/mobile-bind/captcha")
    Observable<ServerResponse<Object>> sendMobileBindCaptcha(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("verification/password-reset/captcha")
    Observable<ServerResponse<Object>> sendPasswordResetCaptcha(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("user/mobile/bind")
    Observable<ServerResponse<Object>> bindMobile(@FieldMap Map<String, String> params);

    /**
     * All login fields come from the map; the response type is shared with loginTudc.
     */
    @FormUrlEncoded
    @POST("passport/login")
    Observable<ServerResponse<LoginResponse.DataBean>> login(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("passport/tudc/login")
    Observable<ServerResponse<LoginResponse.DataBean>> loginTudc(@Field("countryCode") String countryCode,
                                                        @Field("mobile") String mobile,
                                                        @Field("password") String password,
                                                        @Field("tudcTicket") String tudcTicket);

    /**
     * thirdName becomes a path segment, so a value x posts the map's fields to
     * passport/socialite/x/login.
     */
    @FormUrlEncoded
    @POST("passport/socialite/{thirdName}/login")
    Observable<ServerResponse<ThirdLoginResponse.ThirdLoginData>> thirdPartyLogin(@Path("thirdName") String thirdName,
                                                                          @FieldMap Map<String, String> params);

    /**
     * Logout is a GET with no parameters.
     */
    @GET("passport/logout")
    Observable<ServerResponse<Object>> logout();

    /**
     * priceAmountMicros is a String, so the caller decides how the number is formatted before it
     * is sent.
     */
    @FormUrlEncoded
    @POST("pay/order/create")
    Observable<ServerResponse<PayOrder>> createPayOrder(@Field("productId") String productId,
                                               @Field("priceAmountMicros") String priceAmountMicros,
                                               @Field("priceCurrencyCode") String priceCurrencyCode);

    @POST("pay/order/validate")
    Observable<ServerResponse<PayResult>> validatePayOrder(@Body RequestBody jsonBody);

    /**
     * Pages with size plus an optional billId, which is omitted when null.
     */
    @GET("pay/bill/list")
    Observable<ServerResponse<BillList>> getBillList(@Query("size") int size, @Query("billId") String billId);

    @GET("pay/product/list")
    Observable<ServerResponse<ProductList>> getProductList();

    /**
     * Returns the same ProductList type as getProductList from a different path.
     */
    @GET("boomcoin/products")
    Observable<ServerResponse<ProductList>> getBoomcoinProducts();

    /**
     * Takes no parameters; its result type matches that of the exchange call below.
     */
    @GET("boomcoin/order/check")
    Observable<ServerResponse<BoomResponse>> checkBoomcoinOrder();

    @FormUrlEncoded
    @POST("boomcoin/exchange")
    Observable<ServerResponse<BoomResponse>> exchangeBoomcoin(@Field("productId") String productId);

    @FormUrlEncoded
    @POST("notification/user/push-alias")
    Observable<ServerResponse<Object>> pushAlias(@Field("alias") String alias);

    /**
     * value is an int, so it is always sent, even as 0.
     */
    @FormUrlEncoded
    @POST("user/update-prefconf")
    Observable<ServerResponse<Object>> updatePreference(@Field("prefName") String prefName, @Field("value") int value);

    /**
     * Boxed Double and Integer let callers pass null. countryCode is sent as "countryCode" and
     * countryAbbr as "abbreviation".
     */
    @FormUrlEncoded
    @POST("user/location")
    Observable<ServerResponse<Object>> updateLocation(@Field("longitude") Double longitude,
                                             @Field("latitude") Double latitude,
                                             @Field("countryCode") String countryCode,
                                             @Field("countryName") String countryName,
                                             @Field("abbreviation") String countryAbbr,
                                             @Field("city") String city,
                                             @Field("auto") Integer auto);

    /**
     * The path works/sheets differs from getSheetSongs' musics/sheet, although both take a
     * sheetId.
     */
    @GET("works/sheets/{sheetId}")
    Observable<ServerResponse<WorkSheetData>> getWorkSheet(@Path("sheetId") String sheetId);

    /**
     * Filters and paging come from the map's entries.
     */
    @GET("user/works")
    Observable<ServerResponse<MyWorksData>> getUserWorks(@QueryMap Map<String, String> params);

    @GET("musics/{musicId}/chorus-start-work/existence")
    Observable<ServerResponse<SongCollabInfo>> checkChorusStartExistence(@Path("musicId") String musicId);

    /**
     * search is omitted when null, giving a bare musics/search/suggest request.
     */
    @GET("musics/search/suggest")
    Observable<ServerResponse<MusicSearchSuggestData>> getMusicSearchSuggestions(@Query("search") String search);

    /**
     * The search the suggestions above belong to; the caller sends search, page, size and musicId.
     */
    @GET("musics/search")
    Observable<ServerResponse<SongsData>> searchSongs(@QueryMap Map<String, String> map);

    /**
     * Any field passed as null is left out of the submitted form.
     */
    @FormUrlEncoded
    @POST("help/music/search/feedback")
    Observable<ServerResponse<Object>> submitMusicSearchFeedback(@Field("musicName") String musicName,
                                                        @Field("artistName") String artistName,
                                                        @Field("language") String language,
                                                        @Field("other") String other);

    @FormUrlEncoded
    @POST("help/music/accompaniment/feedback")
    Observable<ServerResponse<Object>> submitAccompanimentFeedback(@Field("musicId") String musicId,
                                                          @Field("musicName") String musicName,
                                                          @Field("artistName") String artistName,
                                                          @Field("accompanimentVersion") String accompanimentVersion,
                                                          @Field("type") String type);

    @GET("works/tag-info")
    Observable<ServerResponse<Tag>> getTagInfo(@Query("tag") String tag);

    @GET("user/mobile-source")
    Observable<ServerResponse<MobileSource>> getMobileSource(@Query("countryCode") String countryCode, @Query("mobile") String mobile);

    /**
     * Posts only a status field, yet returns the UserListResponse type that getUsersInfoMulti also
     * returns.
     */
    @FormUrlEncoded
    @POST("user/im-user-status")
    Observable<ServerResponse<UserListResponse>> updateImStatus(@Field("status") String status);

    /**
     * A form POST that returns user data; the map supplies every field.
     */
    @FormUrlEncoded
    @POST("user/info-multi")
    Observable<ServerResponse<UserListResponse>> getUsersInfoMulti(@FieldMap Map<String, String> params);

    @GET("friends/socialite/facebook/users")
    Observable<ServerResponse<UserListResponse>> getFacebookFriends(@QueryMap Map<String, String> options);

    /**
     * The Java parameter query is sent as nickname.
     */
    @GET("friends/users")
    Observable<ServerResponse<UserListResponse>> searchFriends(@Query("nickname") String query);

    /**
     * search_mode is sent as the query force, and query as tag.
     */
    @GET("works/search-tags")
    Observable<ServerResponse<TagList>> searchTags(@Query("tag") String query, @Query("force") String search_mode);

    /**
     * Deletion is requested with a GET; the id travels in the query, and a null id is left out.
     */
    @GET("user/accompaniment/delete")
    Observable<ServerResponse<Object>> deleteAccompaniment(@Query("id") String accompanimentId);

    /**
     * An empty-bodied POST identified only by the workId path segment.
     */
    @POST("works/{workId}/listen-count")
    Observable<ServerResponse<Object>> countListen(@Path("workId") String workId);

}
