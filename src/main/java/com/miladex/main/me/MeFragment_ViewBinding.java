/*
 * Connects MeFragment's view fields and click handlers to an inflated view tree, and later undoes
 * that link. The constructor looks up each view by id and assigns it to the fragment's field. For
 * clickable views it also attaches a listener that forwards to a fragment method, and keeps those
 * views in this object's own fields. unbind clears the fragment's fields, detaches every listener
 * through those kept references and drops the target. It must therefore run once, after the
 * constructor and before the views are discarded.
 */
package com.miladex.main.me;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import app.cybrook.trackview.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.miladex.view.MeListItem;

/**
 * Holds the fragment only between construction and unbind; a null target marks the bindings as
 * cleared.
 */
public class MeFragment_ViewBinding implements Unbinder {
    private MeFragment target;

    /**
     * Every lookup is required: a missing id throws at once, with the description string naming
     * the field or method. The source layout must therefore contain all these ids. Assignments run
     * in the order listed, so a failure partway leaves earlier fields already set.
     */
    public MeFragment_ViewBinding(final MeFragment fragment, View source) {
        target = fragment;

        // findRequiredViewAsType also casts to the given class, failing with the same kind of
        // message when the view has another type.
        fragment._scroll = Utils.findRequiredViewAsType(source, R.id.scroll, "field '_scroll'", ScrollView.class);
        fragment._tryArea = Utils.findRequiredView(source, R.id.try_area, "field '_tryArea'");
        // This view serves both a field and a click method, so one lookup feeds the fragment
        // field, the local field used by unbind, and the listener.
        View _trackviewArea = Utils.findRequiredView(source, R.id.trackview_area,
                "field '_trackviewArea' and method 'trackviewClicked'");
        fragment._trackviewArea = _trackviewArea;
        trackviewAreaView = _trackviewArea;
        // DebouncingOnClickListener may drop a click that follows another too quickly, so
        // trackviewClicked cannot rely on seeing every tap.
        _trackviewArea.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // Calls through the captured constructor parameter, not target, so clearing target
                // does not stop the listener; only removing the listener in unbind does.
                fragment.trackviewClicked();
            }
        });
        View _adsArea = Utils.findRequiredView(source, R.id.ads_area,
                "field '_adsArea' and method 'adsClicked'");
        fragment._adsArea = _adsArea;
        adsAreaView = _adsArea;
        _adsArea.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                fragment.adsClicked();
            }
        });
        fragment._adsIcon = Utils.findRequiredViewAsType(source, R.id.ads_icon, "field '_adsIcon'", ImageView.class);
        fragment._adsTitle = Utils.findRequiredViewAsType(source, R.id.ads_title, "field '_adsTitle'", TextView.class);
        fragment._adsDetail = Utils.findRequiredViewAsType(source, R.id.ads_detail, "field '_adsDetail'", TextView.class);
        fragment._tryTitleTv = Utils.findRequiredViewAsType(source, R.id.free_try_title, "field '_tryTitleTv'", TextView.class);
        fragment._tryDetailTv = Utils.findRequiredViewAsType(source, R.id.free_try_detail, "field '_tryDetailTv'", TextView.class);
        fragment._improveArea = Utils.findRequiredView(source, R.id.improve_area, "field '_improveArea'");
        fragment._tipBuzzArea = Utils.findRequiredView(source, R.id.tip_buzz_area, "field '_tipBuzzArea'");
        fragment._deviceNameTv = Utils.findRequiredViewAsType(source, R.id.device_name_tv, "field '_deviceNameTv'", TextView.class);
        fragment._deviceTypeTv = Utils.findRequiredViewAsType(source, R.id.device_type_tv, "field '_deviceTypeTv'", TextView.class);
        fragment._usernameTv = Utils.findRequiredViewAsType(source, R.id.username_tv, "field '_usernameTv'", TextView.class);
        fragment._upgradeTv = Utils.findRequiredViewAsType(source, R.id.upgrade_tv, "field '_upgradeTv'", TextView.class);
        // Looked up as a plain View first so the listener can be attached, then cast to MeListItem
        // for the fragment field; castView throws if the view under this id is not a MeListItem.
        View _subscription = Utils.findRequiredView(source, R.id.subscription,
                "field '_subscriptionView' and method 'subscriptionClick'");
        fragment._subscriptionView = Utils.castView(_subscription, R.id.subscription, "field '_subscriptionView'", MeListItem.class);
        subscriptionView = _subscription;
        _subscription.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                fragment.subscriptionClick();
            }
        });
        // _controlGroup only needs to be a ViewGroup; it gets no listener, so no local field keeps
        // it.
        fragment._controlGroup = Utils.findRequiredViewAsType(source, R.id.control_group, "field '_controlGroup'", ViewGroup.class);
        View _detection = Utils.findRequiredView(source, R.id.detection,
                "field '_detectionView' and method 'detectionClick'");
        fragment._detectionView = Utils.castView(_detection, R.id.detection, "field '_detectionView'", MeListItem.class);
        detectionView = _detection;
        _detection.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                fragment.detectionClick();
            }
        });
        View _geofencing = Utils.findRequiredView(source, R.id.geofencing,
                "field '_geofencingView' and method 'placeClick'");
        fragment._geofencingView = Utils.castView(_geofencing, R.id.geofencing, "field '_geofencingView'", MeListItem.class);
        geofencingView = _geofencing;
        _geofencing.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                fragment.placeClick();
            }
        });
        View _advanced = Utils.findRequiredView(source, R.id.advanced,
                "field '_advancedView' and method 'advancedClick'");
        fragment._advancedView = Utils.castView(_advanced, R.id.advanced, "field '_advancedView'", MeListItem.class);
        advancedView = _advanced;
        _advanced.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                fragment.advancedClick();
            }
        });
        View _qrcode = Utils.findRequiredView(source, R.id.qrcode,
                "field '_qrcode' and method 'qrcodeClick'");
        fragment._qrcode = Utils.castView(_qrcode, R.id.qrcode, "field '_qrcode'", MeListItem.class);
        qrcodeView = _qrcode;
        _qrcode.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                fragment.qrcodeClick();
            }
        });
        View _history = Utils.findRequiredView(source, R.id.location_history,
                "field '_historyView' and method 'routeClick'");
        fragment._historyView = Utils.castView(_history, R.id.location_history, "field '_historyView'", MeListItem.class);
        historyView = _history;
        _history.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                fragment.routeClick();
            }
        });
        // From here on, the views have click handlers but no fragment field, so only the local
        // fields keep them for unbind.
        View _connectivity = Utils.findRequiredView(source, R.id.connectivity,
                "method 'connectivityClick'");
        connectivityView = _connectivity;
        _connectivity.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                fragment.connectivityClick();
            }
        });
        View _tipBuzz = Utils.findRequiredView(source, R.id.bt_tip_buzz,
                "method 'tipBuzzClick'");
        tipBuzzView = _tipBuzz;
        _tipBuzz.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                fragment.tipBuzzClick();
            }
        });
        View _freeTry = Utils.findRequiredView(source, R.id.free_try_bt,
                "method 'freeTry'");
        freeTryView = _freeTry;
        _freeTry.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                fragment.freeTry();
            }
        });
        View _trackviewClose = Utils.findRequiredView(source, R.id.trackview_close_bt,
                "method 'onTrackViewAdClosed'");
        trackviewCloseView = _trackviewClose;
        _trackviewClose.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                fragment.onTrackViewAdClosed();
            }
        });
        View _adsClose = Utils.findRequiredView(source, R.id.ads_close_bt,
                "method 'adsCloseClicked'");
        adsCloseView = _adsClose;
        _adsClose.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                fragment.adsCloseClicked();
            }
        });
        View _avatarEdit = Utils.findRequiredView(source, R.id.avatar_edit,
                "method 'editDeviceName'");
        avatarEditView = _avatarEdit;
        _avatarEdit.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                fragment.editDeviceName();
            }
        });
        // The avatar gets a long-click listener instead of a debounced click listener, so unbind
        // must clear it with setOnLongClickListener to match.
        View _avatar = Utils.findRequiredView(source, R.id.avatar_iv,
                "method 'avatarLongClick'");
        avatarView = _avatar;
        _avatar.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The returned boolean tells Android whether the long press was consumed; true
                // stops the same press from also being handled as a click.
                return fragment.avatarLongClick();
            }
        });
    }

    /**
     * A second call throws, because the first call set target to null. target is cleared before
     * the field work, so a failure partway still marks the bindings as cleared.
     */
    @Override
    public void unbind() {
        MeFragment fragment = target;
        if (fragment == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;

        // Nulls the fragment's view fields so it holds no views from the unbound layout; views
        // bound only for clicks have no fragment field to clear.
        fragment._scroll = null;
        fragment._tryArea = null;
        fragment._trackviewArea = null;
        fragment._adsArea = null;
        fragment._adsIcon = null;
        fragment._adsTitle = null;
        fragment._adsDetail = null;
        fragment._tryTitleTv = null;
        fragment._tryDetailTv = null;
        fragment._improveArea = null;
        fragment._tipBuzzArea = null;
        fragment._deviceNameTv = null;
        fragment._deviceTypeTv = null;
        fragment._usernameTv = null;
        fragment._upgradeTv = null;
        fragment._subscriptionView = null;
        fragment._controlGroup = null;
        fragment._detectionView = null;
        fragment._geofencingView = null;
        fragment._advancedView = null;
        fragment._qrcode = null;
        fragment._historyView = null;

        // Listeners are removed because each one captured the fragment; leaving them would keep
        // the fragment reachable from the views and let clicks reach it after unbind.
        trackviewAreaView.setOnClickListener(null);
        trackviewAreaView = null;
        adsAreaView.setOnClickListener(null);
        adsAreaView = null;
        subscriptionView.setOnClickListener(null);
        subscriptionView = null;
        detectionView.setOnClickListener(null);
        detectionView = null;
        geofencingView.setOnClickListener(null);
        geofencingView = null;
        advancedView.setOnClickListener(null);
        advancedView = null;
        qrcodeView.setOnClickListener(null);
        qrcodeView = null;
        historyView.setOnClickListener(null);
        historyView = null;
        connectivityView.setOnClickListener(null);
        connectivityView = null;
        tipBuzzView.setOnClickListener(null);
        tipBuzzView = null;
        freeTryView.setOnClickListener(null);
        freeTryView = null;
        trackviewCloseView.setOnClickListener(null);
        trackviewCloseView = null;
        adsCloseView.setOnClickListener(null);
        adsCloseView = null;
        avatarEditView.setOnClickListener(null);
        avatarEditView = null;
        // The long-click listener is cleared with its matching setter, since setOnClickListener
        // would leave it in place.
        avatarView.setOnLongClickListener(null);
        avatarView = null;
    }

    /**
     * Views that carry a listener, kept only so unbind can detach it; they are set in the
     * constructor and nulled in unbind.
     */
    private View trackviewAreaView;
    private View adsAreaView;
    private View subscriptionView;
    private View detectionView;
    private View geofencingView;
    private View advancedView;
    private View qrcodeView;
    private View historyView;
    private View connectivityView;
    private View tipBuzzView;
    private View freeTryView;
    private View trackviewCloseView;
    private View adsCloseView;
    private View avatarEditView;
    private View avatarView;
}
