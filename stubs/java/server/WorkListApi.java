package server;

import com.dalvotix.bean.CollabsData;
import com.dalvotix.bean.Comment;
import com.dalvotix.bean.CommentGift;
import com.dalvotix.bean.FollowingsWork;
import com.dalvotix.bean.LatestsWorkResponse;
import com.dalvotix.bean.PickWorksData;
import com.dalvotix.bean.RankListWork;
import com.dalvotix.bean.RankListWorksData;
import com.dalvotix.bean.Tag;
import com.dalvotix.bean.TagList;
import com.dalvotix.bean.WorkList;
import com.dalvotix.bean.WorkSheetData;
import com.dalvotix.ormlite.model.User;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The lists of users' works the community shows: the newest, the editors' picks and sheets (the
 * data file's "selections" and "workSheets": works of the songs or with the tags they name), the
 * works of a tag (a hashtag of a work's description, as the app links them), the joins of a
 * collab, the ranks, and the latest comments and gifts of the works a list shows. Only public
 * works are listed. A work ranks by what users did with it: the plays from the lists and the
 * joins of a collab. Lists page by the last item the app holds.
 */
final class WorkListApi {

    /**
     * A hashtag of a description, as the app links them: '#' and up to 100 characters that are
     * neither punctuation (but '_'), separators nor white space.
     */
    private static final Pattern TAG = Pattern.compile("#[[^\\p{P}\\p{Z}\\s]_]{1,100}");
    private static final int RANK_SIZE = 50;

    private WorkListApi() {
    }

    static void register(AppApi api) {
        final Store store = api.store;

        api.get("v3/works/latest", call -> AppApi.bean(LatestsWorkResponse.LatestsWorkData.class, "latests",
                followings(store, page(works(store, work -> true, null), call.get("workId"), store.pageSize()))));

        // The editors' picks; each pick's id is its work's, after which the next page follows.
        api.get("v3/works/selections", call -> {
            ArrayList<FollowingsWork> picks = followings(store, page(picks(store), call.get("selectionId"), store.pageSize()));
            for (FollowingsWork pick : picks) {
                AppApi.set(pick, "selectionId", pick.getWorkId());
            }
            return AppApi.bean(PickWorksData.class, "selections", picks);
        });

        api.get("v3/works/sheets/{sheetId}", call -> {
            JsonObject sheet = store.seed("workSheets", "id", call.get("sheetId"));
            if (sheet == null) {
                throw new ApiError(AppApi.BAD_REQUEST, "no such work sheet");
            }
            List<Store.Work> works = works(store, chosen(sheet), byScore(store));
            return AppApi.bean(WorkSheetData.class, "sheetBean", AppApi.bean(WorkSheetData.SheetBean.class,
                    "works", followings(store, works), "comments", sheet.get("comments").getAsString()));
        });

        // The works of a tag ("latest": the newest first), size at a time.
        api.get("v3/works/tag/{type}", call -> {
            if (!call.get("type").equals("latest")) {
                throw new ApiError(AppApi.BAD_REQUEST, "no such list");
            }
            String tag = call.need("tag");
            return AppApi.bean(WorkList.class, "works", followings(store,
                    page(works(store, work -> tags(work).contains(tag), null), call.get("id"), call.getInt("size", 20))));
        });

        api.get("v3/works/tag-info", call -> tag(store, call.need("tag")));

        // The tags that hold what the user typed: those of the data file and the hashtags of
        // public works, the most sung first.
        api.get("v3/works/search-tags", call -> {
            String typed = call.need("tag").replace("#", "").toLowerCase(Locale.ROOT);
            Set<String> titles = new LinkedHashSet<>();
            for (JsonElement known : store.seed("tags")) {
                titles.add(known.getAsJsonObject().get("title").getAsString());
            }
            for (Store.Work work : works(store, work -> true, null)) {
                titles.addAll(tags(work));
            }
            List<Tag> found = new ArrayList<>();
            for (String title : titles) {
                if (title.toLowerCase(Locale.ROOT).contains(typed)) {
                    found.add(tag(store, title));
                }
            }
            found.sort(Comparator.comparing(Tag::getJoinCount).reversed());
            return AppApi.bean(TagList.class, "tags", found);
        });

        // The joins of a collab, newest first, after the join of the given id.
        api.get("v3/works/chorus-start/{workId}/chorus-joins", call -> {
            Store.Work collab = store.works.get(call.get("workId"));
            if (collab == null || collab.chorusType != 1 || (collab.secret && collab.author != call.account())) {
                throw new ApiError(WorkApi.NO_SUCH_WORK, "no such collab");
            }
            List<CollabsData.CollabWork> joins = new ArrayList<>();
            for (Store.Work join : page(works(store, work -> collab.id.equals(work.originWorkId), null),
                    call.get("id"), store.pageSize())) {
                CollabsData.CollabWork shown = WorkApi.work(store, join, CollabsData.CollabWork.class);
                shown.setId(join.id);
                shown.setPublishedTimestamp((int) (join.published / 1000));
                AppApi.set(shown, "listenNum", join.listens);
                joins.add(shown);
            }
            return AppApi.bean(CollabsData.class, "works", joins);
        });

        // The latest comments and gift senders (the latest first) of each work asked for, as a
        // card shows them, in their order, and whether the user favourites it; a work that is
        // not there (or private) has none.
        api.get("v3/works/comments-gifts", call -> {
            ArrayList<CommentGift.DataBean> cards = new ArrayList<>();
            for (String id : call.all("workIds[]")) {
                Store.Work work = store.works.get(id);
                boolean shown = work != null && (!work.secret || work.author == call.account());
                ArrayList<CommentGift.DataBean.CommentsBean> comments = new ArrayList<>();
                ArrayList<User> senders = new ArrayList<>();
                for (int i = shown ? work.comments.size() - 1 : -1; i >= 0 && comments.size() < MessageApi.CARD_SIZE; i--) {
                    comments.add(comment(store, work.comments.get(i)));
                }
                for (int i = shown ? work.gifts.size() - 1 : -1; i >= 0 && senders.size() < MessageApi.CARD_SIZE; i--) {
                    Store.Account sender = work.gifts.get(i).user;
                    if (senders.stream().noneMatch(user -> user.getId().equals(sender.id()))) {
                        User user = new User();
                        user.setId(sender.id());
                        user.setNickName(sender.profile.getNickName());
                        user.setAvatar(sender.profile.getAvatar());
                        senders.add(user);
                    }
                }
                cards.add(AppApi.bean(CommentGift.DataBean.class, "workId", id, "comments", comments, "gifts", senders,
                        "isFavourite", shown && call.account() != null && work.favourites.containsKey(call.account().id())));
            }
            return AppApi.bean(CommentGift.class, "data", cards);
        });

        // The ranks: the works of the singers of a country (by the short name the app sends), of
        // all, and of the singers still at the first singer level.
        api.get("v3/works/ranks/country", call -> {
            String country = call.header("X-CountryAbbr");
            return ranks(store, work -> country != null && country.equals(country(store, work.author)));
        });
        api.get("v3/works/ranks/global", call -> ranks(store, work -> true));
        String newcomers = store.seed("singerLevels").get(0).getAsJsonObject().get("name").getAsString();
        api.get("v3/works/ranks/new-personality", call -> ranks(store, work ->
                level(store, work.author).get("name").getAsString().equals(newcomers)));
    }

    /**
     * The public works that pass the test, newest first or in the given order.
     */
    private static List<Store.Work> works(Store store, Predicate<Store.Work> test, Comparator<Store.Work> order) {
        List<Store.Work> works = new ArrayList<>();
        for (Store.Work work : store.works.values()) {
            if (!work.secret && test.test(work)) {
                works.add(0, work);
            }
        }
        if (order != null) {
            works.sort(order);
        }
        return works;
    }

    /**
     * The editors' picks, newest first.
     */
    static List<Store.Work> picks(Store store) {
        return works(store, chosen(store.data.getAsJsonObject("selections")), null);
    }

    /**
     * A comment as a card shows it: its author and the user it answers by name.
     */
    private static CommentGift.DataBean.CommentsBean comment(Store store, Comment kept) {
        Store.Account replied = store.account(kept.getRepliedUserId());
        return AppApi.bean(CommentGift.DataBean.CommentsBean.class, "commentId", kept.getCommentId(),
                "content", kept.getContent(), "repliedCommentId", kept.getRepliedCommentId(),
                "author", AppApi.bean(CommentGift.DataBean.CommentsBean.AuthorBean.class, "userId", kept.getAuthorId(),
                        "nickname", store.account(kept.getAuthorId()).profile.getNickName()),
                "repliedUser", replied == null ? null : AppApi.bean(CommentGift.DataBean.CommentsBean.RepliedUserBean.class,
                        "userId", replied.id(), "nickname", replied.profile.getNickName()));
    }

    /**
     * The works a list of the data file chooses: those of its songs ("musics") and those with its
     * tags ("tags").
     */
    private static Predicate<Store.Work> chosen(JsonObject list) {
        return work -> (work.musicId != null && list.getAsJsonArray("musics").contains(new JsonPrimitive(work.musicId)))
                || tags(work).stream().anyMatch(tag -> list.getAsJsonArray("tags").contains(new JsonPrimitive(tag)));
    }

    /**
     * The page after the work of the given id, or the first page without one.
     */
    private static List<Store.Work> page(List<Store.Work> works, String after, int size) {
        return AppApi.after(works, work -> work.id, after, size);
    }

    /**
     * The works as the community's lists show them, with their plays and a collab's joins.
     */
    private static ArrayList<FollowingsWork> followings(Store store, List<Store.Work> works) {
        ArrayList<FollowingsWork> shown = new ArrayList<>();
        for (Store.Work work : works) {
            FollowingsWork listed = WorkApi.work(store, work, FollowingsWork.class);
            AppApi.set(listed, "listenNum", work.listens, "chorusCount", joins(store, work));
            shown.add(listed);
        }
        return shown;
    }

    /**
     * A tag: the data file's cover and description of it, if any, and how many users sang with
     * it.
     */
    private static Tag tag(Store store, String title) {
        JsonObject known = store.seed("tags", "title", title);
        JsonObject seed = known == null ? new JsonObject() : known;
        long singers = works(store, work -> tags(work).contains(title), null).stream()
                .map(work -> work.author).distinct().count();
        return AppApi.bean(Tag.class, "id", seed.has("id") ? seed.get("id").getAsInt() : null, "title", title,
                "cover", seed.has("cover") ? Store.fileUrl(seed.get("cover").getAsString()) : null,
                "desc", seed.has("desc") ? seed.get("desc").getAsString() : null, "joinCount", (int) singers);
    }

    /**
     * The hashtags of a work's description, without their '#'.
     */
    private static List<String> tags(Store.Work work) {
        List<String> tags = new ArrayList<>();
        Matcher tag = TAG.matcher(work.description == null ? "" : work.description);
        while (tag.find()) {
            tags.add(tag.group().substring(1));
        }
        return tags;
    }

    private static int joins(Store store, Store.Work collab) {
        return works(store, work -> collab.id.equals(work.originWorkId), null).size();
    }

    /**
     * What users did with a work: each play from a list and each join of a collab counts one.
     */
    private static int score(Store store, Store.Work work) {
        return work.listens + joins(store, work);
    }

    /**
     * The best works first; the sort keeps the order of two alike (the newer first).
     */
    private static Comparator<Store.Work> byScore(Store store) {
        return Comparator.comparingInt(work -> -score(store, work));
    }

    /**
     * The best works of those that pass the test, best first (the newer of two alike).
     */
    private static RankListWorksData ranks(Store store, Predicate<Store.Work> test) {
        List<RankListWork> ranks = new ArrayList<>();
        for (Store.Work work : works(store, test, byScore(store))) {
            ranks.add(AppApi.bean(RankListWork.class, "workId", work.id, "userId", work.author.id(),
                    "nickname", work.author.profile.getNickName(), "avatar", work.author.profile.getAvatar(),
                    "musicName", work.name, "hierarchyIcon", level(store, work.author).get("icon").getAsString()));
        }
        RankListWorksData data = new RankListWorksData();
        data.setRanks(ranks.subList(0, Math.min(RANK_SIZE, ranks.size())));
        return data;
    }

    /**
     * The singer level the user's popularity reached.
     */
    private static JsonObject level(Store store, Store.Account account) {
        return LevelApi.level(store, "singerLevels", "popularity", account.popularity);
    }

    /**
     * The short name of the user's country: the one of the user's location, else the one of the
     * calling code of the user's number.
     */
    private static String country(Store store, Store.Account account) {
        if (account.profile.getCountryAbbr() != null) {
            return account.profile.getCountryAbbr();
        }
        JsonObject nationality = store.seed("nationalities", "countryCode", account.countryCode);
        return nationality == null ? null : nationality.get("short").getAsString();
    }
}
