/*
 * Draws service areas on an osmdroid map. createArea loads two polygon outlines from JSON assets,
 * closes each ring and posts it to be inserted beneath the existing overlays, and the Tehran area
 * also gets a range marker at a fixed position. Each asset is a JSON array of longitude and
 * latitude pairs, read whole as UTF-8 text.
 */
package ir.belremex.bdood.helper;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;

import ir.belremex.bdood.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Polygon;

public class MapHelper {

    /**
     * Has to be called on a thread with a Looper, because the loaders create a Handler bound to
     * the current thread.
     */
    public static void createArea(Activity activity, MapView map, int width, int height) {
        loadPolygonTehran(activity, map);
        loadPolygonShiraz(activity, map);
    }

    private static void loadPolygonShiraz(Activity activity, MapView map) {
        List<GeoPoint> points = new ArrayList<>();
        try {
            JSONArray polygon = new JSONArray(loadJSONFromAsset(activity,"bdood_polygon_shiraz.json"));
            for (int i = 0; i < polygon.length(); i++) {
                // asset entries are [longitude, latitude]
                points.add(
                        new GeoPoint(
                                polygon.getJSONArray(i).getDouble(1),
                                polygon.getJSONArray(i).getDouble(0)
                        ));
            }
        } catch (JSONException e) {
            // On bad JSON the points parsed so far are kept; with none at all, tempPoints.get(0)
            // below throws.
            e.printStackTrace();
        }

        Polygon shape = new Polygon();

        shape.setStrokeColor(Color.argb(100, 255,0, 0));
        shape.setFillColor(Color.argb(70, 0,183,204));

        List<GeoPoint> tempPoints = new ArrayList<>(points);
        // Repeating the first point closes the ring, so points A, B, C become A, B, C, A.
        tempPoints.add(tempPoints.get(0));
        shape.setPoints(tempPoints);

        Handler mainThread = new Handler();
        mainThread.post(() -> {
            // Index 0 places the area beneath overlays already on the map, so markers draw on top
            // of it.
            map.getOverlayManager().add(0, shape);
            map.invalidate();
        });
    }

    private static void loadPolygonTehran(Activity activity, MapView map) {
        List<GeoPoint> points = new ArrayList<>();
        try {
            JSONArray polygon = new JSONArray(loadJSONFromAsset(activity,"bdood_polygon.json"));
            for (int i = 0; i < polygon.length(); i++) {
                points.add(
                        new GeoPoint(
                                polygon.getJSONArray(i).getDouble(1),
                                polygon.getJSONArray(i).getDouble(0)
                        ));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        Polygon shape = new Polygon();
        Marker rangeLabel = new Marker(map);
        // The label sits at a fixed coordinate that is not derived from the polygon.
        GeoPoint rangeLabelPosition = new GeoPoint(35.668776, 51.359169);
        rangeLabel.setPosition(rangeLabelPosition);
        rangeLabel.setIcon(activity.getResources().getDrawable(R.drawable.ic_pin_range));
        rangeLabel.setOnMarkerClickListener(null);

        shape.setStrokeColor(Color.argb(100, 255,0, 0));
        shape.setFillColor(Color.argb(70, 0,183,204));

        rangeLabel.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM);
        // Clicking the label only closes its info window, and returning false leaves the click
        // unconsumed.
        rangeLabel.setOnMarkerClickListener((marker, mapView) -> {
            marker.closeInfoWindow();
            return false;
        });

        // The marker is added right away, while the polygon waits for the posted runnable, so the
        // polygon is later inserted beneath the marker.
        map.getOverlays().add(rangeLabel);

        List<GeoPoint> tempPoints = new ArrayList<>(points);
        tempPoints.add(tempPoints.get(0));
        shape.setPoints(tempPoints);

        Handler mainThread = new Handler();
        mainThread.post(() -> {
            map.getOverlayManager().add(0, shape);
            map.invalidate();
        });
    }

    private static String loadJSONFromAsset(Activity activity, String jsonFileName) {
        String json = null;
        try {
            InputStream is = activity.getAssets().open(jsonFileName);
            // The whole asset length is taken from available(), and a single read fills the
            // buffer.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            // On a read error the caller gets null instead of text.
            return null;
        }
        return json;
    }

}
