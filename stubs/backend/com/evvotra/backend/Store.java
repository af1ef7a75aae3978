package com.evvotra.backend;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * Part of the backend stand-in (see Backend): the one in-memory store, its seeds (only what the
 * app cannot create itself) and the helpers the routes share.
 */
final class Store {

    static final DateTimeFormatter SECONDS = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final DateTimeFormatter MINUTES = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    static final String[] STATUS = {"", "Open", "On the job", "Resolved", "Re-opened", "Closed"};

    static final class City {
        String id, name;
        double lat, lng;
        final List<Ward> wards = new ArrayList<>();
    }

    static final class Ward {
        String id, name;
        City city;
        double lat, lng;
    }

    static final class User {
        int id;
        String mobile = "", email = "", fullName = "", picture = "";
        String mobileVerified = "no", emailVerified = "no", passwordSet = "no", nameUpdated = "no";
        String socialUser = "no", signedUpWith = "", socialId = "", mac = "", deviceToken = "";
        String password = "";
        String location = "";
        Ward ward;
        double lat, lng;
    }

    static final class Category {
        String id, title, group, picture;
    }

    static final class Complaint {
        int id, userId, status = 1;
        Category category;
        City city;
        String description = "", location = "";
        double lat, lng;
        LocalDateTime postedOn;
        final List<Integer> files = new ArrayList<>();
    }

    static final class Comment {
        int id, complaintId, userId, status;
        String text = "";
        LocalDateTime at;
        final List<Integer> files = new ArrayList<>();
    }

    static final class Act {
        int complaintId, userId;
        String what;
        LocalDateTime at;
    }

    static final class Upload {
        int fid;
        String name, type, url;
        byte[] bytes;
    }

    static final class Notice {
        String id, type, subjectId, title, desc, icon = "";
        int userId;
        LocalDateTime at;
        boolean read;
    }

    static final class Event {
        String id, title = "", description = "", place = "", landmark = "", banner = "", complaintId = "", role = "";
        int userId;
        double lat, lng;
        LocalDateTime start, end, created;
        boolean closed;
        final List<String> categories = new ArrayList<>();
        final List<Volunteer> volunteers = new ArrayList<>();
        final List<EventComment> comments = new ArrayList<>();
        final List<Media> media = new ArrayList<>();
    }

    static final class Volunteer {
        int userId;
        String name = "";
        boolean attended;
    }

    static final class EventComment {
        String id, text;
        int userId;
        LocalDateTime at;
    }

    static final class Media {
        String id, url, channel, role;
        int userId;
    }

    static final class Announcement {
        int id, publisherId;
        String title, description, publisher, role;
        int roleId;
        City city;
        LocalDateTime at;
    }

    static final class ErEvent {
        int id;
        String title, description, location;
        double lat, lng;
        City city;
        LocalDateTime start, end, created;
    }

    static final class Road {
        String id, no, name;
        City city;
        double[] start, end;
        final List<Segment> segments = new ArrayList<>();
        final List<Landmark> landmarks = new ArrayList<>();
    }

    static final class Segment {
        String id;
        Road road;
        int side, no;
        double[] start, end;
        boolean surveyed;
    }

    static final class Landmark {
        String title;
        int side;
        double[] at;
        Segment segment;
    }

    static final class Reading {
        int userId;
        Segment segment;
        double lat, lng;
        String lux;
    }

    static final class Obstruction {
        int userId, categoryId;
        String roadId, segmentId, picture, comment;
        double startLat, startLng, endLat, endLng;
    }

    final Random random = new Random();
    final List<City> cities = new ArrayList<>();
    final List<User> users = new ArrayList<>();
    final Map<String, Integer> tokens = new HashMap<>();
    final Map<String, String> otps = new HashMap<>();
    final Map<String, String> outbox = new HashMap<>();
    final Set<String> follows = new HashSet<>();
    final List<Category> categories = new ArrayList<>();
    final List<Complaint> complaints = new ArrayList<>();
    final List<Comment> comments = new ArrayList<>();
    final List<Act> votes = new ArrayList<>();
    final List<Act> shares = new ArrayList<>();
    final List<Act> activity = new ArrayList<>();
    final Map<Integer, Upload> uploads = new LinkedHashMap<>();
    final List<Notice> notices = new ArrayList<>();
    final Set<String> readBroadcasts = new HashSet<>();
    final List<Map<String, Object>> eventCategories = new ArrayList<>();
    final List<Event> events = new ArrayList<>();
    final List<Announcement> announcements = new ArrayList<>();
    final List<ErEvent> erEvents = new ArrayList<>();
    final List<Road> roads = new ArrayList<>();
    final Map<String, Integer> roadSides = new HashMap<>();
    final List<Reading> readings = new ArrayList<>();
    final List<Obstruction> obstructions = new ArrayList<>();
    final Map<String, String[]> facebook = new HashMap<>();
    final List<Map<String, Object>> primerCards = new ArrayList<>();
    final List<Map<String, Object>> promoCards = new ArrayList<>();
    final String mapKey;
    int publishedVersion = 1;
    int lastLogin;
    private final Map<String, Integer> ids = new HashMap<>();
    private long objectIds = 0;

