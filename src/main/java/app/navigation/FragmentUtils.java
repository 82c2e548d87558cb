package app.navigation;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.cybrook.trackview.R;

/**
 * Puts fragments into a screen's fragment container (R.id.fragment_container, in
 * activity_fragment_container) or a segment's container (R.id.segment_container).
 */
public final class FragmentUtils {
    private FragmentUtils() {
    }

    /** Puts the fragment in place of the current one; Back returns to the current one. */
    public static void addFragment(FragmentActivity activity, Fragment fragment) {
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    /** Makes the fragment the screen's base content (no back stack entry). */
    public static void replaceFragment(FragmentActivity activity, Fragment fragment) {
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .commitAllowingStateLoss();
    }

    /** Shows the screen's only fragment. */
    public static void showFragment(FragmentActivity activity, Fragment fragment) {
        replaceFragment(activity, fragment);
    }

    /** Shows a segment's fragment in the segment container before any segment is picked. */
    public static void prepareFragment(FragmentActivity activity, Fragment fragment) {
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.segment_container, fragment)
                .commitAllowingStateLoss();
    }
}
