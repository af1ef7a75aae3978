package com.evvotra.backend;

import com.evvotra.backend.Backend.Req;
import com.evvotra.backend.Backend.Resp;
import com.evvotra.backend.Store.Event;
import com.evvotra.backend.Store.EventComment;
import com.evvotra.backend.Store.Media;
import com.evvotra.backend.Store.User;
import com.evvotra.backend.Store.Volunteer;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static com.evvotra.backend.Backend.env;
import static com.evvotra.backend.Backend.notFound;

/**
 * Part of the backend stand-in (see Backend): the volunteering-events service (events, event
 * categories, volunteers and attendance, event comments, banner and media).
 */
final class Events {

    private static final int PAGE = 10;

    private Events() {
    }

    private static Store db() {
        return Backend.db;
    }

    static Resp route(Req r, String t) {
        if (t.isEmpty()) return list(r, "own");
        if (t.equals("events")) return r.method.equals("POST") ? create(r) : list(r, r.p("created_by").equals("own") ? "own" : r.p("type"));
        if (t.equals("events/categories") || t.equals("categories")) return env(200, "Event categories", db().eventCategories);
        if (t.equals("events/near-by") || t.equals("near-by")) return nearby(r);
        if (t.startsWith("events/")) t = t.substring("events/".length());
        String[] s = t.split("/", -1);
        if (s[0].equals("comments") && s.length == 2) return deleteComment(s[1]);
        Event e = event(s[0]);
        if (e == null) return notFound("Event");
        if (s.length == 1) {
            if (r.method.equals("DELETE")) {
                db().events.remove(e);
                return env(200, "Your event has been deleted", null);
            }
            return r.method.equals("PUT") || r.method.equals("POST") ? edit(r, e) : env(200, "Event", view(e, db().requester(r, null)));
        }
        switch (s[1]) {
            case "close":
                e.closed = true;
                return env(200, "Your event has been closed", view(e, db().requester(r, null)));
            case "banner":
                if (r.files.isEmpty()) return Civic.invalid("banner", "The banner field is required.");
                e.banner = db().upload(r, r.files.get(0)).url;
                return env(200, "The banner has been updated", Json.obj("banner", e.banner));
            case "media":
                if (s.length == 2 && !r.files.isEmpty()) return addMedia(r, e);
                if (s.length > 2 && e.media.removeIf(m -> m.id.equals(s[2]))) return env(200, "The photo has been deleted", null);
                return notFound("Media");
            case "volunteer":
                if (s.length == 2) return join(r, e);
                if (r.method.equals("DELETE") && !r.has("attendance_status")) return withdraw(r, e, s[2]);
                return attendance(r, e, s[2]);
            case "volunteers": {
                List<Object> out = new ArrayList<>();
                for (Volunteer v : e.volunteers) out.add(volunteerView(v));
                return Backend.top(200, "Volunteers", Json.obj("complaints", out, "data", out));
            }
            case "comments":
                return r.method.equals("GET") ? env(200, "Comments", view(e, null).get("comments")) : comment(r, e);
            default:
        }
        return notFound("Route");
    }

    private static Event event(String id) {
        for (Event e : db().events) if (e.id.equals(id.trim())) return e;
        return null;
    }

    static Map<String, Object> userView(User u) {
        return Json.obj("id", String.valueOf(u.id), "avatar", u.picture, "email", u.email, "mobile_number", u.mobile,
                "full_name", u.fullName);
    }

    private static Map<String, Object> volunteerView(Volunteer v) {
        User u = db().user(String.valueOf(v.userId));
        return Json.obj("user_id", String.valueOf(v.userId), "attendance_status", v.attended, "avatar", u.picture,
                "full_name", v.name.isEmpty() ? u.fullName : v.name, "skills", new ArrayList<>());
    }