    Store() {
        mapKey = "key-" + Long.toHexString(random.nextLong());
        City blr = city("1", "Bengaluru", 12.9716, 77.5946);
        ward(blr, "1", "Shivajinagar", 12.9857, 77.6057);
        ward(blr, "2", "Shanthala Nagar", 12.9700, 77.6020);
        ward(blr, "3", "Jayanagar", 12.9299, 77.5826);
        City bom = city("2", "Mumbai", 19.0760, 72.8777);
        ward(bom, "11", "Colaba", 18.9067, 72.8147);
        ward(bom, "12", "Bandra West", 19.0596, 72.8295);

        String[][] cats = {
                {"Garbage", "Garbage dump"}, {"Garbage", "Garbage vehicle not arrived"}, {"Garbage", "Burning of garbage"},
                {"Roads", "Potholes"}, {"Roads", "Broken footpath"}, {"Roads", "Encroachment of footpath"},
                {"Streetlights", "Streetlight not working"}, {"Streetlights", "No streetlight"},
                {"Water", "No water supply"}, {"Water", "Water leakage"},
                {"Drainage", "Overflow of sewerage"}, {"Drainage", "Blocked drain"},
                {"Animals", "Stray dogs"}, {"Trees", "Fallen tree"}};
        for (String[] c : cats) {
            Category k = new Category();
            k.id = String.valueOf(categories.size() + 1);
            k.group = c[0];
            k.title = c[1];
            k.picture = "https://www.civicapp.example/android/images/category-" + k.id + ".png";
            categories.add(k);
        }
        String[] eventCats = {"Clean-up drive", "Tree plantation", "Awareness campaign", "Wall painting", "Blood donation", "Road safety"};
        for (int i = 0; i < eventCats.length; i++)
            eventCategories.add(Json.obj("title", eventCats[i], "image", "https://www.civicapp.example/android/images/event-category-" + (i + 1) + ".png"));

        road(blr, "2101", "R-101", "Mahatma Gandhi Road", new double[]{12.97560, 77.60150}, new double[]{12.97420, 77.60900}, 3101,
                new String[]{"Metro station entrance", "Bus stop near the church"});
        road(blr, "2102", "R-102", "Cunningham Road", new double[]{12.98830, 77.59250}, new double[]{12.98380, 77.59900}, 3201,
                new String[]{"Hospital gate", "Petrol bunk"});
        road(blr, "2103", "R-103", "Infantry Road", new double[]{12.98320, 77.60090}, new double[]{12.98200, 77.60800}, 3301,
                new String[]{"Police station", "Bus depot"});

        LocalDateTime now = LocalDateTime.now().withSecond(0).withNano(0);
        Announcement a = new Announcement();
        a.id = 1;
        a.city = blr;
        a.publisherId = 901;
        a.publisher = "Shivajinagar Ward Office";
        a.role = "Ward Officer";
        a.roleId = 3;
        a.title = "Water supply interruption";
        a.description = "Water supply will be interrupted tomorrow from 10 am to 4 pm for pipeline repairs.";
        a.at = now.minusHours(2);
        announcements.add(a);
        ErEvent e = new ErEvent();
        e.id = 1;
        e.city = blr;
        e.title = "Ward committee meeting";
        e.description = "Residents are invited to the monthly ward committee meeting.";
        e.location = "Ward office, Shivajinagar, Bengaluru";
        e.lat = 12.9857;
        e.lng = 77.6057;
        e.created = now.minusHours(1);
        e.start = now.toLocalDate().plusDays(1).atTime(10, 0);
        e.end = now.toLocalDate().plusDays(1).atTime(12, 0);
        erEvents.add(e);
    }

    private City city(String id, String name, double lat, double lng) {
        City c = new City();
        c.id = id;
        c.name = name;
        c.lat = lat;
        c.lng = lng;
        cities.add(c);
        return c;
    }

    private void ward(City c, String id, String name, double lat, double lng) {
        Ward w = new Ward();
        w.id = id;
        w.name = name;
        w.city = c;
        w.lat = lat;
        w.lng = lng;
        c.wards.add(w);
    }

