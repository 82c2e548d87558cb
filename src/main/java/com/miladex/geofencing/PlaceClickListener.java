/*
 * Callback for a tap on a place item, passing its view and position.
 */
package com.miladex.geofencing;

import android.view.View;

public interface PlaceClickListener {
    void onItemClick(View view, int position);
}
