// Stand-in for com.google.android.gms.maps.SupportMapFragment (Google Maps SDK, not served): an androidx Fragment holding one
// GoogleMap stand-in; getMapAsync callbacks run on the main thread once the fragment has its view.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();
    private final List<OnMapReadyCallback> pending = new ArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean viewReady;

    public SupportMapFragment() {
    }

    public static SupportMapFragment newInstance() {
        return new SupportMapFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout view = new FrameLayout(inflater.getContext());
        view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
                map.setSize(r - l, b - t);
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewReady = true;
        deliver();
    }

    @Override
    public void onDestroyView() {
        viewReady = false;
        super.onDestroyView();
    }

    /**
     * There is no main-thread check here; the real getMapAsync must be called on the main thread.
     */
    public void getMapAsync(OnMapReadyCallback callback) {
        pending.add(callback);
        if (viewReady) deliver();
    }

    private void deliver() {
        if (pending.isEmpty()) return;
        final List<OnMapReadyCallback> callbacks = new ArrayList<>(pending);
        pending.clear();
        main.post(new Runnable() {
            public void run() {
                for (OnMapReadyCallback cb : callbacks) cb.onMapReady(map);
            }
        });
    }

    /** Stand-in accessor: the map this fragment holds. */
    public GoogleMap getMap() {
        return map;
    }
}
