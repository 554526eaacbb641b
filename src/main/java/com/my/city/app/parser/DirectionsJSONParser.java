/*
 * Flattens a directions reply into drawable paths. For each route it walks every leg and then
 * every step, decodes the step's encoded polyline with PolyUtil, and appends the points in order,
 * so one route yields a single list. Coordinates are kept as decimal strings, e.g. a latitude of
 * 12.5 is stored as "12.5".
 */
package com.my.city.app.parser;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.PolyUtil;
import com.my.city.app.Print;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Reads a directions answer: one list of points per route, each point a map with "lat" and "lng",
 * from the encoded polylines of the route's steps.
 */
public class DirectionsJSONParser {

    public List<List<HashMap<String, String>>> parse(JSONObject json) {
        List<List<HashMap<String, String>>> routes = new ArrayList<>();
        try {
            JSONArray jRoutes = json.getJSONArray("routes");
            for (int i = 0; i < jRoutes.length(); i++) {
                List<HashMap<String, String>> path = new ArrayList<>();
                JSONArray legs = jRoutes.getJSONObject(i).getJSONArray("legs");
                for (int j = 0; j < legs.length(); j++) {
                    JSONArray steps = legs.getJSONObject(j).getJSONArray("steps");
                    for (int k = 0; k < steps.length(); k++) {
                        String points = steps.getJSONObject(k).getJSONObject("polyline").getString("points");
                        for (LatLng point : PolyUtil.decode(points)) {
                            HashMap<String, String> map = new HashMap<>();
                            map.put("lat", Double.toString(point.latitude));
                            map.put("lng", Double.toString(point.longitude));
                            path.add(map);
                        }
                    }
                }
                routes.add(path);
            }
        } catch (Exception e) {
            // A missing key or a bad value ends all parsing. The routes completed so far are
            // returned, and the route being built is dropped, because a path is added only after
            // all its legs are read.
            Print.log(e);
        }
        return routes;
    }
}
