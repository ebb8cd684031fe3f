/*
 * Analytics hooks for filter use, page views, direction requests for a Store, and address
 * searches; ActivityCallback extends it.
 */
package it.cytazo.ipetrolifera.common;

import it.cytazo.ipetrolifera.net.model.Store;

public interface TrackingManager {
    void trackFiltering(Iterable<String> filters);
    void trackPage(String screenName, String pageName);
    void trackDirectionsRequest(Store item);
    void trackSearch(String address);
}
