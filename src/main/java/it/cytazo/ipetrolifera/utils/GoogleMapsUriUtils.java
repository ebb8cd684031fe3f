/*
 * Builds a static map image URL from centre, size, sensor and zoom values set through a fluent
 * builder; build() returns null until all four are set.
 */
package it.cytazo.ipetrolifera.utils;

import android.text.TextUtils;
import android.util.Pair;

import java.util.LinkedList;
import java.util.List;

public final class GoogleMapsUriUtils {

    private GoogleMapsUriUtils() {
    }

    public static final class Builder {

        /**
         * The leading http or https scheme is replaced by the system property ipetrolifera.server
         * when it is set. The default "$0" puts the matched text back, which leaves the URL
         * unchanged.
         */
        private static final String URL = "http://maps.googleapis.com/maps/api/staticmap".replaceFirst("^https?://", System.getProperty("ipetrolifera.server", "$0"));

        private Pair<String, String> center;
        private Pair<Integer, Integer> size;
        private Boolean sensor;
        private Integer zoom;

        public Builder setCenter(String latitude, String longitude) {
            this.center = Pair.create(latitude, longitude);
            return this;
        }

        public Builder setSize(int width, int height) {
            this.size = Pair.create(width, height);
            return this;
        }

        public Builder setSensor(Boolean sensor) {
            this.sensor = sensor;
            return this;
        }

        public Builder setZoom(int zoom) {
            this.zoom = zoom;
            return this;
        }

        public String build() {

            // A missing parameter makes build return null rather than a partial URL, so callers
            // must check the result.
            if (center == null || size == null || sensor == null || zoom == null)
                return null;

            List<String> parameters = new LinkedList<>();

            // Values go in without URL encoding: centre ("45.1","9.2"), size 300x200, sensor false
            // and zoom 15 give center=45.1,9.2&size=300x200&sensor=false&zoom=15.
            parameters.add("center=" + center.first + "," + center.second);
            parameters.add("size=" + size.first + "x" + size.second);
            parameters.add("sensor=" + sensor);
            parameters.add("zoom=" + zoom);


            return URL + "?" + TextUtils.join("&", parameters);
        }

    }

}
