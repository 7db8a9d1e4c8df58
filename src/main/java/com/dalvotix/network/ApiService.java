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

import d.b.a_2;
import d.b.c_2;
import d.b.d_2;
import d.b.f;
import d.b.i;
import d.b.o;
import d.b.s;
import d.b.t;
import d.b.u;
import d.b.x;

import io.reactivex.e;

import java.util.Map;

import okhttp3.RequestBody;

/**
 * Retrofit
 * Service API
 * <p/>
 */
public interface ApiService {

    /**
     * Every field comes from map, so the caller sets all names and values; nothing is fixed here.
     */
    @d.b.e
    @o(a = "startup")
    e<ServerResponse<StartupResponse.DataBean>> getStartupData(@d_2 Map<String, String> map);

    /**
     * The useCache flag goes under the name "getCache". Every list call below that takes the flag
     * uses that same name.
     */
    @f(a = "banners")
    e<ServerResponse<BannerData>> getBanners(@i(a = "getCache") boolean useCache);


    @f(a = "musics/hots")
    e<ServerResponse<SongsData>> getHotSongs(@t(a = "id") String id, @i(a = "getCache") boolean useCache);

    @f(a = "nationalities")
    e<ServerResponse<NationalitiesResponse.NationalitieData>> getNationalities();

    /**
     * feedId, type and the getCache flag are the only values; feedId and type are plain strings
     * whose text the caller chooses.
     */
    @f(a = "messages/feeds")
    e<ServerResponse<FeedsData>> getFeeds(@t(a = "feedId") String feedId,
                                          @t(a = "type") String type,
                                          @i(a = "getCache") boolean useCache);

    /**
     * Takes no arguments, so the request carries nothing but the path.
     */
    @o(a = "messages/feeds/followed/read")
    e<ServerResponse<Object>> readFollowedFeeds();

    @f(a = "user/recommend")
    e<ServerResponse<RecommendUserData>> getRecommendedUsers(@t(a = "id") String id);

    @f(a = "user/recommend/no-followed")
    e<ServerResponse<RecommendUserData>> getRecommendedUsersNoFollow(@t(a = "id") String id);

    @f(a = "messages/editor-recommends")
    e<ServerResponse<MessageRecommendData>> getEditorRecommends(@t(a = "id") String id);

    @f(a = "messages/feeds/gifts")
    e<ServerResponse<GiftFeedData>> getGiftFeeds(@t(a = "feedId") String feedId, @i(a = "getCache") boolean useCache);

    @f(a = "messages/feeds/comments")
    e<ServerResponse<MessagesCommentsResponse.DataBean>> getCommentFeeds(@t(a = "feedId") String feedId,
                                                                         @i(a = "getCache") boolean useCache);

    @f(a = "hierarchy/userHierarchyInfo")
    e<ServerResponse<SingerLevel>> getSingerLevel(@t(a = "userId") String userId);

    @f(a = "hierarchy/userWealthInfo")
    e<ServerResponse<WealthLevel>> getWealthLevel(@t(a = "userId") String userId);

    @f(a = "works/latest")
    e<ServerResponse<LatestsWorkResponse.LatestsWorkData>> getLatestWork(@t(a = "workId") String workId,
                                                                          @i(a = "getCache") boolean useCache);

    /**
     * The name keeps its literal "[]" suffix. ids is varargs, so a call with no ids still
     * compiles.
     */
    @f(a = "works/comments-gifts")
    e<ServerResponse<CommentGift>> getCommentsGifts(@t(a = "workIds[]") String... ids);

    /**
     * No path is fixed; url alone picks the target. The result stays a raw String instead of being
     * read into a ServerResponse bean.
     */
    @f
    e<String> fetchUrl(@x String url);

    @f(a = "musics/categories")
    e<ServerResponse<SongCategoryData>> getSongCategories(@i(a = "getCache") boolean useCache);

    @f(a = "musics/sheet/{sheetId}")
    e<ServerResponse<SongListData>> getSheetSongs(@s(a = "sheetId") String sheetId);

    /**
     * All filter values come from map; none are fixed here.
     */
    @f(a = "musics")
    e<ServerResponse<SongsData>> getSongs(@u Map<String, String> map);

    @f(a = "musics/filter/style")
    e<ServerResponse<SongsData>> getStyleFilteredSongs(@u Map<String, String> map);

