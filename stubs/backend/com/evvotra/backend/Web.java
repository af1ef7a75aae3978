/*
 * Answers the app's website, upload, announcement and ER-event, Google and Facebook requests from
 * the shared store that db() returns, picking a handler by matching the request path and building
 * JSON or PNG replies through Backend's helpers. Place suggestions come from every name places()
 * gathers, directions are always one straight leg, and maps and images are drawn by png().
 */
package com.evvotra.backend;

import com.evvotra.backend.Backend.Req;
import com.evvotra.backend.Backend.Resp;
import com.evvotra.backend.Store.Announcement;
import com.evvotra.backend.Store.City;
import com.evvotra.backend.Store.Complaint;
import com.evvotra.backend.Store.ErEvent;
import com.evvotra.backend.Store.Event;
import com.evvotra.backend.Store.Landmark;
import com.evvotra.backend.Store.Road;
import com.evvotra.backend.Store.Upload;
import com.evvotra.backend.Store.User;
import com.evvotra.backend.Store.Ward;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import static com.evvotra.backend.Backend.env;
import static com.evvotra.backend.Backend.notFound;

/**
 * Part of the backend stand-in (see Backend): the website (start-up config, images, thumbnails,
 * uploaded files), the announcements and ER events, and the outside services called by URL:
 * Google Places autocomplete, Directions and static maps, and the Facebook Graph "me" call.
 */
final class Web {

    private Web() {
    }

    private static Store db() {
        return Backend.db;
    }

    // ------------------------------------------------------------------------------------------
    // Website

    static Resp site(Req r) {
        String p = r.path;
        if (p.endsWith("map_key.php"))
            return Backend.top(200, "Map key", Json.obj("swachh_bharat_map_key", db().mapKey));
        if (p.endsWith("app_version.php"))
            return Backend.top(200, "App version", Json.obj("icmyc_citizen", db().publishedVersion));
        if (p.endsWith("primer_card.php"))
            return Backend.top(200, "Primer cards", Json.obj("showPrimerCard", !db().primerCards.isEmpty(),
                    "data", db().primerCards, "cityPulse", Json.obj("showCityPulse", true, "cityPulseData", Json.obj(
                    "navigationTitle", "City Pulse", "redirectUrl", "https://www.civicapp.example/city-pulse?cityID=" + r.p("cityID")))));
        if (p.endsWith("timthumb.php")) {
            if (r.p("src").trim().isEmpty()) return notFound("Image");
            // Redirects to the source image rather than returning a resized copy as timthumb does.
            Resp out = Backend.bytes(302, "text/plain", new byte[0]);
            out.location = r.p("src").trim();
            return out;
        }
        if (p.startsWith("android/images/") && p.endsWith(".png")) {
            int hash = p.hashCode();
            return Backend.bytes(200, "image/png", png(96, 96, 0xFFFFFF & (hash | 0x404040), 0xFFFFFF, -1, 0));
        }
        return notFound("Page /" + p);
    }

    static Resp upload(Req r) {
        String[] s = r.path.split("/");
        try {
            Upload up = db().uploads.get(Integer.parseInt(s[1]));
            if (up != null) return Backend.bytes(200, up.type, up.bytes);
        } catch (RuntimeException e) {
            // not an upload id
        }
        return notFound("File");
    }

    // ------------------------------------------------------------------------------------------
    // Announcements and ER events (api.* hosts, without /api/v1)

    static Resp er(Req r, String tail) {
        String[] s = tail.split("/");
        if (s.length == 2 && s[0].equals("announcements")) {
            for (Announcement a : db().announcements)
                if (String.valueOf(a.id).equals(s[1]))
                    return env(200, "Announcement", Json.obj("user_id", a.publisherId, "title", a.title,
                            "user_full_name", a.publisher, "announcement_id", a.id, "timestamp", Store.ago(a.at), "avatar", "",
                            "created_at", Store.ts(a.at), "description", a.description,
                            "userRoles", List.of(Json.obj("title", a.role, "id", a.roleId))));
            return notFound("Announcement");
        }
        if (s.length == 2 && s[0].equals("events")) {
            for (ErEvent e : db().erEvents)
                if (String.valueOf(e.id).equals(s[1]))
                    return env(200, "Event", Json.obj("id", e.id, "title", e.title, "description", e.description,
                            "location", e.location, "location_coordinates", e.lat + "," + e.lng, "timestamp", Store.ts(e.created),
                            "event_start_time", e.start.format(Store.MINUTES), "event_start_timestamp", e.start.format(Store.MINUTES),
                            "event_end_time", e.end.format(Store.MINUTES), "event_end_timestamp", e.end.format(Store.MINUTES),
                            "event_duration", Store.plural(Duration.between(e.start, e.end).toHours(), "hour")));
            return notFound("Event");
        }
        return notFound("Route /" + r.path);
    }

