/*
 * An image view that draws a cloud and drifts it with the slide-down animation, giving each pass a
 * random size, horizontal offset, duration and start delay. The constructor loads the animation,
 * registers the view as its listener and starts the first pass. onAnimationEnd calls animateCloud
 * again only when slideAnimation.hasEnded() returns false.
 */
package com.ralrizo.babydaybook.proandfriendinvites.pro;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.Static;

import java.util.Random;

public class CloudImageView extends AppCompatImageView implements Animation.AnimationListener  {

    private Animation slideAnimation;
    private Random random = new Random();
    /**
     * Left margin from the layout, captured on the first pass so that random offsets are added to
     * the original margin rather than piling up pass after pass.
     */
    private int baseLeftMargin = -1;

    public CloudImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setImageResource(R.drawable.ic_cloud_color);

        slideAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_down);
        slideAnimation.setAnimationListener(this);
        slideAnimation.setFillAfter(true);

        setAnimation(slideAnimation);
        animateCloud();
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (!slideAnimation.hasEnded()) {
            animateCloud();
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    private int getRandomDuration() {
        // Gives a duration from 2000 to 2499 milliseconds.
        return random.nextInt(500) + 2000;
    }

    private int getRandomCloudSize() {
        // Gives a size from 75 to 124 percent, turned into a scale from 0.75 to 1.24 by
        // animateCloud.
        return random.nextInt(50) + 75;
    }

    private void animateCloud() {
        float scale = getRandomCloudSize() / 100f;
        setScaleX(scale);
        setScaleY(scale);

        // Layout params can still be null during construction, before the view is attached; in
        // that case the margin step is skipped for that pass.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) getLayoutParams();
        if (layoutParams != null) {
            if (baseLeftMargin == -1) {
                baseLeftMargin = layoutParams.leftMargin;
            }
            // Offsets the cloud to the right of its base margin by a random amount from zero up
            // to, but not including, 40 dp converted to pixels.
            layoutParams.setMargins(baseLeftMargin + random.nextInt(Static.getPixels(40)),
                    layoutParams.topMargin, layoutParams.rightMargin,
                    layoutParams.bottomMargin);
            setLayoutParams(layoutParams);
        }

        int duration = getRandomDuration();
        slideAnimation.setDuration(duration);
        // A random delay of 0 to 1499 ms before the pass begins.
        int startOffset = random.nextInt(1500);
        slideAnimation.setStartOffset(startOffset);
        slideAnimation.start();
    }
}
