/*
 * An image switcher whose child views are full-size stretched ImageViews and whose swap
 * transitions come from a fixed set of presets. The constructor picks preset 1, then installs a
 * factory that builds each child. applyAnimation can later replace the incoming and outgoing
 * animation together. The nested preset class builds a fresh animation on every call, each pairing
 * a movement with a fade over 400 ms, so the in and out halves of a preset run side by side for
 * the same time.
 */
package com.ak.torch.plak.animation;

import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;

/**
 * 动画轮播器
 */
final class AnimatedImageSwitcher extends ImageSwitcher {

    /**
     * Animations are applied before the factory is set, so preset 1 (enter from the right, leave
     * to the left) is in place from the very first switch.
     */
    public AnimatedImageSwitcher(final Context context) {
        super(context);
        new AnimationPresets();
        applyAnimation(1);
        setFactory(new ViewFactory() {

            @Override
            public View makeView() {
                // Called by the switcher to build the child views it alternates between. FIT_XY
                // stretches each image to fill the child regardless of aspect ratio, and the
                // zero-margin match-parent params make the child cover the whole switcher.
                ImageView view = new ImageView(context);
                view.setScaleType(ImageView.ScaleType.FIT_XY);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT);
                params.setMargins(0, 0, 0, 0);
                view.setLayoutParams(params);
                return view;
            }
        });
    }

    @Override
    public final boolean performClick() {
        return super.performClick();
    }

    /**
     * Apply animation.
     *
     * @param id the id {@code int} of the animation
     */
    public final void applyAnimation(int id) {
        // 0 is treated as preset 2 (enter from the left, leave to the right). Any id outside 1 to
        // 5 matches no case and leaves the current in and out animations as they were.
        if (id == 0) id = 2;
        switch (id) {
            case 1:
                // Each case sets a matched pair whose directions agree: here the new image slides
                // in from the right while the old one slides out to the left, so both appear to
                // move the same way.
                setInAnimation(AnimationPresets.fromRightIn());
                setOutAnimation(AnimationPresets.toLeftOut());
                break;
            case 2:
                setInAnimation(AnimationPresets.fromLeftIn());
                setOutAnimation(AnimationPresets.toRightOut());
                break;
            case 3:
                setInAnimation(AnimationPresets.fromTopIn());
                setOutAnimation(AnimationPresets.toBottomOut());
                break;
            case 4:
                setInAnimation(AnimationPresets.fromBottomIn());
                setOutAnimation(AnimationPresets.toTopOut());
                break;
            case 5:
                setInAnimation(AnimationPresets.fadeIn());
                setOutAnimation(AnimationPresets.fadeOut());
                break;
        }
    }


    /**
     * Factory methods that return a new Animation object on each call, so the in and out slots
     * never share one running instance. Vertical presets travel a full parent height, horizontal
     * ones only half a parent width.
     */
    static final class AnimationPresets {
        // Fade animations:
        private static Animation fadeIn() {
            // Alpha runs from fully transparent to opaque over 400 ms; fadeOut is the reverse.
            Animation fadeIn = new AlphaAnimation(0.0f, 1.0f);
            fadeIn.setDuration(400);
            return fadeIn;
        }

        private static Animation fadeOut() {
            Animation fadeOut = new AlphaAnimation(1.0f, 0.0f);
            fadeOut.setDuration(400);
            return fadeOut;
        }

        // Top / Bottom animations:
        static AnimationSet fromBottomIn() {
            // Passing true makes the set's own interpolator apply to both children, so the slide
            // and the fade keep the same pace.
            AnimationSet set = new AnimationSet(true);
            // Y starts one parent height below its rest position and ends at it, with X fixed; on
            // a parent 800 px tall the view starts 800 px lower.
            Animation animation = new TranslateAnimation(
                    Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                    Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
            animation.setDuration(400);
            set.addAnimation(animation);
            animation = fadeIn();
            set.addAnimation(animation);
            return set;
        }

        static AnimationSet toTopOut() {
            AnimationSet set = new AnimationSet(true);
            // Y goes from rest to one parent height upward (-1.0), so the view leaves through the
            // top edge.
            Animation animation = new TranslateAnimation(
                    Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                    Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -1.0f);
            animation.setDuration(400);
            set.addAnimation(animation);
            animation = fadeOut();
            set.addAnimation(animation);
            return set;
        }

        static AnimationSet fromTopIn() {
            AnimationSet set = new AnimationSet(true);
            // Starts one parent height above (-1.0) and slides down into place.
            Animation animation = new TranslateAnimation(
                    Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                    Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
            animation.setDuration(400);
            set.addAnimation(animation);
            animation = fadeIn();
            set.addAnimation(animation);
            return set;
        }

        static AnimationSet toBottomOut() {
            AnimationSet set = new AnimationSet(true);
            // Ends one parent height below, leaving through the bottom edge.
            Animation animation = new TranslateAnimation(
                    Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                    Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 1.0f);
            animation.setDuration(400);
            set.addAnimation(animation);
            animation = fadeOut();
            set.addAnimation(animation);
            return set;
        }

        // Left / Right animations:
        static AnimationSet fromLeftIn() {
            AnimationSet set = new AnimationSet(true);
            // X starts half a parent width to the left; on a 1080 px wide parent that is 540 px
            // left of rest, so the image slides in while fading up from transparent.
            Animation animation = new TranslateAnimation(
                    Animation.RELATIVE_TO_PARENT, -0.5f, Animation.RELATIVE_TO_PARENT, 0.0f,
                    Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
            animation.setDuration(400);
            set.addAnimation(animation);
            animation = fadeIn();
            set.addAnimation(animation);
            return set;
        }

        static AnimationSet toRightOut() {
            AnimationSet set = new AnimationSet(true);
            // Moves half a parent width to the right while fading out, so the leaving image is
            // invisible before it clears the parent.
            Animation animation = new TranslateAnimation(
                    Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.5f,
                    Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
            animation.setDuration(400);
            set.addAnimation(animation);
            animation = fadeOut();
            set.addAnimation(animation);
            return set;
        }

        static AnimationSet fromRightIn() {
            AnimationSet set = new AnimationSet(true);
            // Mirror of fromLeftIn: starts half a parent width to the right (+0.5).
            Animation animation = new TranslateAnimation(
                    Animation.RELATIVE_TO_PARENT, 0.5f, Animation.RELATIVE_TO_PARENT, 0.0f,
                    Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
            animation.setDuration(400);
            set.addAnimation(animation);
            animation = fadeIn();
            set.addAnimation(animation);
            return set;
        }

        static AnimationSet toLeftOut() {
            AnimationSet set = new AnimationSet(true);
            // Mirror of toRightOut: ends half a parent width to the left (-0.5).
            Animation animation = new TranslateAnimation(
                    Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -0.5f,
                    Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
            animation.setDuration(400);
            set.addAnimation(animation);
            animation = fadeOut();
            set.addAnimation(animation);
            return set;
        }
    }
}