    @f(a = "musics/recommends")
    e<ServerResponse<SongsData>> getRecommendedSongs(@i(a = "getCache") boolean useCache);

    @f(a = "works/selections")
    e<ServerResponse<PickWorksData>> getSelections(@t(a = "selectionId") String selectionId, @i(a = "getCache") boolean useCache);

    /**
     * Wire names are the quoted strings, not the Java names: user_id is sent as "id" here.
     */
    @f(a = "works/favourites")
    e<ServerResponse<FavouriteUserResponse>> getFavouriteUsers(@t(a = "id") String user_id, @t(a = "workId") String workId, @t(a = "size") int size);

    @f(a = "works/comments")
    e<ServerResponse<CommentsData>> getWorkComments(@t(a = "workId") String workId, @t(a = "commentId") String commentId);

    /**
     * content goes out as "comment" and type as "commentType". Renaming the Java parameters
     * changes nothing on the wire; renaming the quoted names does.
     */
    @o(a = "works/comment")
    @d.b.e
    e<ServerResponse<CommentResponse.DataBean>> postComment(@c_2(a = "workId") String workId,
                                                            @c_2(a = "comment") String content,
                                                            @c_2(a = "commentId") String commentId,
                                                            @c_2(a = "commentType") int type,
                                                            @c_2(a = "repliedUserId") String repliedUserId,
                                                            @c_2(a = "giftFeedId") String giftFeedId);

    @o(a = "works/comment/delete")
    @d.b.e
    e<ServerResponse<Object>> deleteComment(@c_2(a = "commentId") String commentId);

    /**
     * Shares the works/2step prefix with uploadWorkTwoStep, which takes a taskId in its path.
     */
    @o(a = "works/2step/upload-task")
    @d.b.e
    e<ServerResponse<UploadTask>> createUploadTask(@d_2 Map<String, String> map);


    /**
     * The name on taskId must match the {taskId} placeholder text in the path.
     */
    @o(a = "works/2step/upload/{taskId}")
    e<ServerResponse<UploadWorkResponse.UploadWorkData>> uploadWorkTwoStep(@s(a = "taskId") String taskId);

    @f(a = "musics/download")
    e<ServerResponse<SongDownloadInfo.DownloadInfo>> getSongDownloadInfo(@t(a = "musicId") String musicId);

    /**
     * Same path and argument as getSongDownloadInfo, so the two build identical requests; change
     * both together.
     */
    @f(a = "musics/download")
    e<ServerResponse<SongDownloadInfo.DownloadInfo>> getMusicDownloadInfo(@t(a = "musicId") String musicId);

    @f(a = "works/{workId}/chorus-accompaniment")
    e<ServerResponse<ChorusAccompanimentInfo>> getChorusAccompaniment(@s(a = "workId") String workId);

    /**
     * countryAbbr is marked like the getCache flag, under the name "X-CountryAbbr", not like the
     * query values used elsewhere.
     */
    @f(a = "works/ranks/country")
    e<ServerResponse<RankListWorksData>> getCountryRanks(@i(a = "X-CountryAbbr") String countryAbbr,
                                                         @i(a = "getCache") boolean useCache);

    @f(a = "works/ranks/global")
    e<ServerResponse<RankListWorksData>> getGlobalRanks(@i(a = "getCache") boolean useCache);

    @f(a = "works/ranks/new-personality")
    e<ServerResponse<RankListWorksData>> getNewPersonalityRanks(@i(a = "getCache") boolean useCache);

    @f(a = "user/{userId}/chorus-start-works")
    e<ServerResponse<CollabsData>> getChorusStartWorks(@s(a = "userId") String userId, @t(a = "id") String id);

    @f(a = "works/chorus-start/{workId}/chorus-joins")
    e<ServerResponse<CollabsData>> getChorusJoins(@s(a = "workId") String workId, @t(a = "id") String id);

    /**
     * basic is a String, not a boolean, so the caller chooses its exact text.
     */
    @f(a = "musics/{musicId}")
    e<ServerResponse<SongDetail>> getSongDetail(@s(a = "musicId") String musicId, @t(a = "basic") String basic);

