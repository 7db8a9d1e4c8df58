package server;

import com.dalvotix.bean.AccompanimentList;
import com.dalvotix.bean.Banner;
import com.dalvotix.bean.BannerData;
import com.dalvotix.bean.MusicSearchSuggestData;
import com.dalvotix.bean.Singer;
import com.dalvotix.bean.SingerCategory;
import com.dalvotix.bean.SingerCategoryData;
import com.dalvotix.bean.SingerData;
import com.dalvotix.bean.Song;
import com.dalvotix.bean.SongCategory;
import com.dalvotix.bean.SongCategoryData;
import com.dalvotix.bean.SongDetail;
import com.dalvotix.bean.SongListData;
import com.dalvotix.bean.SongsData;
import com.dalvotix.ormlite.model.Accompaniment;
import com.dalvotix.songengine.bean.SongDownloadInfo;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The song book: banners (images of the data folder that link to a web page, "url", or into the
 * app, "native"), the catalogue of the data file (songs by language, style, artist, sheet,
 * popularity and search), each song's detail with its best works, its accompaniment package, the
 * accompaniments a user downloaded, and what users tell the help desk about songs. Lists page by
 * the last item the app holds, pageSize of the data file at a time.
 */
final class SongBookApi {

    static final int NO_SUCH_SONG = 10404;

    private SongBookApi() {
    }

