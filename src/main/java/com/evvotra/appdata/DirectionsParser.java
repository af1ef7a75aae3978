/*
 * Turns a directions-style JSON response into lists of points by walking routes, then legs, then
 * steps, and decoding each step's encoded polyline. Each point becomes a map with "lat" and "lng"
 * string values, so callers receive plain strings rather than LatLng objects. A parsing error
 * stops the walk, and whatever was collected so far is returned.
 */
package com.evvotra.appdata;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DirectionsParser {

    // Decodes an encoded polyline string into a list of coordinates.
    private List<LatLng> decodePolyline(String encoded) {

        // Each value is read 5 bits per character after subtracting 63, with bit 32 marking that
        // more characters follow; the low bit then gives the sign and the rest is halved. Values
        // are deltas added to the running lat and lng and divided by 1e5. For example, "A" (65,
        // giving 2) decodes to a change of +0.00001 degrees and "@" (64, giving 1) to -0.00001. A
        // truncated string makes charAt throw.
        List<LatLng> poly = new ArrayList<>();
        int index = 0, len = encoded.length();
        int lat = 0, lng = 0;

        while (index < len) {
            int b;
            int shift = 0;
            int result = 0;

            do {
                b = encoded.charAt(index++) - 63;
                result |= (b & 31) << shift;
                shift += 5;
            } while (b >= 32);

            int dlat = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
            lat += dlat;

            shift = 0;
            result = 0;
            do {
                b = encoded.charAt(index++) - 63;
                result |= (b & 31) << shift;
                shift += 5;
            } while (b >= 32);
            int dlng = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
            lng += dlng;

            poly.add(new LatLng( (((double) lat / 1E5)),  (((double) lng / 1E5) )));
        }
        return poly;
    }

    public List<List<HashMap<String, String>>> parseRoutes(JSONObject jsonObject) {
        List<List<HashMap<String, String>>> routes = new ArrayList<>();
        JSONArray jRoutes, jLegs, jSteps;
        try {
            jRoutes = jsonObject.getJSONArray("routes");
            for (int i = 0; i < jRoutes.length(); i++) {

                jLegs = (( JSONObject )jRoutes.get(i)).getJSONArray("legs");

                // One path collects the points of every step in every leg of the route, in order.
                List<HashMap<String, String>> path = new ArrayList<>();

                for (int j = 0; j < jLegs.length(); j++) {
                    jSteps = (( JSONObject )jLegs.get(j)).getJSONArray("steps");

                    for (int k = 0; k < jSteps.length(); k++) {

                        JSONObject polyline = (JSONObject) ((JSONObject) jSteps.get(k)).get("polyline");
                        String polylineString = (String) polyline.get("points");

                        List<LatLng> list = decodePolyline(polylineString);
                        for (int l = 0; l < list.size(); l++) {
                            HashMap<String, String> hashMap = new HashMap<>();
                            hashMap.put("lat", Double.toString(list.get(l).latitude));
                            hashMap.put("lng", Double.toString(list.get(l).longitude));
                            path.add(hashMap);
                        }
                    }
                    routes.add(path);
                }
            }
        } catch (JSONException ex) {
            // JSON errors are printed and other exceptions ignored; in both cases the routes
            // gathered before the failure are returned.
            ex.printStackTrace();
        } catch (Exception ex) {
            //do nothing
        }
        return routes;
    }
}
