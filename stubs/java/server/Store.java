package server;

import com.dalvotix.bean.BillList;
import com.dalvotix.bean.Comment;
import com.dalvotix.bean.Photo;
import com.dalvotix.bean.Work;
import com.dalvotix.ormlite.model.User;
import com.dalvotix.ormlite.model.UserConf;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * What the app's API server knows, in memory while it runs. It starts with the data file
 * (stubs/data/server.json: nationalities, banners, the song catalogue, the update and PayPal
 * settings) and its files (stubs/data/files); everything users do (accounts, sessions, profiles,
 * uploads, works, codes sent to phones) comes only from requests.
 */
final class Store {

    static final File DATA_DIR = new File("stubs/data");

    /**
     * One user of the app. The profile is the app's own user bean, as the API hands it out.
     */
    static final class Account {
        final User profile = new User();
        String countryCode;
        String mobile;
        /**
         * Which system the number belongs to: "tudc" (the login SDK, which holds its password)
         * for a number that signed in through the SDK, "mobile" (the app's own) for one bound here.
         */
        String mobileSource;
        /**
         * The app's own password; the SDK keeps the passwords of its numbers.
         */
        String password;
        /**
         * Set when the account signed in through the login SDK (by phone or Facebook).
         */
        String tudcOpenid;
        /**
         * Third-party sign-ins by name ("facebook"): the user's id there.
         */
        final Map<String, String> socialite = new HashMap<>();
        /**
         * False until the user completes the profile after the first sign-in.
         */
        boolean completed;
        /**
         * The push alias the device of the last session sent.
         */
        String pushAlias;
        /**
         * The users this user follows, by id, with when they were followed (epoch seconds),
         * oldest first.
         */
        final Map<String, Long> followings = new LinkedHashMap<>();
        /**
         * The users who follow this user, the other side of their followings, oldest first.
         */
        final Map<String, Long> followers = new LinkedHashMap<>();
        /**
         * What others did that concerns the user, oldest first: the rows of the user's message
         * lists.
         */
        final List<Notice> notices = new ArrayList<>();
        /**
         * The user's gallery, newest last.
         */
        final List<Photo> photos = new ArrayList<>();
        /**
         * The user's push and privacy switches, as the app keeps them.
         */
        UserConf conf = new UserConf();
        /**
         * How much others liked the user's works, the ground of the singer levels.
         */
        long popularity;
        /**
         * The balance of the user's wallet at the partner whose sign-in the app offers (the login
         * SDK's system): filled there, never here; null while that wallet was never charged.
         */
        Integer boomCoins;
        /**
         * The user's open orders of the store's products: the product by the order's payload.
         */
        final Map<String, String> orders = new HashMap<>();
        /**
         * Every change of the user's coins, newest last.
         */
        final List<BillList.Bill> bills = new ArrayList<>();
        /**
         * Coins spent by day (yyyy-MM-dd), the ground of the wealth levels and ranks.
         */
        final Map<String, Long> spentOn = new HashMap<>();
        /**
         * Today's daily tasks by type, with the day they are of: a task done today waits to be
         * collected (2), or was collected (3).
         */
        String taskDay;
        final Map<String, Integer> taskStatus = new HashMap<>();
        /**
         * The last day the user checked in and how many days in a row that made.
         */
        LocalDate lastCheckIn;
        int checkInDays;
        /**
         * The accompaniments the user's devices downloaded, by id, as the app syncs them.
         */
        final Map<String, JsonObject> accompaniments = new LinkedHashMap<>();

        String id() {
            return profile.getId();
        }

        Photo photo(String imageId) {
            for (Photo photo : photos) {
                if (photo.getImageId().equals(imageId)) {
                    return photo;
                }
            }
            return null;
        }
    }

    /**
     * A work on its way up: what the app told about it when it asked for the task, and the file it
     * then posted to the task's address (null until then).
     */
    static final class UploadTask {
        final String id;
        final Account owner;
        final String signature = UUID.randomUUID().toString().replace("-", "");
        final Map<String, String> fields;
        final List<String> slides;
        String audio;

