// Stand-in for Google Play services: com.google.android.gms.common.api.Api, the token naming an API
// added to a GoogleApiClient (this stand-in's APIs take no options).
package com.google.android.gms.common.api;

public final class Api<O> {
    private final String mName;

    public Api(String name) {
        mName = name;
    }

    @Override
    public String toString() {
        return mName;
    }
}
