// Stand-in for Play services' LocationResult (com.google.android.gms.location): one fix.
package com.google.android.gms.location;

import android.location.Location;

public class LocationResult {

    private final Location mLocation;

    LocationResult(Location location) {
        mLocation = location;
    }

    public Location getLastLocation() {
        return mLocation;
    }
}