    static Map<String, Object> view(Event e, User viewer) {
        User organizer = db().user(String.valueOf(e.userId));
        boolean volunteering = false;
        List<Object> volunteers = new ArrayList<>(), media = new ArrayList<>(), comments = new ArrayList<>();
        for (Volunteer v : e.volunteers) {
            volunteers.add(volunteerView(v));
            if (viewer != null && v.userId == viewer.id) volunteering = true;
        }
        for (Media m : e.media)
            media.add(Json.obj("id", m.id, "media", m.url, "upload_by", String.valueOf(m.userId),
                    "channel_id", Json.obj("$oid", m.channel), "user_role_id", Json.obj("$oid", m.role)));
        for (EventComment c : e.comments)
            comments.add(Json.obj("id", c.id, "description", c.text, "timestamp", Store.ts(c.at), "timestamp_ago", Store.ago(c.at),
                    "user", userView(db().user(String.valueOf(c.userId)))));
        String link = "https://www.civic-app.example/events/" + e.id;
        return Json.obj("id", e.id, "title", e.title, "description", e.description,
                "start_timestamp", Store.ts(e.start), "end_timestamp", Store.ts(e.end),
                "volunteers_hours", Math.max(0, Duration.between(e.start, e.end).toHours()),
                "editable", viewer != null && viewer.id == e.userId,
                "location", Json.obj("city", db().nearestCity(e.lat, e.lng).name, "name", e.place, "landmark", e.landmark,
                        "coordinates", List.of(e.lng, e.lat)),
                "open_event", true,
                "full_day_event", e.start.toLocalTime().equals(LocalTime.MIDNIGHT) && !e.end.toLocalTime().isBefore(LocalTime.of(23, 59)),
                "banner", e.banner, "url", link, "web_url", link, "categories", e.categories,
                "timestamp", Store.ts(e.created), "timestamp_ago", Store.ago(e.created), "additional_details", new ArrayList<>(),
                "volunteer_status", volunteering, "complaint_id", e.complaintId, "user", userView(organizer),
                "volunteers", volunteers, "media", media, "comments", comments, "closed", e.closed);
    }

    private static boolean past(Event e) {
        return e.closed || e.end.isBefore(LocalDateTime.now());
    }

    private static Resp page(Req r, List<Event> list, User viewer) {
        List<Object> out = new ArrayList<>();
        for (Event e : Store.page(list, r.page(), PAGE)) out.add(view(e, viewer));
        return env(200, "Events", out);
    }

    private static Resp list(Req r, String type) {
        User me = db().requester(r, null);
        List<Event> list = new ArrayList<>();
        for (Event e : db().events) {
            if (type.equals("own") ? me != null && e.userId == me.id : type.equals("past") == past(e)) list.add(e);
        }
        Comparator<Event> order = type.equals("own") ? Comparator.comparing((Event e) -> e.created).reversed()
                : type.equals("past") ? Comparator.comparing((Event e) -> e.start).reversed() : Comparator.comparing((Event e) -> e.start);
        list.sort(order);
        return page(r, list, me);
    }

    private static Resp nearby(Req r) {
        User me = db().requester(r, null);
        double lat = Store.number(r.p("latitude"), me == null ? 0 : me.lat);
        double lng = Store.number(r.p("longitude"), me == null ? 0 : me.lng);
        double radius = Store.number(r.p("radius"), 5000);
        List<Event> list = new ArrayList<>();
        for (Event e : db().events) if (!past(e) && Store.meters(lat, lng, e.lat, e.lng) <= radius) list.add(e);
        list.sort(Comparator.comparingDouble(e -> Store.meters(lat, lng, e.lat, e.lng)));
        return page(r, list, me);
    }

    private static LocalDateTime when(String date, String time, LocalDateTime otherwise) {
        try {
            LocalDate d = date.trim().isEmpty() ? otherwise.toLocalDate() : LocalDate.parse(date.trim());
            LocalTime t = time.trim().isEmpty() ? otherwise.toLocalTime() : LocalTime.parse(time.trim());
            return d.atTime(t);
        } catch (RuntimeException e) {
            return otherwise;
        }
    }

    /** Applies the fields a create or edit carries. */
    private static void apply(Req r, Event e) {
        if (!r.p("title").trim().isEmpty()) e.title = r.p("title").trim();
        if (r.has("description")) e.description = r.p("description");
        if (r.has("location")) e.place = r.p("location");
        if (r.has("landmark")) e.landmark = r.p("landmark");
        e.lat = Store.number(r.p("latitude"), e.lat);
        e.lng = Store.number(r.p("longitude"), e.lng);
        e.start = when(r.p("start_date"), r.p("start_time"), e.start);
        e.end = when(r.p("end_date"), r.p("end_time"), e.end == null ? e.start : e.end);
        List<String> categories = r.indexed("categories");
        if (!categories.isEmpty()) {
            e.categories.clear();
            e.categories.addAll(categories);
        }
    }