    /** A road split into four segments per side (sides 1 and 2), with one landmark per side. */
    private void road(City c, String id, String no, String name, double[] start, double[] end, int firstSegment, String[] landmarks) {
        Road r = new Road();
        r.id = id;
        r.no = no;
        r.name = name;
        r.city = c;
        r.start = start;
        r.end = end;
        for (int side = 1; side <= 2; side++) {
            for (int i = 0; i < 4; i++) {
                Segment s = new Segment();
                s.id = String.valueOf(firstSegment + (side - 1) * 4 + i);
                s.road = r;
                s.side = side;
                s.no = i + 1;
                s.start = along(start, end, i / 4.0);
                s.end = along(start, end, (i + 1) / 4.0);
                r.segments.add(s);
            }
            Landmark l = new Landmark();
            l.title = landmarks[side - 1];
            l.side = side;
            l.segment = r.segments.get((side - 1) * 4 + 1);
            l.at = along(start, end, side == 1 ? 0.3 : 0.6);
            r.landmarks.add(l);
        }
        roads.add(r);
    }

    static double[] along(double[] a, double[] b, double f) {
        return new double[]{Math.round((a[0] + (b[0] - a[0]) * f) * 1e6) / 1e6, Math.round((a[1] + (b[1] - a[1]) * f) * 1e6) / 1e6};
    }

    // ------------------------------------------------------------------------------------------
    // Ids, time, places

    /** The next id of a kind of record (users, complaints, ...), each counting from 1. */
    int nextId(String kind) {
        return ids.merge(kind, 1, Integer::sum);
    }

    /** A Mongo-style 24-hex object id. */
    String objectId() {
        // The id is eight hex digits of the current Unix seconds followed by sixteen hex digits of
        // a per-Store counter counting from 1, so it has no random or machine part, unlike a
        // MongoDB ObjectId, whose 12 bytes are a 4-byte timestamp, a 5-byte random value and a
        // 3-byte counter.
        return String.format("%08x%016x", System.currentTimeMillis() / 1000, ++objectIds);
    }

    static String ts(LocalDateTime t) {
        return t == null ? "" : t.format(SECONDS);
    }

    static String ago(LocalDateTime t) {
        Duration d = Duration.between(t, LocalDateTime.now());
        if (d.isNegative()) return "in " + span(d.negated());
        return d.getSeconds() < 60 ? "just now" : span(d) + " ago";
    }

    private static String span(Duration d) {
        long m = d.toMinutes();
        if (m < 60) return plural(Math.max(m, 1), "minute");
        if (m < 24 * 60) return plural(m / 60, "hour");
        return plural(m / (24 * 60), "day");
    }

    static String plural(long n, String unit) {
        return n + " " + unit + (n == 1 ? "" : "s");
    }

    static String day(LocalDate d) {
        LocalDate today = LocalDate.now();
        if (d.equals(today)) return "Today";
        if (d.equals(today.minusDays(1))) return "Yesterday";
        return d.format(DateTimeFormatter.ofPattern("dd MMM yyyy"));
    }

