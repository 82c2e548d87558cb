/*
 * Shows a QR code for login and keeps it up to date while the screen is visible. onCreate calls
 * init, which creates the QrLoginController once, starts it and registers the event-bus listener.
 * onStart then asks the controller to render a login code into the image view, and onStop resets
 * it. onDestroy stops the controller and unregisters the listener, which balances the registration
 * made in init. Network-change and controller events arriving on the main thread redraw the image
 * or switch the subtitle text.
 */
package com.miladex.main;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import app.cybrook.trackview.R;

import butterknife.BindView;
import butterknife.OnClick;

import com.miladex.base.VFragmentActivity;
import com.miladex.login.QrLoginController;

import events.EventBus;
import events.NetworkChangeEvent;

public class ShowQRCodeActivity extends VFragmentActivity {
    QrLoginController qrPresenter;

    @BindView(R.id.qrcode_view) ImageView _qrcodeIv;
    @BindView(R.id.qrcode_sub_title) TextView _qrcodeSubTitle;

    @OnClick(R.id.bt_close) void close() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    @Override
    protected void onDestroy() {
        qrPresenter.stop();
        EventBus.unregister(busListener);
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        qrPresenter.startLogin(_qrcodeIv);
    }

    @Override
    protected void onStop() {
        qrPresenter.reset();
        super.onStop();
    }

    @Override
    protected void init() {
        // This guard keeps any existing controller, so calling init again reuses it instead of
        // replacing it.
        if(qrPresenter == null) {
            qrPresenter = new QrLoginController();
        }
        qrPresenter.start();
        EventBus.register(busListener);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_show_qrcode;
    }

    /**
     * The bus dispatches to these methods by event type, which is why they are marked unused. Each
     * method runs on the main thread, so it can touch the views directly.
     */
    EventBus.EventSubscriber busListener = new EventBus.EventSubscriber() {
        @SuppressWarnings("unused")
        public void onEventMainThread(NetworkChangeEvent event) {
            _qrcodeIv.setImageDrawable(null);
            if(qrPresenter != null && _qrcodeIv != null) {
                // After a network change, the image is cleared and the controller restarts login,
                // drawing a fresh code into the same view.
                qrPresenter.restart(_qrcodeIv);
            }
        }
        @SuppressWarnings("unused")
        public void onEventMainThread(QrLoginController.NetworkUnavailableEvent event) {
            _qrcodeIv.setImageDrawable(getResources().getDrawable(R.drawable.no_network));
            if(_qrcodeSubTitle != null) {
                _qrcodeSubTitle.setText(R.string.qr_no_network);
            }
        }
        @SuppressWarnings("unused")
        public void onEventMainThread(QrLoginController.StartLoginEvent event) {
            if(_qrcodeSubTitle != null) {
                _qrcodeSubTitle.setText(R.string.qr_login_sub_title);
            }
        }
    };
}