    // ------------------------------------------------------------------------------------------
    // Google

    static Resp google(Req r) {
        String p = r.path;
        if (p.endsWith("place/autocomplete/json")) return autocomplete(r);
        if (p.endsWith("directions/json")) return directions(r);
        if (p.endsWith("staticmap")) return staticMap(r);
        return Backend.json(404, Json.obj("status", "INVALID_REQUEST", "error_message", "Unknown service /" + p));
    }

    /** Every place name the store knows. */
    private static Set<String> places() {
        Set<String> out = new LinkedHashSet<>();
        for (City c : db().cities) {
            out.add(c.name + ", India");
            for (Ward w : c.wards) out.add(w.name + ", " + c.name + ", India");
        }
        for (Road x : db().roads) {
            out.add(x.name + ", " + x.city.name + ", India");
            for (Landmark l : x.landmarks) out.add(l.title + ", " + x.name + ", " + x.city.name + ", India");
        }
        for (User u : db().users) if (!u.location.isEmpty()) out.add(u.location);
        for (Complaint c : db().complaints) if (!c.location.isEmpty()) out.add(c.location);
        for (Event e : db().events) if (!e.place.isEmpty()) out.add(e.place);
        for (ErEvent e : db().erEvents) out.add(e.location);
        return out;
    }

    private static Resp autocomplete(Req r) {
        String input = r.p("input").trim().toLowerCase();
        List<Object> predictions = new ArrayList<>();
        // A plain substring match, capped at five predictions like Google; an empty input gives
        // ZERO_RESULTS here, where Google answers INVALID_REQUEST.
        for (String place : places())
            if (!input.isEmpty() && place.toLowerCase().contains(input) && predictions.size() < 5)
                predictions.add(Json.obj("description", place, "place_id", "place-" + Integer.toHexString(place.hashCode()),
                        "types", List.of("geocode")));
        return Backend.json(200, Json.obj("predictions", predictions, "status", predictions.isEmpty() ? "ZERO_RESULTS" : "OK"));
    }

    private static double[] latLng(String s) {
        String[] parts = s.split(",");
        if (parts.length != 2) return null;
        double lat = Store.number(parts[0], Double.NaN), lng = Store.number(parts[1], Double.NaN);
        return Double.isNaN(lat) || Double.isNaN(lng) ? null : new double[]{lat, lng};
    }

    private static Resp directions(Req r) {
        double[] from = latLng(r.p("origin")), to = latLng(r.p("destination"));
        // Only lat,lng pairs are accepted, while Google also geocodes addresses and place IDs.
        if (from == null || to == null)
            return Backend.json(200, Json.obj("routes", List.of(), "status", "NOT_FOUND",
                    "error_message", "Origin and destination must be given as lat,lng"));
        double metres = Store.meters(from[0], from[1], to[0], to[1]);
        // Always a 1.4 m/s walking pace whatever the mode, along a straight line, unlike Google,
        // which routes along roads; for example 700 m gives 500 s, rounded to 8 minutes.
        long seconds = Math.round(metres / 1.4);
        Map<String, Object> distance = Json.obj("text", metres < 1000 ? Math.round(metres) + " m" : String.format("%.1f km", metres / 1000), "value", Math.round(metres));
        Map<String, Object> duration = Json.obj("text", Store.plural(Math.max(1, Math.round(seconds / 60.0)), "min"), "value", seconds);
        Map<String, Object> start = Json.obj("lat", from[0], "lng", from[1]), end = Json.obj("lat", to[0], "lng", to[1]);
        String line = polyline(from, to);
        Map<String, Object> step = Json.obj("distance", distance, "duration", duration, "start_location", start,
                "end_location", end, "polyline", Json.obj("points", line), "travel_mode", r.p("mode").toUpperCase(),
                "html_instructions", "Walk to the destination");
        Map<String, Object> leg = Json.obj("distance", distance, "duration", duration, "start_location", start,
                "end_location", end, "start_address", r.p("origin"), "end_address", r.p("destination"), "steps", List.of(step));
        return Backend.json(200, Json.obj("geocoded_waypoints", List.of(), "routes", List.of(Json.obj("legs", List.of(leg),
                "overview_polyline", Json.obj("points", line), "summary", "", "warnings", List.of())), "status", "OK"));
    }

