package it.cytazo.ipetrolifera.utils;

import android.location.Location;

import com.androidmapsextensions.Marker;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.List;

/**
 * Classe di utilità per ottenere {@code LatLngBounds} che seguono determinati vincoli (per esempio
 * passare tramite dei punti o contenere un marker)
 */
public class BoundsUtils {

    /**
     * The tolerance is relative to the target. For a 500 m half-distance the search stops once a
     * measured distance is within 5 m.
     */
    private final static float ACCURACY = 0.01f;
    private final static double ASSUMED_INIT_LATLNG_DIFF = 1d;

    private BoundsUtils() {
        // impedisco l'instanziazione
    }

    /**
     * Ritorna il LatLngBounds centrato in center, con la stessa distanza su entrambi gli assi,
     * con accuratezza di {@value #ACCURACY}.
     * @param center LatLng al centro
     * @param rangeInMeters distanza in metri su entrambi gli assi
     * @return LatLngBounds
     */
    public static LatLngBounds createBoundsWithCenterAndLatLngDistance(LatLng center, float rangeInMeters) {
        // The same distance is used on both axes.
        return createBoundsWithCenterAndLatLngDistance(center, rangeInMeters, rangeInMeters);
    }

    /**
     * Metodo utilizzato per la creazione del LatLngBounds attorno a un centroide, per ottenerlo viene
     * effettuata una ricerca binaria sulla longitudine, stabilendo la distanza massima entro la quale
     * si trova il punto, e successivamente sulla latitudine (nord e sud), stabilendo la distanza massima entro
     * la quale si trova il punto. L'algoritmo è basato su assunzioni in modo da non dover effettuare
     * troppi passi di ricerca binaria, ma in generale l'algoritmo implementa una ricerca binaria
     * trovando l'approssimazione più vicina, come descritta da {@value #ACCURACY}.
     *
     * @param center centroide a partire dal quale viene creato il LatLngBounds
     * @param latDistanceInMeters distanza sulla latitudine in metri
     * @param lngDistanceInMeters distanza sulla longitudine in metri
     * @return LatLngBounds tra le due distanze (su ciascun asse) a partire da {@code center}, null se center è null
     */
    public static LatLngBounds createBoundsWithCenterAndLatLngDistance(LatLng center, float latDistanceInMeters, float lngDistanceInMeters) {

        if (center == null) {
            return null;
        }

        // divido le distanze per due in quanto, dal centro, devo considerare le due parti (nord-sud rispetto al centro)
        latDistanceInMeters /= 2;
        lngDistanceInMeters /= 2;

        LatLngBounds.Builder builder = LatLngBounds.builder();
        double assumedLatLngDiff = ASSUMED_INIT_LATLNG_DIFF;
        // This is the lower end of the search interval, the largest offset known to fall short of
        // the target.
        double pastLowestDiffAssumed = 0;
        // While false, the guess doubles on each short pass (1, 2, 4 degrees...). After the first
        // overshoot it is halved toward the last guess known to be too short. Starting from 1
        // degree, an overshoot gives 0.5.
        boolean foundHighest = false;
        float[] res = new float[1];
        // The guess the last distance was measured for. The loop changes assumedLatLngDiff after
        // each measure, so the bounds take this one, which is within accuracy of the target.
        double measuredLatLngDiff;

        // ottieni longitudine + assumption che sia molto distante
        do {
            // Meters per degree of longitude shrink with latitude, so the east offset is searched
            // along the center's own parallel rather than reused for latitude.
            measuredLatLngDiff = assumedLatLngDiff;
            Location.distanceBetween(center.latitude, center.longitude, center.latitude, center.longitude + assumedLatLngDiff, res);

            if (res[0] - lngDistanceInMeters < 0) {
                if (!foundHighest) {
                    pastLowestDiffAssumed = assumedLatLngDiff;
                    assumedLatLngDiff *= 2;
                } else {
                    double temp = assumedLatLngDiff;
                    assumedLatLngDiff = assumedLatLngDiff + ((assumedLatLngDiff - pastLowestDiffAssumed) / 2);
                    pastLowestDiffAssumed = temp;
                }
            } else {
                assumedLatLngDiff = assumedLatLngDiff - ((assumedLatLngDiff - pastLowestDiffAssumed) / 2);
                foundHighest = true;
            }
        } while (Math.abs(res[0] - lngDistanceInMeters) > ACCURACY * lngDistanceInMeters); // accuracy di un tot

        LatLng lngRightLatLng = new LatLng(center.latitude, center.longitude + measuredLatLngDiff);
        builder.include(lngRightLatLng);
        // At a fixed latitude the distance is symmetric in longitude, so the east result is
        // mirrored to the west without a second search.
        LatLng lngLeftLatLng = new LatLng(center.latitude, center.longitude - measuredLatLngDiff);
        builder.include(lngLeftLatLng);

        // ----- ricerca per la latitudine -------------

        // reinizializzo i valori per la nuova ricerca
        foundHighest = false;
        assumedLatLngDiff = ASSUMED_INIT_LATLNG_DIFF;
        pastLowestDiffAssumed = 0;

        // ottengo latitudine nord + assumption che sia molto distante
        do {
            // North and south are searched separately because a degree of latitude has a different
            // length on each side of the center.
            measuredLatLngDiff = assumedLatLngDiff;
            Location.distanceBetween(center.latitude, center.longitude, center.latitude + assumedLatLngDiff, center.longitude, res);

            if (res[0] - latDistanceInMeters < 0) {
                if (!foundHighest) {
                    pastLowestDiffAssumed = assumedLatLngDiff;
                    assumedLatLngDiff *= 2;
                } else {
                    double temp = assumedLatLngDiff;
                    assumedLatLngDiff = assumedLatLngDiff + ((assumedLatLngDiff - pastLowestDiffAssumed) / 2);
                    pastLowestDiffAssumed = temp;
                }
            } else {
                assumedLatLngDiff = assumedLatLngDiff - ((assumedLatLngDiff - pastLowestDiffAssumed) / 2);
                foundHighest = true;
            }
        } while (Math.abs(res[0] - latDistanceInMeters) > ACCURACY * latDistanceInMeters); // accuracy di un tot

        LatLng northLatLng = new LatLng(center.latitude + measuredLatLngDiff, center.longitude);
        builder.include(northLatLng);


        // reinizializzo i valori per la nuova ricerca
        foundHighest = false;
        assumedLatLngDiff = ASSUMED_INIT_LATLNG_DIFF;
        pastLowestDiffAssumed = 0;

        // ottengo latitudine sud + assumption che sia molto distante
        do {
            measuredLatLngDiff = assumedLatLngDiff;
            Location.distanceBetween(center.latitude, center.longitude, center.latitude - assumedLatLngDiff, center.longitude, res);

            if (res[0] - latDistanceInMeters < 0) {
                if (!foundHighest) {
                    pastLowestDiffAssumed = assumedLatLngDiff;
                    assumedLatLngDiff *= 2;
                } else {
                    double temp = assumedLatLngDiff;
                    assumedLatLngDiff = assumedLatLngDiff + ((assumedLatLngDiff - pastLowestDiffAssumed) / 2);
                    pastLowestDiffAssumed = temp;
                }
            } else {
                assumedLatLngDiff = assumedLatLngDiff - ((assumedLatLngDiff - pastLowestDiffAssumed) / 2);
                foundHighest = true;
            }
        } while (Math.abs(res[0] - latDistanceInMeters) > ACCURACY * latDistanceInMeters); // accuracy di un tot

        LatLng southLatLng = new LatLng(center.latitude - measuredLatLngDiff, center.longitude);
        builder.include(southLatLng);

        // The four points (east, west, north, south) span the box, so build always has points to
        // work with here.
        return builder.build();
    }