    static void register(AppApi api) {
        final Store store = api.store;

        api.get("v3/banners", call -> {
            ArrayList<Banner> banners = new ArrayList<>();
            for (JsonElement seed : store.seed("banners")) {
                JsonObject banner = seed.getAsJsonObject().deepCopy();
                banner.addProperty("image", Store.fileUrl(banner.get("image").getAsString()));
                banners.add(AppApi.GSON.fromJson(banner, Banner.class));
            }
            return AppApi.bean(BannerData.class, "banners", banners);
        });

        api.get("v3/musics/recommends", call -> songs(store, store.seed("recommends")));

        // Languages and styles, each with the number of songs it holds.
        api.get("v3/musics/categories", call -> {
            SongCategoryData answer = new SongCategoryData();
            answer.setLanguages(categories(store, "languages", "languageId"));
            answer.setStyles(categories(store, "styles", "styleId"));
            return answer;
        });

        // A language's or an artist's songs.
        api.get("v3/musics", call -> {
            String artist = call.get("artistId");
            List<Song> songs = new ArrayList<>();
            for (JsonObject song : store.songs.values()) {
                if (song.get("languageId").getAsString().equals(call.get("languageId"))
                        || (artist != null && song.getAsJsonArray("artists").contains(new JsonPrimitive(artist)))) {
                    songs.add(song(store, song, null, null));
                }
            }
            return page(store, songs, call.get("musicId"), false);
        });

        api.get("v3/musics/filter/style", call -> {
            String style = call.need("styleId");
            List<Song> songs = new ArrayList<>();
            for (JsonObject song : store.songs.values()) {
                if (song.get("styleId").getAsString().equals(style)) {
                    songs.add(song(store, song, null, null));
                }
            }
            return page(store, songs, call.get("musicId"), false);
        });

        // The hot ranking: songs by their downloads, each with its place as id.
        api.get("v3/musics/hots", call -> {
            List<JsonObject> ranked = new ArrayList<>(store.songs.values());
            ranked.sort((a, b) -> b.get("requestNum").getAsInt() - a.get("requestNum").getAsInt());
            List<Song> songs = new ArrayList<>();
            for (JsonObject song : ranked) {
                songs.add(song(store, song, String.valueOf(songs.size() + 1), null));
            }
            return page(store, songs, call.get("id"), true);
        });

        // Songs whose name or artists hold the text, with the matches marked.
        api.get("v3/musics/search", call -> {
            String search = call.need("search").trim();
            Pattern match = Pattern.compile(Pattern.quote(search), Pattern.CASE_INSENSITIVE);
            List<Song> songs = new ArrayList<>();
            for (JsonObject song : store.songs.values()) {
                String name = song.get("name").getAsString();
                String artists = store.artistNames(song);
                if (match.matcher(name).find() || match.matcher(artists).find()) {
                    songs.add(song(store, song, null, AppApi.bean(Song.HighlightBean.class,
                            "name", mark(match, name), "artists_name", mark(match, artists))));
                }
            }
            return page(store, songs, call.get("musicId"), false);
        });

        api.get("v3/musics/search/suggest", call -> {
            String search = call.need("search").trim().toLowerCase(Locale.ROOT);
            List<MusicSearchSuggestData.SuggestsBean> suggests = new ArrayList<>();
            for (JsonObject song : store.songs.values()) {
                String name = song.get("name").getAsString();
                if ((name + " " + store.artistNames(song)).toLowerCase(Locale.ROOT).contains(search)) {
                    suggests.add(AppApi.bean(MusicSearchSuggestData.SuggestsBean.class, "search", name,
                            "suggest_display", name + " - " + store.artistNames(song)));
                }
            }
            return AppApi.bean(MusicSearchSuggestData.class, "suggests", suggests);
        });

        api.get("v3/musics/sheet/{sheetId}", call -> {
            JsonObject sheet = store.seed("sheets", "id", call.get("sheetId"));
            if (sheet == null) {
                throw new ApiError(NO_SUCH_SONG, "no such song sheet");
            }
            SongsData songs = songs(store, AppApi.GSON.fromJson(sheet.get("musics"), new TypeToken<List<JsonElement>>() {
            }.getType()));
            int requests = 0;
            for (Song song : songs.getMusics()) {
                requests += song.getRequestNum();
            }
            ArrayList<String> cover = new ArrayList<>();
            cover.add(Store.fileUrl(sheet.get("cover").getAsString()));
            return AppApi.bean(SongListData.class, "sheet", AppApi.bean(SongListData.SheetBean.class,
                    "musics", songs.getMusics(), "cover", cover, "requestNum", requests));
        });

        // Where the song's accompaniment package is; each ask counts as a download of the song.
        api.get("v3/musics/download", call -> {
            JsonObject song = catalogueSong(store, call.need("musicId"));
            song.addProperty("requestNum", song.get("requestNum").getAsInt() + 1);
            String id = song.get("musicId").getAsString();
            return AppApi.bean(SongDownloadInfo.DownloadInfo.class, "downloadUrl", Store.fileUrl("packages/" + id + ".zip"),
                    "cover", Store.fileUrl("songs/" + id + "/cover.png"));
        });

        // A song and its best works: the collabs open to join, and the solos by their listeners.
        api.get("v3/musics/{musicId}", call -> {
            JsonObject song = catalogueSong(store, call.get("musicId"));
            List<SongDetail.BestCollabWork> collabs = new ArrayList<>();
            List<SongDetail.BestCollabWork> solos = new ArrayList<>();
            for (Store.Work work : store.works.values()) {
                if (work.musicId != null && work.musicId.equals(song.get("musicId").getAsString()) && !work.secret) {
                    SongDetail.BestCollabWork best = WorkApi.work(store, work, SongDetail.BestCollabWork.class);
                    best.setChorusCount(best.getChorusStartInfo() == null ? 0 : best.getChorusStartInfo().getChorusCount());
                    if (work.chorusType == 1) {
                        collabs.add(best);
                    } else if (work.chorusType == 0) {
                        best.setRank(solos.size() + 1);
                        solos.add(best);
                    }
                }
            }
            SongDetail detail = new SongDetail();
            detail.setMusic(song(store, song, null, null));
            detail.setChorusRecommends("1".equals(call.get("basic")) ? null : collabs);
            detail.setSoloRankinglists("1".equals(call.get("basic")) ? null : solos);
            return detail;
        });

        // Artist categories in their groups, and the hot artists.
        api.get("v3/artists/categories", call -> {
            ArrayList<ArrayList<SingerCategory>> groups = new ArrayList<>();
            for (JsonElement group : store.seed("artistCategories")) {
                groups.add(AppApi.GSON.fromJson(group, new TypeToken<ArrayList<SingerCategory>>() {
                }.getType()));
            }
            SingerCategoryData answer = new SingerCategoryData();
            answer.setCategories(groups);
            answer.setHotArtists(artists(store, null));
            return answer;
        });

        api.get("v3/artists", call -> {
            SingerData answer = new SingerData();
            answer.setArtists(artists(store, call.need("category")));
            return answer;
        });

        api.post("v3/help/music/search/feedback", call -> {
            call.need("musicName");
            Map<String, String> feedback = call.firstValues();
            feedback.put("type", "missing song");
            store.feedback.add(feedback);
            return null;
        });

        // What the singer reports of a song's accompaniment (its "type" tells what is wrong).
        api.post("v3/help/music/accompaniment/feedback", call -> {
            call.need("musicId");
            call.need("type");
            store.feedback.add(call.firstValues());
            return null;
        });

        // The user's downloaded accompaniments: those the device sends join those the user's
        // other devices sent; the answer is all of them, without any device's file paths.
        api.post("v3/user/accompaniment/sync", call -> {
            Store.Account account = call.user();
            for (JsonElement sent : call.json().getAsJsonArray()) {
                JsonObject kept = new JsonObject();
                for (String field : new String[]{"id", "songId", "songName", "artists", "accompanimentType", "workId", "initiatorId"}) {
                    kept.add(field, sent.getAsJsonObject().get(field));
                }
                account.accompaniments.put(kept.get("id").getAsString(), kept);
            }
            List<Accompaniment> all = new ArrayList<>();
            for (JsonObject kept : account.accompaniments.values()) {
                all.add(AppApi.GSON.fromJson(kept, Accompaniment.class));
            }
            return AppApi.bean(AccompanimentList.class, "accompaniments", all);
        });

        api.get("v3/user/accompaniment/delete", call -> {
            if (call.user().accompaniments.remove(call.need("id")) == null) {
                throw new ApiError(AppApi.BAD_REQUEST, "no such accompaniment");
            }
            return null;
        });
    }

