package com.evvotra.backend;

import com.evvotra.backend.Backend.Req;
import com.evvotra.backend.Backend.Resp;
import com.evvotra.backend.Store.Act;
import com.evvotra.backend.Store.Announcement;
import com.evvotra.backend.Store.Category;
import com.evvotra.backend.Store.Comment;
import com.evvotra.backend.Store.Complaint;
import com.evvotra.backend.Store.ErEvent;
import com.evvotra.backend.Store.Notice;
import com.evvotra.backend.Store.Upload;
import com.evvotra.backend.Store.User;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.evvotra.backend.Backend.env;
import static com.evvotra.backend.Backend.notFound;

/**
 * Part of the backend stand-in (see Backend): the civic API under /api/v1/ (users, OTPs, follows,
 * uploads, complaints, categories, comments, vote-ups, shares, status changes, notifications).
 */
final class Civic {

    private static final int PAGE = 10;

    private Civic() {
    }

    private static Store db() {
        return Backend.db;
    }

    static Resp route(Req r, String tail) {
        String[] s = tail.split("/", -1);
        switch (s[0]) {
            case "user":
                if (s.length == 1) return login(r);
                if (s.length > 2 && s[2].equals("mobile-number")) return mobile(r, s[1]);
                if (r.method.equals("PUT")) return update(r, s[1]);
                return profile(r, s[1]);
            case "social-auth":
                return social(r);
            case "auth":
                if (seg(s, 1).equals("verify-otp")) return verify(r);
                if (seg(s, 1).equals("generate-otp")) return resend(r);
                if (seg(s, 1).equals("login")) return password(r, false);
                if (seg(s, 1).equals("set-password")) return password(r, true);
                break;
            case "follow":
                return follow(r, s.length > 1 && !s[1].isEmpty() ? s[1] : r.p("follow/"));
            case "upload":
                return seg(s, 1).equals("avatar") ? avatar(r) : files(r);
            case "user-home-feed":
                return feed(r);
            case "complaints":
                return list(r, seg(s, 1));
            case "near-by-complaints":
                return nearby(r, seg(s, 1), seg(s, 2), seg(s, 3));
            case "complaint":
                if (s.length == 1) return post(r);
                return r.method.equals("DELETE") ? delete(s[1]) : detail(r, s[1]);
            case "complaint-status":
                return status(r);
            case "categories":
                return categories(r);
            case "comments":
                return comments(r, seg(s, 1));
            case "comment":
                return comment(r);
            case "voteups":
                return voters(r, seg(s, 1));
            case "voteup":
                return voteup(r);
            case "share-complaint":
                return share(r, seg(s, 1));
            case "notifications":
                if (r.has("notification_id")) return readOne(r);
                if (r.has("mark_all_as_read") || r.method.equals("PUT")) return readAll(r);
                return notifications(r);
            default:
        }
        return notFound("Route /api/v1/" + tail);
    }

    private static String seg(String[] s, int i) {
        return i < s.length ? s[i] : "";
    }

    static Resp invalid(String field, String message) {
        Map<String, Object> errors = Json.obj(field, List.of(message));
        return Backend.json(422, Json.obj("success", false, "httpCode", 422, "message", "The given data was invalid.", "errors", errors));
    }

    // ------------------------------------------------------------------------------------------
    // Users, OTP, follows

    private static Map<String, Object> session(User u) {
        Map<String, Object> data = db().userView(u, u);
        data.put("apiToken", db().login(u));
        return data;
    }

    private static Resp login(Req r) {
        String id = r.p("login_id").trim();
        boolean email = id.contains("@");
        if (!email && !id.matches("[789]\\d{9}")) return invalid("login_id", "Enter a valid email address or 10-digit mobile number.");
        User u = db().byLogin(id);
        boolean created = u == null;
        if (created) {
            u = db().newUser();
            if (email) {
                u.email = id;
                u.signedUpWith = "email";
            } else {
                u.mobile = id;
                u.signedUpWith = "mobile";
            }
        }
        u.mac = r.p("mac_address");
        u.deviceToken = r.p("device_token");
        String message = created ? "Your account has been created" : "Welcome back";
        if (!email && u.mobileVerified.equals("no") && !u.socialUser.equals("yes")) {
            db().sendOtp(id);
            message += ". An OTP has been sent to " + id;
        }
        return env(created ? 201 : 200, message, session(u));
    }