    /**
     * Marked like the write calls, with workId, size and coinAmount as named fields, even though
     * it returns a rank.
     */
    @d.b.e
    @o(a = "gifts/workRank")
    e<ServerResponse<GiftUserData>> getWorkGiftRank(@c_2(a = "workId") String workId, @c_2(a = "size") int size, @c_2(a = "coinAmount") int coinAmount);

    @f(a = "gifts/userWorkRank")
    e<ServerResponse<UserWorkRank>> getUserWorkRank(@t(a = "workId") String workId);

    @f(a = "dailyTask/list")
    e<ServerResponse<TaskList>> getDailyTasks(@i(a = "getCache") boolean useCache);

    @o(a = "dailyTask/dailyTaskInvite")
    e<ServerResponse<Object>> inviteDailyTask();

    @o(a = "dailyTask/dailyTaskAward")
    @d.b.e
    e<ServerResponse<TaskResponse>> awardDailyTask(@c_2(a = "taskId") String taskId, @c_2(a = "type") String type);

    /**
     * size is an int, so a value is always present; type and rankId are strings.
     */
    @f(a = "hierarchy/wealthRank")
    e<ServerResponse<WealthRankResponse>> getWealthRank(@t(a = "type") String type, @t(a = "size") int size, @t(a = "rankId") String rankId);

    /**
     * The field is "user_id" with an underscore, unlike the "userId" used by the reads.
     */
    @d.b.e
    @o(a = "friends/follow")
    e<ServerResponse<Object>> followUser(@c_2(a = "user_id") String user_id);

    @d.b.e
    @o(a = "friends/unfollow")
    e<ServerResponse<Object>> unfollowUser(@c_2(a = "user_id") String user_id);

    @d.b.e
    @o(a = "messages/transmit")
    e<ServerResponse<Object>> shareWorkToChannel(@c_2(a = "workId") String workId,
                                                 @c_2(a = "channel") String channel);


    /**
     * The caller builds the whole RequestBody, including its media type; nothing here adds fields.
     */
    @o(a = "user/accompaniment/sync")
    e<ServerResponse<AccompanimentList>> getAccompanimentSync(@a_2 RequestBody body);

    @d.b.e
    @o(a = "user/image/delete")
    e<ServerResponse<Object>> deleteImage(@d_2 Map<String, String> map);

    @f(a = "user/image/gallery")
    e<ServerResponse<PhotosData>> getImageGallery(@t(a = "imageId") String imageId, @t(a = "userId") String userId);

    /**
     * Same path as getImageGallery, but without the userId value.
     */
    @f(a = "user/image/gallery")
    e<ServerResponse<PhotosData>> getGalleryImages(@t(a = "imageId") String imageId);

    @f(a = "gifts/lists")
    e<ServerResponse<GiftData>> getGiftLists();

    @o(a = "gifts/sendToWork")
    @d.b.e
    e<ServerResponse<Object>> sendGiftToWork(@c_2(a = "workId") String workId, @c_2(a = "giftId") String giftId, @c_2(a = "number") int count);

    @f(a = "user/info")
    e<ServerResponse<FollowAbleUser>> getUserInfoById(@t(a = "userId") String user_id);

    /**
     * Same path as getUserInfoById; this form sends no userId.
     */
    @f(a = "user/info")
    e<ServerResponse<FollowAbleUser>> getSelfUserInfo();

    @d.b.e
    @o(a = "user/info/update")
    e<ServerResponse<Object>> updateUserInfo(@d_2 Map<String, String> map);

    @d.b.e
    @o(a = "user/info/complete")
    e<ServerResponse<Object>> completeUserInfo(@c_2(a = "imageId") String imageId, @c_2(a = "nickName") String nickName);

    @d.b.e
    @o(a = "user/info/auto-complete")
    e<ServerResponse<Object>> updateAutoNickname(@c_2(a = "nickName") String nickName);

    @f(a = "user/common-info")
    e<ServerResponse<CommonInfo>> getCommonInfo();

    @d.b.e
    @o(a = "works/favourite")
    e<ServerResponse<FavouriteResponse.DataBean>> favouriteWork(@c_2(a = "workId") String workId);

    @f(a = "works/detail")
    e<ServerResponse<WorkResponse.workData>> getWorkDetail(@t(a = "workId") String workId);