    /** Google's encoded polyline format. */
    static String polyline(double[]... points) {
        StringBuilder sb = new StringBuilder();
        long lastLat = 0, lastLng = 0;
        for (double[] p : points) {
            long lat = Math.round(p[0] * 1e5), lng = Math.round(p[1] * 1e5);
            encode(sb, lat - lastLat);
            encode(sb, lng - lastLng);
            lastLat = lat;
            lastLng = lng;
        }
        return sb.toString();
    }

    private static void encode(StringBuilder sb, long v) {
        v = v < 0 ? ~(v << 1) : v << 1;
        while (v >= 0x20) {
            sb.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        sb.append((char) (v + 63));
    }

    private static Resp staticMap(Req r) {
        int w = 480, h = 320;
        String[] size = r.p("size").split("x");
        if (size.length == 2) {
            w = (int) Math.min(640, Math.max(1, Store.number(size[0], w)));
            h = (int) Math.min(640, Math.max(1, Store.number(size[1], h)));
        }
        String markers = r.p("markers");
        int color = markers.contains("color:blue") ? 0x3060E0 : markers.contains("color:green") ? 0x30A040 : 0xE03030;
        // One marker at the image centre whatever its coordinates, over a plain 40 px grid, where
        // Google draws the real map with the marker at its place.
        return Backend.bytes(200, "image/png", png(w, h, 0xEDE8DC, 0xFFFFFF, markers.matches(".*-?\\d+(\\.\\d+)?,-?\\d+(\\.\\d+)?.*") ? color : -1, 40));
    }

    /**
     * A PNG of a flat background with, every {@code grid} pixels, lines of {@code lineColor} and,
     * when {@code marker} is not -1, a round marker of that colour in the middle.
     */
    static byte[] png(int w, int h, int background, int lineColor, int marker, int grid) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
                int radius = Math.max(3, Math.min(w, h) / 16);
                for (int y = 0; y < h; y++) {
                    z.write(0);
                    for (int x = 0; x < w; x++) {
                        int c = grid > 0 && (x % grid == 0 || y % grid == 0) ? lineColor : background;
                        int dx = x - w / 2, dy = y - h / 2;
                        if (marker != -1 && dx * dx + dy * dy <= radius * radius) c = marker;
                        z.write(c >> 16 & 0xFF);
                        z.write(c >> 8 & 0xFF);
                        z.write(c & 0xFF);
                    }
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
            chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0).array());
            chunk(out, "IDAT", raw.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws java.io.IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    // ------------------------------------------------------------------------------------------
    // Facebook Graph

    static Resp facebook(Req r) {
        String p = r.path.replaceFirst("^v\\d+\\.\\d+/?", "");
        if (!p.equals("me"))
            return Backend.json(400, Json.obj("error", Json.obj("message", "Unsupported request: /" + r.path,
                    "type", "GraphMethodException", "code", 100)));
        String token = r.p("access_token");
        String auth = r.headers.containsKey("Authorization") ? r.headers.get("Authorization").get(0) : "";
        if (token.isEmpty()) token = auth.replaceFirst("(?i)^(OAuth|Bearer)\\s+", "").trim();
        String[] account = db().facebook.get(token);
        if (account == null)
            return Backend.json(400, Json.obj("error", Json.obj("message", "Invalid OAuth access token.",
                    "type", "OAuthException", "code", 190)));
        Map<String, Object> known = Json.obj("id", account[0], "name", account[1], "email", account[2]);
        // With no fields parameter only the id comes back, while Graph's /me also gives the name
        // by default.
        Map<String, Object> out = Json.obj("id", account[0]);
        for (String f : r.p("fields").split(",")) if (known.containsKey(f.trim())) out.put(f.trim(), known.get(f.trim()));
        return Backend.json(200, out);
    }
}
