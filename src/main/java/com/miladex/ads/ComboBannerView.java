/*
 * Shows either a large or a small banner ad from one inflated layout, chosen by AdsManager's
 * preAdType. When preAdType is 0 the large banner loads, and its close button hides it and
 * switches to the small banner. Otherwise the small banner loads, and its close button hides that
 * container for a minute before reshowRunnable brings it back. Each close button appears only once
 * its ad has loaded, and shouldShow drives the small container's visibility.
 */
package com.miladex.ads;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.cybrook.trackview.R;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import app.navigation.Logger;
import app.navigation.ViewUtils;

public class ComboBannerView extends FrameLayout {

    @BindView(R.id.ads_container) ViewGroup _adsContainer;
    @BindView(R.id.ads_container_large) ViewGroup _adsContainerLarge;
    @BindView(R.id.adView) protected AdView _adViewAdMob;
    @BindView(R.id.adView_large) protected AdView _adViewAdMobLarge;
    @BindView(R.id.ads_close_bt) protected View _adCloseBt;
    @BindView(R.id.ads_close_bt_large) protected View _adCloseBtLarge;

    /**
     * Bound to the looper of the thread that builds the view, so reshowRunnable runs on that
     * thread.
     */
    Handler handler = new Handler();
    /**
     * Brings the small banner container back one minute after the user closes it.
     */
    Runnable reshowRunnable = new Runnable() {
        @Override
        public void run() {
            ComboBannerView.this.shouldShow = true;
            updateAdsContainerVisibility();
        }
    };

    public ComboBannerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ComboBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Binding must follow inflation, and refreshAds needs the bound fields.
        inflate(getContext(), R.layout.view_combo_banner, this);
        ButterKnife.bind(this);
        refreshAds();
    }

    @OnClick(R.id.ads_close_bt)
    void onAdsCloseClick() {
        shouldShow = false;
        updateAdsContainerVisibility();
        // Hides the small banner for 60 × 1000 = 60,000 ms. cancelPendingReshow removes the pending
        // re-show.
        handler.postDelayed(reshowRunnable, 60 * 1000);
    }

    @OnClick(R.id.ads_close_bt_large)
    void onAdsCloseLargeClick() {
        // The large container stays hidden and the small banner takes over; loadBannerAd does not
        // check shouldShowAds itself.
        ViewUtils.setVisible(_adsContainerLarge, false);
        loadBannerAd();
    }

    void loadBannerAd() {
        // The container shows before any ad arrives; its close button appears only in onAdLoaded.
        shouldShow = true;
        updateAdsContainerVisibility();
        AdRequest adRequest = new AdRequest.Builder().build();
        // Each call sets a new listener, replacing the previous one.
        _adViewAdMob.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                Logger.e("Callbanner onAdFailedToLoad: " + error);
            }

            @Override
            public void onAdLoaded() {
                Logger.e("Callbanner onAdLoaded");
                ViewUtils.setVisible(_adCloseBt, true);
            }
        });
        _adViewAdMob.loadAd(adRequest);
    }

    public void refreshAds() {
        // Reads whatever value the shared AdsManager last got from init, which is 0 before init.
        if (AdsManager.getInstance().preAdType == 0) {
            ViewUtils.setVisible(_adsContainerLarge, AdsManager.shouldShowAds());
            if (AdsManager.shouldShowAds()) {
                AdRequest adRequest = new AdRequest.Builder().build();
                _adViewAdMobLarge.setAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError error) {
                        Logger.e("CallbannerLarge onAdFailedToLoad: " + error);
                    }

                    @Override
                    public void onAdLoaded() {
                        Logger.e("CallbannerLarge onAdLoaded");
                        ViewUtils.setVisible(_adCloseBtLarge, true);
                    }
                });
                _adViewAdMobLarge.loadAd(adRequest);
            }
        } else {
            // Sets the container visibility directly, so shouldShow changes only if loadBannerAd
            // runs.
            ViewUtils.setVisible(_adsContainer, AdsManager.shouldShowAds());
            if (AdsManager.shouldShowAds()) {
                loadBannerAd();
            }
        }
    }

    /**
     * Removing a pending reshowRunnable keeps the small container hidden after a close.
     */
    public void cancelPendingReshow() {
        handler.removeCallbacks(reshowRunnable);
    }

    /**
     * False until loadBannerAd or reshowRunnable sets it; only updateAdsContainerVisibility reads
     * it.
     */
    protected boolean shouldShow;
    void updateAdsContainerVisibility() {
        ViewUtils.setVisible(_adsContainer, this.shouldShow);
    }
}