    private static Resp create(Req r) {
        User me = db().requester(r, null);
        if (me == null) return notFound("User");
        if (r.p("title").trim().isEmpty()) return Civic.invalid("title", "The title field is required.");
        Event e = new Event();
        e.id = db().objectId();
        e.userId = me.id;
        e.created = LocalDateTime.now();
        e.start = when(r.p("start_date"), r.p("start_time"), null);
        if (e.start == null) return Civic.invalid("start_date", "Enter the start date and time.");
        e.lat = me.lat;
        e.lng = me.lng;
        apply(r, e);
        e.complaintId = r.p("complaint_id");
        e.role = r.p("user_role");
        for (Backend.Part p : r.files) if (p.name.equals("banner")) e.banner = db().upload(r, p).url;
        db().events.add(e);
        return env(201, "Your event has been created", view(e, me));
    }

    private static Resp edit(Req r, Event e) {
        apply(r, e);
        return env(200, "Your event has been updated", view(e, db().requester(r, null)));
    }

    private static Resp addMedia(Req r, Event e) {
        User me = db().requester(r, null);
        if (me == null) return notFound("User");
        for (Backend.Part p : r.files) {
            Media m = new Media();
            m.id = db().objectId();
            m.url = db().upload(r, p).url;
            m.userId = me.id;
            m.channel = r.p("channel");
            m.role = r.p("user_role");
            e.media.add(m);
        }
        return env(201, "Your photos have been added", view(e, me).get("media"));
    }

    private static Resp join(Req r, Event e) {
        User me = db().requester(r, null);
        if (me == null) return notFound("User");
        for (Volunteer v : e.volunteers)
            if (v.userId == me.id) return env(200, "You are already volunteering for this event", view(e, me));
        Volunteer v = new Volunteer();
        v.userId = me.id;
        v.name = r.p("user_name").trim();
        if (me.fullName.isEmpty() && !v.name.isEmpty()) {
            me.fullName = v.name;
            me.nameUpdated = "yes";
        }
        e.volunteers.add(v);
        db().notify(e.userId, me.id, "icmyc_event_detail", e.id, "New volunteer",
                (v.name.isEmpty() ? Store.who(me) : v.name) + " volunteered for " + e.title);
        return env(201, "Thank you for volunteering", view(e, me));
    }

    private static Volunteer volunteer(Req r, Event e, String userId) {
        User u = db().user(userId);
        if (u == null) u = db().requester(r, null);
        for (Volunteer v : e.volunteers) if (u != null && v.userId == u.id) return v;
        return null;
    }

    private static Resp withdraw(Req r, Event e, String userId) {
        Volunteer v = volunteer(r, e, userId);
        if (v == null) return notFound("Volunteer");
        e.volunteers.remove(v);
        return env(200, "You have withdrawn from this event", view(e, db().requester(r, null)));
    }

    private static Resp attendance(Req r, Event e, String userId) {
        Volunteer v = volunteer(r, e, userId);
        if (v == null) return notFound("Volunteer");
        v.attended = r.p("attendance_status").equals("1") || r.p("attendance_status").equalsIgnoreCase("true");
        return env(200, v.attended ? "Attendance marked" : "Attendance removed", volunteerView(v));
    }

    private static Resp comment(Req r, Event e) {
        User me = db().requester(r, null);
        if (me == null) return notFound("User");
        if (r.p("description").trim().isEmpty()) return Civic.invalid("description", "The description field is required.");
        EventComment c = new EventComment();
        c.id = db().objectId();
        c.userId = me.id;
        c.text = r.p("description").trim();
        c.at = LocalDateTime.now();
        e.comments.add(c);
        db().notify(e.userId, me.id, "icmyc_event_detail", e.id, "New comment", Store.who(me) + " commented on " + e.title);
        return env(201, "Your comment has been added", Json.obj("id", c.id, "description", c.text, "timestamp", Store.ts(c.at),
                "timestamp_ago", Store.ago(c.at), "user", userView(me)));
    }

    private static Resp deleteComment(String id) {
        for (Event e : db().events)
            if (e.comments.removeIf(c -> c.id.equals(id.trim()))) return env(200, "The comment has been deleted", null);
        return notFound("Comment");
    }
}