    private static Resp social(Req r) {
        String email = r.p("email").trim(), socialId = r.p("social_user_id").trim();
        if (email.isEmpty()) return invalid("email", "The email field is required.");
        User u = null;
        for (User x : db().users) if (!socialId.isEmpty() && socialId.equals(x.socialId)) u = x;
        if (u == null) u = db().byLogin(email);
        boolean created = u == null;
        if (created) {
            u = db().newUser();
            u.email = email;
        }
        u.socialUser = "yes";
        u.socialId = socialId;
        u.emailVerified = "yes";
        if (u.signedUpWith.isEmpty()) u.signedUpWith = r.p("provider");
        for (String[] account : db().facebook.values())
            if (account[0].equals(socialId) && u.fullName.isEmpty()) u.fullName = account[1];
        u.mac = r.p("mac_address");
        u.deviceToken = r.p("device_token");
        return env(created ? 201 : 200, created ? "Your account has been created" : "Welcome back", session(u));
    }

    private static Resp verify(Req r) {
        String id = r.p("login_id").trim(), otp = r.p("otp").trim();
        String expected = db().otps.get(id);
        if (expected == null || !expected.equals(otp)) return env(400, "The OTP is invalid or has expired", null);
        User u = db().byLogin(id);
        if (u == null) return env(404, "No account found for " + id, null);
        db().otps.remove(id);
        if (id.contains("@")) u.emailVerified = "yes";
        else u.mobileVerified = "yes";
        u.mac = r.p("mac_address").isEmpty() ? u.mac : r.p("mac_address");
        return env(200, "Your " + (id.contains("@") ? "email address" : "mobile number") + " has been verified", session(u));
    }

    /** Logs in with the account's password, or sets a new one (first login, or after a verified OTP). */
    private static Resp password(Req r, boolean set) {
        String id = r.p("login_id").trim(), password = r.p("password");
        User u = db().byLogin(id);
        if (u == null) return env(404, "No account found for " + id, null);
        if (password.trim().isEmpty()) return invalid("password", "The password field is required.");
        if (set) {
            u.password = password;
            u.passwordSet = "yes";
        } else if (!u.passwordSet.equals("yes") || !u.password.equals(password)) {
            return env(401, "The password you entered is incorrect", null);
        }
        u.mac = r.p("mac_address");
        return env(200, set ? "Your password has been set" : "Welcome back", session(u));
    }

    private static Resp resend(Req r) {
        String id = r.p("login_id").trim();
        if (db().byLogin(id) == null) return env(404, "No account found for " + id, null);
        db().sendOtp(id);
        return env(200, "An OTP has been sent to " + id, null);
    }

    private static Resp mobile(Req r, String userId) {
        User u = db().user(userId);
        if (u == null) u = db().requester(r, userId);
        if (u == null) return notFound("User");
        String number = r.p("mobile_number").trim();
        if (!number.matches("[789]\\d{9}")) return invalid("mobile_number", "Enter a valid 10-digit mobile number.");
        User other = db().byLogin(number);
        if (other != null && other != u && other.mobileVerified.equals("yes"))
            return invalid("mobile_number", "This mobile number is already registered.");
        u.mobile = number;
        u.mobileVerified = "no";
        db().sendOtp(number);
        return env(200, "An OTP has been sent to " + number, db().userView(u, u));
    }

    private static Resp profile(Req r, String userId) {
        User u = db().user(userId);
        if (u == null) return notFound("User");
        return env(200, "User profile", db().userView(u, db().requester(r, null)));
    }

