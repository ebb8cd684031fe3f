// Stand-in for Android Maps Extensions: com.androidmapsextensions.ClusteringSettings (kept by the
// stand-in GoogleMap, which does not cluster).
package com.androidmapsextensions;

public final class ClusteringSettings {
    private ClusterOptionsProvider mClusterOptionsProvider;
    private boolean mAddMarkersDynamically;
    private double mClusterSize = 180.0;
    private boolean mEnabled = true;

    /**
     * The provider is only stored and never called, unlike the library, which asks it for each
     * cluster's look.
     */
    public ClusteringSettings clusterOptionsProvider(ClusterOptionsProvider provider) {
        mClusterOptionsProvider = provider;
        return this;
    }

    public ClusteringSettings addMarkersDynamically(boolean addMarkersDynamically) {
        mAddMarkersDynamically = addMarkersDynamically;
        return this;
    }

    public ClusteringSettings clusterSize(double clusterSize) {
        mClusterSize = clusterSize;
        return this;
    }

    public ClusteringSettings enabled(boolean enabled) {
        mEnabled = enabled;
        return this;
    }
}