    private static JsonObject catalogueSong(Store store, String musicId) throws ApiError {
        JsonObject song = store.songs.get(musicId);
        if (song == null) {
            throw new ApiError(NO_SUCH_SONG, "no such song");
        }
        return song;
    }

    /**
     * A song of the catalogue as the app's lists show it: its cover is that of its folder, its
     * size that of its package.
     */
    static Song song(Store store, JsonObject song, String rankId, Song.HighlightBean highlight) throws IOException {
        String id = song.get("musicId").getAsString();
        byte[] pack = store.accompanimentPackage(id);
        return AppApi.bean(Song.class, "id", rankId, "musicId", id, "cover", Store.fileUrl("songs/" + id + "/cover.png"),
                "name", song.get("name").getAsString(), "artists", store.artistNames(song),
                "size", String.format(Locale.ROOT, "%.1fK", pack.length / 1024.0),
                "requestNum", song.get("requestNum").getAsInt(), "highlight", highlight);
    }

    private static SongsData songs(Store store, List<JsonElement> ids) throws IOException {
        ArrayList<Song> songs = new ArrayList<>();
        for (JsonElement id : ids) {
            songs.add(song(store, store.songs.get(id.getAsString()), null, null));
        }
        SongsData answer = new SongsData();
        answer.setMusics(songs);
        return answer;
    }

    /**
     * The page of songs that follows the one with the given id (its place for a ranking), or
     * the first page without one.
     */
    private static SongsData page(Store store, List<Song> songs, String after, boolean byPlace) {
        SongsData answer = new SongsData();
        answer.setMusics(new ArrayList<>(AppApi.after(songs, byPlace ? Song::getId : Song::getMusicId, after, store.pageSize())));
        return answer;
    }

    private static String mark(Pattern match, String text) {
        Matcher found = match.matcher(text);
        return found.find() ? found.replaceAll("<em>$0</em>") : null;
    }

    private static ArrayList<SongCategory> categories(Store store, String list, String idField) {
        ArrayList<SongCategory> categories = new ArrayList<>();
        for (JsonElement seed : store.seed(list)) {
            String id = seed.getAsJsonObject().get(idField).getAsString();
            int count = 0;
            for (JsonObject song : store.songs.values()) {
                count += song.get(idField).getAsString().equals(id) ? 1 : 0;
            }
            SongCategory category = new SongCategory(null, seed.getAsJsonObject().get("name").getAsString(), count);
            if (idField.equals("languageId")) {
                category.setLanguageId(id);
            } else {
                category.setStyleId(id);
            }
            categories.add(category);
        }
        return categories;
    }

    /**
     * The artists of a category, or the hot ones without a category.
     */
    private static ArrayList<Singer> artists(Store store, String category) {
        ArrayList<Singer> artists = new ArrayList<>();
        for (JsonElement seed : store.seed("artists")) {
            JsonObject artist = seed.getAsJsonObject();
            if (category == null ? artist.has("hot") : artist.getAsJsonArray("categories").contains(new JsonPrimitive(category))) {
                artists.add(AppApi.GSON.fromJson(artist, Singer.class));
            }
        }
        return artists;
    }
}