        UploadTask(String id, Account owner, Map<String, String> fields, List<String> slides) {
            this.id = id;
            this.owner = owner;
            this.fields = fields;
            this.slides = slides;
        }
    }

    /**
     * A published work: its author, song, audio file (one of the uploads) and what was told about
     * it. chorusType is 0 for a solo, 1 for a collab others can join and 10 for a joined one, whose
     * originWorkId is the collab it joins.
     */
    static final class Work {
        final String id;
        final Account author;
        final long published = System.currentTimeMillis();
        String musicId;
        String name;
        String audio;
        String cover;
        List<String> slides;
        String description;
        boolean secret;
        int chorusType;
        String originWorkId;
        int duration;
        /**
         * How often it was listened to.
         */
        int listens;
        /**
         * Its comments as the app's comment bean holds them (the author by id), oldest first.
         */
        final List<Comment> comments = new ArrayList<>();
        /**
         * The users who favourite it, by id, with when they did (epoch seconds), oldest first.
         */
        final Map<String, Long> favourites = new LinkedHashMap<>();
        /**
         * The gifts sent to it and its shares on other channels, oldest first.
         */
        final List<Deed> gifts = new ArrayList<>();
        final List<Deed> shares = new ArrayList<>();

        Work(String id, Account author) {
            this.id = id;
            this.author = author;
        }
    }

    /**
     * A user's news, what the feeds show of them: a public work they published (its news is the
     * work's id after "p"), or a work they transmitted, passed on into the feed with a few words
     * of their own (desc).
     */
    static final class News {
        static final String PUBLISH = "news_publish";
        static final String TRANSMIT = "news_transmit";

        final String id;
        final Account author;
        final String type;
        final Work work;
        final String desc;
        final long time;

        News(String id, Account author, String type, Work work, String desc, long time) {
            this.id = id;
            this.author = author;
            this.type = type;
            this.work = work;
            this.desc = desc;
            this.time = time;
        }
    }

    /**
     * Something a user did with a work, for the lists and notices that show it: a gift (what is
     * the gift's id, number how many, coins their worth and popularity what they brought) or a
     * share (what is the channel; user is null for no one signed in).
     */
    static final class Deed {
        final String id;
        final Account user;
        final Work work;
        final String what;
        final long time = System.currentTimeMillis() / 1000;
        int number;
        int coins;
        int popularity;

        Deed(String id, Account user, Work work, String what) {
            this.id = id;
            this.user = user;
            this.work = work;
            this.what = what;
        }
    }

    /**
     * Something another user did that concerns a user, a row of one of the user's message lists
     * (named as the app names their feeds): a comment on the user's work or an answer to the
     * user's comment (with the gift it thanks for, if any), a favourite of the user's work, a
     * follow, or a gift to the user's work. Those the user hasn't read count as new.
     */
    static final class Notice {
        static final String COMMENT = "work_comment";
        static final String FAVOURITE = "work_favourite";
        static final String FOLLOW = "user_followed";
        static final String GIFT = "gift_send_for_work";

        final String id;
        final String list;
        final Account operator;
        final Work work;
        final Comment comment;
        final Deed gift;
        final long time = System.currentTimeMillis() / 1000;
        boolean read;

        Notice(String id, String list, Account operator, Work work, Comment comment, Deed gift) {
            this.id = id;
            this.list = list;
            this.operator = operator;
            this.work = work;
            this.comment = comment;
            this.gift = gift;
        }
    }

    private static final Pattern PACKAGE = Pattern.compile("packages/(\\w+)\\.zip");
    private static final Pattern LYRICS = Pattern.compile("lyrics/(\\w+)\\.lrc");