    /**
     * The {type} segment must match the argument name. type picks a path, not a filter value.
     */
    @f(a = "works/tag/{type}")
    e<ServerResponse<WorkList>> getTagWorks(@s(a = "type") String type,
                                            @t(a = "tag") String tag,
                                            @t(a = "size") int size,
                                            @t(a = "id") String id);

    @d.b.e
    @o(a = "user/password/init")
    e<ServerResponse<Object>> initPassword(@c_2(a = "password") String password);

    @d.b.e
    @o(a = "user/avatar/update")
    e<ServerResponse<Object>> updateAvatar(@c_2(a = "imageId") String imageId);

    @d.b.e
    @o(a = "user/password/update")
    e<ServerResponse<Object>> updatePassword(@d_2 Map<String, String> map);

    @d.b.e
    @o(a = "user/password/reset")
    e<ServerResponse<Object>> resetPassword(@d_2 Map<String, String> map);

    @d.b.e
    @o(a = "news/create")
    e<ServerResponse<Object>> createNews(@c_2(a = "workId") String workId,
                                         @c_2(a = "desc") String desc,
                                         @c_2(a = "type") String type);

    @d.b.e
    @o(a = "news/delete")
    e<ServerResponse<Object>> deleteNews(@c_2(a = "newsId") String newsId);

    @d.b.e
    @o(a = "works/modify-work")
    e<ServerResponse<Object>> modifyWork(@d_2 Map<String, String> map);

    @d.b.e
    @o(a = "works/delete")
    e<ServerResponse<Object>> deleteWork(@c_2(a = "workId") String workId);

    @f(a = "artists/categories")
    e<ServerResponse<SingerCategoryData>> getArtistCategories(@i(a = "getCache") boolean useCache);

    @f(a = "artists")
    e<ServerResponse<SingerData>> getArtists(@t(a = "category") String category);

    @d.b.e
    @o(a = "verification/mobile-bind/captcha")
    e<ServerResponse<Object>> sendMobileBindCaptcha(@d_2 Map<String, String> params);

    @d.b.e
    @o(a = "verification/password-reset/captcha")
    e<ServerResponse<Object>> sendPasswordResetCaptcha(@d_2 Map<String, String> params);

    @d.b.e
    @o(a = "user/mobile/bind")
    e<ServerResponse<Object>> bindMobile(@d_2 Map<String, String> params);

    @d.b.e
    @o(a = "passport/login")
    e<ServerResponse<LoginResponse.DataBean>> login(@d_2 Map<String, String> params);

    @d.b.e
    @o(a = "passport/tudc/login")
    e<ServerResponse<LoginResponse.DataBean>> loginTudc(@c_2(a = "countryCode") String countryCode,
                                                        @c_2(a = "mobile") String mobile,
                                                        @c_2(a = "password") String password,
                                                        @c_2(a = "tudcTicket") String tudcTicket);

    /**
     * thirdName fills the path segment; all other fields come from params.
     */
    @d.b.e
    @o(a = "passport/socialite/{thirdName}/login")
    e<ServerResponse<ThirdLoginResponse.ThirdLoginData>> thirdPartyLogin(@s(a = "thirdName") String thirdName,
                                                                          @d_2 Map<String, String> params);

    @f(a = "passport/logout")
    e<ServerResponse<Object>> logout();

    /**
     * The amount goes as a String, so its format is up to the caller; no conversion happens here.
     */
    @d.b.e
    @o(a = "pay/order/create")
    e<ServerResponse<PayOrder>> createPayOrder(@c_2(a = "productId") String productId,
                                               @c_2(a = "priceAmountMicros") String priceAmountMicros,
                                               @c_2(a = "priceCurrencyCode") String priceCurrencyCode);

    /**
     * jsonBody is sent as the caller built it, in the same way as getAccompanimentSync.
     */
    @o(a = "pay/order/validate")
    e<ServerResponse<PayResult>> validatePayOrder(@a_2 RequestBody jsonBody);

    /**
     * size is an int and always has a value; billId is a string the caller chooses.
     */
    @f(a = "pay/bill/list")
    e<ServerResponse<BillList>> getBillList(@t(a = "size") int size, @t(a = "billId") String billId);

    @f(a = "pay/product/list")
    e<ServerResponse<ProductList>> getProductList();

    @f(a = "boomcoin/products")
    e<ServerResponse<ProductList>> getBoomcoinProducts();

