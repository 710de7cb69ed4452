// Stand-in for Google Play services fused location (it needs the Google Play services app, which this
// host lacks): how often and how precisely updates are wanted, written from its callers.
package com.google.android.gms.location;

public final class LocationRequest
{
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    int priority = PRIORITY_HIGH_ACCURACY;
    long interval;
    long fastestInterval;
    long maxWaitTime;
    float smallestDisplacement;

    public static LocationRequest create()
    {
        return new LocationRequest();
    }

    public LocationRequest setPriority(int priority)
    {
        this.priority = priority;
        return this;
    }

    public LocationRequest setInterval(long millis)
    {
        interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis)
    {
        fastestInterval = millis;
        return this;
    }

    public LocationRequest setMaxWaitTime(long millis)
    {
        maxWaitTime = millis;
        return this;
    }

    public LocationRequest setSmallestDisplacement(float metres)
    {
        smallestDisplacement = metres;
        return this;
    }
}
