// Stands in for the dating app's API server (its data side): the in-memory store that ApiServer's
// requests fill. Nothing is canned but the fixed tables (places, questions, wink texts, FAQ).
package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class Store {

    static class User {
        int id;
        // Every plain profile value, by the key the app sends it under (username, password, email,
        // gender, match_gender, age_year, r_country, title, about, height, ...).
        final Map<String, String> f = new HashMap<>();
        final List<Photo> photos = new ArrayList<>();
        final Set<Integer> favors = new LinkedHashSet<>();      // users I favourited
        final Set<Integer> winks = new LinkedHashSet<>();       // users I winked at
        final Set<Integer> blocks = new LinkedHashSet<>();      // users I blocked
        final Set<Integer> likes = new LinkedHashSet<>();       // meet_action likes
        final Set<Integer> passes = new LinkedHashSet<>();
        final Set<Integer> lessLikes = new LinkedHashSet<>();
        final Set<Integer> friendAsks = new LinkedHashSet<>();  // friend requests I sent
        final Set<Integer> albumGranted = new LinkedHashSet<>(); // may see my private album
        final Map<Integer, Long> albumAsks = new LinkedHashMap<>(); // asked to see my private album
        final Map<Integer, Long> photoAsks = new LinkedHashMap<>(); // asked me to upload photos
        final Map<Integer, Long> favorTimes = new HashMap<>();    // when I favourited each user
        final Set<Integer> hiddenFavoredMe = new LinkedHashSet<>();
        final Set<Integer> seenFavoredMe = new LinkedHashSet<>(); // shown to me in favorited_me
        final Set<Integer> hiddenWinkedMe = new LinkedHashSet<>();
        final List<Visit> visitors = new ArrayList<>();
        final Map<String, String> answers = new LinkedHashMap<>(); // question id -> answer id
        final Set<String> oldNames = new LinkedHashSet<>();
        boolean disabled, deleted;
        long created;

        String get(String key) {
            String v = f.get(key);
            return v == null ? "" : v;
        }

        int num(String key) {
            try {
                return Integer.parseInt(get(key).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        boolean on(String key) {
            return "1".equals(get(key));
        }

        String name() {
            return get("username");
        }

        List<Photo> album(String type) {
            List<Photo> list = new ArrayList<>();
            for (Photo p : photos) {
                if (p.album.equals(type)) {
                    list.add(p);
                }
            }
            return list;
        }

        // The main photo is the first of the public album.
        Photo main() {
            List<Photo> pub = album(ALBUM_PUBLIC);
            return pub.isEmpty() ? null : pub.get(0);
        }

        int age() {
            int year = num("age_year");
            if (year <= 0) {
                return num("age");
            }
            java.util.Calendar now = java.util.Calendar.getInstance();
            int age = now.get(java.util.Calendar.YEAR) - year;
            int month = num("age_month"), day = num("age_day");
            int nowMonth = now.get(java.util.Calendar.MONTH) + 1;
            if (month > nowMonth || (month == nowMonth && day > now.get(java.util.Calendar.DAY_OF_MONTH))) {
                age--;
            }
            return age;
        }
    }

    static final String ALBUM_PUBLIC = "1";
    static final String ALBUM_PRIVATE = "11";
    static final String ALBUM_LUXURY = "9";

    static class Photo {
        String id, album, url, desc = "";
    }

    static class Visit {
        int from;
        long time;
        boolean seen;
    }

    static class Moment {
        String id, type, title, desc;
        int owner;
        long time;
        final List<Photo> images = new ArrayList<>();
        final Set<Integer> likes = new LinkedHashSet<>();
        final List<Comment> comments = new ArrayList<>();
        final Set<Integer> reportedBy = new LinkedHashSet<>();
        boolean deleted;
    }

    static class Comment {
        String id, text;
        int from, about; // about: the profile a profile comment is on
        long time;
        boolean deleted, hidden, seen;
    }

    static class Notice {
        String id, type, activityId, commentId = "";
        int owner, from;
        boolean seen;
    }

    static class Report {
        int from;
        String target, category, text, activityId, url;
    }

    // A mail between members (sent on the site; the chat server tells the receiver of it).
    static class Mail {
        String id, html;
        int from, to;
    }

    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<String, Integer> sessions = new HashMap<>();
    final Map<String, Moment> moments = new LinkedHashMap<>();
    final List<Comment> profileComments = new ArrayList<>();
    final List<Notice> notices = new ArrayList<>();
    final List<Report> reports = new ArrayList<>();
    final Map<String, Mail> mails = new HashMap<>();
    final List<Map<String, String>> feedback = new ArrayList<>();
    final Map<String, byte[]> files = new HashMap<>();
    private int seq;

    synchronized String nextId() {
        return "" + (++seq);
    }

    synchronized void clear() {
        users.clear();
        sessions.clear();
        moments.clear();
        profileComments.clear();
        notices.clear();
        reports.clear();
        mails.clear();
        feedback.clear();
        files.clear();
        seq = 0;
    }

    User byName(String name) {
        for (User u : users.values()) {
            if (!u.deleted && u.name().equalsIgnoreCase(name)) {
                return u;
            }
        }
        return null;
    }

    User byEmail(String email) {
        for (User u : users.values()) {
            if (!u.deleted && !u.get("email").isEmpty() && u.get("email").equalsIgnoreCase(email)) {
                return u;
            }
        }
        return null;
    }

    User byId(String id) {
        try {
            return users.get(Integer.parseInt(id.trim()));
        } catch (NumberFormatException | NullPointerException e) {
            return null;
        }
    }

    boolean online(User u) {
        return !u.on("hidden_online") && sessions.containsValue(u.id);
    }

    // --- fixed tables ---

    // Countries and states as the app's own country database (res/raw/msgeonames) keys them; a
    // few cities per state with a zip and a point, for the city list, zip check and geocoding.
    static final String[][] COUNTRIES = {
            {"0", "United States", "US"}, {"31", "Canada", "CA"}, {"180", "United Kingdom", "GB"},
            {"12", "Australia", "AU"}, {"60", "France", "FR"}, {"65", "Germany", "DE"},
            {"98", "Ireland", "IE"}, {"140", "New Zealand", "NZ"}};
    // state id, country id, name, short name
    static final String[][] STATES = {
            {"1", "0", "California", "CA"}, {"2", "0", "Florida", "FL"}, {"3", "0", "Illinois", "IL"},
            {"4", "0", "New York", "NY"}, {"5", "0", "Texas", "TX"}, {"6", "0", "Washington", "WA"},
            {"7", "31", "Alberta", "AB"}, {"8", "31", "British Columbia", "BC"}, {"9", "31", "Ontario", "ON"},
            {"10", "31", "Quebec", "QC"}, {"11", "180", "England", "ENG"}, {"12", "180", "Northern Ireland", "NIR"},
            {"13", "180", "Scotland", "SCT"}, {"14", "180", "Wales", "WLS"}, {"15", "12", "New South Wales", "NSW"},
            {"16", "12", "Queensland", "QLD"}, {"17", "12", "Victoria", "VIC"}, {"18", "60", "Ile-de-France", "IDF"},
            {"19", "60", "Provence-Alpes-Cote d'Azur", "PAC"}, {"20", "65", "Bavaria", "BY"},
            {"21", "65", "Berlin", "BE"}, {"22", "98", "Dublin", "D"}, {"23", "98", "Cork", "CO"}};
    // state id, city, zip, latitude, longitude
    static final String[][] CITIES = {
            {"1", "Los Angeles", "90001", "34.0522", "-118.2437"}, {"1", "San Francisco", "94102", "37.7749", "-122.4194"},
            {"1", "San Diego", "92101", "32.7157", "-117.1611"}, {"2", "Miami", "33101", "25.7617", "-80.1918"},
            {"2", "Orlando", "32801", "28.5383", "-81.3792"}, {"3", "Chicago", "60601", "41.8781", "-87.6298"},
            {"4", "New York", "10001", "40.7128", "-74.0060"}, {"4", "Buffalo", "14201", "42.8864", "-78.8784"},
            {"5", "Houston", "77001", "29.7604", "-95.3698"}, {"5", "Austin", "73301", "30.2672", "-97.7431"},
            {"5", "Dallas", "75201", "32.7767", "-96.7970"}, {"6", "Seattle", "98101", "47.6062", "-122.3321"},
            {"7", "Calgary", "T2P", "51.0447", "-114.0719"}, {"8", "Vancouver", "V5K", "49.2827", "-123.1207"},
            {"9", "Toronto", "M5H", "43.6532", "-79.3832"}, {"9", "Ottawa", "K1P", "45.4215", "-75.6972"},
            {"10", "Montreal", "H2Y", "45.5017", "-73.5673"}, {"11", "London", "SW1A", "51.5074", "-0.1278"},
            {"11", "Manchester", "M1", "53.4808", "-2.2426"}, {"12", "Belfast", "BT1", "54.5973", "-5.9301"},
            {"13", "Edinburgh", "EH1", "55.9533", "-3.1883"}, {"13", "Glasgow", "G1", "55.8642", "-4.2518"},
            {"14", "Cardiff", "CF10", "51.4816", "-3.1791"}, {"15", "Sydney", "2000", "-33.8688", "151.2093"},
            {"16", "Brisbane", "4000", "-27.4698", "153.0251"}, {"17", "Melbourne", "3000", "-37.8136", "144.9631"},
            {"18", "Paris", "75001", "48.8566", "2.3522"}, {"19", "Marseille", "13001", "43.2965", "5.3698"},
            {"19", "Nice", "06000", "43.7102", "7.2620"}, {"20", "Munich", "80331", "48.1351", "11.5820"},
            {"21", "Berlin", "10115", "52.5200", "13.4050"}, {"22", "Dublin", "D01", "53.3498", "-6.2603"},
            {"23", "Cork", "T12", "51.8985", "-8.4756"}};

    static String[] country(String id) {
        for (String[] c : COUNTRIES) {
            if (c[0].equals(id)) {
                return c;
            }
        }
        return null;
    }

    static String[] state(String id) {
        for (String[] s : STATES) {
            if (s[0].equals(id)) {
                return s;
            }
        }
        return null;
    }

    // question id, order, text, then answer id / text pairs
    static final String[][] QUESTIONS = {
            {"1", "1", "What matters most on a first date?", "1", "Good conversation", "2", "A great place", "3", "Chemistry"},
            {"2", "2", "How do you spend a free weekend?", "4", "Travelling", "5", "At home", "6", "With friends"},
            {"3", "3", "Do you want children?", "7", "Yes", "8", "No", "9", "Not sure"},
            {"4", "4", "Which do you prefer?", "10", "City life", "11", "Country life"},
            {"5", "5", "How often do you work out?", "12", "Every day", "13", "A few times a week", "14", "Rarely"}};

    static String[] question(String id) {
        for (String[] q : QUESTIONS) {
            if (q[0].equals(id)) {
                return q;
            }
        }
        return null;
    }

    static final String[][] WINKS = {
            {"1", "Hi there! I like your profile."}, {"2", "You have a lovely smile."},
            {"3", "Would you like to chat?"}, {"4", "We seem to have a lot in common."}};
    static final String[][] SPECIAL_WINKS = {
            {"101", "I would love to take you to dinner."}, {"102", "Let's meet for a coffee this week."}};

    static final String[][] FAQ = {
            {"How do I edit my profile?", "Open the menu, choose My Profile and tap the item you want to change."},
            {"How do I hide my profile?", "Go to Settings, Privacy and turn on Hide my profile."},
            {"How do I block a member?", "Open the member's profile, tap the menu and choose Block."},
            {"How do I delete my account?", "Go to Settings, Account and choose Delete account."},
            {"Why was my photo not approved?", "Photos must show your face clearly and follow the photo guidelines."}};
}
