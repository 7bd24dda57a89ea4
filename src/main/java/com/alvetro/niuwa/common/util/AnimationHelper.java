/*
 * Static helpers that animate a View's scale, alpha, translation, rotation and background color,
 * using two mechanisms: nineoldandroids property animators, which change the view's properties,
 * and android.view.animation tweens started with startAnimation, which only change how the view is
 * drawn. createScalePulse and flashAlpha start the animator they return, so the caller can cancel
 * it. The other methods that return an animator leave starting it to the caller. No state is
 * shared between calls apart from the DEFAULT_DURATION constant.
 */
package com.alvetro.niuwa.common.util;

import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import com.alvetro.niuwa.R;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ArgbEvaluator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

public class AnimationHelper {

    public static final String TAG = "a";

    /**
     * Duration in milliseconds for the three property-animator scale helpers, animateScaleBetween,
     * scaleIn and scaleOut; the other helpers set their own times.
     */
    private static final int DEFAULT_DURATION = 300;

    public static void animateScaleBetween(final View target, final float scaleFrom, final float scaleTo) {

        AnimatorSet set = new AnimatorSet();
        ObjectAnimator gameStartSpringX =
                ObjectAnimator.ofFloat(target, "scaleX", scaleFrom, scaleTo)
                        .setDuration(DEFAULT_DURATION);
        ObjectAnimator gameStartSpringY = ObjectAnimator.ofFloat(target, "scaleY", scaleFrom, scaleTo)
                .setDuration(DEFAULT_DURATION);
        // Tension 1.2 makes both axes pass scaleTo slightly and then settle back; set on the
        // AnimatorSet, the interpolator applies to both child animators.
        set.setInterpolator(new OvershootInterpolator(1.2f));
        set.playTogether(gameStartSpringX, gameStartSpringY);
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Made visible at start, so a view hidden as GONE or INVISIBLE appears as it
                // grows.
                target.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Removing the listeners on end or cancel means the finished set no longer holds
                // the view through this listener; clearAnimation also stops any tween still
                // attached to the view.
                animation.removeAllListeners();
                target.clearAnimation();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                animation.removeAllListeners();
                target.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        set.start();
    }

    /**
     * Behaves like animateScaleBetween(target, 0f, 1f): the view grows from nothing to full size
     * with overshoot and is made visible when the animation starts.
     */
    public static void scaleIn(final View target) {
        AnimatorSet set = new AnimatorSet();
        ObjectAnimator gameStartSpringX =
                ObjectAnimator.ofFloat(target, "scaleX", 0f, 1.0f)
                        .setDuration(DEFAULT_DURATION);
        ObjectAnimator gameStartSpringY = ObjectAnimator.ofFloat(target, "scaleY", 0f, 1.0f)
                .setDuration(DEFAULT_DURATION);
        set.setInterpolator(new OvershootInterpolator(1.2f));
        set.playTogether(gameStartSpringX, gameStartSpringY);
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                target.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animation.removeAllListeners();
                target.clearAnimation();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                animation.removeAllListeners();
                target.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        set.start();
    }

