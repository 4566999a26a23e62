// Stand-in for Google Play services' LocationRequest: the interval of the GPS updates.
package com.google.android.gms.location;

public final class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;
    long interval;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setPriority(int priority) {
        return this; // the GPS provider is the high-accuracy one
    }

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }
}
