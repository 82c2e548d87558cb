/*
 * Value holder for one geofenced place: an id, a name, the center latitude and longitude, a
 * radius, the arrive and leave alert flags, and a change time. It is filled through setters after
 * the empty constructor, or rebuilt from a Parcel in the order writeToParcel writes it. That lets
 * places travel in fragment argument bundles. equals compares every field, the time included.
 */
package com.miladex.geofencing;

import android.os.Parcel;
import android.os.Parcelable;

public class PlaceInfo implements Parcelable {
    private String id, name;
    private double lat, lng;
    private int radius;
    private boolean arrive, leave;
    private long time;

    public PlaceInfo() {

    }

    @Override
    public boolean equals(Object obj) {
        // Any object that is not a PlaceInfo, null included, is unequal.
        if (!(obj instanceof PlaceInfo))
            return false;
        // This object's id and name are dereferenced, so both must be non-null before equals is
        // called.
        if (!id.equals(((PlaceInfo) obj).getId()))
            return false;
        if (!name.equals(((PlaceInfo) obj).getName()))
            return false;
        if (lat != ((PlaceInfo) obj).getLat())
            return false;
        if (lng != ((PlaceInfo) obj).getLng())
            return false;
        if (radius != ((PlaceInfo) obj).getRadius())
            return false;
        if (arrive != ((PlaceInfo) obj).isArrive())
            return false;
        if (leave != ((PlaceInfo) obj).isLeave())
            return false;
        // The change time is compared too, so the same place toggled at two different moments is
        // not equal.
        if (time != ((PlaceInfo) obj).getTime())
            return false;
        return true;
    }

    public String getId() {
        return id;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public String getName() {
        return name;
    }

    public int getRadius() {
        return radius;
    }

    public long getTime() {
        return time;
    }

    public boolean isArrive() {
        return arrive;
    }

    public boolean isLeave() {
        return leave;
    }

    public void setArrive(boolean arrive) {
        this.arrive = arrive;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLeave(boolean leave) {
        this.leave = leave;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public void setTime(long time) {
        this.time = time;
    }

    @Override
    public int describeContents() {
        // Zero because the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeDouble(this.lat);
        dest.writeDouble(this.lng);
        dest.writeInt(this.radius);
        // Each boolean takes one byte, 1 or 0; reading treats any non-zero byte as true.
        dest.writeByte(this.arrive ? (byte) 1 : (byte) 0);
        dest.writeByte(this.leave ? (byte) 1 : (byte) 0);
        dest.writeLong(this.time);
    }

    /**
     * Fields must be read in exactly the order writeToParcel writes them; adding a field means
     * changing both methods the same way.
     */
    protected PlaceInfo(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.lat = in.readDouble();
        this.lng = in.readDouble();
        this.radius = in.readInt();
        this.arrive = in.readByte() != 0;
        this.leave = in.readByte() != 0;
        this.time = in.readLong();
    }

    /**
     * getParcelable uses this creator to rebuild places from fragment argument bundles.
     */
    public static final Parcelable.Creator<PlaceInfo> CREATOR = new Parcelable.Creator<PlaceInfo>() {
        @Override
        public PlaceInfo createFromParcel(Parcel source) {
            return new PlaceInfo(source);
        }

        @Override
        public PlaceInfo[] newArray(int size) {
            return new PlaceInfo[size];
        }
    };
}
