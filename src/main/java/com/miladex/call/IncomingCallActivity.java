/*
 * Shows an incoming call prompt with the caller's name, rings, and posts an ongoing notification.
 * The prompt then ends in one of four ways: accept hands off to the call flow, reject or back
 * reports the caller as busy, a "userhangup" bus message closes the screen, and a 15-second
 * timeout behaves like back. onDestroy undoes the setup in every case by cancelling the
 * notification and the timeout, stopping the ringer and unregistering the bus listener.
 */
package com.miladex.call;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;

import app.cybrook.trackview.R;

import com.miladex.base.CallCommand;
import com.miladex.base.TrackViewApp;
import com.miladex.base.VFragmentActivity;
import com.miladex.base.VieApplication;

import events.EventBus;
import events.MessageEvent;

import app.navigation.Navigator;

import notifications.NotificationFactory;

import sound.Ringer;

public class IncomingCallActivity extends VFragmentActivity {

    TextView nameTv;
    TextView titleTv;
    ImageView acceptView;
    ImageView rejectView;
    String callerName;
    String callerJid;
    VieApplication app;
    /**
     * Stays true when the intent has no extras. With extras, a missing "video" key reads as false,
     * so the prompt then shows the audio request text.
     */
    Boolean videoCall = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        initViews();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_accept_call;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the activity starts finishing and tells the app the caller got a busy answer.
        // The timeout path also reaches here.
        app.onDeviceBusy(callerJid);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Uses the same id as the show call in initViews, so this removes that notification.
        NotificationFactory.cancel(13583);
        handler.removeCallbacks(this.finishRunnable);
        Ringer.stop();
        EventBus.unregister(hangupListener);
    }

    @Override
    protected void initViews() {

        app = (VieApplication) getApplication();

        nameTv = (TextView) findViewById(R.id.name_tv);
        titleTv = (TextView) findViewById(R.id.title_tv);

        acceptView = (ImageView) findViewById(R.id.accept);
        rejectView = (ImageView) findViewById(R.id.reject);

        // Extras come from the intent that opened the screen. callerName and callerJid stay null
        // when no extras are present, so the name view then shows empty text.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            callerName = extras.getString("name");
            callerJid = extras.getString("jid");
            extras.getBoolean("hw");
            videoCall = extras.getBoolean("video");
        }
        nameTv.setText(callerName);
        titleTv.setText(videoCall ? R.string.nick_call_request : R.string.nick_audio_request);

        acceptView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // finish leads to onDestroy, which stops the ringer and clears the notification
                // and the timeout.
                Navigator.acceptCall(IncomingCallActivity.this);
                IncomingCallActivity.this.finish();
            }
        });

        rejectView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                app.onDeviceBusy(callerJid);
                IncomingCallActivity.this.finish();
            }
        });

        EventBus.register(this.hangupListener);

        NotificationFactory.show(buildCallNotification(this), 0, 13583);
        // The ringer is given the same 15 seconds as the timeout posted below.
        Ringer.start(15 * 1000);

        // Give up on the incoming call after 15 seconds
        this.handler.postDelayed(this.finishRunnable, 15 * 1000);
    }

    NotificationCompat.Builder buildCallNotification(Context context) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        // Tapping the notification reopens this activity. FLAG_UPDATE_CURRENT refreshes an
        // existing matching PendingIntent, and FLAG_IMMUTABLE stops the receiver from altering it.
        PendingIntent pi = PendingIntent.getActivity(context, 0, new Intent(context, IncomingCallActivity.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder.setSmallIcon(R.drawable.ic_video_white).setContentTitle(this.callerName)
                .setContentText(TrackViewApp.getStringRes(videoCall ? R.string.nick_call_request : R.string.nick_audio_request))
                .setOngoing(true).setContentIntent(pi);
        return builder;
    }

    private Handler handler = new Handler();

    private Runnable finishRunnable = new Runnable() {
        public void run() {
            // Skips the back path if accept or reject already finished the activity, so
            // onDeviceBusy is not sent after an accept.
            if (IncomingCallActivity.this.isFinishing()) {
                return;
            }
            IncomingCallActivity.this.onBackPressed();
        }
    };

    EventBus.EventSubscriber hangupListener = new EventBus.EventSubscriber() {
        public void onEventMainThread(MessageEvent event) {
            // Any message whose parsed command name is "userhangup" closes the prompt.
            // VideoCallActivity sends that name when a call is cleaned up with peer notification.
            if ("userhangup".equals(CallCommand.parse(event.message).name)) {
                IncomingCallActivity.this.finish();
            }
        }
    };
}
