/*
 * Base screen for showing a device on the map. It creates the Google map controller, uses the
 * bound bottom bar, satellite button and banner views, and forwards lifecycle calls to the
 * controller. refresh, reached once the map is ready and on later resumes, registers the click
 * listener and draws currentLocation with a title built from the device and the timestamps. Map
 * taps slide the bottom bar in or out from a Y captured after the first layout. The bar also hides
 * 4 s after initialize unless a tap comes first. Subclasses supply the location or replace
 * refresh.
 */
package com.miladex.map;

import android.animation.ObjectAnimator;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import app.cybrook.trackview.R;

import app.navigation.ErrorLogger;
import app.navigation.Navigator;
import app.navigation.TimeFormatter;
import app.navigation.ViewUtils;

import butterknife.BindView;

import com.miladex.ads.ComboBannerView;
import com.miladex.base.DeviceFeatures;
import com.miladex.base.DeviceNames;
import com.miladex.base.VFragmentActivity;
import com.miladex.main.devices.Device;
import com.miladex.view.MapBottomBar;

import analytics.Analytics;

public class MapActivity extends VFragmentActivity {
    @BindView(R.id.bottom_bar)
    protected MapBottomBar _bottomBar;
    @BindView(R.id.satellite_iv)
    protected ImageView _satelliteIv;
    @BindView(R.id.comboBanner)
    protected ComboBannerView _comboBanner;
    protected MapControl mapController;
    private ObjectAnimator slideOutAnimator;
    private ObjectAnimator slideInAnimator;
    /**
     * The shown position for both slide animations, taken once after the first layout.
     */
    private float bottomBarY;
    private boolean bottomBarYSaved;
    private boolean bottomBarVisible = true;
    protected Handler handler = new Handler(Looper.getMainLooper());
    protected Device device;
    private boolean satelliteEnabled = false;
    protected String provider;
    protected Location currentLocation;
    /**
     * remoteTimestamp is the time carried by the last accepted remote fix, and localTimestamp is
     * the wall-clock time of the last local fix.
     */
    protected long remoteTimestamp = 0;
    protected long localTimestamp = 0;

    private View.OnClickListener satelliteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Analytics.logEvent("MAP_BT_SATELLITE");
            mapController.toggleMapType();
            toggleSatellite();
        }
    };
    /**
     * Removes the pending automatic hide before toggling, so a tap in the first 4 s is not undone
     * by the timer.
     */
    private MapControl.MapClickCallback mapListener = new MapControl.MapClickCallback() {
        @Override
        public void onMapClick() {
            handler.removeCallbacks(hideBottomBarRunnable);
            toggleBottomBar();
        }
    };

    protected Runnable hideBottomBarRunnable = new Runnable() {
        @Override
        public void run() {
            hideBottomBar();
        }
    };

    /**
     * Targets the saved Y plus the bar height less one; for Y 1500 and height 200 the target is
     * 1699.
     */
    private void hideBottomBar() {
        bottomBarVisible = false;
        slideOutAnimator = ObjectAnimator
                .ofFloat(_bottomBar, "y", bottomBarY + _bottomBar.getHeight() - 1);
        slideOutAnimator.start();
    }

    private void saveBottomBarY() {
        if (bottomBarYSaved) {
            return;
        }
        bottomBarYSaved = true;
        bottomBarY = _bottomBar.getY();
    }

    private void showBottomBar() {
        bottomBarVisible = true;
        slideInAnimator = ObjectAnimator.ofFloat(_bottomBar, "y", bottomBarY);
        slideInAnimator.start();
    }

    private void toggleBottomBar() {
        if (!bottomBarVisible) {
            showBottomBar();
        } else {
            hideBottomBar();
        }
    }

    /**
     * Adds the formatted remoteTimestamp in parentheses only when it is newer than the last local
     * fix. For example, remote 1200 and local 1000 gives the duration form, while equal values
     * give the bare name.
     */
    protected String buildTitle() {
        String displayName = DeviceNames.getDisplayName(device.jid);
        if (remoteTimestamp > localTimestamp) {
            return displayName + " (" + TimeFormatter.formatDuration(remoteTimestamp) + ") ";
        } else {
            return displayName;
        }
    }

    /**
     * The hide posted here is the one mapListener removes on the first tap.
     */
    @Override
    protected void initialize() {
        showProgress(R.string.waiting_location);
        handler.postDelayed(hideBottomBarRunnable, 4000);
    }

    protected void updateTitle() {
        getSupportActionBar().setTitle(DeviceNames.getDisplayName(device.jid));
    }

    /**
     * Also called from GoogleMapController after the map is set, which is when registerMapListener
     * first reaches a non-null map.
     */
    public void refresh() {
        registerMapListener();
        updateMapView();
    }

    protected void registerMapListener() {
        mapController.setMapClickListener(mapListener);
    }

    /**
     * Until currentLocation is set, nothing is drawn and the progress stays shown; the info-window
     * flag uses the same timestamp test as buildTitle.
     */
    protected void updateMapView() {
        if (currentLocation == null) {
            return;
        }
        hideProgress();
        mapController.updateCurrentLocation(currentLocation, buildTitle(), remoteTimestamp > localTimestamp);
    }

    public void toggleSatellite() {
        satelliteEnabled = !satelliteEnabled;
        if (satelliteEnabled) {
            _satelliteIv.setImageResource(R.drawable.ic_satellite_selected);
        } else {
            _satelliteIv.setImageResource(R.drawable.ic_satellite);
        }
    }

    /**
     * Creates the controller as a side effect of supplying the layout id.
     */
    @Override
    protected int getLayoutId() {
        mapController = new GoogleMapController(this);
        return mapController.getLayoutId();
    }

    /**
     * The device comes from saved state, and intent extras replace it when present. Without a
     * device the screen closes, except in playback, which has none. The layout listener removes
     * itself and records the bar's Y once.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            device = savedInstanceState.getParcelable("KEY_DEVICE");
        }
        _bottomBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ViewUtils.removeLayoutListener(_bottomBar, this);
                saveBottomBarY();
            }
        });
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            device = extras.getParcelable("com.miladex.EXTRA_CONTACT");
            _bottomBar.setDevice(device);
        }
        if (device == null && !(this instanceof LocationPlaybackActivity)) {
            finish();
            return;
        }
        initialize();
        updateTitle();
        mapController.onRestoreState(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        int menuId = DeviceFeatures.isPremiumTv() ?
                R.menu.menu_map_activity_fmp : R.menu.menu_map_activity;
        getMenuInflater().inflate(menuId, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        // Before super: the base unbinds the views.
        _comboBanner.cancelPendingReshow();
        mapController.onDestroy();
        // Exceptions from the base onDestroy are logged and swallowed.
        try {
            super.onDestroy();
        } catch (Exception e) {
            ErrorLogger.logError(e);
            return;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.action_video:
                Navigator.openCallDirect(this, device);
                return true;
            case R.id.action_buzz:
                Navigator.toggleBuzzer(device);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapController.onPause();
    }

    /**
     * showMap either starts the map load or calls refresh; registering again here covers a map
     * that already exists.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mapController.showMap();
        registerMapListener();
        _satelliteIv.setOnClickListener(satelliteClickListener);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stored under the same KEY_DEVICE key that onCreate reads back.
        outState.putParcelable("KEY_DEVICE", device);
        super.onSaveInstanceState(outState);
        mapController.onSaveState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mapController.onStart();
        Navigator.keepScreenOn(this);
    }

    @Override
    protected void onStop() {
        Navigator.clearKeepScreenOn(this);
        Analytics.setCurrentScreen("");
        super.onStop();
    }
}