    /**
     * Ritorna il {@code LatLngBounds} che contiene tutti i punti passati come argomento
     *
     * @param points punti che devono essere contenuti nel {@code LatLngBounds}
     * @return LatLngBounds
     */
    public static LatLngBounds createBounds(LatLng... points) {
        // An empty argument list leaves the builder with no points, and build then fails.
        LatLngBounds.Builder builder = LatLngBounds.builder();

        for (LatLng point : points) {
            builder.include(point);
        }

        return builder.build();
    }

    /**
     * Ritorna il {@code LatLngBounds} che contiene tutti i punti passati come argomento
     *
     * @param markers punti che devono essere contenuti nel {@code LatLngBounds}
     * @return LatLngBounds
     */
    public static LatLngBounds createBounds(Marker... markers) {
        LatLngBounds.Builder builder = LatLngBounds.builder();

        for (Marker marker : markers) {
            builder.include(marker.getPosition());
        }

        return builder.build();
    }

    public static LatLngBounds createLastLocationsBounds(List<Location> positionList) {
        if (positionList == null) {
            return null;
        }

        int size = positionList.size();

        // Null is returned for a missing list or for fewer than two locations.
        if (size < 2) {
            return null;
        }

        // These are the last two elements of the list in the order given. A null location becomes
        // a null point.
        return BoundsUtils.createBounds(getLatLngFromLocation(positionList.get(size - 1)), getLatLngFromLocation(positionList.get(size - 2)));
    }