    @f(a = "boomcoin/order/check")
    e<ServerResponse<BoomResponse>> checkBoomcoinOrder();

    @d.b.e
    @o(a = "boomcoin/exchange")
    e<ServerResponse<BoomResponse>> exchangeBoomcoin(@c_2(a = "productId") String productId);

    @d.b.e
    @o(a = "notification/user/push-alias")
    e<ServerResponse<Object>> pushAlias(@c_2(a = "alias") String alias);

    @d.b.e
    @o(a = "user/update-prefconf")
    e<ServerResponse<Object>> updatePreference(@c_2(a = "prefName") String prefName, @c_2(a = "value") int value);

    /**
     * Boxed Double and Integer let callers pass null. countyCode is sent as "countryCode" and
     * countryAbbr as "abbreviation".
     */
    @d.b.e
    @o(a = "user/location")
    e<ServerResponse<Object>> updateLocation(@c_2(a = "longitude") Double longitude,
                                             @c_2(a = "latitude") Double latitude,
                                             @c_2(a = "countryCode") String countyCode,
                                             @c_2(a = "countryName") String countryName,
                                             @c_2(a = "abbreviation") String countryAbbr,
                                             @c_2(a = "city") String city,
                                             @c_2(a = "auto") Integer auto);

    @f(a = "works/sheets/{sheetId}")
    e<ServerResponse<WorkSheetData>> getWorkSheet(@s(a = "sheetId") String sheetId);

    @f(a = "user/works")
    e<ServerResponse<MyWorksData>> getUserWorks(@u Map<String, String> params);

    @f(a = "musics/{musicId}/chorus-start-work/existence")
    e<ServerResponse<SongCollabInfo>> checkChorusStartExistence(@s(a = "musicId") String musicId);

    @f(a = "musics/search/suggest")
    e<ServerResponse<MusicSearchSuggestData>> getMusicSearchSuggestions(@t(a = "search") String search);

    @d.b.e
    @o(a = "help/music/search/feedback")
    e<ServerResponse<Object>> submitMusicSearchFeedback(@c_2(a = "musicName") String musicName,
                                                        @c_2(a = "artistName") String artistName,
                                                        @c_2(a = "language") String language,
                                                        @c_2(a = "other") String other);

    @d.b.e
    @o(a = "help/music/accompaniment/feedback")
    e<ServerResponse<Object>> submitAccompanimentFeedback(@c_2(a = "musicId") String musicId,
                                                          @c_2(a = "musicName") String musicName,
                                                          @c_2(a = "artistName") String artistName,
                                                          @c_2(a = "accompanimentVersion") String accompanimentVersion,
                                                          @c_2(a = "type") String type);

    @f(a = "works/tag-info")
    e<ServerResponse<Tag>> getTagInfo(@t(a = "tag") String tag);

    @f(a = "user/mobile-source")
    e<ServerResponse<MobileSource>> getMobileSource(@t(a = "countryCode") String countryCode, @t(a = "mobile") String mobile);

    @d.b.e
    @o(a = "user/im-user-status")
    e<ServerResponse<UserListResponse>> updateImStatus(@c_2(a = "status") String status);

    @d.b.e
    @o(a = "user/info-multi")
    e<ServerResponse<UserListResponse>> getUsersInfoMulti(@d_2 Map<String, String> params);

    /**
     * Every query value comes from options.
     */
    @f(a = "friends/socialite/facebook/users")
    e<ServerResponse<UserListResponse>> getFacebookFriends(@u Map<String, String> options);

    /**
     * query is sent as "nickname".
     */
    @f(a = "friends/users")
    e<ServerResponse<UserListResponse>> searchFriends(@t(a = "nickname") String query);

    /**
     * search_mode is sent as "force".
     */
    @f(a = "works/search-tags")
    e<ServerResponse<TagList>> searchTags(@t(a = "tag") String query, @t(a = "force") String search_mode);

    @f(a = "user/accompaniment/delete")
    e<ServerResponse<Object>> deleteAccompaniment(@t(a = "id") String accompanimentId);

    /**
     * Takes only the path value and sends no other fields.
     */
    @o(a = "works/{workId}/listen-count")
    e<ServerResponse<Object>> countListen(@s(a = "workId") String workId);

}