    static double meters(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double dp = p2 - p1, dl = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** Distance from a point to the straight piece a-b, in metres. */
    static double toPiece(double lat, double lng, double[] a, double[] b) {
        double best = Double.MAX_VALUE;
        for (int i = 0; i <= 20; i++) {
            double[] p = along(a, b, i / 20.0);
            best = Math.min(best, meters(lat, lng, p[0], p[1]));
        }
        return best;
    }

    static double number(String s, double otherwise) {
        try {
            return Double.parseDouble(s.trim());
        } catch (RuntimeException e) {
            return otherwise;
        }
    }

    City nearestCity(double lat, double lng) {
        City best = cities.get(0);
        for (City c : cities) if (meters(lat, lng, c.lat, c.lng) < meters(lat, lng, best.lat, best.lng)) best = c;
        return best;
    }

    City city(String id) {
        for (City c : cities) if (c.id.equals(id)) return c;
        return null;
    }

    static <T> List<T> page(List<T> all, int page, int size) {
        int from = (page - 1) * size;
        if (from >= all.size()) return new ArrayList<>();
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    // ------------------------------------------------------------------------------------------
    // Users

    User user(String id) {
        for (User u : users) if (String.valueOf(u.id).equals(id == null ? "" : id.trim())) return u;
        return null;
    }

    User byLogin(String loginId) {
        for (User u : users)
            if (!loginId.isEmpty() && (loginId.equalsIgnoreCase(u.email) || loginId.equals(u.mobile))) return u;
        return null;
    }

    /** A new user, placed in the first seeded ward until a location of their own is set. */
    User newUser() {
        User u = new User();
        u.id = nextId("user");
        Ward w = cities.get(0).wards.get(0);
        u.ward = w;
        u.location = w.name + ", " + w.city.name;
        u.lat = w.lat;
        u.lng = w.lng;
        users.add(u);
        return u;
    }

    String login(User u) {
        String token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        tokens.put(token, u.id);
        lastLogin = u.id;
        return token;
    }

    /** Makes, keeps and "sends" a 4-digit OTP to a login id. */
    String sendOtp(String loginId) {
        String otp = String.format("%04d", random.nextInt(10000));
        otps.put(loginId, otp);
        outbox.put(loginId, otp);
        return otp;
    }

    /**
     * Who sent a request: a session token in any header or param, else the user id params, else
     * the user id in the path, else the user who logged in last.
     */
    User requester(Backend.Req r, String pathUserId) {
        for (List<String> values : r.headers.values())
            for (String v : values) {
                Integer id = tokens.get(v.replaceFirst("(?i)^(Bearer|Token)\\s+", "").trim());
                if (id != null) return user(String.valueOf(id));
            }
        for (String v : r.params.values()) {
            Integer id = tokens.get(v.trim());
            if (id != null) return user(String.valueOf(id));
        }
        for (String k : new String[]{"icmyc_user_id", "user_id", "userId"}) {
            User u = user(r.p(k));
            if (u != null) return u;
        }
        User u = user(pathUserId);
        return u != null ? u : user(String.valueOf(lastLogin));
    }

    boolean following(User from, User to) {
        return from != null && to != null && follows.contains(from.id + ">" + to.id);
    }

    Map<String, Object> counts(User u) {
        int posted = 0, voted = 0, shared = 0, followers = 0, following = 0;
        for (Complaint c : complaints) if (c.userId == u.id) posted++;
        for (Act v : votes) if (v.userId == u.id) voted++;
        Set<Integer> sharedIds = new HashSet<>();
        for (Act s : shares) if (s.userId == u.id) sharedIds.add(s.complaintId);
        shared = sharedIds.size();
        for (String f : follows) {
            if (f.endsWith(">" + u.id)) followers++;
            if (f.startsWith(u.id + ">")) following++;
        }
        return Json.obj("postedComplaints", posted, "voteups", voted, "complaintsShared", shared,
                "following", following, "followers", followers, "followerslogin", followers);
    }

    /** The user as the profile and login answers carry it. */
    Map<String, Object> userView(User u, User viewer) {
        Map<String, Object> profile = Json.obj("mobileNumber", u.mobile, "email", u.email, "fullName", u.fullName,
                "passwordSet", u.passwordSet, "emailVerified", u.emailVerified, "mobileVerified", u.mobileVerified,
                "nameUpdated", u.nameUpdated, "picture", u.picture, "socialUser", u.socialUser, "status", "active",
                "isOnline", "yes", "signedUpWith", u.signedUpWith);
        Map<String, Object> location = Json.obj("location", u.location, "longitude", String.valueOf(u.lng),
                "latitude", String.valueOf(u.lat), "ward", u.ward.name, "wardId", u.ward.id, "city", u.ward.city.name,
                "cityId", u.ward.city.id);
        return Json.obj("id", String.valueOf(u.id), "passwordSet", u.passwordSet, "emailVerified", u.emailVerified,
                "mobileVerified", u.mobileVerified, "nameUpdated", u.nameUpdated,
                "following", following(viewer, u) ? "Yes" : "No", "profile", profile, "location", location, "counts", counts(u));
    }

    /** The name shown for a user in messages: their full name, or "A citizen" until they set one. */
    static String who(User u) {
        return u == null || u.fullName.isEmpty() ? "A citizen" : u.fullName;
    }

    String name(int userId) {
        User u = user(String.valueOf(userId));
        return u == null ? "" : u.fullName;
    }

    String picture(int userId) {
        User u = user(String.valueOf(userId));
        return u == null ? "" : u.picture;
    }

    void notify(int userId, int actorId, String type, String subjectId, String title, String desc) {
        if (userId == actorId && !type.equals("acknowledge")) return;
        Notice n = new Notice();
        n.id = "n" + nextId("notification");
        n.userId = userId;
        n.type = type;
        n.subjectId = subjectId;
        n.title = title;
        n.desc = desc;
        n.icon = picture(actorId);
        n.at = LocalDateTime.now();
        notices.add(n);
    }

    void facebookAccount(String token, String name, String email) {
        String[] known = facebook.get(token);
        String id = known != null ? known[0] : String.valueOf(100000000000000L + facebook.size() + 1);
        facebook.put(token, new String[]{id, name, email});
    }

    Upload upload(Backend.Req r, Backend.Part part) {
        Upload u = new Upload();
        u.fid = nextId("upload");
        u.name = u.fid + "-" + part.filename.replaceAll("[^A-Za-z0-9._-]", "_");
        u.type = part.type;
        u.bytes = part.bytes;
        u.url = r.base() + "/uploads/" + u.fid + "/" + u.name;
        uploads.put(u.fid, u);
        return u;
    }

    String uploadUrl(String fid) {
        try {
            Upload u = uploads.get(Integer.parseInt(fid.trim()));
            return u == null ? null : u.url;
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
