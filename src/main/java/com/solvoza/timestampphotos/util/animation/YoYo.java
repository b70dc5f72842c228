/*
 * Builds and starts property animations for one of three Techniques. with creates a composer
 * holding defaults, and the setters change duration, repeat count and listener, each returning the
 * composer for chaining. playOn builds the animators for the view and starts them together in one
 * AnimatorSet.
 */
package com.solvoza.timestampphotos.util.animation;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 * Plays a Techniques effect on a view as property animations: YoYo.with(technique), then
 * duration, repeat and withListener, then playOn(view).
 */
public class YoYo {

    public static AnimationComposer with(Techniques technique) {
        return new AnimationComposer(technique);
    }

    public static class AnimationComposer {
        private final Techniques technique;
        /**
         * In milliseconds: each effect takes one second unless duration is called.
         */
        private long duration = 1000;
        private int repeat = 0;
        private Animator.AnimatorListener listener;

        private AnimationComposer(Techniques technique) {
            this.technique = technique;
        }

        public AnimationComposer duration(long duration) {
            this.duration = duration;
            return this;
        }

        /**
         * How many times the effect plays again after the first time.
         */
        public AnimationComposer repeat(int repeat) {
            this.repeat = repeat;
            return this;
        }

        public AnimationComposer withListener(Animator.AnimatorListener listener) {
            this.listener = listener;
            return this;
        }

        public void playOn(View view) {
            // Before layout a view reports width 0, so the screen width stands in as the slide
            // distance; a distance of 0 would make both slides move nothing.
            float width = view.getWidth() > 0 ? view.getWidth() : view.getResources().getDisplayMetrics().widthPixels;
            ObjectAnimator[] animators;
            switch (technique) {
                case StandUp:
                    // A pivot at the bottom centre makes the rotationX tilt swing about the bottom
                    // edge; the keyframes 55, -30, 15, -15, 0 end flat.
                    view.setPivotX(view.getWidth() / 2f);
                    view.setPivotY(view.getHeight());
                    animators = new ObjectAnimator[]{
                            ObjectAnimator.ofFloat(view, "rotationX", 55, -30, 15, -15, 0)};
                    break;
                case SlideOutRight:
                    animators = new ObjectAnimator[]{
                            ObjectAnimator.ofFloat(view, "alpha", 1, 0),
                            ObjectAnimator.ofFloat(view, "translationX", 0, width)};
                    break;
                // BounceInLeft falls to this branch. It starts one width to the left, overshoots
                // 30 px to the right and settles through -10 to 0. Alpha has four evenly spaced
                // keyframes, so it reaches 1 a third of the way through.
                default:
                    animators = new ObjectAnimator[]{
                            ObjectAnimator.ofFloat(view, "translationX", -width, 30, -10, 0),
                            ObjectAnimator.ofFloat(view, "alpha", 0, 1, 1, 1)};
                    break;
            }
            for (ObjectAnimator animator : animators) {
                // The repeat count goes on each animator because the AnimatorSet is only given a
                // duration and a listener.
                animator.setRepeatCount(repeat);
            }
            AnimatorSet set = new AnimatorSet();
            set.playTogether(animators);
            set.setDuration(duration);
            if (listener != null) {
                set.addListener(listener);
            }
            set.start();
        }
    }
}
