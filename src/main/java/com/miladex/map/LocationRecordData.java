package com.miladex.map;

import android.location.Location;

import java.util.Date;

/**
 * One point of a location-history file: when, where, how accurate and from which provider.
 * Points are equal when every field is, so a list finds a point with indexOf.
 */
public class LocationRecordData {
    private final Date timestamp;
    private final double latitude;
    private final double longitude;
    private final float accuracy;
    private final String provider;

    public LocationRecordData(long timestamp, double latitude, double longitude, float accuracy, String provider) {
        this.timestamp = new Date(timestamp);
        this.latitude = latitude;
        this.longitude = longitude;
        this.accuracy = accuracy;
        this.provider = provider;
    }

    public static LocationRecordData fromLocation(Location location) {
        return new LocationRecordData(location.getTime(), location.getLatitude(), location.getLongitude(),
                location.getAccuracy(), location.getProvider());
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getAccuracy() {
        return accuracy;
    }

    public String getProvider() {
        return provider;
    }

    /** A Location with this point's provider, position, accuracy and time. */
    public Location toLocation() {
        Location location = new Location(provider != null ? provider : "");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(accuracy);
        location.setTime(timestamp.getTime());
        return location;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof LocationRecordData)) return false;
        LocationRecordData other = (LocationRecordData) o;
        return timestamp.equals(other.timestamp)
                && Double.compare(latitude, other.latitude) == 0
                && Double.compare(longitude, other.longitude) == 0
                && Float.compare(accuracy, other.accuracy) == 0
                && (provider == null ? other.provider == null : provider.equals(other.provider));
    }

    @Override
    public int hashCode() {
        int h = timestamp.hashCode();
        long bits = Double.doubleToLongBits(latitude);
        h = 31 * h + (int) (bits ^ (bits >>> 32));
        bits = Double.doubleToLongBits(longitude);
        h = 31 * h + (int) (bits ^ (bits >>> 32));
        return 31 * h + Float.floatToIntBits(accuracy);
    }

    @Override
    public String toString() {
        return timestamp.getTime() + "," + latitude + "," + longitude + "," + accuracy + "," + provider;
    }
}
