/*
 * Robolectric tests that call the real Navigator and AnimationHelper methods and check the results
 * on Android's shadowed services or on the animator itself. The redirect test reads the next
 * started activity, the wake-up test reads the next scheduled alarm, and the spring test reads the
 * animators' final values.
 */
package app.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;

import com.miladex.base.AppConfig;
import com.miladex.service.MainService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Locale;

/** Navigator's own jobs: the update redirect, the service wake-up alarm, the slider's spring. */
@RunWith(RobolectricTestRunner.class)
public class NavigatorTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void downloadRedirectCarriesAppVersionAndLocale() {
        Locale before = Locale.getDefault();
        // The locale is set before the call so the URL's lc parameter is known (de_DE). It is
        // restored before any assertion, so a failing check cannot leave it changed for later
        // tests.
        Locale.setDefault(Locale.GERMANY);
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        Navigator.openDownloadRedirect(screen);
        Locale.setDefault(before);

        Intent view = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The expected URL fixes the package name, ver=3710 and the German locale set above.
        assertEquals(AppConfig.baseUrl + "redirect/download.html?app=app.cybrook.trackview&ver=3710&lc=de_DE",
                view.getData().toString());
    }

    @Test
    public void serviceWakeupFiresInTwoMinutesEvenInDoze() {
        // Robolectric's clock does not advance on its own, so the trigger must equal exactly this
        // time plus 120000 ms (two minutes).
        long now = SystemClock.elapsedRealtime();
        Navigator.scheduleServiceWakeup(app);

        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
        assertNotNull(alarm);
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
        assertEquals(now + 120000, alarm.getTriggerAtMs());
        // This flag is what makes the alarm fire while the device is in Doze.
        assertTrue(alarm.isAllowWhileIdle());
        // The alarm's PendingIntent must start MainService.
        Intent service = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(MainService.class.getName(), service.getComponent().getClassName());
    }

    @Test
    public void springEndsOnItsTargetEvenWithoutDistance() {
        View v = new View(app);
        ObjectAnimator hide = AnimationHelper.createSpringAnimator(v, "translationX", 0, 144, 0.6f, 0.2f);
        // Zero distance (from 0 to 0) covers the degenerate case. It must still end on its target
        // and get a 20 ms duration.
        ObjectAnimator still = AnimationHelper.createSpringAnimator(v, "translationX", 0, 0, 0.6f, 0.2f);

        // The spring's end is allowed 0.05 of float error around 144; the still animator must be
        // exactly 0.
        assertEquals(144f, lastValue(hide), 0.05f);
        assertEquals(0f, lastValue(still), 0f);
        assertEquals(20, still.getDuration());
    }

    private static float lastValue(ObjectAnimator animator) {
        // Setting the fraction to 1 gives the final animated value without running the animation.
        animator.setCurrentFraction(1f);
        return (Float) animator.getAnimatedValue();
    }
}