    /**
     * Shrinks from 1 to 0 with ease-in-out and no overshoot, then hides the view with GONE so it
     * stops taking layout space.
     */
    public static void scaleOut(final View target) {
        AnimatorSet set = new AnimatorSet();
        ObjectAnimator gameStartSpringX =
                ObjectAnimator.ofFloat(target, "scaleX", 1.0f, 0f)
                        .setDuration(DEFAULT_DURATION);
        ObjectAnimator gameStartSpringY = ObjectAnimator.ofFloat(target, "scaleY", 1.0f, 0f)
                .setDuration(DEFAULT_DURATION);
        set.setInterpolator(new AccelerateDecelerateInterpolator());
        set.playTogether(gameStartSpringX, gameStartSpringY);
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                target.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animation.removeAllListeners();
                target.clearAnimation();
                // On a normal end, GONE is posted to the view's message queue, so it runs after
                // this callback returns; on cancel it is set at once.
                target.post(new Runnable() {
                    @Override
                    public void run() {
                        target.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                animation.removeAllListeners();
                target.clearAnimation();
                target.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        set.start();
    }

    public static void fadeIn(@android.support.annotation.NonNull final View target) {
        // The fade itself comes from the R.anim.fade_in resource; this method only adds visibility
        // handling around it.
        final Animation animation = AnimationUtils.loadAnimation(target.getContext(), R.anim.fade_in);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                target.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Detaching the listener and clearing the animation leave the view with no tween
                // attached once the fade is over.
                animation.setAnimationListener(null);
                target.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        target.startAnimation(animation);
    }

    public static void fadeOut(@android.support.annotation.NonNull final View target) {
        final Animation animation = AnimationUtils.loadAnimation(target.getContext(), R.anim.fade_out);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // GONE is posted rather than set here, so it takes effect after the end callback
                // returns; nothing makes the view visible at start, so fading out a view that is
                // already hidden shows nothing.
                target.post(new Runnable() {
                    @Override
                    public void run() {
                        target.setVisibility(View.GONE);
                    }
                });
                target.clearAnimation();
                animation.setAnimationListener(null);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        target.startAnimation(animation);

    }

    /**
     * Pops the view from scale 0 to 1.1 in 200 ms, then chains a second 200 ms tween from 1.1 back
     * to 1, both pivoting on the view's center, for 400 ms in total.
     */
    public static void pulseScale(final View target) {
        final Animation scaleBig = new ScaleAnimation(0f, 1.1f, 0f, 1.1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        final Animation scaleSmall = new ScaleAnimation(1.1f, 1f, 1.1f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleBig.setDuration(200);
        scaleBig.setInterpolator(new AccelerateDecelerateInterpolator());
        scaleBig.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Starting the second tween from this callback is what sequences the two;
                // scaleSmall is configured before scaleBig starts, so it is ready when this runs.
                target.startAnimation(scaleSmall);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        scaleSmall.setDuration(200);
        scaleSmall.setInterpolator(new AccelerateDecelerateInterpolator());
        target.startAnimation(scaleBig);
    }

    /**
     * Grows to 1.3x and back forever: with REVERSE each 1000 ms pass alternates direction, so one
     * full breath in and out takes 2000 ms.
     */
    public static void breatheScale(final View target) {
        ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 1.3f, 1f, 1.3f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setRepeatMode(Animation.REVERSE);
        scaleAnimation.setDuration(1000);
        scaleAnimation.setRepeatCount(Animation.INFINITE);
        scaleAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Since the tween never ends on its own, this cleanup applies only after it is
                // stopped from outside.
                animation.setAnimationListener(null);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        target.startAnimation(scaleAnimation);
    }

    /**
     * Preset with a 1.3x peak and 2000 ms per cycle.
     */
    public static AnimatorSet createPulseAnimator(final View target) {
        return createScalePulse(target, 1.3f, 2000);
    }

    /**
     * Starts and returns a looping pulse; both animators repeat without end, so the caller must
     * keep the set and cancel it to stop the pulse.
     */
    public static AnimatorSet createScalePulse(final View target, final float maxScale, final long duration) {
        AnimatorSet set = new AnimatorSet();

        // The keyframes 1, max, 1 put the peak at the midpoint, for example 1000 ms into a 2000 ms
        // cycle, and each cycle ends where the next one starts, so repeats do not jump.
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(target, "scaleX", 1f, maxScale, 1f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(target, "scaleY", 1f, maxScale, 1f);

        scaleX.setDuration(duration);
        scaleY.setDuration(duration);
        scaleX.setRepeatCount(ValueAnimator.INFINITE);
        scaleY.setRepeatCount(ValueAnimator.INFINITE);

        set.setInterpolator(new AccelerateDecelerateInterpolator());
        set.play(scaleX).with(scaleY);
        set.start();
        return set;
    }

    public static ObjectAnimator flashAlpha(View target) {
        // Four keyframes split 2000 ms into three steps of about 667 ms each: fade in, fade out,
        // fade in. Each repeat restarts at 0 from an end value of 1, so the view snaps to
        // transparent at the wrap.
        ObjectAnimator alphaAnimator = com.nineoldandroids.animation.ObjectAnimator.ofFloat(target, "alpha", 0f, 1f, 0f, 1f);
        alphaAnimator.setRepeatCount(ValueAnimator.INFINITE);
        alphaAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        alphaAnimator.setDuration(2000);
        alphaAnimator.start();
        // Returned already running; cancel it to stop the infinite loop.
        return alphaAnimator;
    }

    /**
     * Nudges the view 15 px left and back in 100 ms passes; mRepeat counts extra passes, so 3
     * gives four passes: left, back, left, back.
     */
    public static void shakeHorizontal(int mRepeat, View target) {
        TranslateAnimation animation = new TranslateAnimation(0f, -15f, 0f, 0f);
        animation.setInterpolator(new OvershootInterpolator());
        animation.setDuration(100);
        animation.setRepeatCount(mRepeat);
        animation.setRepeatMode(Animation.REVERSE);
        target.startAnimation(animation);
    }

    /**
     * Same pattern downward: 15 px in 500 ms passes, with mRepeat extra passes and the direction
     * alternating each pass.
     */
    public static void translateDown(int mRepeat, View target) {
        TranslateAnimation animation = new TranslateAnimation(0f, 0f, 0f, 15f);
        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(500);
        animation.setRepeatCount(mRepeat);
        animation.setRepeatMode(Animation.REVERSE);
        target.startAnimation(animation);
    }

    /**
     * Scales from 1 to 1.1 around the center with linear timing; with REVERSE, an mRepeat of 1
     * grows once and shrinks once, taking 2 * duration in total.
     */
    public static void pulseRepeat(int mRepeat, View target, long duration) {
        final Animation scaleBig = new ScaleAnimation(1f, 1.1f, 1f, 1.1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleBig.setInterpolator(new LinearInterpolator());
        scaleBig.setDuration(duration);
        scaleBig.setRepeatCount(mRepeat);
        scaleBig.setRepeatMode(Animation.REVERSE);
        target.startAnimation(scaleBig);
    }

    /**
     * Uses 500 ms per pass.
     */
    public static void pulseRepeatDefault(int mRepeat, View target) {
        pulseRepeat(mRepeat, target, 500);
    }

    /**
     * The up animator repeats forever with REVERSE, so the view bobs between its layout position
     * and 30 px above it in 200 ms passes.
     */
    public static void bounceUp(View v) {
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator up = com.nineoldandroids.animation.ObjectAnimator.ofFloat(v, "translationY", 0f, -30f);
        up.setDuration(200);
        up.setRepeatMode(ValueAnimator.REVERSE);
        up.setRepeatCount(ValueAnimator.INFINITE);
        ObjectAnimator down = com.nineoldandroids.animation.ObjectAnimator.ofFloat(v, "translationY", 0f, -30f);
        down.setDuration(200);
        down.setRepeatMode(ValueAnimator.REVERSE);
        down.setRepeatCount(ValueAnimator.INFINITE);
        ObjectAnimator reset = com.nineoldandroids.animation.ObjectAnimator.ofFloat(v, "translationY", 0f, 0f);
        reset.setDuration(400);
        up.setRepeatCount(ValueAnimator.INFINITE);
        animatorSet.play(up).before(down).before(reset);
        animatorSet.start();
    }

    /**
     * Builds, without starting, a hop animator that runs count times in all. Each run is four 150
     * ms passes (repeat 3 with REVERSE) that lift the view 16 px twice and end at 0.
     * onAnimationEnd restarts the animator until the countdown is used up.
     */
    public static ObjectAnimator cascadeTranslate(final int count, View v) {
        final ObjectAnimator animator = com.nineoldandroids.animation.ObjectAnimator.ofFloat(v, "translationY", 0f, -16f);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.setRepeatCount(3);
        animator.setDuration(150);
        animator.addListener(new Animator.AnimatorListener() {
            // Counts the restarts left. For example, count 3 starts the countdown at 2: the first
            // end takes it to 1 and restarts, the second takes it to 0 and restarts, and the third
            // end sees 0 and stops.
            private int countDown = count - 1;

            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (countDown == 0) {
                    animation.cancel();
                } else {
                    --countDown;
                    // The start delay persists on the animator, so every restart waits 400 ms; the
                    // first run has no delay unless the caller sets one.
                    animation.setStartDelay(400L);
                    animation.start();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // Cancel is followed by an end callback, and zeroing the countdown here makes that
                // end callback stop the animation instead of restarting it.
                countDown = 0;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        return animator;
    }

    /**
     * Six keyframes give five 40 ms segments over 200 ms: tilt to 20 degrees, hold, swing to -20,
     * hold, then return to 0. repeat counts extra runs, and the caller starts the animator.
     */
    public static ObjectAnimator wobbleRotation(int repeat, View target) {
        ObjectAnimator objectAnimator;
        objectAnimator = com.nineoldandroids.animation.ObjectAnimator.ofFloat(target,
                "rotation", 0f, 20f, 20f, -20f, -20f, 0f);
        objectAnimator.setDuration(200);
        objectAnimator.setRepeatCount(repeat);
        return objectAnimator;
    }

    /**
     * One clockwise turn per second, forever; 360 and 0 degrees are the same angle, so each
     * restart is seamless. The animator is not started here.
     */
    public static ObjectAnimator spin(View target) {
        ObjectAnimator objectAnimator;
        objectAnimator = com.nineoldandroids.animation.ObjectAnimator.ofFloat(target, "rotation", 0f, 360f);
        objectAnimator.setDuration(1000);
        objectAnimator.setRepeatCount(ValueAnimator.INFINITE);
        return objectAnimator;
    }

    /**
     * Drops the view from 100 px above its layout position and bounces it to rest over 1000 ms.
     */
    public static ObjectAnimator dropIn(View target) {
        ObjectAnimator objectAnimator;
        objectAnimator = com.nineoldandroids.animation.ObjectAnimator.ofFloat(target, "translationY", -100f, 0f);
        objectAnimator.setDuration(1000);
        objectAnimator.setInterpolator(new BounceInterpolator());
        return objectAnimator;
    }

    /**
     * Stops at 0.85, leaving the view slightly see-through.
     */
    public static ObjectAnimator fadeInAlpha(View target) {
        ObjectAnimator objectAnimator;
        objectAnimator =com.nineoldandroids.animation.ObjectAnimator.ofFloat(target, "alpha", 0f, 0.85f);
        objectAnimator.setDuration(1000);
        objectAnimator.setInterpolator(new DecelerateInterpolator());
        return objectAnimator;
    }

    /**
     * ArgbEvaluator blends alpha, red, green and blue separately, so from and to must be packed
     * ARGB ints, not resource ids; the property name makes the animator call setBackgroundColor.
     */
    public static ObjectAnimator animateBackgroundColor(View target, int from, int to) {
        ObjectAnimator bgColor = com.nineoldandroids.animation.ObjectAnimator.ofObject(target, "backgroundColor", new ArgbEvaluator(), from, to);
        bgColor.setDuration(1000);
        return bgColor;
    }
    /**
     * 3,600,000 degrees over 20,000,000 ms is 0.18 degrees per ms, which is one turn every 2
     * seconds. The restart after more than five hours is the only break in the linear spin.
     */
    public static void rotateForever(View target) {
        RotateAnimation r = new RotateAnimation(0, 60 * 60000,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        r.setRepeatCount(Animation.INFINITE);
        r.setDuration(20000 * 1000);
        r.setRepeatMode(Animation.RESTART);
        r.setInterpolator(new LinearInterpolator());
        target.setAnimation(r);
        target.startAnimation(r);
    }

}
