// Stand-in for Android Maps Extensions: com.androidmapsextensions.ClusterOptionsProvider, which gives
// the look of a cluster marker from the markers it groups.
package com.androidmapsextensions;

import java.util.List;

public interface ClusterOptionsProvider {
    ClusterOptions getClusterOptions(List<Marker> markers);
}
