// Stand-in for com.google.android.libraries.places.widget.Autocomplete (Google Places SDK, not served):
// builds the search intent and reads the chosen place back from a result intent. No search screen
// exists; a test answers the request with createResultIntent or createErrorIntent.
package com.google.android.libraries.places.widget;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import java.util.ArrayList;
import java.util.List;

public final class Autocomplete {
    public static final String ACTION = "com.google.android.libraries.places.widget.AUTOCOMPLETE";
    private static final String P = "com.google.android.libraries.places.stub.";

    private Autocomplete() {
    }

    public static Place getPlaceFromIntent(Intent intent) {
        Place.Builder b = Place.builder()
                .setId(intent.getStringExtra(P + "id"))
                .setName(intent.getStringExtra(P + "name"))
                .setAddress(intent.getStringExtra(P + "address"));
        if (intent.hasExtra(P + "lat")) {
            b.setLatLng(new LatLng(intent.getDoubleExtra(P + "lat", 0), intent.getDoubleExtra(P + "lng", 0)));
        }
        return b.build();
    }

    public static Status getStatusFromIntent(Intent intent) {
        return new Status(intent == null ? 13 : intent.getIntExtra(P + "status", 13),
                intent == null ? null : intent.getStringExtra(P + "message"));
    }

    /** Stand-in: the data intent the search screen answers with when a place is chosen. */
    public static Intent createResultIntent(Place place) {
        Intent intent = new Intent();
        intent.putExtra(P + "id", place.getId());
        intent.putExtra(P + "name", place.getName());
        intent.putExtra(P + "address", place.getAddress());
        if (place.getLatLng() != null) {
            intent.putExtra(P + "lat", place.getLatLng().latitude);
            intent.putExtra(P + "lng", place.getLatLng().longitude);
        }
        return intent;
    }

    /** Stand-in: the data intent the search screen answers with on an error (result code 2). */
    public static Intent createErrorIntent(Status status) {
        Intent intent = new Intent();
        intent.putExtra(P + "status", status.getStatusCode());
        intent.putExtra(P + "message", status.getStatusMessage());
        return intent;
    }

    public static class IntentBuilder {
        private final AutocompleteActivityMode mode;
        private final List<Place.Field> fields;

        public IntentBuilder(AutocompleteActivityMode mode, List<Place.Field> fields) {
            this.mode = mode;
            this.fields = fields;
        }

        public Intent build(Context context) {
            Intent intent = new Intent(ACTION);
            intent.setPackage(context.getPackageName());
            intent.putExtra(P + "mode", mode.name());
            ArrayList<String> names = new ArrayList<>();
            for (Place.Field f : fields) names.add(f.name());
            intent.putStringArrayListExtra(P + "fields", names);
            return intent;
        }
    }
}
