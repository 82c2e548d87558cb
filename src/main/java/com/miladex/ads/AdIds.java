/*
 * Holds ad unit id strings, each read once from a string resource through TrackViewApp when the
 * class first loads. Callers join idPrefix with one of the other ids to form a full unit id.
 */
package com.miladex.ads;

import app.cybrook.trackview.R;

import com.miladex.base.TrackViewApp;

public class AdIds {
    public static final String nativeLargeId = TrackViewApp.getStringRes(R.string.native_large_id);
    public static final String interId = TrackViewApp.getStringRes(R.string.inter_id);
    public static final String interId2 = TrackViewApp.getStringRes(R.string.inter_id2);
    public static final String openId = TrackViewApp.getStringRes(R.string.open_id);
    public static final String bannerId = TrackViewApp.getStringRes(R.string.banner_id);
    public static final String idPrefix = TrackViewApp.getStringRes(R.string.ads_id_prefix);
}
