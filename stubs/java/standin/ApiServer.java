// Stands in for the dating app's API server, which cannot be had here. It answers the endpoints
// the app calls (the "5.0/<name>" paths, with or without a leading session segment), the two web
// pages, the uploaded pictures, plain files from a folder (files/<name>) and a
// Google-Geocoding-style reverse lookup, from an in-memory store (Store) that the requests
// themselves fill. Runs and tests point HttpConstant.BASE_URL at it.
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;
import okio.ByteString;

import standin.Store.Comment;
import standin.Store.Moment;
import standin.Store.Notice;
import standin.Store.Photo;
import standin.Store.User;

public class ApiServer {

    // Calls that need no session.
    // logout is open too: it ends the session it names, also one the server already ended (a
    // disabled or deleted account).
    private static final List<String> OPEN = Arrays.asList("login", "register", "enable_account", "forget_password",
            "site_constants", "get_city_by_state", "check_zip", "app_version_countrol", "logout");
    private static final int PAGE = 20;
    private static final int ALBUM_LIMIT = 30;
    // Profile question actions (QuestionManager.Question) with the field each one asks to fill.
    private static final String[] PROFILE_QUESTIONS = {"About", "about", "MatchAbout", "match_about",
            "PerfectDate", "perfect_date", "Title", "title", "Marital", "marital", "Height", "height",
            "Ethnicity", "ethnicity", "Eyes", "eyes", "Hair", "hair", "Body", "body", "Smoker", "smoker",
            "Drinker", "drinker", "HaveChildren", "have_children", "WantChildren", "want_children", "Pets", "pets",
            "Language", "language", "Education", "education", "Occupation", "occupation", "Religion", "religion",
            "PoliticalBeliefs", "political_beliefs", "Distance", "distance", "Income", "type"};
    // The chat server's config (relative to the project's root, where Maven runs).
    private static final String PROSODY_CONFIG = System.getProperty("prosody.config", "stubs/prosody/prosody.cfg.lua");

    static final Store store = new Store();
    // Kept so the quieted logger is not collected; mockwebserver logs each request at INFO.
    private static final Logger LOG = Logger.getLogger(MockWebServer.class.getName());
    private static MockWebServer server;
    private static String base;
    // The port of the first start; a restart binds it again, since the app's services keep the address.
    private static int lastPort;

    public static String start() throws IOException {
        return start(0);
    }