    final JsonObject data;
    /**
     * The catalogue's songs by id, in the data file's order; their requestNum counts downloads.
     */
    final Map<String, JsonObject> songs = new LinkedHashMap<>();
    final Map<String, UploadTask> uploadTasks = new HashMap<>();
    final Map<String, Work> works = new LinkedHashMap<>();
    /**
     * The works users transmitted, oldest first, and the news their authors deleted.
     */
    final List<News> transmits = new ArrayList<>();
    final Set<String> deletedNews = new HashSet<>();
    /**
     * What users told the help desk: missing songs and faulty accompaniments.
     */
    final List<Map<String, String>> feedback = new ArrayList<>();
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    /**
     * Verification codes sent by SMS, by purpose, country code and number.
     */
    private final Map<String, String> codes = new HashMap<>();
    /**
     * The last SMS sent to each number (country code and number), as the phone shows it.
     */
    private final Map<String, String> texts = new HashMap<>();
    private final Random random = new Random();
    private int lastUserId = 100000;
    private int lastImageId;
    private int lastBillId;
    private int lastId;

    Store() throws IOException {
        data = new JsonParser().parse(new String(Files.readAllBytes(new File(DATA_DIR, "server.json").toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement song : seed("songs")) {
            songs.put(song.getAsJsonObject().get("musicId").getAsString(), song.getAsJsonObject().deepCopy());
        }
    }

    /**
     * The address at which the server hands out a file of its data folder or an upload.
     */
    static String fileUrl(String name) {
        return name == null || name.isEmpty() ? name : LocalServer.ADDRESS + "/files/" + name;
    }

    /**
     * A file the server serves: an upload, a package or lyrics it makes, else one of the data
     * folder, else null.
     */
    byte[] file(String name) throws IOException {
        if (uploads.containsKey(name)) {
            return uploads.get(name);
        }
        Matcher pack = PACKAGE.matcher(name);
        if (pack.matches()) {
            return accompanimentPackage(pack.group(1));
        }
        Matcher lyrics = LYRICS.matcher(name);
        if (lyrics.matches()) {
            return lyrics(lyrics.group(1));
        }
        File file = new File(new File(DATA_DIR, "files"), name);
        if (name.contains("..") || !file.isFile()) {
            return null;
        }
        return Files.readAllBytes(file.toPath());
    }

    /**
     * Keeps an uploaded file and returns its name, under which it is served.
     */
    String upload(String fileName, byte[] bytes) {
        int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
        String name = "uploads/" + UUID.randomUUID().toString().replace("-", "")
                + (dot < 0 ? "" : fileName.substring(dot));
        uploads.put(name, bytes);
        return name;
    }

    /**
     * The accompaniment package of a song of the catalogue, or of a collab to join (by the work's
     * id), as the app's unzip reads it: the accompaniment audio (for a collab, its author's take),
     * the song's lyrics and a "json" naming the song, its artists and a collab's initiator. The
     * song's files are those of its folder under files/songs. Null for anything else.
     */
    byte[] accompanimentPackage(String id) throws IOException {
        Work collab = works.get(id);
        JsonObject song = songs.get(collab != null ? collab.musicId : id);
        if (song == null || (collab != null && collab.chorusType != 1)) {
            return null;
        }
        File folder = new File(new File(DATA_DIR, "files/songs"), song.get("musicId").getAsString());
        JsonObject meta = new JsonObject();
        meta.addProperty("songNames", song.get("name").getAsString());
        meta.addProperty("songSingers", artistNames(song));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (File file : folder.listFiles()) {
                boolean audio = file.getName().startsWith("accompaniment");
                entry(zip, audio && collab != null ? "accompaniment.aac" : file.getName(),
                        audio && collab != null ? uploads.get(collab.audio) : Files.readAllBytes(file.toPath()));
            }
            if (collab != null) {
                meta.addProperty("initiatorId", collab.author.id());
            }
            entry(zip, "json", meta.toString().getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }

    /**
     * The lines of a song's lyrics as a work's page shows them, each with its time: the song's
     * lyrics without the timings of their words, which only the singing screen follows. Null for
     * a song not in the catalogue.
     */
    private byte[] lyrics(String musicId) throws IOException {
        if (!songs.containsKey(musicId)) {
            return null;
        }
        String lines = new String(Files.readAllBytes(new File(new File(DATA_DIR, "files/songs"), musicId + "/lyrics.lrc").toPath()),
                StandardCharsets.UTF_8);
        return lines.replaceAll("<\\d+,\\d+,\\d+>", "").getBytes(StandardCharsets.UTF_8);
    }

    /**
     * An entry of a fixed time, so that a package is the same bytes (and Etag) each time it is
     * made.
     */
    private static void entry(ZipOutputStream zip, String name, byte[] bytes) throws IOException {
        ZipEntry entry = new ZipEntry(name);
        entry.setTime(0);
        zip.putNextEntry(entry);
        zip.write(bytes);
    }

    /**
     * The names of a song's artists, as the song lists show them.
     */
    String artistNames(JsonObject song) {
        StringBuilder names = new StringBuilder();
        for (JsonElement id : song.getAsJsonArray("artists")) {
            JsonObject artist = seed("artists", "artistId", id.getAsString());
            if (artist != null) {
                names.append(names.length() == 0 ? "" : ", ").append(artist.get("name").getAsString());
            }
        }
        return names.toString();
    }

    /**
     * The user's news that are not deleted, newest first: the public works they published and
     * the works they transmitted.
     */
    List<News> news(Account author) {
        List<News> news = new ArrayList<>();
        for (Work work : works.values()) {
            if (work.author == author && !work.secret) {
                news.add(new News("p" + work.id, author, News.PUBLISH, work, work.description, work.published));
            }
        }
        for (News transmit : transmits) {
            if (transmit.author == author) {
                news.add(transmit);
            }
        }
        news.removeIf(item -> deletedNews.contains(item.id));
        // the later made first among news of the same millisecond
        Collections.reverse(news);
        news.sort((a, b) -> Long.compare(b.time, a.time));
        return news;
    }

    /**
     * Tells the user what another did (of a work, with its comment or gift): a new row of the
     * user's list. What users do to themselves tells them nothing.
     */
    void notice(Account to, String list, Account operator, Work work, Comment comment, Deed gift) {
        if (to != null && to != operator) {
            to.notices.add(new Notice(nextId("f"), list, operator, work, comment, gift));
        }
    }

    /**
     * Takes back what the user was told another did (a favourite of the work, a follow) when
     * it is undone.
     */
    void withdraw(Account to, String list, Account operator, Work work) {
        to.notices.removeIf(notice -> notice.list.equals(list) && notice.operator == operator && notice.work == work);
    }

    /**
     * A new id of the given prefix for a work, an upload task, a comment, a deed or a notice.
     */
    String nextId(String prefix) {
        return prefix + (++lastId);
    }

    /**
     * How many rows a page of a list holds (the data file's pageSize).
     */
    int pageSize() {
        return data.get("pageSize").getAsInt();
    }

    /**
     * A seed list of the data file, or an empty one.
     */
    List<JsonElement> seed(String name) {
        List<JsonElement> list = new ArrayList<>();
        if (data.has(name)) {
            for (JsonElement element : data.getAsJsonArray(name)) {
                list.add(element);
            }
        }
        return list;
    }

    /**
     * The item of a seed list whose field holds the value, or null.
     */
    JsonObject seed(String name, String field, String value) {
        for (JsonElement element : seed(name)) {
            if (element.getAsJsonObject().get(field).getAsString().equals(value)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    Account newAccount() {
        Account account = new Account();
        account.profile.setId(String.valueOf(++lastUserId));
        accounts.put(account.id(), account);
        return account;
    }

    int nextImageId() {
        return ++lastImageId;
    }

    boolean nicknameTaken(String nickname, Account except) {
        for (Account account : accounts.values()) {
            if (account != except && nickname.equalsIgnoreCase(account.profile.getNickName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Adds coins to the account (negative takes them away) and keeps the change as a bill.
     */
    void credit(Account account, int coins, String name) {
        account.profile.setGold(account.profile.getGold() + coins);
        account.bills.add(AppApi.bean(BillList.Bill.class, "billId", String.valueOf(++lastBillId), "name", name,
                "time", System.currentTimeMillis() / 1000, "value", coins));
    }

    /**
     * The accounts, in the order they were made.
     */
    List<Account> accounts() {
        List<Account> list = new ArrayList<>(accounts.values());
        list.sort((a, b) -> Integer.compare(Integer.parseInt(a.id()), Integer.parseInt(b.id())));
        return list;
    }

    Account account(String id) {
        return id == null ? null : accounts.get(id);
    }

    Account accountByMobile(String countryCode, String mobile) {
        for (Account account : accounts.values()) {
            if (mobile != null && mobile.equals(account.mobile) && String.valueOf(countryCode).equals(account.countryCode)) {
                return account;
            }
        }
        return null;
    }

    Account accountBySocialite(String thirdName, String openId) {
        for (Account account : accounts.values()) {
            if (openId.equals(account.socialite.get(thirdName))) {
                return account;
            }
        }
        return null;
    }

    /**
     * The accounts whose nickname holds the text, whatever its case, oldest account first.
     */
    List<Account> accountsByNickname(String text) {
        List<Account> found = new ArrayList<>();
        for (Account account : accounts.values()) {
            String nickname = account.profile.getNickName();
            if (nickname != null && nickname.toLowerCase().contains(text.toLowerCase())) {
                found.add(account);
            }
        }
        found.sort((a, b) -> Integer.compare(Integer.parseInt(a.id()), Integer.parseInt(b.id())));
        return found;
    }

    String openSession(Account account) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, account.id());
        return token;
    }

    void closeSession(String token) {
        if (token != null) {
            sessions.remove(token);
        }
    }

    Account accountOfSession(String token) {
        return token == null ? null : account(sessions.get(token));
    }

    /**
     * Sends a new verification code by SMS, which here is the server's output and the number's
     * last text, and keeps it.
     */
    void sendCode(String purpose, String countryCode, String mobile) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(purpose + ":" + countryCode + ":" + mobile, code);
        texts.put(countryCode + ":" + mobile, "your code is " + code);
        System.out.println("SMS to " + countryCode + " " + mobile + ": your code is " + code);
    }

    /**
     * The last SMS sent to the number, or null.
     */
    String text(String countryCode, String mobile) {
        return texts.get(countryCode + ":" + mobile);
    }

    /**
     * The code last sent to the number for this purpose, or null.
     */
    String sentCode(String purpose, String countryCode, String mobile) {
        return codes.get(purpose + ":" + countryCode + ":" + mobile);
    }

    /**
     * Takes a code sent for the purpose: true, and the code is used up, only if it is the one sent.
     */
    boolean useCode(String purpose, String countryCode, String mobile, String code) {
        String key = purpose + ":" + countryCode + ":" + mobile;
        if (code == null || !code.equals(codes.get(key))) {
            return false;
        }
        codes.remove(key);
        return true;
    }

    /**
     * Refuses clients older than the data file's minimum version, but on the call that tells them
     * about the update.
     */
    void checkVersion(String clientVersion, boolean tellsAboutUpdate) throws ApiError {
        JsonObject update = data.getAsJsonObject("update");
        if (!tellsAboutUpdate && clientVersion != null
                && compareVersions(clientVersion, update.get("minimumVersion").getAsString()) < 0) {
            throw new ApiError(AppApi.FORCE_UPDATE, update.get("tips").getAsString());
        }
    }

    /**
     * Compares dotted versions number by number: "1.9" is below "1.10".
     */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int m = i < x.length ? number(x[i]) : 0;
            int n = i < y.length ? number(y[i]) : 0;
            if (m != n) {
                return Integer.compare(m, n);
            }
        }
        return 0;
    }

    private static int number(String part) {
        String digits = part.replaceAll("\\D.*", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }
}
