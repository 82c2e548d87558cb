/*
 * A runner, not an assertion test. It builds the launcher TrackView, then repeatedly idles the
 * main looper and builds the activity that the current one started, for up to five hops, printing
 * each class. describe() then prints the class of the activity reached, followed by the distinct
 * non-blank texts of visible views in its window, in any DialogFragment's dialog, and in the
 * latest shown dialog. visibleTexts collects texts depth-first in view order.
 */
package com.miladex.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the program under Robolectric at its launcher activity (TrackView), follows the screens
 * it opens, and prints the screen it reaches: the activity and its visible texts.
 * Run: mvn -B test -Dtest=StartScreen -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartScreen {

    @Test
    public void start() {
        Activity activity = Robolectric.buildActivity(TrackView.class).setup().get();
        // At most five hops, so screens that keep starting each other still end.
        for (int hop = 0; hop < 5; hop++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            // No started activity means this screen stays open, and it becomes the one described.
            if (next == null)
                break;
            System.out.println("opened: " + next.getComponent().getClassName());
            try {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                // The next activity is built with the started intent so it gets the caller's
                // extras.
                activity = Robolectric.buildActivity(type, next).setup().get();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println(describe(activity));
    }

    /** The activity's class and the texts a person sees on it (its views, then any dialog shown). */
    public static String describe(Activity activity) {
        StringBuilder out = new StringBuilder("screen: " + activity.getClass().getName());
        List<String> texts = new ArrayList<>();
        visibleTexts(activity.getWindow().getDecorView(), texts);
        // A fragment dialog has its own window, which the activity's decor view does not reach.
        if (activity instanceof FragmentActivity) {
            for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null)
                    visibleTexts(((DialogFragment) fragment).getDialog().getWindow().getDecorView(), texts);
            }
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog may already be dismissed, so only a showing one adds texts.
        if (dialog != null && dialog.isShowing())
            visibleTexts(dialog.getWindow().getDecorView(), texts);
        for (String text : texts)
            out.append("\n  ").append(text);
        return out.toString();
    }

    private static void visibleTexts(View view, List<String> texts) {
        // A view that is not VISIBLE is skipped together with its whole subtree, even if its
        // children are visible.
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Blank texts are dropped, and a repeated text keeps only its first position.
            if (text != null && text.toString().trim().length() > 0 && !texts.contains(text.toString()))
                texts.add(text.toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
                visibleTexts(group.getChildAt(i), texts);
        }
    }
}
