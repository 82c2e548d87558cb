/*
 * Static helpers for screens. Several of them null-check or type-check a view before changing it.
 * Others convert dp to pixels, look up Android system dimensions and flags by resource name, and
 * show dialogs built through DialogFactory. The confirm and delete dialogs share
 * showTwoButtonDialog, which differs only in the positive button's label; pressing that button
 * calls the DeleteDialogListener, and Cancel has no listener.
 */
package app.navigation;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.net.Uri;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.cybrook.trackview.R;
import dialogs.AlertDialogBuilder;

/**
 * Small view helpers shared by the screens.
 */
public final class ViewUtils {

    /** Told when the user confirms a delete dialog. */
    public interface DeleteDialogListener {
        /**
         * Called from the OK button of showConfirmDialog as well as the Delete button.
         */
        void onConfirmDelete();
    }

    private ViewUtils() {
    }

    /** VISIBLE when visible, else GONE; a null view is skipped. */
    public static void setVisible(View view, boolean visible) {
        if (view == null)
            return;
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public static void setVisibility(View view, int visibility) {
        if (view == null)
            return;
        view.setVisibility(visibility);
    }

    public static int dpToPx(Context context, int dp) {
        // applyDimension multiplies by the display density before rounding. At density 2.75, 16 dp
        // gives 44 px and 3 dp gives 8.25, rounded to 8.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    /** The activity a view lives in (unwrapping context wrappers), or null. */
    public static Activity getActivity(View view) {
        Context context = view.getContext();
        // A view's context may be a wrapper, such as a theme wrapper, around the activity.
        // Following getBaseContext reaches the activity, and the loop ends at the first context
        // that is not a wrapper.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity)
                return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public static int getStatusBarHeight(Context context) {
        return getSystemDimen(context, "status_bar_height");
    }

    public static int getNavigationBarHeight(Context context) {
        return getSystemDimen(context, "navigation_bar_height");
    }

    public static boolean hasNavigationBar(Context context) {
        Resources res = context.getResources();
        // getIdentifier returns 0 when the resource does not exist, so a device without this flag
        // reports false.
        int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
        return id > 0 && res.getBoolean(id);
    }

    private static int getSystemDimen(Context context, String name) {
        Resources res = context.getResources();
        int id = res.getIdentifier(name, "dimen", "android");
        // A missing system dimension gives 0 pixels. getDimensionPixelSize already returns pixels,
        // so no dp conversion is needed.
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    public static Uri parseUri(String url) {
        return Uri.parse(url);
    }

    public static void removeGlobalLayoutListener(View view, ViewTreeObserver.OnGlobalLayoutListener listener) {
        view.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
    }

    public static void removeLayoutListener(View view, ViewTreeObserver.OnGlobalLayoutListener listener) {
        removeGlobalLayoutListener(view, listener);
    }

    public static void setChecked(CompoundButton button, boolean checked) {
        if (button == null)
            return;
        button.setChecked(checked);
    }

    /** An ImageView shows the drawable; a TextView shows it above its text. */
    public static void setDrawable(View view, int resId) {
        // ImageView is checked first, so image buttons get the image. A view of any other type is
        // left unchanged.
        if (view instanceof ImageView) {
            ((ImageView) view).setImageResource(resId);
        } else if (view instanceof TextView) {
            ((TextView) view).setCompoundDrawablesWithIntrinsicBounds(0, resId, 0, 0);
        }
    }

    public static void setLeftDrawable(TextView view, int resId) {
        // Clears any top, right or bottom compound drawable as well.
        view.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
    }

    /** Shows the error on a text field; null clears it. */
    public static void setError(View view, String error) {
        // Views that are not text fields are left unchanged.
        if (view instanceof TextView) {
            ((TextView) view).setError(error);
        }
    }

    /** Full-screen immersive layout for camera screens. */
    public static void setupDecorView(View decorView) {
        // setSystemUiVisibility replaces the whole flag set, not adding to it. With
        // IMMERSIVE_STICKY, a swipe shows the bars briefly and they hide again.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /** A title-only notice with OK. */
    public static void showAlertDialog(Activity activity, String title) {
        AlertDialogBuilder builder = DialogFactory.create(activity);
        builder.setTitle(title);
        builder.setPositiveButton(R.string.ok, null);
        builder.showIn(activity);
    }

    /** Cancel / OK; OK tells the listener. */
    public static void showConfirmDialog(Activity activity, String title, String message, final DeleteDialogListener listener) {
        showTwoButtonDialog(activity, title, message, R.string.ok, listener);
    }

    /** Cancel / Delete; Delete tells the listener. */
    public static void showDeleteDialog(Activity activity, String title, String message, final DeleteDialogListener listener) {
        showTwoButtonDialog(activity, title, message, R.string.delete, listener);
    }

    private static void showTwoButtonDialog(Activity activity, String title, String message, int positiveRes,
                                            final DeleteDialogListener listener) {
        AlertDialogBuilder builder = DialogFactory.create(activity);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setNegativeButton(R.string.cancel, null);
        builder.setPositiveButton(positiveRes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The listener may be null, so a dialog can be shown without a callback.
                if (listener != null)
                    listener.onConfirmDelete();
            }
        });
        builder.showIn(activity);
    }

    /** The drop-down selector's items, in order. */
    public static List<String> toDropDownItems(List<String> names) {
        // Returns a new list, so later changes to it do not reach names. A null names throws
        // NullPointerException.
        return new ArrayList<>(names);
    }
}
