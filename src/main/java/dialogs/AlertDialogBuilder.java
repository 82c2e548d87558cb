/*
 * Extends AlertDialog with setters that return the dialog itself, so a caller chains content and
 * buttons and then calls show or showIn. The positive button's enabled state is kept in a field,
 * because the button exists only once the dialog has been created, and show applies the field. The
 * scroll message wraps its text in a holder that forces a fixed height whatever the dialog
 * measures.
 */
package dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

/**
 * The app's dialog: an AlertDialog filled in step by step (title, message, buttons, a custom
 * view) and then shown. One form per action; showIn and dismissSafely skip a finished activity.
 */
public class AlertDialogBuilder extends AlertDialog {
    /**
     * The wanted state of the positive button; it survives calls made before the button exists and
     * is applied in show.
     */
    private boolean positiveEnabled = true;

    public AlertDialogBuilder(Context context) {
        super(context);
    }

    public AlertDialogBuilder(Context context, int themeResId) {
        super(context, themeResId);
    }

    public AlertDialogBuilder setMessage(int resId) {
        setMessage(getContext().getString(resId));
        return this;
    }

    public AlertDialogBuilder setMessage(String message) {
        super.setMessage(message);
        return this;
    }

    public AlertDialogBuilder setHtmlMessage(String html) {
        super.setMessage(Html.fromHtml(html));
        return this;
    }

    /** A long text in a scroll view of the given height in pixels. */
    public AlertDialogBuilder setScrollMessage(int resId, int heightPx) {
        ScrollView scroll = new ScrollView(getContext());
        TextView text = new TextView(getContext());
        // 16dp converted to pixels: at density 2.0 the padding is 32px on each side.
        int pad = Math.round(16 * getContext().getResources().getDisplayMetrics().density);
        text.setPadding(pad, pad, pad, pad);
        text.setText(Html.fromHtml(getContext().getString(resId)));
        scroll.addView(text);
        scroll.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heightPx));
        // setView replaces any custom view set earlier, so a scroll message and setCustomView do
        // not combine; the last call wins.
        ScrollViewHolder holder = new ScrollViewHolder(getContext(), heightPx);
        holder.addView(scroll);
        setView(holder);
        return this;
    }

    public AlertDialogBuilder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
        setButton(BUTTON_POSITIVE, getContext().getString(textId), listener);
        return this;
    }

    public AlertDialogBuilder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
        setButton(BUTTON_NEGATIVE, getContext().getString(textId), listener);
        return this;
    }

    public AlertDialogBuilder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
        setButton(BUTTON_NEGATIVE, text, listener);
        return this;
    }

    public AlertDialogBuilder setCustomView(View view) {
        setView(view);
        return this;
    }

    /** The view with the given spacing (px) on every side. */
    public AlertDialogBuilder setCustomView(View view, int spacing) {
        setView(view, spacing, spacing, spacing, spacing);
        return this;
    }

    public AlertDialogBuilder setNotCancelable() {
        setCancelable(false);
        // Blocks cancelling by the back key and by a touch outside, so only a button or a dismiss
        // call closes the dialog.
        setCanceledOnTouchOutside(false);
        return this;
    }

    public void enablePositiveButton() {
        setPositiveEnabled(true);
    }

    public void disablePositiveButton() {
        setPositiveEnabled(false);
    }

    private void setPositiveEnabled(boolean enabled) {
        positiveEnabled = enabled;
        Button button = getButton(BUTTON_POSITIVE);
        // Before the dialog is first shown getButton returns null, and the field then carries the
        // state into show.
        if (button != null)
            button.setEnabled(enabled);
    }

    @Override
    public void show() {
        // super.show creates the buttons on the first show, so the saved state can only be applied
        // after it.
        super.show();
        Button button = getButton(BUTTON_POSITIVE);
        if (button != null)
            button.setEnabled(positiveEnabled);
    }

    /** Shows the dialog unless the activity is finishing or gone. */
    public void showIn(Activity activity) {
        // A dialog is not attached to an activity that is finishing or destroyed; the call then
        // returns without showing anything.
        if (activity == null || activity.isFinishing() || activity.isDestroyed())
            return;
        show();
    }

    /** Dismisses the dialog if it shows and the activity is still alive. */
    public void dismissSafely(Activity activity) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed())
            return;
        // isShowing keeps dismiss from running on a dialog that was never shown or is already
        // closed.
        if (isShowing())
            dismiss();
    }

    /** Keeps the scroll message at its fixed height. */
    private static final class ScrollViewHolder extends android.widget.FrameLayout {
        private final int heightPx;

        ScrollViewHolder(Context context, int heightPx) {
            super(context);
            this.heightPx = heightPx;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The width measurement passes through unchanged; the height is forced to exactly
            // heightPx, so the holder neither grows with long text nor shrinks.
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(heightPx, MeasureSpec.EXACTLY));
        }
    }
}
