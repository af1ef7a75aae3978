package com.evvotra.backend;

import com.evvotra.backend.Backend.Req;
import com.evvotra.backend.Backend.Resp;
import com.evvotra.backend.Store.Landmark;
import com.evvotra.backend.Store.Obstruction;
import com.evvotra.backend.Store.Reading;
import com.evvotra.backend.Store.Road;
import com.evvotra.backend.Store.Segment;
import com.evvotra.backend.Store.Upload;
import com.evvotra.backend.Store.User;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.evvotra.backend.Backend.env;
import static com.evvotra.backend.Backend.notFound;

/**
 * Part of the backend stand-in (see Backend): the ward-quality survey service (roads near a point,
 * road details with landmarks, the user's road sides, streetlight readings, footpath segment
 * completions and obstructions). Routed on the tail of the path, whatever module prefix comes
 * before it. Coordinates are [lat, lng].
 */
final class Survey {

    private static final Pattern ROAD = Pattern.compile("(\\d+)/(details|user-road-side|nearest-segment)$");

    private Survey() {
    }

    private static Store db() {
        return Backend.db;
    }

    /** The answer for a survey path, or null when the path is not one. */
    static Resp route(Req r) {
        String p = r.path;
        if (p.endsWith("roads-near-me")) return roads(r);
        if (p.endsWith("survey-data")) return readings(r);
        if (p.endsWith("end-segment-survey")) return endSegment(r);
        if (p.endsWith("upload-obstruction-image")) return picture(r);
        if (p.endsWith("foot-path-obstruction")) return obstruction(r);
        Matcher m = ROAD.matcher(p);
        if (!m.find()) return null;
        Road road = road(m.group(1));
        if (road == null) return notFound("Road");
        switch (m.group(2)) {
            case "details":
                return details(r, road);
            case "user-road-side":
                return side(r, road);
            default:
                return nearest(r, road);
        }
    }

    private static Road road(String id) {
        for (Road x : db().roads) if (x.id.equals(id.trim())) return x;
        return null;
    }

    private static Segment segment(String id) {
        for (Road x : db().roads) for (Segment s : x.segments) if (s.id.equals(id.trim())) return s;
        return null;
    }

    private static List<Object> point(double[] p) {
        return List.of(p[0], p[1]);
    }

    private static Map<String, Object> segmentView(Segment s, double lat, double lng) {
        return Json.obj("id", s.id, "side_id", s.side, "segment_no", String.valueOf(s.no),
                "distance_away", String.format("%.0f m", Store.toPiece(lat, lng, s.start, s.end)),
                "length", Math.round(Store.meters(s.start[0], s.start[1], s.end[0], s.end[1]) * 10) / 10.0,
                "start_coordinates", point(s.start), "end_coordinates", point(s.end));
    }

    /** The unsurveyed segment of a road nearest to a point, on one side or (side < 0) either. */
    private static Segment next(Road road, int side, double lat, double lng) {
        Segment best = null;
        for (Segment s : road.segments)
            if (!s.surveyed && (side < 0 || s.side == side)
                    && (best == null || Store.toPiece(lat, lng, s.start, s.end) < Store.toPiece(lat, lng, best.start, best.end)))
                best = s;
        return best;
    }

    private static Resp roads(Req r) {
        double lat = Store.number(r.p("latitude"), 0), lng = Store.number(r.p("longitude"), 0);
        double max = Store.number(r.p("max_distance"), 1000);
        List<Road> near = new ArrayList<>();
        for (Road x : db().roads)
            if (Store.toPiece(lat, lng, x.start, x.end) <= max && next(x, -1, lat, lng) != null) near.add(x);
        near.sort(Comparator.comparingDouble(x -> Store.toPiece(lat, lng, x.start, x.end)));
        List<Object> out = new ArrayList<>();
        for (Road x : near)
            out.add(Json.obj("id", x.id, "road_no", x.no, "name", x.name,
                    "length", Math.round(Store.meters(x.start[0], x.start[1], x.end[0], x.end[1]) * 10) / 10.0,
                    "distance_away", String.format("%.0f m", Store.toPiece(lat, lng, x.start, x.end)),
                    "start_coordinates", point(x.start), "end_coordinates", point(x.end),
                    "segment", segmentView(next(x, -1, lat, lng), lat, lng)));
        return Backend.top(200, out.isEmpty() ? "No roads to survey near you" : "Roads near you", Json.obj("roads", out));
    }

    private static boolean surveyedSide(Road road, int side, User u) {
        if (u != null) for (Reading x : db().readings) if (x.userId == u.id && x.segment.road == road && x.segment.side == side) return true;
        return false;
    }

