/*
 * Folder list screen for location recordings, backed by RecordingManager and drawn by
 * LocationFolderListAdapter. Between onCreate and onDestroy it listens for ReloadEvent and rebinds
 * all rows when one arrives. On resume it schedules a pull-to-refresh one second later, at most
 * once per five minutes. The empty view's button posts a ReportEvent.
 */
package com.miladex.storage;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import app.cybrook.trackview.R;

import com.miladex.map.RecordingManager;

import events.EventBus;
import events.ReloadEvent;
import events.ReportEvent;

import java.util.Calendar;
import java.util.Date;

public class LocationFolderListFragment extends CloudFolderListBaseFragment {
    /**
     * Null until the first resume, which forces the first refresh.
     */
    private Date                lastRefreshTime;
    private Handler handler = new Handler();

   /**
    * Registered in onCreate and unregistered in onDestroy. A ReloadEvent on the main thread
    * rebinds every visible row.
    */
   private EventBus.EventSubscriber eventListener = new EventBus.EventSubscriber() {
        public void onEventMainThread(ReloadEvent e) {
            adapter.notifyDataSetChanged();
        }
    };

    @Override
    void                   initAdapter() {
        adapter = new LocationFolderListAdapter(getHostContext(), _recyclerView, this);
    }

    @Override
    void                   initViews() {
        cloudStorage = RecordingManager.getInstance();
    }

    @Override
    void                   showEmptyView() {
        _emptyVw.setContent(false, R.drawable.ic_recording_empty,
                R.string.empty_view_no_location_history_title,
                R.string.empty_view_no_record_route_message, R.string.try_now,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        EventBus.post(new ReportEvent());
                    }
                });
    }

    @Override
    public void            onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.register(eventListener);
    }

    @Override
    public void             onDestroy() {
        // Unregistered before the base teardown, so no ReloadEvent reaches the adapter afterwards.
        EventBus.unregister(eventListener);
        super.onDestroy();
    }

    @Override
    public void             onResume() {
        super.onResume();
        Date currentTime = Calendar.getInstance().getTime();
        // Only refresh if the last refresh was at least 5 minutes ago
        if (lastRefreshTime == null ||
                ((currentTime.getTime() - lastRefreshTime.getTime()) / 1000 >= 5 * 60)) {
            // The time is recorded when the refresh is scheduled, not when it runs one second
            // later. Integer division drops milliseconds: a gap of 299,999 ms counts as 299 s and
            // is skipped, while 300,000 ms refreshes.
            lastRefreshTime = Calendar.getInstance().getTime();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    _ptrFrameLayout.autoRefresh();
                }
            }, 1000);
        }
    }

    @Override
    int                     getType() {
        // The same type value 1 is set as fileType by LocationHistoryFragment.newInstance.
        return 1;
    }

    @Override
    String                  getFolderPath() {
        return "new_loc_recording::";
    }

    @Override
    String                  getFolderKey() {
        return "delete_loc_recording::";
    }
}