    private static Resp update(Req r, String userId) {
        User u = db().user(userId);
        if (u == null) return notFound("User");
        String email = r.p("email").trim();
        if (!email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return invalid("email", "Enter a valid email address.");
        if (r.has("full_name")) {
            u.fullName = r.p("full_name").trim();
            u.nameUpdated = u.fullName.isEmpty() ? "no" : "yes";
        }
        if (r.has("email")) u.email = email;
        return env(200, "Your profile has been updated", db().userView(u, u));
    }

    private static Resp follow(Req r, String userId) {
        User me = db().requester(r, null), them = db().user(userId.trim());
        if (them == null || me == null) return notFound("User");
        if (me == them) return env(400, "You cannot follow yourself", null);
        String key = me.id + ">" + them.id;
        if (db().follows.remove(key)) return env(200, "You have unfollowed " + Store.who(them), null);
        db().follows.add(key);
        db().notify(them.id, me.id, "started_following", String.valueOf(me.id), Store.who(me), Store.who(me) + " started following you");
        return env(201, "You are now following " + Store.who(them), null);
    }

    private static Resp avatar(Req r) {
        User u = db().requester(r, null);
        if (u == null) return notFound("User");
        if (r.files.isEmpty()) return invalid("file", "The file field is required.");
        Upload up = db().upload(r, r.files.get(0));
        u.picture = up.url;
        return env(200, "Your profile picture has been updated", Json.obj("avatarUrl", up.url));
    }

    private static Resp files(Req r) {
        if (r.files.isEmpty()) return invalid("files", "The files field is required.");
        List<Object> fids = new ArrayList<>(), urls = new ArrayList<>();
        for (Backend.Part p : r.files) {
            Upload up = db().upload(r, p);
            fids.add(up.fid);
            urls.add(up.url);
        }
        return env(201, "Files uploaded", Json.obj("fid", fids, "url", urls));
    }

    // ------------------------------------------------------------------------------------------
    // Complaints

    private static Complaint complaint(String id) {
        for (Complaint c : db().complaints) if (String.valueOf(c.id).equals(id.trim())) return c;
        return null;
    }

    private static int count(List<Act> acts, int complaintId) {
        int n = 0;
        for (Act a : acts) if (a.complaintId == complaintId) n++;
        return n;
    }

    private static boolean voted(User u, Complaint c) {
        if (u != null) for (Act v : db().votes) if (v.userId == u.id && v.complaintId == c.id) return true;
        return false;
    }

    private static List<Object> pictures(List<Integer> fids) {
        List<Object> out = new ArrayList<>();
        for (Integer fid : fids) {
            Upload up = db().uploads.get(fid);
            if (up != null) out.add(Json.obj("id", String.valueOf(fid), "small", up.url, "url", up.url, "large", up.url));
        }
        return out;
    }

    static String statusTitle(int status) {
        return status > 0 && status < Store.STATUS.length ? Store.STATUS[status] : "";
    }

    static Map<String, Object> view(Complaint c, User viewer) {
        User owner = db().user(String.valueOf(c.userId));
        int comments = 0;
        for (Comment k : db().comments) if (k.complaintId == c.id) comments++;
        Map<String, Object> ownerCounts = db().counts(owner);
        Map<String, Object> user = Json.obj("id", String.valueOf(owner.id), "fullName", owner.fullName,
                "followers", ownerCounts.get("followers"), "postedComplaints", ownerCounts.get("postedComplaints"),
                "picture", owner.picture, "followingStatus", db().following(viewer, owner) ? "Yes" : "No");
        return Json.obj("id", c.id, "wId", "C" + c.id, "title", c.category.title, "description", c.description,
                "category", c.category.group, "subCategory", c.category.title, "location", c.location,
                "latitude", String.valueOf(c.lat), "longitude", String.valueOf(c.lng),
                "statusTitle", statusTitle(c.status), "statusId", c.status, "postedOn", Store.ts(c.postedOn),
                "voteupStatus", voted(viewer, c) ? "Yes" : "No",
                "slug", c.category.title.toLowerCase().replaceAll("[^a-z0-9]+", "-") + "-" + c.id,
                "url", "https://www.civic-app.example/complaints/" + c.id,
                "counts", Json.obj("comments", comments, "voteups", count(db().votes, c.id)),
                "pictures", pictures(c.files), "user", user);
    }

    private static Resp complaints(List<Complaint> list, Req r, User viewer) {
        List<Object> out = new ArrayList<>();
        for (Complaint c : Store.page(list, r.page(), PAGE)) out.add(view(c, viewer));
        return env(200, "Complaints", Json.obj("complaints", out));
    }

    private static List<Complaint> newestFirst(List<Complaint> list) {
        list.sort(Comparator.comparing((Complaint c) -> c.postedOn).thenComparing(c -> c.id).reversed());
        return list;
    }

    /** Complaints that a user acted on (voted up, shared), latest act first, each once. */
    private static List<Complaint> actedOn(List<Act> acts, User u) {
        List<Complaint> out = new ArrayList<>();
        for (int i = acts.size() - 1; i >= 0; i--) {
            Complaint c = acts.get(i).userId == u.id ? complaint(String.valueOf(acts.get(i).complaintId)) : null;
            if (c != null && !out.contains(c)) out.add(c);
        }
        return out;
    }

    private static Resp list(Req r, String userId) {
        User viewer = db().requester(r, null);
        User u = db().user(userId);
        if (u == null) u = viewer;
        if (u == null) return notFound("User");
        String type = r.p("type");
        List<Complaint> list = new ArrayList<>();
        if (type.equalsIgnoreCase("votedUp")) return complaints(actedOn(db().votes, u), r, viewer);
        if (type.equalsIgnoreCase("shared")) return complaints(actedOn(db().shares, u), r, viewer);
        if (type.equalsIgnoreCase("search")) {
            String q = r.p("search").trim().toLowerCase();
            for (Complaint c : db().complaints)
                if ((c.description + " " + c.category.title + " " + c.category.group + " " + c.location + " C" + c.id).toLowerCase().contains(q)) list.add(c);
            return complaints(newestFirst(list), r, viewer);
        }
        for (Complaint c : db().complaints) {
            if (type.equalsIgnoreCase("city") ? c.city == u.ward.city : c.userId == u.id) list.add(c);
        }
        return complaints(newestFirst(list), r, viewer);
    }

    private static Resp nearby(Req r, String cityId, String lat, String lng) {
        double la = Store.number(lat, 0), ln = Store.number(lng, 0);
        List<Complaint> list = new ArrayList<>();
        for (Complaint c : db().complaints)
            if (c.city.id.equals(cityId) || Store.meters(la, ln, c.lat, c.lng) <= 10000) list.add(c);
        list.sort(Comparator.comparingDouble(c -> Store.meters(la, ln, c.lat, c.lng)));
        return complaints(list, r, db().requester(r, null));
    }

    private static void act(List<Act> into, int complaintId, int userId, String what) {
        Act a = new Act();
        a.complaintId = complaintId;
        a.userId = userId;
        a.what = what;
        a.at = LocalDateTime.now();
        into.add(a);
        if (into != db().activity) act(db().activity, complaintId, userId, what);
    }

    private static Resp post(Req r) {
        User u = db().requester(r, null);
        if (u == null) return notFound("User");
        Category cat = null;
        for (Category k : db().categories) if (k.id.equals(r.p("category_id").trim())) cat = k;
        if (cat == null) return invalid("category_id", "Select a category.");
        Complaint c = new Complaint();
        c.id = db().nextId("complaint");
        c.userId = u.id;
        c.category = cat;
        c.description = r.p("description");
        c.location = r.p("location");
        c.lat = Store.number(r.p("latitude"), u.lat);
        c.lng = Store.number(r.p("longitude"), u.lng);
        c.city = db().nearestCity(c.lat, c.lng);
        c.postedOn = LocalDateTime.now();
        for (String fid : r.indexed("file_id")) if (db().uploadUrl(fid) != null) c.files.add(Integer.parseInt(fid.trim()));
        if (u.mobile.isEmpty() && !r.p("mobile_number").trim().isEmpty()) u.mobile = r.p("mobile_number").trim();
        db().complaints.add(c);
        act(db().activity, c.id, u.id, "posted");
        db().notify(u.id, u.id, "acknowledge", String.valueOf(c.id), "Complaint posted",
                "Your complaint C" + c.id + " (" + cat.title + ") has been posted");
        return env(201, "Your complaint has been posted", Json.obj("id", c.id, "wId", "C" + c.id,
                "url", "https://www.civic-app.example/complaints/" + c.id));
    }

    private static Map<String, Object> commentView(Comment k) {
        return Json.obj("id", k.id, "userId", String.valueOf(k.userId), "userFullName", db().name(k.userId),
                "userPicture", db().picture(k.userId), "description", k.text,
                "complaintStatusId", k.status == 0 ? "" : String.valueOf(k.status),
                "complaintStatusTitle", statusTitle(k.status), "postedOn", Store.ts(k.at), "pictures", pictures(k.files));
    }

    private static Map<String, Object> voterView(Act v, User viewer) {
        User u = db().user(String.valueOf(v.userId));
        return Json.obj("id", u.id, "fullName", u.fullName, "userFullName", u.fullName, "userPicture", u.picture,
                "picture", u.picture, "followingStatus", db().following(viewer, u) ? "Yes" : "No",
                "votedupOn", Store.ts(v.at), "counts", db().counts(u));
    }

    private static Resp detail(Req r, String id) {
        Complaint c = complaint(id);
        if (c == null) return notFound("Complaint");
        User viewer = db().requester(r, null);
        Map<String, Object> v = view(c, viewer);
        List<Object> comments = new ArrayList<>(), voters = new ArrayList<>();
        for (Comment k : db().comments) if (k.complaintId == c.id) comments.add(commentView(k));
        for (Act a : db().votes) if (a.complaintId == c.id) voters.add(voterView(a, viewer));
        v.put("comments", comments);
        v.put("votedupUsers", voters);
        return env(200, "Complaint", Json.obj("complaint", v));
    }

    private static Resp delete(String id) {
        Complaint c = complaint(id);
        if (c == null) return notFound("Complaint");
        db().complaints.remove(c);
        db().comments.removeIf(k -> k.complaintId == c.id);
        db().votes.removeIf(a -> a.complaintId == c.id);
        db().shares.removeIf(a -> a.complaintId == c.id);
        db().activity.removeIf(a -> a.complaintId == c.id);
        return env(200, "Your complaint has been deleted", null);
    }

    private static Comment addComment(Req r, Complaint c, User u, int status) {
        Comment k = new Comment();
        k.id = db().nextId("comment");
        k.complaintId = c.id;
        k.userId = u.id;
        k.status = status;
        k.text = r.first("comment_description", "description");
        k.at = LocalDateTime.now();
        for (String fid : r.indexed("file_id")) if (db().uploadUrl(fid) != null) k.files.add(Integer.parseInt(fid.trim()));
        db().comments.add(k);
        return k;
    }

    private static Resp status(Req r) {
        Complaint c = complaint(r.p("complaint_id"));
        if (c == null) return notFound("Complaint");
        User u = db().requester(r, null);
        if (u == null) return notFound("User");
        int status = (int) Store.number(r.p("complaint_status_id"), 0);
        if (statusTitle(status).isEmpty()) return invalid("complaint_status_id", "Select a valid status.");
        c.status = status;
        addComment(r, c, u, status);
        act(db().activity, c.id, u.id, "marked " + statusTitle(status).toLowerCase());
        db().notify(c.userId, u.id, "detail", String.valueOf(c.id), "Status changed",
                "Your complaint C" + c.id + " was marked " + statusTitle(status).toUpperCase() + " by " + Store.who(u));
        return env(200, "The complaint is now " + statusTitle(status), Json.obj("complaintStatusId", status,
                "complaintStatusTitle", statusTitle(status)));
    }

    private static Resp categories(Req r) {
        List<Category> list = new ArrayList<>();
        String city = r.p("cityId").trim(), search = r.p("search").trim().toLowerCase();
        if (r.p("type").equalsIgnoreCase("popular")) {
            Map<Category, Integer> uses = new HashMap<>();
            for (Complaint c : db().complaints)
                if (city.isEmpty() || c.city.id.equals(city)) uses.merge(c.category, 1, Integer::sum);
            list.addAll(db().categories);
            list.sort(Comparator.comparingInt((Category k) -> uses.getOrDefault(k, 0)).reversed());
            list = list.subList(0, Math.min(8, list.size()));
        } else {
            for (Category k : db().categories)
                if (k.title.toLowerCase().contains(search) || (!r.p("searchIn").equals("subCategory") && k.group.toLowerCase().contains(search)))
                    list.add(k);
        }
        List<Object> out = new ArrayList<>();
        for (Category k : list) out.add(Json.obj("id", k.id, "title", k.title, "picture", k.picture, "category", k.group));
        return env(200, "Categories", out);
    }

    private static Resp comments(Req r, String id) {
        Complaint c = complaint(id);
        if (c == null) return notFound("Complaint");
        List<Comment> list = new ArrayList<>();
        for (Comment k : db().comments) if (k.complaintId == c.id) list.add(k);
        List<Object> out = new ArrayList<>();
        for (Comment k : Store.page(list, r.page(), PAGE)) out.add(commentView(k));
        return env(200, "Comments", Json.obj("comments", out));
    }

    private static Resp comment(Req r) {
        Complaint c = complaint(r.p("complaint_id"));
        if (c == null) return notFound("Complaint");
        User u = db().requester(r, null);
        if (u == null) return notFound("User");
        if (r.p("description").trim().isEmpty() && r.indexed("file_id").isEmpty())
            return invalid("description", "The description field is required.");
        Comment k = addComment(r, c, u, 0);
        act(db().activity, c.id, u.id, "commented on");
        db().notify(c.userId, u.id, "detail", String.valueOf(c.id), "New comment",
                Store.who(u) + " commented on your complaint C" + c.id);
        return env(201, "Your comment has been added", commentView(k));
    }

    private static Resp voters(Req r, String id) {
        Complaint c = complaint(id);
        if (c == null) return notFound("Complaint");
        User viewer = db().requester(r, null);
        List<Act> list = new ArrayList<>();
        for (int i = db().votes.size() - 1; i >= 0; i--) if (db().votes.get(i).complaintId == c.id) list.add(db().votes.get(i));
        List<Object> out = new ArrayList<>();
        for (Act a : Store.page(list, r.page(), PAGE)) out.add(voterView(a, viewer));
        return env(200, "Vote-ups", Json.obj("users", out));
    }

    private static Resp voteup(Req r) {
        Complaint c = complaint(r.p("complaint_id"));
        if (c == null) return notFound("Complaint");
        User u = db().requester(r, null);
        if (u == null) return notFound("User");
        if (voted(u, c)) return env(400, "You have already voted up this complaint", null);
        act(db().votes, c.id, u.id, "voted up");
        db().notify(c.userId, u.id, "detail", String.valueOf(c.id), "New vote-up",
                Store.who(u) + " voted up your complaint C" + c.id);
        return env(201, "You have voted up this complaint", Json.obj("voteups", count(db().votes, c.id)));
    }

    private static Resp share(Req r, String id) {
        Complaint c = complaint(id);
        if (c == null) return notFound("Complaint");
        User u = db().requester(r, null);
        if (u == null) return notFound("User");
        act(db().shares, c.id, u.id, "shared");
        return env(200, "Complaint shared on " + r.first("share_service"), Json.obj("shares", count(db().shares, c.id)));
    }

    private static Resp feed(Req r) {
        User u = db().requester(r, null);
        if (u == null) return notFound("User");
        List<Object> out = new ArrayList<>();
        if (r.page() == 1) out.addAll(db().promoCards);
        List<Act> mine = new ArrayList<>();
        for (int i = db().activity.size() - 1; i >= 0; i--) {
            Act a = db().activity.get(i);
            Complaint c = complaint(String.valueOf(a.complaintId));
            if (c != null && (c.city == u.ward.city || a.userId == u.id || db().follows.contains(u.id + ">" + a.userId))) mine.add(a);
        }
        for (Act a : Store.page(mine, r.page(), PAGE)) {
            Complaint c = complaint(String.valueOf(a.complaintId));
            Map<String, Object> entry = view(c, u);
            User actor = db().user(String.valueOf(a.userId));
            entry.put("feed", Json.obj("module_id", "1", "description", Store.who(actor) + " " + a.what + " a complaint",
                    "feed_type", "complaint", "activity_type", a.what, "feed_user_full_name", Store.who(actor)));
            out.add(entry);
        }
        return env(200, "Feed", Json.obj("feeds", out));
    }

    // ------------------------------------------------------------------------------------------
    // Notifications

    /** The user's notifications, newest first: their own and the broadcasts of their city. */
    private static List<Notice> notices(User u) {
        List<Notice> all = new ArrayList<>();
        for (Notice n : db().notices) if (n.userId == u.id) all.add(n);
        for (Announcement a : db().announcements)
            if (a.city == u.ward.city) all.add(broadcast(u, "a" + a.id, "announcement_created", a.id, a.title, a.description, a.at));
        for (ErEvent e : db().erEvents)
            if (e.city == u.ward.city) all.add(broadcast(u, "e" + e.id, "event_created", e.id, e.title,
                    "On " + e.start.format(Store.MINUTES) + " at " + e.location, e.created));
        all.sort(Comparator.comparing((Notice n) -> n.at).reversed());
        return all;
    }

    private static Notice broadcast(User u, String id, String type, int subject, String title, String desc, LocalDateTime at) {
        Notice n = new Notice();
        n.id = id;
        n.userId = u.id;
        n.type = type;
        n.subjectId = String.valueOf(subject);
        n.title = title;
        n.desc = desc;
        n.at = at;
        n.read = db().readBroadcasts.contains(u.id + ":" + id);
        return n;
    }

    private static String target(Notice n) {
        if (n.type.equals("started_following")) return "started_following";
        if (n.type.equals("icmyc_event_detail")) return "https://www.civic-app.example/events/" + n.subjectId;
        if (n.type.equals("detail") || n.type.equals("acknowledge")) return "https://www.civic-app.example/complaints/" + n.subjectId;
        return "";
    }

    private static Resp notifications(Req r) {
        User u = db().requester(r, null);
        if (u == null) return notFound("User");
        boolean read = r.p("type").equalsIgnoreCase("read");
        List<Notice> list = new ArrayList<>();
        for (Notice n : notices(u)) if (n.read == read) list.add(n);
        List<Notice> page = Store.page(list, r.page(), PAGE);
        Map<String, List<Object>> days = new LinkedHashMap<>();
        for (Notice n : page)
            days.computeIfAbsent(n.at.toLocalDate().toString(), d -> new ArrayList<>()).add(Json.obj(
                    "subject_type", n.type, "icon", n.icon, "title", n.title, "desc", n.desc, "id", n.id,
                    "redirect_to", target(n), "subject_id", n.subjectId));
        List<Object> out = new ArrayList<>();
        for (Map.Entry<String, List<Object>> d : days.entrySet())
            out.add(Json.obj("header", Json.obj("humanReadableDate", Store.day(java.time.LocalDate.parse(d.getKey())),
                    "sysDate", d.getKey()), "body", d.getValue()));
        return env(200, "Notifications", Json.obj("notifications", out, "pagination", Json.obj("page", r.page(),
                "total", list.size(), "hasMore", r.page() * PAGE < list.size())));
    }

    private static void markRead(User u, Notice n) {
        n.read = true;
        if (!db().notices.contains(n)) db().readBroadcasts.add(u.id + ":" + n.id);
    }

    private static Resp readAll(Req r) {
        User u = db().requester(r, null);
        if (u == null) return notFound("User");
        for (Notice n : notices(u)) markRead(u, n);
        return env(200, "All notifications have been marked as read", null);
    }

    private static Resp readOne(Req r) {
        User u = db().requester(r, null);
        if (u == null) return notFound("User");
        for (Notice n : notices(u))
            if (n.id.equals(r.p("notification_id").trim())) {
                markRead(u, n);
                return env(200, "Notification marked as read", null);
            }
        return notFound("Notification");
    }
}
