/*
 * Runs a two-stage loading animation on a view holding a RoundProgressBar and an ImageView: an
 * ObjectAnimator scales the image over 1500 ms (the second variant also rotates it), and a
 * background thread sweeps the progress bar up and down in steps of 5 every 50 ms. A static map
 * keyed by view stops a view from being started twice and lets stopGPlusLoadingAnimator find its
 * animator. The thread runs only while the view's tag is the exact token object set at start, so
 * stopping works by replacing the tag.
 */
package com.garrevan.garrevan.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;
import android.widget.ImageView;

import com.garrevan.baseapp.R;
import com.garrevan.view.custom.RoundProgressBar;

import java.util.HashMap;

/**
 * @Description :动画效果类
 */
public class AnimatorUtil {

    /**
     * One entry per view from a start until stopGPlusLoadingAnimator; the map keeps a strong
     * reference to the view until then.
     */
    private static HashMap<View, ObjectAnimator> animatorMap = new HashMap<>();

    /**
     * GPlus设备联网中动画
     *
     * @param view 该动画作用的控件
     */
    public static void startGPlusLoadingAnimator(final View view) {
        if (!animatorMap.containsKey(view)) {
            // A new String instance, so the identity check in the loop matches only this start;
            // any later setTag, including the "false" written on stop, ends the thread.
            final Object runToken = new String("true");
            view.setTag(runToken);
            final RoundProgressBar gPlusRoudProgressBar = (RoundProgressBar) view.findViewById(R.id.g_plus_roundProgressBar);
            final ImageView gPlusLoadingImageView = (ImageView) view.findViewById(R.id.g_plus_loading);
            PropertyValuesHolder pvhX3 = PropertyValuesHolder.ofFloat("scaleX", 0f, 1.8f, 1f);
            PropertyValuesHolder pvhY3 = PropertyValuesHolder.ofFloat("scaleY", 0f, 1.8f, 1f);
            ObjectAnimator oa = ObjectAnimator.ofPropertyValuesHolder(gPlusLoadingImageView, pvhX3, pvhY3).setDuration(1500);
            oa.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Starts only after the scale-up finishes; if the animator is cancelled early,
                    // Android still calls onAnimationEnd, but the tag is already "false" so the
                    // thread exits at its first check.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            int progress = 0;
                            boolean isReduce = false;
                            // progress never goes above 100, so the loop ends only when the tag
                            // changes. Trace: 0 goes to 5 and resets the start angle to 90, climbs
                            // to 100, then falls by 5 per step to 0; one more step gives -5, which
                            // is clamped to 0 with isReduce cleared, and the next step climbs
                            // again, about one second each way.
                            while (progress <= 100 && view.getTag() == runToken) {
                                if (progress == 100 || isReduce) {
                                    isReduce = true;
                                    progress = progress - 5;
                                    gPlusRoudProgressBar.startAngleReduce();
                                } else if (progress == 0) {
                                    isReduce = false;
                                    progress = progress + 5;
                                    gPlusRoudProgressBar.setStartAngle(90f);
                                } else if(!isReduce){
                                    progress = progress + 5;
                                }

                                if (progress < 0) {
                                    progress = 0;
                                    isReduce = false;
                                }

                                gPlusRoudProgressBar.setProgress(progress);
                                try {
                                    Thread.sleep(50);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }, "AnimationEnd").start();
                }
            });
            oa.start();
            animatorMap.put(view, oa);
        }
    }

    /**
     * 停止GPlus设备联网中动画
     *
     * @param view 该动画作用的控件
     */
    public static void stopGPlusLoadingAnimator(View view) {
        if (animatorMap.containsKey(view)) {
            // Replacing the tag with another object stops the progress thread at its next check,
            // within about 50 ms.
            view.setTag("false");
            ObjectAnimator animator = animatorMap.get(view);
            // Cancelling matters only while the scale animation still runs; after that the
            // background thread is the only moving part.
            if (animator != null && animator.isRunning()) {
                animator.cancel();
            }
            animatorMap.remove(view);
        }
    }

    /**
     * Like the GPlus variant, but it sets the image from liveResId, adds a full rotation, scales
     * only up to 1, and starts the progress thread when the animation starts rather than when it
     * ends; stopGPlusLoadingAnimator stops it too.
     */
    public static void startWjlPlusLoadingAnimator(final View view ,int liveResId) {
        if (!animatorMap.containsKey(view)) {
            final Object runToken = new String("true");
            view.setTag(runToken);
            final RoundProgressBar gPlusRoudProgressBar = (RoundProgressBar) view.findViewById(R.id.g_plus_roundProgressBar);
            final ImageView gPlusLoadingImageView = (ImageView) view.findViewById(R.id.g_plus_loading);
            gPlusLoadingImageView.setImageResource(liveResId);
            PropertyValuesHolder pvhX3 = PropertyValuesHolder.ofFloat("scaleX", 0f, 1f, 1f);
            PropertyValuesHolder pvhY3 = PropertyValuesHolder.ofFloat("scaleY", 0f, 1f, 1f);
            PropertyValuesHolder pvhR3 = PropertyValuesHolder.ofFloat("rotation", 0f, 180f, 360f);
            ObjectAnimator oa = ObjectAnimator.ofPropertyValuesHolder(gPlusLoadingImageView, pvhX3, pvhY3, pvhR3).setDuration(1500);
            oa.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            int progress = 0;
                            boolean isReduce = false;
                            while (progress <= 100 && view.getTag() == runToken) {
                                if (progress == 100 || isReduce) {
                                    isReduce = true;
                                    progress = progress - 5;
                                    gPlusRoudProgressBar.startAngleReduce();
                                } else if (progress == 0) {
                                    isReduce = false;
                                    progress = progress + 5;
                                    gPlusRoudProgressBar.setStartAngle(90f);
                                } else if(!isReduce){
                                    progress = progress + 5;
                                }

                                if (progress < 0) {
                                    progress = 0;
                                    isReduce = false;
                                }

                                gPlusRoudProgressBar.setProgress(progress);
                                try {
                                    Thread.sleep(50);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }, "onAnimationStart").start();
                }
            });
            oa.start();
            animatorMap.put(view, oa);
        }
    }

}
