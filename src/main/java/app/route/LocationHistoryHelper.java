package app.route;

import com.miladex.map.LocationRecordData;

import java.util.ArrayList;
import java.util.List;

/**
 * Rules shared by the location-history recorder and its playback.
 */
public class LocationHistoryHelper {
    /** Points less accurate than this (meters) are left out of a played route. */
    public static final float MAX_ACCURACY_METERS = 100f;

    /** The points whose accuracy is known and within MAX_ACCURACY_METERS, in their order. */
    public static List<LocationRecordData> filterAccurate(List<LocationRecordData> points) {
        List<LocationRecordData> result = new ArrayList<>();
        if (points == null) {
            return result;
        }
        for (LocationRecordData p : points) {
            if (p.getAccuracy() > 0 && p.getAccuracy() <= MAX_ACCURACY_METERS) {
                result.add(p);
            }
        }
        return result;
    }
}
