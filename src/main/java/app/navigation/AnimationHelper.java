/*
 * Builds an ObjectAnimator whose keyframes come from stepping a damped spring toward a target,
 * plus a listener with empty callbacks.
 */
package app.navigation;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.LinearInterpolator;

import org.apache.commons.lang3.ArrayUtils;

import java.util.ArrayList;

public class AnimationHelper {

    /**
     * Each pass damps the old velocity and adds a pull in proportion to the distance left. For
     * example, start 0, end 100, damping 1 and tension 1 give velocities 30, 36, 28.2 and values
     * 30, 66, 94.2. The loop stops once values sit within a ten-thousandth of the range, which is
     * 0.01 here. When start equals end the limit is zero, and the result is one frame.
     */
    public static ObjectAnimator createSpringAnimator(View v, String property, int start, int end,
            float damping, float tension) {
        float timeSlice = 0.3f;
        float frictionScale = 0.5f;

        float actualValue = start;
        float dValue = 0;
        float detectedValue = 0;
        float detectLimit = 0;

        ArrayList<Float> data = new ArrayList<Float>();

        // 模拟弹簧运动，直到当前值和最后记录的值都足够接近目标值
        do {
            dValue = dValue * (1 - frictionScale * damping) + (end - actualValue) * (timeSlice * tension);
            detectLimit = Math.abs((end - start) / 10000f);

            if (data.size() > 0) {
                detectedValue = data.get(data.size() - 1);
                float diff1 = Math.abs(actualValue - end);
                float diff2 = Math.abs(detectedValue - end);

                if (diff1 <= detectLimit && (diff2 <= detectLimit)) {
                    break;
                }
            }

            actualValue += dValue;

            data.add(actualValue);
        } while (true);

        float[] value = ArrayUtils.toPrimitive(data.toArray(new Float[0]), 0);

        // Each keyframe gets 20 ms, so 40 values give 800 ms; the linear interpolator spaces
        // keyframes evenly, so the spring's shape comes only from the values.
        int duration = value.length * 1000 / 50;

        ObjectAnimator animator = ObjectAnimator.ofFloat(v, property, value);
        animator.setDuration(duration);
        animator.setRepeatCount(0);
        animator.setInterpolator(new LinearInterpolator());
        return animator;
    }

    /**
     * Empty callbacks let a subclass override only the events it needs.
     */
    public static class EmptyAnimatorListener implements Animator.AnimatorListener {

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }

        @Override
        public void onAnimationStart(Animator animation) {

        }
    }
}
