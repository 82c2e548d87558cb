/*
 * Lists the places saved for one device, newest change first. It opens the edit screen for a
 * tapped place, or the add screen from the empty view's action. refreshUi loads the list from
 * PlaceCache, sorts it and builds a new adapter. Later select, change, update and delete events
 * reload the list into that same adapter. The subscriber lives from onCreate to onDestroy, while
 * list, empty view and tip visibility are set on each resume.
 */
package com.miladex.geofencing;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.cybrook.trackview.R;

import butterknife.BindView;
import butterknife.OnClick;

import com.miladex.base.AppPrefs;
import com.miladex.base.BaseFragment;
import com.miladex.main.devices.Device;
import com.miladex.ui.EmptyView;

import events.EventBus;
import events.PlaceChangedEvent;
import events.PlaceDeletedEvent;
import events.PlaceSelectEvent;
import events.PlaceTitleEvent;
import events.PlaceUpdatedEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import app.navigation.FragmentUtils;
import app.navigation.ViewUtils;

public class PlaceListFragment extends BaseFragment {
    @BindView(R.id.layout_tips)
    RelativeLayout _layoutTips;

    @BindView(R.id.list)
    RecyclerView _recyclerView;

    @BindView(R.id.empty_vw)
    EmptyView _emptyVw;

    Device device;
    /**
     * Replaced by every load; the item click handler reads this field when clicked, so positions
     * match the list last given to the adapter.
     */
    ArrayList<PlaceInfo> places = new ArrayList<>();
    PlaceAdapter adapter;
    boolean self;
    protected EventBus.EventSubscriber eventSubscriber = new EventBus.EventSubscriber() {
        public void onEventMainThread(PlaceSelectEvent event) {
            // Opens the edit screen for the chosen place, then reloads the list behind it.
            FragmentUtils.addFragment(getActivity(), PlaceEditFragment.newInstance(device, event.getPlace(), self));
            reloadPlaces();
        }

        public void onEventMainThread(PlaceChangedEvent event) {
            reloadPlaces();
        }

        public void onEventMainThread(PlaceUpdatedEvent event) {
            reloadPlaces();
        }

        public void onEventMainThread(PlaceDeletedEvent event) {
            reloadPlaces();
        }
    };

    public static PlaceListFragment newInstance(Device device, boolean self) {
        PlaceListFragment fragment = new PlaceListFragment();
        Bundle args = new Bundle();
        args.putParcelable("key_device", device);
        args.putBoolean("key_self", self);
        fragment.setArguments(args);
        return fragment;
    }

    @OnClick(R.id.image_close)
    void onImageCloseClick() {
        AppPrefs.dismissPermissionTip();
        updateTipVisibility();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.register(eventSubscriber);
        layoutId = R.layout.fragment_place_list;
        if (getArguments() != null) {
            device = getArguments().getParcelable("key_device");
            self = getArguments().getBoolean("key_self", false);
        }
    }

    @Override
    public void onDestroy() {
        EventBus.unregister(eventSubscriber);
        super.onDestroy();
    }

    @Override
    protected void refreshUi() {
        // A null result from the cache skips the sort and goes to the adapter as it is.
        places = PlaceCache.getInstance().loadPlaces(device, self);
        if (places != null) {
            Collections.sort(places, new PlaceTimeComparator());
        }
        // A new adapter is built on each refresh; clicks look up the place by position in the
        // places field at click time.
        adapter = new PlaceAdapter(getActivity(), places, new PlaceClickListener() {
            @Override
            public void onItemClick(View vw, int position) {
                FragmentUtils.addFragment(getActivity(), PlaceEditFragment.newInstance(device, places.get(position), self));
            }
        });

        _recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        _recyclerView.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Title event 1 marks the list screen; the edit screen posts 2 with a place name.
        EventBus.post(new PlaceTitleEvent(1));
        updateListVisibility();
        updateTipVisibility();
    }

    void updateTipVisibility() {
        // The tip shows only for another device's places (self false), and only while the
        // preference still asks for it.
        ViewUtils.setVisible(_layoutTips, !self && AppPrefs.shouldShowPermissionTip());
    }

    /**
     * Uses the adapter built by refreshUi, so refreshUi must run before any event reaches this
     * method.
     */
    void reloadPlaces() {
        places = PlaceCache.getInstance().loadPlaces(device, self);
        if (places != null) {
            Collections.sort(places, new PlaceTimeComparator());
        }
        adapter.setPlaces(places);
        updateListVisibility();
    }

    void showEmptyView() {
        _emptyVw.setContent(false, R.drawable.ic_place_empty, 0, R.string.empty_view_no_place_message,
                R.string.empty_view_no_place_action,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The empty view's action opens the add screen for the same device and
                        // self flag.
                        FragmentUtils.addFragment(getActivity(), PlaceAddFragment.newInstance(device, self));
                    }
                }
        );
    }

    protected void updateListVisibility() {
        // Events also come while another place screen has replaced this view; refreshUi redraws it
        // when the list shows again.
        if (_recyclerView == null) return;
        // With no items the empty view replaces the list; otherwise the list shows and the empty
        // view hides.
        if (adapter.getItemCount() == 0) {
            showEmptyView();
            _recyclerView.setVisibility(View.GONE);
        } else {
            _recyclerView.setVisibility(View.VISIBLE);
            _emptyVw.hide();
        }
    }

    // Newest places first
    private class PlaceTimeComparator implements Comparator<PlaceInfo> {

        @Override
        public int compare(PlaceInfo o1, PlaceInfo o2) {
            // The arguments are swapped to sort newest first: times 100 and 200 give
            // Long.compare(200, 100) = 1, so the place at 200 comes first.
            return Long.compare(o2.getTime(), o1.getTime());
        }
    }
}