    /**
     * Binds 127.0.0.1 at the port (0 = any free one) and returns the base URL, ending with "/".
     */
    public static synchronized String start(int port) throws IOException {
        if (server != null) {
            return base;
        }
        LOG.setLevel(Level.WARNING);
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // The client closes each connection, so none holds the port when a restart binds it again
                return handle(request).setHeader("Connection", "close");
            }
        });
        try {
            server.start(InetAddress.getByName("127.0.0.1"), port == 0 ? lastPort : port);
        } catch (IOException e) {
            server = null;
            throw e;
        }
        lastPort = server.getPort();
        base = "http://127.0.0.1:" + server.getPort() + "/";
        return base;
    }

    /**
     * Stops the server; its store is emptied, as a restarted server would start.
     */
    public static synchronized void shutdown() throws IOException {
        if (server != null) {
            server.shutdown();
            server = null;
            reset();
        }
    }

    /**
     * The folder whose files "files/<name>" serves as they are (downloads such as the app's APK);
     * the setting dating.files.dir, by default standin-files in the temporary folder.
     */
    public static File filesDir() {
        return new File(System.getProperty("dating.files.dir",
                new File(System.getProperty("java.io.tmpdir"), "standin-files").getPath()));
    }

    public static void reset() {
        synchronized (store) {
            store.clear();
        }
    }

    /**
     * A mail from one member to another, as the site stores it when a member sends one; its id,
     * which the chat server's notice of it carries, is returned.
     */
    public static String mail(String fromId, String toId, String html) {
        synchronized (store) {
            Store.Mail mail = new Store.Mail();
            mail.id = store.nextId();
            mail.from = Integer.parseInt(fromId);
            mail.to = Integer.parseInt(toId);
            mail.html = html;
            store.mails.put(mail.id, mail);
            return mail.id;
        }
    }

    public static void main(String[] args) throws Exception {
        System.out.println("API stand-in at " + start(args.length > 0 ? Integer.parseInt(args[0]) : 18080));
        Thread.currentThread().join();
    }

    // --- requests ---

    private static class Req {
        String name, session;
        User me;
        final Map<String, String> p = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();

        String p(String key) {
            String v = p.get(key);
            return v == null ? "" : v.trim();
        }

        int i(String key, int def) {
            try {
                return Integer.parseInt(p(key));
            } catch (NumberFormatException e) {
                return def;
            }
        }
    }

    // Each answer closes its connection: no idle connection is left holding the port, so a
    // restart can bind it again.
    static MockResponse handle(RecordedRequest request) {
        synchronized (store) {
            try {
                return route(request).setHeader("Connection", "close");
            } catch (Exception e) {
                e.printStackTrace();
                return new MockResponse().setResponseCode(500).setBody("" + e).setHeader("Connection", "close");
            }
        }
    }

    private static MockResponse route(RecordedRequest request) throws IOException {
        HttpUrl url = request.getRequestUrl();
        List<String> segs = url.pathSegments();
        String last = segs.get(segs.size() - 1);
        if (url.encodedPath().endsWith("geocode/json")) {
            return json(geocode(url.queryParameter("latlng")));
        }
        if (segs.size() == 2 && "photos".equals(segs.get(0))) {
            byte[] bytes = store.files.get(last);
            return bytes == null ? new MockResponse().setResponseCode(404)
                    : new MockResponse().setHeader("Content-Type", "image/jpeg").setBody(new Buffer().write(bytes));
        }
        if (segs.size() == 2 && "files".equals(segs.get(0))) {
            File file = new File(filesDir(), last);
            return !file.isFile() ? new MockResponse().setResponseCode(404)
                    : new MockResponse().setHeader("Content-Type", "application/octet-stream")
                    .setBody(new Buffer().write(Files.readAllBytes(file.toPath())));
        }
        if ("service_agreement".equals(last) || "privacy_policy".equals(last)) {
            return new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8").setBody(page(last));
        }
        int v = segs.indexOf("5.0");
        if (v < 0 || v + 1 >= segs.size()) {
            return new MockResponse().setResponseCode(404);
        }
        Req r = new Req();
        r.name = segs.get(v + 1);
        r.session = v > 0 ? segs.get(v - 1) : "";
        readParams(request, url, r);
        if (!OPEN.contains(r.name)) {
            Integer id = store.sessions.get(r.session);
            r.me = id == null ? null : store.users.get(id);
            if (r.me == null || r.me.deleted || r.me.disabled) {
                return json(err("100", "Your session has expired. Please log in again."));
            }
        }
        JSONObject out = answer(r);
        return out == null ? new MockResponse().setResponseCode(404) : json(out);
    }

    private static MockResponse json(JSONObject body) {
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8")
                .setBody(JSON.toJSONString(body));
    }

    private static void readParams(RecordedRequest request, HttpUrl url, Req r) throws IOException {
        for (String key : url.queryParameterNames()) {
            r.p.put(key, join(url.queryParameterValues(key)));
        }
        String type = request.getHeader("Content-Type");
        byte[] body = request.getBody().readByteArray();
        if (type == null || body.length == 0) {
            return;
        }
        if (type.startsWith("application/x-www-form-urlencoded")) {
            for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    String key = URLDecoder.decode(pair.substring(0, eq), "UTF-8");
                    String value = URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                    r.p.put(key, r.p.containsKey(key) ? r.p.get(key) + "," + value : value);
                }
            }
        } else if (type.startsWith("multipart/")) {
            String boundary = type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
            readMultipart(body, ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1), r);
        }
    }

    private static String join(List<String> values) {
        StringBuilder sb = new StringBuilder();
        for (String s : values) {
            if (s != null && !s.isEmpty()) {
                sb.append(sb.length() > 0 ? "," : "").append(s);
            }
        }
        return sb.toString();
    }

    // Text parts go to the params, parts with a file name to the files.
    private static void readMultipart(byte[] body, byte[] delim, Req r) {
        byte[] crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2;
            int next = indexOf(body, delim, start);
            int headEnd = indexOf(body, crlf2, start);
            if (next < 0 || headEnd < 0 || headEnd > next) {
                break;
            }
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
            String name = headValue(head, "name");
            if (name != null) {
                if (headValue(head, "filename") != null) {
                    r.files.put(name, data);
                } else {
                    r.p.put(name, new String(data, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static String headValue(String head, String key) {
        int i = head.indexOf("; " + key + "=\"");
        if (i < 0) {
            return null;
        }
        int s = i + key.length() + 4;
        return head.substring(s, head.indexOf('"', s));
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = from; i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // --- answers ---

    private static JSONObject ok() {
        return new JSONObject();
    }

    private static JSONObject err(String code, String msg) {
        JSONArray errs = new JSONArray();
        errs.add(new JSONObject().fluentPut("errmsg", msg));
        return new JSONObject().fluentPut("errcode", code).fluentPut("errmsg", msg).fluentPut("errs", errs);
    }

    private static JSONObject res(List<?> list) {
        return new JSONObject().fluentPut("res", list);
    }

    private static JSONObject answer(Req r) throws IOException {
        User me = r.me;
        User t = r.p.containsKey("prof_id") ? store.byId(r.p("prof_id")) : null;
        switch (r.name) {
            // sign-in and account
            case "login":
                return login(r);
            case "register":
                return register(r);
            case "enable_account": {
                User u = account(r.p("username"));
                if (u == null || !u.get("password").equals(r.p("password"))) {
                    return err("102", "Wrong username or password.");
                }
                u.disabled = false;
                return userBean(u, newSession(u));
            }
            case "forget_password":
                return account(r.p("email")) == null ? err("110", "No member has this email or username.") : ok();
            case "logout":
                store.sessions.remove(r.session);
                return ok();
            case "disable_account":
                if (!me.get("password").equals(r.p("password"))) {
                    return err("112", "The password is not correct.");
                }
                if ("1".equals(r.p("delete_account"))) {
                    me.deleted = true;
                } else {
                    me.disabled = true;
                }
                me.f.put("leave_reason", r.p("reason"));
                me.f.put("leave_comments", r.p("comments"));
                store.sessions.values().removeAll(Collections.singleton(me.id));
                return ok();
            case "reset_email":
                if (!me.get("password").equals(r.p("original_password"))) {
                    return err("112", "The password is not correct.");
                }
                if (!r.p("email").contains("@")) {
                    return err("106", "Please enter a valid email.");
                }
                if (store.byEmail(r.p("email")) != null && store.byEmail(r.p("email")) != me) {
                    return err("105", "This email is already in use.");
                }
                me.f.put("email", r.p("email"));
                return ok();
            case "reset_password":
                if (!me.get("password").equals(r.p("original_password"))) {
                    return err("112", "The password is not correct.");
                }
                if (r.p("password").isEmpty() || !r.p("password").equals(r.p("password_repeat"))) {
                    return err("114", "The new passwords do not match.");
                }
                me.f.put("password", r.p("password"));
                chatAccount(me);
                return ok();
            case "change_username": {
                String name = r.p("new_username");
                if (!me.get("password").equals(r.p("password"))) {
                    return err("112", "The password is not correct.");
                }
                if (name.isEmpty()) {
                    return err("106", "Please enter a username.");
                }
                if (store.byName(name) != null || byOldName(name) != null) {
                    return err("104", "This username is already taken.");
                }
                me.oldNames.add(me.name());
                me.f.put("username", name);
                chatAccount(me);
                return ok();
            }
            case "facebook_connect": {
                for (User u : store.users.values()) {
                    if (u != me && !u.deleted && u.get("facebook_id").equals(r.p("facebook_id"))) {
                        return err("113", "This Facebook account is linked to another member.");
                    }
                }
                me.f.put("facebook_id", r.p("facebook_id"));
                return ok();
            }
            case "disconnect_facebook":
                me.f.remove("facebook_id");
                return ok();
            case "verify_email":
                if (!r.p("email").contains("@")) {
                    return err("106", "Please enter a valid email.");
                }
                me.f.put("email", r.p("email"));
                return ok();
            case "update_device_id":
            case "add_online_time":
            case "notify_low_quality":
            case "reported_connection_time":
            case "import_facebook_photo":
                me.f.put("last_" + r.name, "" + System.currentTimeMillis());
                return ok();
            case "site_constants": {
                int count = 0;
                for (User u : store.users.values()) {
                    count += u.deleted ? 0 : 1;
                }
                return new JSONObject().fluentPut("res", new JSONObject().fluentPut("members_count", "" + count));
            }
            case "app_version_countrol": {
                // The current version is that of an APK a test put under files/ ("<name>-<version>.apk"),
                // else the installed one the app names.
                JSONObject v = new JSONObject().fluentPut("version", r.p("app_version"));
                File[] apks = filesDir().listFiles((dir, name) -> name.matches(".*-[0-9.]+\\.apk"));
                if (apks != null && apks.length > 0) {
                    File apk = apks[0];
                    v.fluentPut("version", apk.getName().replaceAll(".*-([0-9.]+)\\.apk", "$1"))
                            .fluentPut("download_url", base + "files/" + apk.getName())
                            .fluentPut("md5", ByteString.of(Files.readAllBytes(apk.toPath())).md5().hex());
                }
                return v;
            }
            case "get_sig":
            case "pp_sa_pop":
                return ok();
            case "google_purchase": {
                // Google Play is not asked here: the purchase is recorded under its token and its
                // buyer becomes gold. A token recorded for another member is refused.
                String token = r.p("purchase_token");
                if (token.isEmpty() || r.p("sku").isEmpty()) {
                    return err("99", "The purchase is not complete.");
                }
                for (User u : store.users.values()) {
                    if (u != me && u.f.containsKey("purchase_" + token)) {
                        return err("99", "This purchase belongs to another member.");
                    }
                }
                me.f.put("purchase_" + token, r.p("sku"));
                me.f.put("gold", "1");
                return ok();
            }
            case "google_recurring_status":
                // Billing is not rebuilt: no subscription renews.
                return new JSONObject().fluentPut("autorenewing", 0);

            // places
            case "get_city_by_state": {
                List<String> cities = new ArrayList<>();
                String[] state = Store.state(r.p("state_id"));
                if (state != null && state[1].equals(r.p("country_id"))) {
                    for (String[] c : Store.CITIES) {
                        if (c[0].equals(state[0])) {
                            cities.add(c[1]);
                        }
                    }
                }
                return res(cities);
            }
            case "check_zip":
                for (String[] c : Store.CITIES) {
                    String[] s = Store.state(c[0]);
                    if (s[1].equals(r.p("country")) && c[2].equalsIgnoreCase(r.p("zip").replace(" ", ""))) {
                        return new JSONObject().fluentPut("state_id", s[0]).fluentPut("state", s[3])
                                .fluentPut("state2", s[2]).fluentPut("city", c[1]);
                    }
                }
                return err("111", "This zip code was not found.");

            // profiles
            case "user_profile": {
                User u = r.p.containsKey("username") ? store.byName(r.p("username")) : t;
                if (u == null || u.deleted || u.disabled) {
                    return err("125", "This profile has been deleted.");
                }
                if (u != me && u.on("hidden_from_all")) {
                    return profile(u, me, r.p("album_type")).fluentPut("errcode", "121")
                            .fluentPut("errmsg", "This member has hidden the profile.");
                }
                if (u != me && !me.on("anonymous")) {
                    visit(u, me);
                }
                return profile(u, me, r.p("album_type"));
            }
            case "update_profile":
                return updateProfile(r);
            case "user_info": {
                if (t == null || t.deleted) {
                    return err("125", "This profile has been deleted.");
                }
                JSONObject o = item(t, me);
                return o.fluentPut("isOpenProfile", t.on("hidden_from_all") ? "0" : "1")
                        .fluentPut("isWinked", flag(me.winks.contains(t.id)))
                        .fluentPut("block_by_me", flag(me.blocks.contains(t.id)))
                        .fluentPut("hide_by_me", flag(me.on("hidden_from_all")))
                        .fluentPut("hide_from_me", flag(t.on("hidden_from_all")))
                        .fluentPut("can_reply", t.blocks.contains(me.id) ? 0 : 1)
                        .fluentPut("user_can_access_my_private_ablum", me.albumGranted.contains(t.id) ? 1 : 0);
            }
            case "users_profile": {
                List<JSONObject> data = new ArrayList<>();
                for (String name : r.p("usernames").split(",")) {
                    User u = store.byName(name.trim());
                    if (u != null && !u.disabled) {
                        data.add(item(u, me));
                    }
                }
                return new JSONObject().fluentPut("data", data);
            }
            case "profile_question":
                // The question is about the first part of the asker's own profile still empty
                // (its action is the part's name); a complete profile gets no action.
                for (int i = 0; i < PROFILE_QUESTIONS.length; i += 2) {
                    if (me.get(PROFILE_QUESTIONS[i + 1]).isEmpty()) {
                        return new JSONObject().fluentPut("action", PROFILE_QUESTIONS[i]);
                    }
                }
                return ok();

            // privacy and settings
            case "profile_privacy":
                for (String key : new String[]{"is_hide_living_with", "only_favorite_cansee", "hidden_from_all", "hidden_online"}) {
                    if (r.p.containsKey(key)) {
                        me.f.put(key, r.p(key));
                    }
                }
                return ok();
            case "profile_privacy_set_anonymous":
                me.f.put("anonymous", r.p("anonymous"));
                return ok();
            case "get_profile_privacy": {
                JSONObject privacy = new JSONObject()
                        .fluentPut("1", new JSONObject().fluentPut("photo_hidden", me.num("photo_hidden_1")))
                        .fluentPut("2", new JSONObject().fluentPut("photo_hidden", me.num("photo_hidden_2")));
                return new JSONObject().fluentPut("only_favorite_cansee", flag(me.on("only_favorite_cansee")))
                        .fluentPut("hidden_online", flag(me.on("hidden_online")))
                        .fluentPut("hidden_from_all", me.num("hidden_from_all"))
                        .fluentPut("is_hide_living_with", flag(me.on("is_hide_living_with")))
                        .fluentPut("anonymous", me.num("anonymous")).fluentPut("privacy", privacy);
            }
            case "notification_settings": {
                String[] keys = {"message_notice_on", "connection_notice_on", "private_album_req_notice_on"};
                JSONObject o = new JSONObject();
                for (String key : keys) {
                    if ("1".equals(r.p("update")) && r.p.containsKey(key)) {
                        me.f.put(key, r.p(key));
                    }
                    o.put(key, me.f.containsKey(key) ? me.get(key) : "1");
                }
                return o;
            }
            case "block":
                if (t == null) {
                    return err("125", "This profile has been deleted.");
                }
                if ("un_block".equals(r.p("action"))) {
                    me.blocks.remove(t.id);
                } else {
                    me.blocks.add(t.id);
                }
                return ok();
            case "block_list": {
                List<JSONObject> list = new ArrayList<>();
                for (int id : me.blocks) {
                    User u = store.users.get(id);
                    if (!u.deleted) {
                        list.add(item(u, me).fluentPut("blocked", true));
                    }
                }
                return res(slice(list, r.i("page_num", 0) * PAGE, PAGE));
            }
            case "report_new":
            case "report_message_photo": {
                Store.Report rep = new Store.Report();
                rep.from = me.id;
                rep.target = r.p("prof_id");
                rep.category = r.p("category");
                rep.text = r.p("text");
                rep.url = r.p("url");
                rep.activityId = r.p("activity_id");
                store.reports.add(rep);
                Moment m = store.moments.get(rep.activityId);
                if (m != null) {
                    // A reported moment leaves the reporter's feed.
                    m.reportedBy.add(me.id);
                    return new JSONObject().fluentPut("reported_removed", "1");
                }
                return ok();
            }
            case "feedback": {
                Map<String, String> fb = new HashMap<>(r.p);
                fb.put("usr_id", "" + me.id);
                fb.put("attachments", "" + r.files.size());
                store.feedback.add(fb);
                return ok();
            }
            case "faq": {
                List<JSONObject> list = new ArrayList<>();
                for (String[] q : Store.FAQ) {
                    list.add(new JSONObject().fluentPut("question", q[0]).fluentPut("answer", q[1]));
                }
                return res(list);
            }

            // photos
            case "upload_photo":
            case "upload_main_photo":
            case "upload_extra_picture":
            case "upload_with_p":
            case "upload_verify":
                return upload(r);
            case "upload_photo_from_url":
            case "upload_extra_photo_from_url": {
                if (!r.p("url").startsWith("http")) {
                    return err("99", "The photo address is not valid.");
                }
                String album = r.name.startsWith("upload_extra") ? Store.ALBUM_LUXURY : Store.ALBUM_PUBLIC;
                addPhoto(me, album, r.p("url"), "", false);
                List<JSONObject> pics = new ArrayList<>();
                for (Photo p : me.album(album)) {
                    pics.add(pic(p));
                }
                return new JSONObject().fluentPut("picture", pics);
            }
            case "can_upload_photo": {
                String type = r.p("type");
                boolean room = !Arrays.asList("1", "9", "11").contains(type) || me.album(type).size() < ALBUM_LIMIT;
                return new JSONObject().fluentPut("result", room ? "1" : "0");
            }
            case "delete_photo":
            case "change_photo_album":
            case "set_photo_order":
            case "update_photo_desc":
            case "update_extra_photo_desc": {
                Photo p = photo(me, r.p.containsKey("photo_id") ? r.p("photo_id") : r.p.containsKey("from_id") ? r.p("from_id") : r.p("item_id"));
                if (p == null) {
                    return err("99", "This photo was not found.");
                }
                if (r.name.equals("delete_photo")) {
                    me.photos.remove(p);
                } else if (r.name.equals("change_photo_album")) {
                    String action = r.p("action");
                    p.album = action.contains("private") ? Store.ALBUM_PRIVATE : action.contains("public") ? Store.ALBUM_PUBLIC
                            : Store.ALBUM_PRIVATE.equals(p.album) ? Store.ALBUM_PUBLIC : Store.ALBUM_PRIVATE;
                    me.photos.remove(p);
                    me.photos.add(p);
                } else if (r.name.equals("set_photo_order")) {
                    // The photo moves to the front of its album: in the public one it is the main photo.
                    me.photos.remove(p);
                    me.photos.add(0, p);
                } else {
                    p.desc = r.p("desc");
                }
                return ok();
            }
            case "set_album_order": {
                List<String> order = r.p("order").isEmpty() ? new ArrayList<String>()
                        : JSON.parseArray(r.p("order"), String.class);
                for (int i = order.size() - 1; i >= 0; i--) {
                    Photo p = photo(me, order.get(i));
                    if (p != null && p.album.equals(r.p("album_type"))) {
                        me.photos.remove(p);
                        me.photos.add(0, p);
                    }
                }
                return ok();
            }
            case "request_private_album":
            case "send_photo_request":
            case "approve_private_album_request":
            case "open_private_album_to_user":
            case "delete_photo_request":
                return photoAccess(r, t);
            case "private_photo_access_list":
            case "private_photo_request_list":
            case "requested_my_photo_list": {
                List<JSONObject> list = new ArrayList<>();
                if (r.name.equals("private_photo_access_list")) {
                    for (int id : me.albumGranted) {
                        list.add(asked(store.users.get(id), 0, 1));
                    }
                } else {
                    Map<Integer, Long> asks = r.name.equals("private_photo_request_list") ? me.albumAsks : me.photoAsks;
                    for (Map.Entry<Integer, Long> e : asks.entrySet()) {
                        list.add(asked(store.users.get(e.getKey()), e.getValue(), me.albumGranted.contains(e.getKey()) ? 1 : 0));
                    }
                    Collections.reverse(list);
                }
                return res(slice(list, r.i("from", 0), r.i("offset", PAGE)));
            }

            // connections
            case "add_favor":
            case "send_wink":
            case "remove_favor":
            case "remove_visitor":
            case "remove_interested_in_me":
            case "remove_winked_me":
            case "reminder_of_delete_wink":
            case "meet_action":
            case "unlike":
            case "user_less_like":
            case "friend_request":
                return connect(r, t);
            case "wink_messages":
            case "special_wink_messages": {
                List<JSONObject> list = new ArrayList<>();
                for (String[] w : r.name.startsWith("special") ? Store.SPECIAL_WINKS : Store.WINKS) {
                    list.add(new JSONObject().fluentPut("id", w[0]).fluentPut("message", w[1]));
                }
                return res(list);
            }
            case "visitors":
                return visitors(r);
            case "favorited_me":
                return favoritedMe(r);
            case "meet_games":
            case "meet_list":
                return spark(r);
            case "refresh_notice":
                return notice(me);
            case "connections": {
                List<JSONObject> list = new ArrayList<>();
                for (User u : store.users.values()) {
                    if (visible(u, me) && (me.favors.contains(u.id) || u.favors.contains(me.id) || me.winks.contains(u.id)
                            || u.winks.contains(me.id) || me.likes.contains(u.id) || u.likes.contains(me.id)
                            || me.friendAsks.contains(u.id) || u.friendAsks.contains(me.id))) {
                        list.add(item(u, me));
                    }
                }
                return new JSONObject().fluentPut("results", slice(list, r.i("from", 0), r.i("offset", PAGE)));
            }
            case "show_mail": {
                // is_receiver "1": I read a mail sent to me, else one I sent.
                Store.Mail mail = store.mails.get(r.p("message_id"));
                if (mail == null || ("1".equals(r.p("is_receiver")) ? mail.to : mail.from) != me.id) {
                    return err("99", "This mail is not available.");
                }
                return new JSONObject().fluentPut("email_html", mail.html).fluentPut("has_attachment", "0");
            }

            // browse
            case "match_filter":
            case "search_username":
            case "certified_millionaires":
                return browse(r);

            // profile comments
            case "comment_user": {
                User about = store.byId(r.p("about_id"));
                if (about == null || about.deleted) {
                    return err("125", "This profile has been deleted.");
                }
                if (r.p("comment").isEmpty()) {
                    return err("99", "Please write a comment.");
                }
                Comment c = new Comment();
                c.id = store.nextId();
                c.from = me.id;
                c.about = about.id;
                c.text = r.p("comment");
                c.time = System.currentTimeMillis();
                store.profileComments.add(c);
                return ok();
            }
            case "profile_comments": {
                User about = r.p("about_id").isEmpty() ? me : store.byId(r.p("about_id"));
                if (about == null) {
                    return err("125", "This profile has been deleted.");
                }
                List<JSONObject> list = new ArrayList<>();
                for (Comment c : profileComments(about)) {
                    list.add(profileComment(c, me));
                    if (about == me) {
                        c.seen = true;
                    }
                }
                return res(slice(list, r.i("from", 0), r.i("offset", PAGE)));
            }
            case "hide_profile_comment":
                for (Comment c : store.profileComments) {
                    if (c.id.equals(r.p("comment_id")) && c.about == me.id) {
                        c.hidden = "1".equals(r.p("hide"));
                        return ok();
                    }
                }
                return err("99", "This comment was not found.");

            // questions
            case "q_get_questions":
            case "q_get_question":
            case "q_answer_question":
            case "q_reset_answered_question":
                return questions(r);

            // moments
            case "upload_moment":
                return r.files.isEmpty() ? textMoment(r) : upload(r);
            case "activity":
            case "activity_details":
            case "activity_comments":
            case "post_activity_comment":
            case "activity_like_list":
            case "post_activity_like":
            case "delete_activity":
                return moments(r);
            case "get_notifications": {
                List<JSONObject> list = new ArrayList<>();
                List<JSONObject> unseen = new ArrayList<>();
                for (int i = store.notices.size() - 1; i >= 0; i--) {
                    Notice n = store.notices.get(i);
                    if (n.owner == me.id) {
                        list.add(notification(n));
                        if (!n.seen) {
                            unseen.add(new JSONObject().fluentPut("usr_id", "" + n.from));
                        }
                        n.seen = true;
                    }
                }
                return res(list).fluentPut("unsee_list", unseen);
            }
            case "remove_notification":
                for (Notice n : store.notices) {
                    if (n.owner == me.id && n.id.equals(r.p("notification_id"))) {
                        store.notices.remove(n);
                        return ok();
                    }
                }
                return err("99", "This notification was not found.");
            default:
                return null;
        }
    }

    // --- sign-in ---

    private static JSONObject login(Req r) {
        User u;
        if (r.p("username").isEmpty() && !r.p("facebook_id").isEmpty()) {
            u = null;
            for (User x : store.users.values()) {
                if (!x.deleted && x.get("facebook_id").equals(r.p("facebook_id"))) {
                    u = x;
                }
            }
            if (u == null) {
                return err("109", "No member has this Facebook account yet. Please sign up.");
            }
        } else {
            u = account(r.p("username"));
            if (u == null) {
                User renamed = byOldName(r.p("username"));
                if (renamed != null && renamed.get("password").equals(r.p("password"))) {
                    return err("128", "Your username has been changed to: " + renamed.name());
                }
                return err("102", "Wrong username or password.");
            }
            if (!u.get("password").equals(r.p("password"))) {
                return err("102", "Wrong username or password.");
            }
        }
        if (u.disabled) {
            return err("107", "This account is disabled. Would you like to enable it?");
        }
        if (!r.p("gps_lat").isEmpty() && !r.p("gps_lon").isEmpty()) {
            u.f.put("gps_lat", r.p("gps_lat"));
            u.f.put("gps_lon", r.p("gps_lon"));
        }
        return userBean(u, newSession(u));
    }

    private static JSONObject register(Req r) {
        String name = r.p("username");
        if (name.isEmpty() || (r.p("password").isEmpty() && r.p("facebook_id").isEmpty())) {
            return err("106", "A username and a password are needed.");
        }
        if (store.byName(name) != null || byOldName(name) != null) {
            return err("104", "This username is already taken.");
        }
        if (!r.p("email").isEmpty() && store.byEmail(r.p("email")) != null) {
            return err("105", "This email is already in use.");
        }
        User u = new User();
        u.id = store.users.size() + 1;
        u.created = System.currentTimeMillis();
        for (Map.Entry<String, String> e : r.p.entrySet()) {
            if (!Arrays.asList("app_type", "device_id", "app_bundleid", "app_version", "tid", "facebook_token").contains(e.getKey())) {
                u.f.put(e.getKey(), e.getValue().trim());
            }
        }
        if (u.f.containsKey("height_all")) {
            u.f.put("height", u.f.remove("height_all"));
        }
        store.users.put(u.id, u);
        chatAccount(u);
        return userBean(u, newSession(u));
    }

    /**
     * Makes (or sets the password of) the member's account on the chat server, prosody on this
     * machine: the JID's local part with his password. A machine without prosody only logs it.
     */
    private static void chatAccount(User u) {
        try {
            Process p = new ProcessBuilder("prosodyctl", "--config", PROSODY_CONFIG, "register",
                    u.name().toLowerCase(Locale.US), "localhost", u.get("password")).redirectErrorStream(true).start();
            String out = new Buffer().readFrom(p.getInputStream()).readUtf8();
            if (p.waitFor() != 0) {
                LOG.warning("prosodyctl register " + u.name() + ": " + out);
            }
        } catch (IOException | InterruptedException e) {
            LOG.warning("prosodyctl register " + u.name() + ": " + e);
        }
    }

    private static String newSession(User u) {
        String session = UUID.randomUUID().toString().replace("-", "");
        store.sessions.put(session, u.id);
        return session;
    }

    // The typed account is a username or an email.
    private static User account(String account) {
        User u = store.byName(account);
        return u != null ? u : store.byEmail(account);
    }

    private static User byOldName(String name) {
        for (User u : store.users.values()) {
            for (String old : u.oldNames) {
                if (!u.deleted && old.equalsIgnoreCase(name)) {
                    return u;
                }
            }
        }
        return null;
    }

    private static JSONObject userBean(User u, String session) {
        String[] country = Store.country(u.get("r_country"));
        String[] state = Store.state(u.get("r_state_id"));
        return new JSONObject().fluentPut("session_id", session).fluentPut("usr_id", "" + u.id)
                .fluentPut("username", u.name()).fluentPut("email", u.get("email"))
                .fluentPut("jid", u.name().toLowerCase(Locale.US) + "@localhost")
                .fluentPut("gender", u.get("gender")).fluentPut("age", "" + u.age())
                .fluentPut("age_year", u.get("age_year")).fluentPut("age_month", u.get("age_month"))
                .fluentPut("age_day", u.get("age_day")).fluentPut("country", u.get("r_country"))
                .fluentPut("country_name", country == null ? "" : country[1])
                .fluentPut("state", u.get("r_state_id")).fluentPut("state_name", state == null ? "" : state[2])
                .fluentPut("state_short_name", state == null ? "" : state[3]).fluentPut("city", u.get("r_city"))
                .fluentPut("city_name", u.get("r_city")).fluentPut("zip", u.get("r_zip"))
                .fluentPut("match_gender", u.get("match_gender")).fluentPut("match_age_min", u.num("match_age_min"))
                .fluentPut("match_age_max", u.num("match_age_max"))
                .fluentPut("message_notice_on", u.f.containsKey("message_notice_on") ? u.get("message_notice_on") : "1")
                .fluentPut("facebookId", u.get("facebook_id")).fluentPut("isGuest", u.on("gold") ? 0 : 1)
                .fluentPut("complete_profile_info", profile(u, u, Store.ALBUM_LUXURY));
    }

    // --- profiles ---

    private static String flag(boolean b) {
        return b ? "1" : "0";
    }

    private static boolean visible(User u, User me) {
        return u != me && !u.deleted && !u.disabled && !u.on("hidden_from_all")
                && !me.blocks.contains(u.id) && !u.blocks.contains(me.id);
    }

    private static JSONObject pic(Photo p) {
        return new JSONObject().fluentPut("item_id", p.id).fluentPut("picture", p.url).fluentPut("icon", p.url)
                .fluentPut("desc", p.desc).fluentPut("active", 1).fluentPut("isPrivate", Store.ALBUM_PRIVATE.equals(p.album));
    }

    private static List<JSONObject> pics(List<Photo> photos) {
        List<JSONObject> list = new ArrayList<>();
        for (Photo p : photos) {
            list.add(pic(p));
        }
        return list;
    }

    // Private photos for a viewer without access: counted and locked, their addresses kept back.
    private static List<JSONObject> locked(List<Photo> photos) {
        List<JSONObject> list = pics(photos);
        for (JSONObject o : list) {
            o.fluentPut("picture", "").fluentPut("icon", "").fluentPut("desc", "");
        }
        return list;
    }

    private static Photo photo(User u, String id) {
        for (Photo p : u.photos) {
            if (p.id.equals(id)) {
                return p;
            }
        }
        return null;
    }

    private static String place(User u, int part) {
        String[] row = part == 0 ? Store.country(u.get("r_country")) : Store.state(u.get("r_state_id"));
        return row == null ? "" : row[part == 0 ? 1 : 3];
    }

    private static boolean seesPrivate(User owner, User viewer) {
        return owner == viewer || owner.albumGranted.contains(viewer.id);
    }

    // A list row (UserProfileItemBean).
    private static JSONObject item(User u, User me) {
        Photo main = u.main();
        return new JSONObject().fluentPut("usr_id", "" + u.id).fluentPut("username", u.name())
                .fluentPut("age", "" + u.age()).fluentPut("gender", u.get("gender"))
                .fluentPut("country", place(u, 0)).fluentPut("state", place(u, 1)).fluentPut("city", u.get("r_city"))
                .fluentPut("headline", u.get("title")).fluentPut("icon", main == null ? "" : main.url)
                .fluentPut("picture", main == null ? null : pic(main))
                .fluentPut("pictures", pics(u.album(Store.ALBUM_PUBLIC)))
                .fluentPut("numberofpictures", "" + u.album(Store.ALBUM_PUBLIC).size())
                .fluentPut("number_of_private_pictures", "" + u.album(Store.ALBUM_PRIVATE).size())
                .fluentPut("number_of_luxury_pictures", "" + u.album(Store.ALBUM_LUXURY).size())
                .fluentPut("online", flag(store.online(u))).fluentPut("isGuest", u.on("gold") ? "0" : "1")
                .fluentPut("disability", u.get("disability")).fluentPut("income_verify", flag(u.on("income_verify")))
                .fluentPut("photo_verify", flag(u.on("photo_verify")))
                .fluentPut("isWinked", me.winks.contains(u.id) ? 1 : 0)
                .fluentPut("isFavorited", me.favors.contains(u.id) ? 1 : 0)
                .fluentPut("mutually_like", me.likes.contains(u.id) && u.likes.contains(me.id) ? 1 : 0)
                .fluentPut("is_blocked_by_me", me.blocks.contains(u.id) ? 1 : 0);
    }

    // The full profile (UserProfileBean) of u as the viewer sees it.
    private static JSONObject profile(User u, User viewer, String albumTypes) {
        String[] country = Store.country(u.get("r_country"));
        String[] state = Store.state(u.get("r_state_id"));
        Photo main = u.main();
        JSONObject account = new JSONObject().fluentPut("usr_id", "" + u.id).fluentPut("username", u.name())
                .fluentPut("gender", u.get("gender")).fluentPut("age", "" + u.age())
                .fluentPut("country_name", country == null ? "" : country[1])
                .fluentPut("state_name", state == null ? "" : state[2]).fluentPut("city", u.get("r_city"))
                .fluentPut("reg_days", "" + (System.currentTimeMillis() - u.created) / 86400000L);
        JSONObject about = fields(u, "headline", "title", "about_me", "about", "about_my_match", "match_about",
                "firstidea", "perfect_date", "my_hobby", "my_hobby", "looking_for", "relation",
                "relationship_status", "marital", "m_type", "m_type", "passenger_type", "passenger_type",
                "disability", "disability", "positive_for", "positive_for", "distance", "distance",
                "match_gender", "match_gender", "match_age_min", "match_age_min", "match_age_max", "match_age_max",
                "match_weight_min", "match_weight_min", "match_weight_max", "match_weight_max");
        JSONObject detail = new JSONObject()
                .fluentPut("basics", fields(u, "height", "height", "weight", "weight", "body_type", "body",
                        "ethnicity", "ethnicity", "hair_color", "hair", "eyes_color", "eyes"))
                .fluentPut("personalinfo", fields(u, "astrological_sign", "astrological_sign", "distance", "distance",
                        "education", "education", "language", "language", "occupation", "occupation",
                        "personality", "personality", "political", "political_beliefs", "religion", "religion",
                        "enjoy_music", "enjoy_music"))
                .fluentPut("lifestyle", fields(u, "drinking", "drinker", "smoking", "smoker",
                        "have_children", "have_children", "want_children", "want_children", "have_pets", "pets"))
                .fluentPut("worth", fields(u, "income", "type", "net_worth", "net_worth"))
                .fluentPut("other", fields(u, "car_owner", "car_owner", "learned_from_experience", "learned_from_experience"));
        JSONObject status = new JSONObject().fluentPut("isGuest", u.on("gold") ? "0" : "1")
                .fluentPut("isBlocked", flag(viewer.blocks.contains(u.id)))
                .fluentPut("isFavorite", flag(viewer.favors.contains(u.id)))
                .fluentPut("isWinked", flag(viewer.winks.contains(u.id)))
                .fluentPut("like", flag(viewer.likes.contains(u.id))).fluentPut("like_me", flag(u.likes.contains(viewer.id)))
                .fluentPut("mutually_like", flag(viewer.likes.contains(u.id) && u.likes.contains(viewer.id)))
                .fluentPut("less_like", flag(viewer.lessLikes.contains(u.id))).fluentPut("online", flag(store.online(u)))
                .fluentPut("income_verify", flag(u.on("income_verify")))
                .fluentPut("requsted_private_album", flag(u.albumAsks.containsKey(viewer.id)))
                .fluentPut("requested_private_album_approved", flag(u.albumGranted.contains(viewer.id)))
                .fluentPut("user_can_access_my_private_ablum", flag(viewer.albumGranted.contains(u.id)))
                .fluentPut("photo_verify", flag(u.on("photo_verify")));
        JSONObject privacy = new JSONObject().fluentPut("isOpenProfile", flag(!u.on("hidden_from_all")))
                .fluentPut("isPhotoHidden", flag(u.on("photo_hidden_1") || u.on("photo_hidden_2")))
                .fluentPut("profile_any_hidden", flag(u.on("hidden_from_all") || u.on("only_favorite_cansee")));
        JSONObject extra = new JSONObject();
        if (u == viewer || albumTypes.contains(Store.ALBUM_LUXURY)) {
            extra.put(Store.ALBUM_LUXURY, pics(u.album(Store.ALBUM_LUXURY)));
        }
        List<JSONObject> comments = new ArrayList<>();
        int newComments = 0;
        for (Comment c : profileComments(u)) {
            comments.add(profileComment(c, viewer));
            newComments += c.seen ? 0 : 1;
        }
        JSONObject latest = new JSONObject().fluentPut("res", new ArrayList<>()).fluentPut("page_record_count", 0);
        for (Moment m : store.moments.values()) {
            if (m.owner == u.id && !m.deleted) {
                latest = res(Collections.singletonList(moment(m, viewer, 3))).fluentPut("page_record_count", 1);
            }
        }
        int answered = 0;
        JSONObject question = null; // the first question u answered, with u's answer
        for (String[] q : Store.QUESTIONS) {
            answered += u.answers.containsKey(q[0]) ? 1 : 0;
            question = question == null && u.answers.containsKey(q[0]) ? question(q, u.answers.get(q[0])) : question;
        }
        boolean iAsked = viewer.friendAsks.contains(u.id), theyAsked = u.friendAsks.contains(viewer.id);
        return new JSONObject().fluentPut("account", account).fluentPut("photo", main == null ? new JSONObject().fluentPut("picture", "").fluentPut("icon", "") : pic(main))
                .fluentPut("about", about).fluentPut("detail", detail).fluentPut("status", status)
                .fluentPut("privacy", privacy)
                .fluentPut("verify_status", new JSONObject().fluentPut("photo_verify", flag(u.on("photo_verify"))))
                .fluentPut("pictures", pics(u.album(Store.ALBUM_PUBLIC)))
                .fluentPut("private_pictures", seesPrivate(u, viewer) ? pics(u.album(Store.ALBUM_PRIVATE)) : locked(u.album(Store.ALBUM_PRIVATE)))
                .fluentPut("extra_pictures", extra).fluentPut("has_blog", 0)
                .fluentPut("answer_question_cnt", "" + answered).fluentPut("question", question)
                .fluentPut("profile_comments", slice(comments, 0, 3)).fluentPut("profile_comments_cnt", comments.size())
                .fluentPut("profile_comments_cnt_new", u == viewer ? newComments : 0)
                .fluentPut("latest_activity", latest)
                .fluentPut("latest_pictures", pics(u.album(Store.ALBUM_PUBLIC)))
                .fluentPut("friend_status", iAsked && theyAsked ? 3 : theyAsked ? 2 : iAsked ? 1 : 0);
    }

    // pairs of (answer field, stored key)
    private static JSONObject fields(User u, String... pairs) {
        JSONObject o = new JSONObject();
        for (int i = 0; i < pairs.length; i += 2) {
            o.put(pairs[i], u.get(pairs[i + 1]));
        }
        return o;
    }

    private static JSONObject updateProfile(Req r) {
        User me = r.me;
        // Sent alone, prof_id or username only names the profile to answer (a lookup).
        if (r.p.size() == 1 && (r.p.containsKey("prof_id") || r.p.containsKey("username"))) {
            User u = r.p.containsKey("prof_id") ? store.byId(r.p("prof_id")) : store.byName(r.p("username"));
            if (u == null || u.deleted || u.disabled) {
                return err("125", "This profile has been deleted.");
            }
            return profile(u, me, "");
        }
        for (Map.Entry<String, String> e : r.p.entrySet()) {
            if (!Arrays.asList("prof_id", "username", "password", "email", "usr_id").contains(e.getKey())) {
                me.f.put(e.getKey(), e.getValue().trim());
            }
        }
        return profile(me, me, Store.ALBUM_LUXURY);
    }

    private static void visit(User u, User me) {
        for (int i = u.visitors.size() - 1; i >= 0; i--) {
            if (u.visitors.get(i).from == me.id) {
                u.visitors.remove(i);
            }
        }
        Store.Visit v = new Store.Visit();
        v.from = me.id;
        v.time = System.currentTimeMillis();
        u.visitors.add(0, v);
    }

    /** The comments on a profile, newest first; hidden ones too (active "2"), which others see as hidden. */
    private static List<Comment> profileComments(User about) {
        List<Comment> list = new ArrayList<>();
        for (Comment c : store.profileComments) {
            User from = store.users.get(c.from);
            if (c.about == about.id && !c.deleted && !from.deleted) {
                list.add(0, c);
            }
        }
        return list;
    }

    private static JSONObject profileComment(Comment c, User viewer) {
        return new JSONObject().fluentPut("comment_id", c.id).fluentPut("text", c.text)
                .fluentPut("active", c.hidden ? "2" : "1").fluentPut("user_item", item(store.users.get(c.from), viewer));
    }

    // --- photos ---

    private static Photo addPhoto(User u, String album, String url, String desc, boolean first) {
        Photo p = new Photo();
        p.id = store.nextId();
        p.album = album;
        p.url = url;
        p.desc = desc;
        if (first) {
            u.photos.add(0, p);
        } else {
            u.photos.add(p);
        }
        return p;
    }

    private static String saveFile(byte[] bytes) {
        String name = store.nextId() + "_" + UUID.randomUUID().toString().substring(0, 8) + ".jpg";
        store.files.put(name, bytes);
        return base + "photos/" + name;
    }

    private static JSONObject upload(Req r) {
        User me = r.me;
        byte[] bytes = r.files.get("file0");
        if (r.name.equals("upload_verify")) {
            if (r.files.isEmpty()) {
                return err("99", "Please choose a photo.");
            }
            for (byte[] b : r.files.values()) {
                me.f.put("verify_photo_" + r.p("types"), saveFile(b));
            }
            return ok();
        }
        if (bytes == null || bytes.length == 0) {
            return err("99", "Please choose a photo.");
        }
        String url = saveFile(bytes);
        if (r.name.equals("upload_with_p")) {
            return new JSONObject().fluentPut("url", url).fluentPut("picture", url);
        }
        String about = r.p("about");
        Photo p;
        if (r.name.equals("upload_main_photo")) {
            p = addPhoto(me, Store.ALBUM_PUBLIC, url, about, true);
        } else if (r.name.equals("upload_extra_picture")) {
            p = addPhoto(me, Store.ALBUM_LUXURY, url, about, false);
            newMoment(me, "21", "added a new luxury photo", about, p);
        } else if (r.name.equals("upload_moment")) {
            p = new Photo();
            p.id = store.nextId();
            p.album = "25";
            p.url = url;
            p.desc = about;
            Moment m = newMoment(me, "2", "uploaded a new photo", about, p);
            return new JSONObject().fluentPut("picture", pic(p)).fluentPut("activity_id", m.id);
        } else {
            String album = Store.ALBUM_PRIVATE.equals(r.p("type")) ? Store.ALBUM_PRIVATE : Store.ALBUM_PUBLIC;
            p = addPhoto(me, album, url, about, false);
            if (album.equals(Store.ALBUM_PUBLIC)) {
                newMoment(me, "2", "uploaded a new photo", about, p);
            }
        }
        return new JSONObject().fluentPut("picture", pic(p));
    }

    private static JSONObject photoAccess(Req r, User t) {
        User me = r.me;
        if (t == null || t.deleted || t == me) {
            return err("125", "This profile has been deleted.");
        }
        switch (r.name) {
            case "request_private_album":
                if (me.on("hidden_from_all")) {
                    return err("200", "Open your profile to ask for private photos.");
                }
                if (!t.albumGranted.contains(me.id)) {
                    t.albumAsks.put(me.id, System.currentTimeMillis());
                }
                return ok();
            case "send_photo_request":
                t.photoAsks.put(me.id, System.currentTimeMillis());
                return ok();
            case "approve_private_album_request":
                // Approving a member who has access and asks nothing takes the access back (the
                // app's "unshare").
                if (me.albumGranted.contains(t.id) && !me.albumAsks.containsKey(t.id)) {
                    me.albumGranted.remove(t.id);
                    return new JSONObject().fluentPut("result", "0");
                }
            case "open_private_album_to_user":
                me.albumGranted.add(t.id);
                me.albumAsks.remove(t.id);
                return new JSONObject().fluentPut("result", "1");
            default: // delete_photo_request: the member's record goes, and with it his access
                me.albumAsks.remove(t.id);
                me.photoAsks.remove(t.id);
                me.albumGranted.remove(t.id);
                return ok();
        }
    }

    private static JSONObject asked(User u, long time, int approved) {
        Photo main = u.main();
        String date = time == 0 ? "" : new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(time));
        return new JSONObject().fluentPut("usr_id", "" + u.id).fluentPut("username", u.name())
                .fluentPut("gender", u.get("gender")).fluentPut("age", "" + u.age())
                .fluentPut("country", place(u, 0)).fluentPut("state", place(u, 1)).fluentPut("city", u.get("r_city"))
                .fluentPut("picture", main == null ? null : pic(main)).fluentPut("income_verify", flag(u.on("income_verify")))
                .fluentPut("disability", u.get("disability")).fluentPut("sent_date", date).fluentPut("sent_date_2", date)
                .fluentPut("approved", approved);
    }

    // --- connections ---

    private static JSONObject connect(Req r, User t) {
        User me = r.me;
        if (t == null || t.deleted || t == me) {
            String id = r.p.containsKey("match_id") ? r.p("match_id") : r.p("pass_id");
            t = store.byId(id);
            if (t == null || t.deleted || t == me) {
                return err("125", "This profile has been deleted.");
            }
        }
        switch (r.name) {
            case "add_favor":
                if (me.on("hidden_from_all")) {
                    return err("97", "Open your profile to use this feature.");
                }
                if (me.favors.add(t.id)) {
                    me.favorTimes.put(t.id, System.currentTimeMillis());
                    t.seenFavoredMe.remove(me.id);
                }
                t.hiddenFavoredMe.remove(me.id);
                return ok();
            case "send_wink":
                if (me.on("hidden_from_all")) {
                    return err("97", "Open your profile to use this feature.");
                }
                if (me.winks.contains(t.id)) {
                    return err("99", "You have already winked at " + t.name() + ".");
                }
                boolean known = false;
                for (String[] w : Store.WINKS) {
                    known |= w[0].equals(r.p("wink_id"));
                }
                for (String[] w : Store.SPECIAL_WINKS) {
                    known |= w[0].equals(r.p("wink_id"));
                }
                if (!known) {
                    return err("99", "Please choose a wink message.");
                }
                me.winks.add(t.id);
                t.hiddenWinkedMe.remove(me.id);
                me.f.put("wink_" + t.id, r.p("wink_id"));
                return ok();
            case "remove_favor":
                me.favors.remove(t.id);
                me.favorTimes.remove(t.id);
                return ok();
            case "remove_visitor":
                for (int i = me.visitors.size() - 1; i >= 0; i--) {
                    if (me.visitors.get(i).from == t.id) {
                        me.visitors.remove(i);
                    }
                }
                return ok();
            case "remove_interested_in_me":
                me.hiddenFavoredMe.add(t.id);
                return ok();
            case "remove_winked_me":
                me.hiddenWinkedMe.add(t.id);
                return ok();
            case "reminder_of_delete_wink":
                me.hiddenWinkedMe.add(t.id);
                return new JSONObject().fluentPut("result", "1");
            case "meet_action":
            case "unlike":
                if (me.main() == null) {
                    return err("401", "Please upload a photo first.");
                }
                if (r.name.equals("unlike")) {
                    me.likes.remove(t.id);
                } else if (!r.p("match_id").isEmpty()) {
                    me.likes.add(t.id);
                    me.passes.remove(t.id);
                    me.lessLikes.remove(t.id);
                } else {
                    me.passes.add(t.id);
                    me.likes.remove(t.id);
                }
                return new JSONObject().fluentPut("mutually_like", flag(me.likes.contains(t.id) && t.likes.contains(me.id)));
            case "user_less_like":
                me.lessLikes.add(t.id);
                me.likes.remove(t.id);
                return ok();
            default: // friend_request
                if ("accept_friend_request".equals(r.p("action")) && !t.friendAsks.contains(me.id)) {
                    return err("99", "This member has not asked to be your friend.");
                }
                me.friendAsks.add(t.id);
                return ok();
        }
    }

    private static JSONObject visitors(Req r) {
        User me = r.me;
        List<Store.Visit> all = new ArrayList<>();
        for (Store.Visit v : me.visitors) {
            if (visible(store.users.get(v.from), me)) {
                all.add(v);
            }
        }
        List<JSONObject> unsee = new ArrayList<>(), hadSee = new ArrayList<>(), unseeIds = new ArrayList<>();
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        for (Store.Visit v : slice(all, r.i("page_num", 0) * PAGE, PAGE)) {
            JSONObject o = item(store.users.get(v.from), me).fluentPut("timeStr", fmt.format(new Date(v.time)))
                    .fluentPut("seen", v.seen);
            if (v.seen) {
                hadSee.add(o);
            } else {
                unsee.add(o);
                unseeIds.add(new JSONObject().fluentPut("usr_id", "" + v.from));
            }
            v.seen = true;
        }
        return new JSONObject().fluentPut("unsee_list", unseeIds).fluentPut("un_see", unsee).fluentPut("had_see", hadSee);
    }

    // Who favourited me, newest first, less those I removed from the list.
    private static JSONObject favoritedMe(Req r) {
        final User me = r.me;
        List<User> all = new ArrayList<>();
        for (User u : store.users.values()) {
            if (visible(u, me) && u.favors.contains(me.id) && !me.hiddenFavoredMe.contains(u.id)) {
                all.add(u);
            }
        }
        Collections.sort(all, new java.util.Comparator<User>() {
            @Override
            public int compare(User a, User b) {
                return Long.compare(time(b), time(a));
            }

            private long time(User u) {
                Long t = u.favorTimes.get(me.id);
                return t == null ? 0 : t;
            }
        });
        int offset = r.i("offset", PAGE);
        List<JSONObject> list = new ArrayList<>();
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        for (User u : slice(all, r.i("page_num", 0) * offset, offset)) {
            Long time = u.favorTimes.get(me.id);
            list.add(item(u, me).fluentPut("timeStr", time == null ? "" : fmt.format(new Date(time)))
                    .fluentPut("seen", me.seenFavoredMe.contains(u.id)));
            me.seenFavoredMe.add(u.id);
        }
        return res(list);
    }

    // Spark: the cards of a round (members I have not answered yet) or one of the like lists.
    private static JSONObject spark(Req r) {
        User me = r.me;
        String type = r.name.equals("meet_games") ? "games" : r.p("type");
        if (!Arrays.asList("games", "likes_you", "matches", "you_like").contains(type)) {
            return err("99", "Unknown list type.");
        }
        List<User> found = new ArrayList<>();
        for (User u : store.users.values()) {
            if (!visible(u, me)) {
                continue;
            }
            boolean iLike = me.likes.contains(u.id), likesMe = u.likes.contains(me.id);
            boolean keep;
            if (type.equals("games")) {
                keep = !iLike && !me.passes.contains(u.id) && !me.lessLikes.contains(u.id);
            } else if (type.equals("likes_you")) {
                keep = likesMe && !iLike && !me.passes.contains(u.id);
            } else if (type.equals("matches")) {
                keep = likesMe && iLike;
            } else {
                keep = iLike && !likesMe;
            }
            if (keep) {
                found.add(0, u);
            }
        }
        int offset = r.i("offset", type.equals("games") ? 10 : PAGE);
        int from = type.equals("games") ? 0 : r.i("page_num", 0) * offset;
        List<JSONObject> list = new ArrayList<>();
        for (User u : slice(found, from, offset)) {
            list.add(item(u, me).fluentPut("like_me", u.likes.contains(me.id))
                    .fluentPut("is_hide_living_with", u.num("is_hide_living_with")));
        }
        return res(list);
    }

    private static JSONObject notice(User me) {
        int likeMe = 0, matches = 0, friendAsks = 0, favoredMe = 0, views = 0, notes = 0, comments = 0;
        // The newest member of each kind, named in the main screen's banner.
        User lastLike = null, lastFavor = null, lastView = null;
        for (User u : store.users.values()) {
            if (!visible(u, me)) {
                continue;
            }
            boolean likes = u.likes.contains(me.id);
            if (likes && !me.likes.contains(u.id) && !me.passes.contains(u.id)) {
                likeMe++;
                lastLike = u;
            }
            matches += likes && me.likes.contains(u.id) ? 1 : 0;
            friendAsks += u.friendAsks.contains(me.id) && !me.friendAsks.contains(u.id) ? 1 : 0;
            if (u.favors.contains(me.id) && !me.hiddenFavoredMe.contains(u.id) && !me.seenFavoredMe.contains(u.id)) {
                favoredMe++;
                if (lastFavor == null || u.favorTimes.getOrDefault(me.id, 0L) >= lastFavor.favorTimes.getOrDefault(me.id, 0L)) {
                    lastFavor = u;
                }
            }
        }
        for (Store.Visit v : me.visitors) {
            if (!v.seen) {
                views++;
                User u = store.users.get(v.from);
                // visitors are kept newest first
                lastView = lastView == null && visible(u, me) ? u : lastView;
            }
        }
        for (Notice n : store.notices) {
            notes += n.owner == me.id && !n.seen ? 1 : 0;
        }
        for (Comment c : profileComments(me)) {
            comments += c.seen ? 0 : 1;
        }
        // Chat messages are counted by the chat server, not here.
        return new JSONObject().fluentPut("message_count", 0).fluentPut("new_meet_count", matches)
                .fluentPut("meet_like_me_count", likeMe).fluentPut("friend_request_count", friendAsks)
                .fluentPut("moment_new_notification_count", notes).fluentPut("new_blog_comment_count", 0)
                .fluentPut("interested_count", new JSONObject().fluentPut("new_count", favoredMe))
                .fluentPut("viewed_count", new JSONObject().fluentPut("new_count", views))
                .fluentPut("requested_private_album_count", me.albumAsks.size())
                .fluentPut("new_request_my_photo_num", me.photoAsks.size()).fluentPut("new_notification_cnt", notes)
                .fluentPut("profile_comments_cnt_new", comments)
                .fluentPut("new_list", new JSONObject().fluentPut("meet_like_me", bannerUser(lastLike))
                        .fluentPut("favorite_me", bannerUser(lastFavor)).fluentPut("viewed", bannerUser(lastView)));
    }

    private static JSONObject bannerUser(User u) {
        if (u == null) {
            return null;
        }
        Photo main = u.main();
        return new JSONObject().fluentPut("usr_id", "" + u.id).fluentPut("username", u.name())
                .fluentPut("icon", main == null ? "" : main.url);
    }

    // --- browse ---

    private static JSONObject browse(Req r) {
        User me = r.me;
        int page = r.i("page_num", 0), offset = r.i("offset", PAGE), hst = r.i("hst_id", 0);
        boolean nearby = "1".equals(r.p("nearby_search")) && !r.p("gps_lat").isEmpty() && !r.p("gps_lon").isEmpty();
        List<User> found = new ArrayList<>();
        for (User u : store.users.values()) {
            if (!visible(u, me) || (hst > 0 && u.id > hst) || (u.on("only_favorite_cansee") && !u.favors.contains(me.id))) {
                continue;
            }
            if (r.name.equals("search_username")) {
                if (!u.name().toLowerCase(Locale.US).contains(r.p("username").toLowerCase(Locale.US))) {
                    continue;
                }
            } else if (r.name.equals("certified_millionaires") || "1".equals(r.p("certified_millionaires"))) {
                if (!u.on("income_verify")) {
                    continue;
                }
            }
            if (r.name.equals("match_filter") && !matches(r, u)) {
                continue;
            }
            // custom_distance is the radius in miles the app offers (-8: no limit)
            if (nearby && (km(r, u) < 0 || (r.i("custom_distance", -8) > 0 && km(r, u) / 1.609 > r.i("custom_distance", -8)))) {
                continue;
            }
            found.add(u);
        }
        if (nearby) {
            // The searcher's place is the device's, as sent; members are ordered nearest first.
            me.f.put("gps_lat", r.p("gps_lat"));
            me.f.put("gps_lon", r.p("gps_lon"));
            Collections.sort(found, (a, b) -> Double.compare(km(r, a), km(r, b)));
        }
        // Newest members first, people online before the rest (a nearby search keeps its distance order).
        if (!nearby) {
            Collections.reverse(found);
        }
        List<User> online = new ArrayList<>();
        for (User u : found) {
            if (store.online(u)) {
                online.add(u);
            }
        }
        if (!nearby) {
            found.removeAll(online);
            found.addAll(0, online);
        }
        List<JSONObject> list = new ArrayList<>();
        for (User u : slice(found, page * offset, offset)) {
            list.add(item(u, me));
        }
        int newest = 0;
        for (User u : store.users.values()) {
            newest = Math.max(newest, u.id);
        }
        return new JSONObject().fluentPut("list", list).fluentPut("page_record_count", list.size())
                .fluentPut("hst_id", hst > 0 ? hst : newest);
    }

    // Kilometres from the searcher's sent place to u's last known one; -1 when u has none.
    private static double km(Req r, User u) {
        if (u.get("gps_lat").isEmpty() || u.get("gps_lon").isEmpty()) {
            return -1;
        }
        double lat1 = Math.toRadians(Double.parseDouble(r.p("gps_lat"))), lat2 = Math.toRadians(Double.parseDouble(u.get("gps_lat")));
        double dLat = lat2 - lat1, dLon = Math.toRadians(Double.parseDouble(u.get("gps_lon")) - Double.parseDouble(r.p("gps_lon")));
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371 * 2 * Math.asin(Math.sqrt(a));
    }

    private static boolean matches(Req r, User u) {
        int gender = r.i("match_gender", 0);
        if (gender > 0 && (u.num("gender") & gender) == 0) {
            return false;
        }
        int min = r.i("match_age_min", 0), max = r.i("match_age_max", 0);
        if ((min > 0 && u.age() < min) || (max > 0 && u.age() > max)) {
            return false;
        }
        String keywords = r.p("keywords").toLowerCase(Locale.US);
        if (!keywords.isEmpty() && !(u.name() + " " + u.get("title") + " " + u.get("about")).toLowerCase(Locale.US).contains(keywords)) {
            return false;
        }
        if (!r.p("search_photo").isEmpty() && !"0".equals(r.p("search_photo")) && u.main() == null) {
            return false;
        }
        if (!r.p("r_country").isEmpty() && !r.p("r_country").equals(u.get("r_country"))) {
            return false;
        }
        if (!r.p("match_r_state_id").isEmpty() && !r.p("match_r_state_id").equals(u.get("r_state_id"))) {
            return false;
        }
        return r.p("r_city").isEmpty() || r.p("r_city").equalsIgnoreCase(u.get("r_city"));
    }

    private static <T> List<T> slice(List<T> list, int from, int count) {
        from = Math.max(0, from);
        if (from >= list.size() || count <= 0) {
            return new ArrayList<>();
        }
        return new ArrayList<>(list.subList(from, (int) Math.min(list.size(), (long) from + count)));
    }

    // --- questions ---

    private static JSONObject question(String[] q, String selected) {
        List<JSONObject> answers = new ArrayList<>();
        for (int i = 3; i + 1 < q.length; i += 2) {
            answers.add(new JSONObject().fluentPut("answer_id", q[i]).fluentPut("text", q[i + 1]));
        }
        JSONObject o = new JSONObject().fluentPut("question_id", q[0]).fluentPut("question", q[2])
                .fluentPut("qorder", Integer.parseInt(q[1])).fluentPut("answers", answers);
        return selected == null ? o : o.fluentPut("selectedAnswerId", selected);
    }

    // The first unanswered question after the given order, going round to the start.
    private static JSONObject nextQuestion(User me, int after) {
        String[] first = null;
        for (String[] q : Store.QUESTIONS) {
            if (!me.answers.containsKey(q[0])) {
                if (Integer.parseInt(q[1]) > after) {
                    return question(q, null);
                }
                if (first == null) {
                    first = q;
                }
            }
        }
        return first == null ? null : question(first, null);
    }

    private static JSONObject questions(Req r) {
        User me = r.me;
        String[] q = Store.question(r.p("question_id"));
        switch (r.name) {
            case "q_get_questions": {
                User u = r.p("prof_id").isEmpty() ? me : store.byId(r.p("prof_id"));
                if (u == null || u.deleted) {
                    return err("125", "This profile has been deleted.");
                }
                boolean answered = r.i("status", 1) == 1;
                List<JSONObject> list = new ArrayList<>();
                for (String[] x : Store.QUESTIONS) {
                    if (u.answers.containsKey(x[0]) == answered) {
                        list.add(question(x, u.answers.get(x[0])));
                    }
                }
                return res(list);
            }
            case "q_get_question":
                if (q != null) {
                    return question(q, me.answers.get(q[0]));
                }
                JSONObject next = nextQuestion(me, r.i("skip", 0));
                return next == null ? ok() : next;
            case "q_answer_question": {
                boolean known = false;
                for (int i = 3; q != null && i < q.length; i += 2) {
                    known |= q[i].equals(r.p("answer_id"));
                }
                if (!known) {
                    return err("99", "Please choose an answer.");
                }
                me.answers.put(q[0], r.p("answer_id"));
                return new JSONObject().fluentPut("success", 1).fluentPut("next_question", nextQuestion(me, Integer.parseInt(q[1])));
            }
            default: // q_reset_answered_question
                if (q == null) {
                    return err("99", "This question was not found.");
                }
                me.answers.remove(q[0]);
                return ok();
        }
    }

    // --- moments ---

    private static Moment newMoment(User me, String type, String title, String desc, Photo image) {
        Moment m = new Moment();
        m.id = store.nextId();
        m.owner = me.id;
        m.type = type;
        m.title = title;
        m.desc = desc;
        m.time = System.currentTimeMillis();
        if (image != null) {
            m.images.add(image);
        }
        store.moments.put(m.id, m);
        return m;
    }

    private static JSONObject textMoment(Req r) {
        if (r.p("about").isEmpty()) {
            return err("99", "Please write something first.");
        }
        Moment m = newMoment(r.me, "53", "posted a new post", r.p("about"), null);
        return new JSONObject().fluentPut("activity_id", m.id);
    }

    private static JSONObject userItem(User u) {
        Photo main = u.main();
        return new JSONObject().fluentPut("usr_id", "" + u.id).fluentPut("username", u.name())
                .fluentPut("gender", u.get("gender")).fluentPut("age", "" + u.age())
                .fluentPut("picture", main == null ? null : pic(main)).fluentPut("isGuest", u.on("gold") ? "0" : "1")
                .fluentPut("is_profile_hidden", u.on("hidden_from_all") ? 1 : 0);
    }

    private static List<Comment> liveComments(Moment m) {
        List<Comment> list = new ArrayList<>();
        for (Comment c : m.comments) {
            if (!c.deleted && !store.users.get(c.from).deleted) {
                list.add(c);
            }
        }
        return list;
    }

    private static JSONObject comment(Moment m, Comment c) {
        return new JSONObject().fluentPut("id", c.id).fluentPut("activity_id", m.id).fluentPut("text", c.text)
                .fluentPut("user_item", userItem(store.users.get(c.from))).fluentPut("like_cnt", "0").fluentPut("liked", "0");
    }

    private static JSONObject like(Moment m, int userId) {
        return new JSONObject().fluentPut("activity_id", m.id).fluentPut("usr_id", "" + userId)
                .fluentPut("user_item", userItem(store.users.get(userId)));
    }

    private static JSONObject moment(Moment m, User viewer, int commentLimit) {
        User u = store.users.get(m.owner);
        Photo main = u.main();
        List<JSONObject> likes = new ArrayList<>(), comments = new ArrayList<>();
        for (int id : m.likes) {
            likes.add(like(m, id));
        }
        List<Comment> live = liveComments(m);
        for (Comment c : slice(live, Math.max(0, live.size() - commentLimit), commentLimit)) {
            comments.add(comment(m, c));
        }
        List<JSONObject> images = new ArrayList<>();
        for (Photo p : m.images) {
            images.add(pic(p));
        }
        return new JSONObject().fluentPut("activity_id", m.id).fluentPut("usr_id", "" + u.id)
                .fluentPut("username", u.name()).fluentPut("age", "" + u.age()).fluentPut("gender", u.get("gender"))
                .fluentPut("country", place(u, 0)).fluentPut("state", place(u, 1)).fluentPut("city", u.get("r_city"))
                .fluentPut("hide_profile", u.on("hidden_from_all") ? 1 : 0).fluentPut("activity_type", m.type)
                .fluentPut("activity_title", m.title).fluentPut("activity_desc", m.desc)
                .fluentPut("timestamp", new SimpleDateFormat("MMM d, yyyy HH:mm", Locale.US).format(new Date(m.time)))
                .fluentPut("new_images", images).fluentPut("picture", main == null ? null : pic(main))
                .fluentPut("liked", flag(m.likes.contains(viewer.id))).fluentPut("like_cnt", "" + m.likes.size())
                .fluentPut("like_list", likes).fluentPut("comment_cnt", "" + live.size()).fluentPut("comment_list", comments)
                .fluentPut("isFavorited", flag(viewer.favors.contains(u.id)));
    }

    private static JSONObject moments(Req r) {
        User me = r.me;
        if (r.name.equals("activity")) {
            return feed(r);
        }
        Moment m = store.moments.get(r.p("activity_id"));
        boolean gone = m == null || m.deleted || store.users.get(m.owner).deleted;
        switch (r.name) {
            case "activity_details": {
                JSONObject o = res(gone ? new ArrayList<>() : Collections.singletonList(moment(m, me, Integer.MAX_VALUE)))
                        .fluentPut("page_record_count", gone ? 0 : 1);
                if (!r.p("comment_id").isEmpty()) {
                    boolean live = false;
                    for (Comment c : gone ? new ArrayList<Comment>() : liveComments(m)) {
                        live |= c.id.equals(r.p("comment_id"));
                    }
                    o.put("activity_comment_status", new JSONObject().fluentPut(r.p("comment_id"), flag(live)).toJSONString());
                }
                return o;
            }
            case "activity_comments": {
                List<JSONObject> list = new ArrayList<>();
                if (!gone) {
                    List<Comment> live = liveComments(m);
                    int from = r.i("from", 0);
                    if (!r.p("last_comment_id").isEmpty()) {
                        for (int i = 0; i < live.size(); i++) {
                            from = live.get(i).id.equals(r.p("last_comment_id")) ? i + 1 : from;
                        }
                    }
                    for (Comment c : slice(live, from, r.i("offset", PAGE))) {
                        list.add(comment(m, c));
                    }
                }
                return res(list);
            }
            case "activity_like_list": {
                List<JSONObject> list = new ArrayList<>();
                if (!gone) {
                    List<Integer> ids = new ArrayList<>(m.likes);
                    Collections.reverse(ids);
                    int offset = r.i("offset", 10);
                    for (int id : slice(ids, r.i("page_num", 0) * offset, offset)) {
                        list.add(like(m, id));
                    }
                }
                return res(list);
            }
        }
        if (gone) {
            return err("99", "This moment has been deleted.");
        }
        switch (r.name) {
            case "post_activity_comment": {
                if (r.p("text").isEmpty()) {
                    return err("99", "Please write a comment.");
                }
                Comment c = new Comment();
                c.id = store.nextId();
                c.from = me.id;
                c.text = r.p("text");
                c.time = System.currentTimeMillis();
                m.comments.add(c);
                notify(m, me, "22", c.id);
                return new JSONObject().fluentPut("comment_id", c.id);
            }
            case "post_activity_like":
                if (m.likes.add(me.id)) {
                    notify(m, me, "21", "");
                }
                return ok();
            default: // delete_activity
                if (m.owner != me.id) {
                    return err("99", "Only its author can delete a moment.");
                }
                m.deleted = true;
                return ok();
        }
    }

    private static void notify(Moment m, User from, String type, String commentId) {
        if (m.owner == from.id) {
            return;
        }
        Notice n = new Notice();
        n.id = store.nextId();
        n.owner = m.owner;
        n.from = from.id;
        n.type = type;
        n.activityId = m.id;
        n.commentId = commentId;
        store.notices.add(n);
    }

    private static JSONObject notification(Notice n) {
        Moment m = store.moments.get(n.activityId);
        List<JSONObject> images = new ArrayList<>();
        for (Photo p : m.images) {
            images.add(pic(p));
        }
        JSONObject activity = new JSONObject().fluentPut("activity_id", m.id).fluentPut("activity_comment_id", n.commentId)
                .fluentPut("new_images", images).fluentPut("activity_desc", m.desc).fluentPut("activity_title", m.title);
        JSONObject blog = new JSONObject().fluentPut("topic_id", "").fluentPut("picture", "").fluentPut("topic", "")
                .fluentPut("blog_mentioned_username", "");
        return new JSONObject().fluentPut("notification_id", n.id).fluentPut("notification_type", n.type)
                .fluentPut("seen", flag(n.seen)).fluentPut("usr_id", "" + n.from)
                .fluentPut("user_item", userItem(store.users.get(n.from))).fluentPut("activity_data", activity)
                .fluentPut("blog_data", blog);
    }

    private static JSONObject feed(Req r) {
        User me = r.me;
        List<String> types = r.p("activity_type").isEmpty() ? null : Arrays.asList(r.p("activity_type").split(","));
        User only = r.p("prof_id").isEmpty() ? null : store.byId(r.p("prof_id"));
        int gender = r.i("match_gender", 0), min = r.i("match_age_min", 0), max = r.i("match_age_max", 0);
        List<Moment> found = new ArrayList<>();
        for (Moment m : store.moments.values()) {
            User u = store.users.get(m.owner);
            if (m.deleted || m.reportedBy.contains(me.id) || (types != null && !types.contains(m.type))
                    || (only != null && u != only) || (u != me && !visible(u, me) && u != only)
                    || u.deleted || u.disabled || me.blocks.contains(u.id) || u.blocks.contains(me.id)) {
                continue;
            }
            if (only == null && u != me && ((gender > 0 && (u.num("gender") & gender) == 0)
                    || (min > 0 && u.age() < min) || (max > 0 && u.age() > max)
                    || ("1".equals(r.p("search_photo")) && u.main() == null))) {
                continue;
            }
            found.add(0, m);
        }
        int offset = r.i("offset", 8), limit = r.i("comment_limit", 4);
        List<JSONObject> list = new ArrayList<>();
        for (Moment m : slice(found, r.i("page_num", 0) * offset, offset)) {
            list.add(moment(m, me, limit));
        }
        return res(list).fluentPut("page_record_count", list.size());
    }

    // --- pages and geocoding ---

    private static String page(String name) {
        boolean terms = "service_agreement".equals(name);
        String title = terms ? "Terms of Service" : "Privacy Policy";
        String body = terms
                ? "<p>By using this app you agree to treat other members with respect, to give true details about "
                + "yourself and not to post content that is unlawful or offensive.</p><p>Accounts that break these "
                + "terms may be disabled.</p>"
                : "<p>We keep the details you enter in your profile, your photos and your messages to run the "
                + "service.</p><p>Your hidden details are not shown to other members, and you can delete your account "
                + "at any time from Settings.</p>";
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1>" + body + "</body></html>";
    }

    // The nearest listed city, as a Google Geocoding reply.
    private static JSONObject geocode(String latlng) {
        // A missing latlng, or one without exactly two comma-separated parts, gives
        // INVALID_REQUEST as Google's service does. But no API key is checked here, where Google
        // answers REQUEST_DENIED without one. A part that is not a number throws, and the request
        // ends in a 500 rather than INVALID_REQUEST.
        String[] parts = latlng == null ? new String[0] : latlng.split(",");
        if (parts.length != 2) {
            return new JSONObject().fluentPut("status", "INVALID_REQUEST").fluentPut("results", new JSONArray());
        }
        double lat = Double.parseDouble(parts[0].trim()), lon = Double.parseDouble(parts[1].trim());
        // Unlike Google's reverse lookup, which answers ZERO_RESULTS where it finds nothing, this
        // always picks the nearest row of Store.CITIES, however far away it is. Nearness is the
        // squared gap in degrees, with longitude scaled by the cosine of the asked latitude.
        String[] best = null;
        double bestDist = Double.MAX_VALUE;
        for (String[] c : Store.CITIES) {
            double dLat = Double.parseDouble(c[3]) - lat;
            double dLon = (Double.parseDouble(c[4]) - lon) * Math.cos(Math.toRadians(lat));
            double dist = dLat * dLat + dLon * dLon;
            if (dist < bestDist) {
                bestDist = dist;
                best = c;
            }
        }
        String[] state = Store.state(best[0]);
        String[] country = Store.country(state[1]);
        JSONArray components = new JSONArray();
        components.add(component(best[1], best[1], "locality", "political"));
        components.add(component(state[2], state[3], "administrative_area_level_1", "political"));
        components.add(component(country[1], country[2], "country", "political"));
        components.add(component(best[2], best[2], "postal_code"));
        // Google usually returns several results, from street address up to country, each with its
        // own geometry. This reply has one result, always typed locality. Its location echoes the
        // asked point rather than the city's own coordinates.
        JSONObject result = new JSONObject().fluentPut("types", Arrays.asList("locality", "political"))
                .fluentPut("formatted_address", best[1] + ", " + state[3] + ", " + country[2])
                .fluentPut("address_components", components)
                .fluentPut("geometry", new JSONObject().fluentPut("location",
                        new JSONObject().fluentPut("lat", lat).fluentPut("lng", lon)));
        JSONArray results = new JSONArray();
        results.add(result);
        return new JSONObject().fluentPut("status", "OK").fluentPut("results", results);
    }

    private static JSONObject component(String longName, String shortName, String... types) {
        return new JSONObject().fluentPut("long_name", longName).fluentPut("short_name", shortName)
                .fluentPut("types", Arrays.asList(types));
    }
}