    private static Resp details(Req r, Road road) {
        User u = db().requester(r, null);
        List<Object> landmarks = new ArrayList<>();
        for (Landmark l : road.landmarks)
            landmarks.add(Json.obj("title", l.title, "side", l.side, "surveyed", l.segment.surveyed, "coordinates", point(l.at)));
        Integer side = u == null ? null : db().roadSides.get(u.id + ":" + road.id);
        return Backend.top(200, "Road details", Json.obj("id", road.id, "name", road.name, "landmarks", landmarks,
                "user_road_side_id_exists", side != null, "user_road_side_id", side == null ? "" : String.valueOf(side),
                "user_surveyed_side_one", surveyedSide(road, 1, u), "user_surveyed_side_two", surveyedSide(road, 2, u)));
    }

    private static Resp side(Req r, Road road) {
        User u = db().requester(r, null);
        if (u == null) return notFound("User");
        int side = (int) Store.number(r.p("side_id"), -1);
        if (side < 0 || side > 2) return Civic.invalid("side_id", "Choose the sides of the road that have a footpath.");
        db().roadSides.put(u.id + ":" + road.id, side);
        return env(200, side == 0 ? "Noted: this road has no footpath" : "Noted: footpath on " + Store.plural(side, "side"), null);
    }

    private static Resp nearest(Req r, Road road) {
        double lat = Store.number(r.p("latitude"), 0), lng = Store.number(r.p("longitude"), 0);
        Segment s = next(road, (int) Store.number(r.p("side_id"), -1), lat, lng);
        if (s == null) return env(200, 404, "Every segment on this side of the road has been surveyed", null);
        return Backend.top(200, "Next segment", Json.obj("segment", segmentView(s, lat, lng)));
    }

    /** Marks a segment surveyed by a user, keeping the readings taken along it. */
    private static void done(Segment s, User u, List<?> data) {
        s.surveyed = true;
        if (data.isEmpty()) data = List.of(Json.obj("coordinates", point(s.start), "lux", ""));
        for (Object o : data) {
            Map<?, ?> m = o instanceof Map ? (Map<?, ?>) o : new HashMap<>();
            Reading x = new Reading();
            x.userId = u == null ? 0 : u.id;
            x.segment = s;
            List<?> c = m.get("coordinates") instanceof List ? (List<?>) m.get("coordinates") : List.of();
            x.lat = c.size() > 1 ? ((Number) c.get(0)).doubleValue() : s.start[0];
            x.lng = c.size() > 1 ? ((Number) c.get(1)).doubleValue() : s.start[1];
            x.lux = m.get("lux") == null ? "" : String.valueOf(m.get("lux"));
            db().readings.add(x);
        }
    }

    private static Resp readings(Req r) {
        Segment s = segment(r.p("segment_id"));
        if (s == null) return env(400, "Unknown segment", null);
        Object data = r.json instanceof Map ? ((Map<?, ?>) r.json).get("data") : null;
        done(s, db().requester(r, null), data instanceof List ? (List<?>) data : List.of());
        return env(200, "Readings saved for segment " + s.no + " of " + s.road.name, null);
    }

    private static Resp endSegment(Req r) {
        Segment s = segment(r.p("segment_id"));
        if (s == null) return env(400, "Unknown segment", null);
        done(s, db().requester(r, null), List.of());
        return env(200, "Segment " + s.no + " of " + s.road.name + " surveyed", null);
    }

    /** The stored readings (a footpath segment end is one reading without lux) and obstructions, one line each. */
    static String records() {
        StringBuilder sb = new StringBuilder();
        for (Reading x : db().readings)
            sb.append(String.format("reading user=%d road=%s segment=%s side=%d at=%.6f,%.6f lux=%s%n",
                    x.userId, x.segment.road.id, x.segment.id, x.segment.side, x.lat, x.lng, x.lux));
        for (Obstruction o : db().obstructions)
            sb.append(String.format("obstruction user=%d road=%s segment=%s from=%.6f,%.6f to=%.6f,%.6f picture=%s category=%d comment=%s%n",
                    o.userId, o.roadId, o.segmentId, o.startLat, o.startLng, o.endLat, o.endLng, o.picture, o.categoryId, o.comment));
        return sb.toString();
    }

    private static Resp picture(Req r) {
        if (r.files.isEmpty()) return Civic.invalid("picture", "The picture field is required.");
        Upload up = db().upload(r, r.files.get(0));
        return env(200, "Photo uploaded", Json.obj("file_name", up.name, "url", up.url));
    }

    private static Resp obstruction(Req r) {
        User u = db().requester(r, null);
        Obstruction o = new Obstruction();
        o.userId = u == null ? 0 : u.id;
        o.roadId = r.p("road_id");
        o.segmentId = r.p("segment_id");
        o.startLat = Store.number(r.p("start_latitude"), 0);
        o.startLng = Store.number(r.p("start_longitude"), 0);
        o.endLat = Store.number(r.p("end_latitude"), 0);
        o.endLng = Store.number(r.p("end_longitude"), 0);
        o.picture = r.p("picture");
        o.categoryId = (int) Store.number(r.p("category_id"), 0);
        o.comment = r.p("comment");
        db().obstructions.add(o);
        return env(201, "The obstruction has been recorded", Json.obj("count", db().obstructions.size()));
    }
}
