package tipbuzz;

import android.content.Context;
import android.content.DialogInterface;

import app.cybrook.trackview.R;

import app.navigation.DialogFactory;
import dialogs.AlertDialogBuilder;
import events.EventBus;

/**
 * The buzzer tip on the Me tab: a dialog explaining that a device can be made to ring. Closing it
 * posts TipBuzzEvent so the Me tab redraws its tip areas.
 */
public class TipBuzz {

    public static class TipBuzzEvent {
    }

    public static void show(Context context) {
        AlertDialogBuilder dialog = DialogFactory.create(context);
        dialog.setTitle(R.string.tip_buzz_title);
        dialog.setMessage(R.string.tip_buzz_text);
        dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                d.dismiss();
                EventBus.post(new TipBuzzEvent());
            }
        });
        dialog.show();
    }
}