    public static LatLng getLatLngFromLocation(Location location) {
        // Null goes in, null comes out.
        return location == null ? null : new LatLng(location.getLatitude(), location.getLongitude());
    }

    /**
     * Dato un {@code LatLngBounds} controlla se lo stesso interseca un {@code LatLngBounds} prestabilito
     *
     * @param bounds LatLngBounds in cui controllare
     * @param boundsToIntesect LatLngBounds da controllare alla ricerca di intersezioni con il primo
     * @return true se vi è intersezione o se {@code boundsToIntesect} è contenuto in {@code bounds},
     *         altrimenti false
     */
    public static boolean intersects(LatLngBounds bounds, LatLngBounds boundsToIntesect) {
        // Comparisons are strict, so boxes that only touch along an edge do not intersect. Raw
        // longitudes are compared, which assumes neither box crosses the 180° meridian.
        return (boundsToIntesect.southwest.longitude < bounds.northeast.longitude
                && bounds.southwest.longitude < boundsToIntesect.northeast.longitude)
                && (boundsToIntesect.southwest.latitude < bounds.northeast.latitude
                && bounds.southwest.latitude < boundsToIntesect.northeast.latitude);
    }

    /**
     * Dato un {@code LatLngBounds} controlla se lo stesso è contenuto in un {@code LatLngBounds} prestabilito,
     * decisamente pignolo in quanto la verifica è fatta controllando se tutti e quattro i vertici
     * sono contenuti nel {@code bounds}
     *
     * @param bounds LatLngBounds in cui controllare
     * @param boundsContained LatLngBounds da controllare
     * @return true se è contenuto in {@code bounds}, false altrimenti
     */
    public static boolean contains(LatLngBounds bounds, LatLngBounds boundsContained) {
        // All four corners must be inside, including the two derived ones, not just the stored
        // northeast and southwest.
        return bounds.contains(boundsContained.northeast) &&
                bounds.contains(boundsContained.southwest) &&
                bounds.contains(getNorthWestLatLng(boundsContained)) &&
                bounds.contains(getSouthEastLatLng(boundsContained));
    }

    /**
     * Ritorna il LatLng nord-ovest di un LatLngBounds
     * @param bounds LatLngBounds considerato
     * @return il LatLng nord-ovest di un LatLngBounds
     */
    public static LatLng getNorthWestLatLng(LatLngBounds bounds) {
        // The north edge's latitude combined with the west edge's longitude.
        return new LatLng(bounds.northeast.latitude, bounds.southwest.longitude);
    }

    /**
     * Ritorna il LatLng sud-est di un LatLngBounds
     * @param bounds LatLngBounds considerato
     * @return il LatLng sud-est di un LatLngBounds
     */
    public static LatLng getSouthEastLatLng(LatLngBounds bounds) {
        return new LatLng(bounds.southwest.latitude, bounds.northeast.longitude);
    }

    /**
     * Controlla che un determinato marker sia contenuto all'interno di un determinato {@code LatLngBounds}
     *
     * @param marker Marker in cui controllare
     * @param bounds LatLngBounds da controllare alla ricerca di intersezioni con il {@code marker}
     * @return true se il marker è contenuto in {@code bounds}, altrimenti false
     */
    public static boolean isMarkerInBounds(Marker marker, LatLngBounds bounds) {
        return bounds.contains(marker.getPosition());
    }
}
