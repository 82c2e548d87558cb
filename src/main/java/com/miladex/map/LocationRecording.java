package com.miladex.map;

import java.util.ArrayList;
import java.util.List;

/**
 * A parsed location-history file: its metadata and its points.
 */
public class LocationRecording {

    /** The header of a location-history file. */
    public static class Metadata {
        private String name;
        private String device;
        private long startTime;

        public Metadata(String name, String device, long startTime) {
            this.name = name;
            this.device = device;
            this.startTime = startTime;
        }

        public String getName() {
            return name;
        }

        public String getDevice() {
            return device;
        }

        public long getStartTime() {
            return startTime;
        }
    }

    private final Metadata metadata;
    private List<LocationRecordData> points;

    public LocationRecording(Metadata metadata, List<LocationRecordData> points) {
        this.metadata = metadata;
        this.points = points != null ? points : new ArrayList<LocationRecordData>();
    }

    public Metadata getMetadata() {
        return metadata;
    }

    public List<LocationRecordData> getPoints() {
        return points;
    }

    public void setPoints(List<LocationRecordData> points) {
        this.points = points;
    }
}
