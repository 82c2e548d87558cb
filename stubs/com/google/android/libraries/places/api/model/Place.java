// Stand-in for com.google.android.libraries.places.api.model.Place (Google Places SDK, not served):
// a place with the fields the autocomplete stand-in hands back.
package com.google.android.libraries.places.api.model;

import com.google.android.gms.maps.model.LatLng;

public class Place {
    /**
     * Only four field values exist here. The Places SDK's enum has many more, such as PHONE_NUMBER
     * and RATING.
     */
    public enum Field { ID, NAME, LAT_LNG, ADDRESS }

    private final String id;
    private final String name;
    private final LatLng latLng;
    private final String address;

    private Place(String id, String name, LatLng latLng, String address) {
        this.id = id;
        this.name = name;
        this.latLng = latLng;
        this.address = address;
    }

    public String getId() { return id; }
    public String getName() { return name; }
    public LatLng getLatLng() { return latLng; }
    public String getAddress() { return address; }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public String toString() {
        return "Place{id=" + id + ", name=" + name + ", latLng=" + latLng + ", address=" + address + "}";
    }

    public static class Builder {
        private String id, name, address;
        private LatLng latLng;

        public Builder setId(String id) { this.id = id; return this; }
        public Builder setName(String name) { this.name = name; return this; }
        public Builder setLatLng(LatLng latLng) { this.latLng = latLng; return this; }
        public Builder setAddress(String address) { this.address = address; return this; }
        public Place build() { return new Place(id, name, latLng, address); }
    }
}
