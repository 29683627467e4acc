/*
 * Builds 300 ms sliding animations. Each public method passes a start and end offset to one shared
 * helper, and an incoming slide pairs with the outgoing slide toward the opposite side, such as
 * inFromRight with outToLeft.
 */
package com.drarera.net.mxl.utils;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Slide transitions for ViewFlippers: the new page comes in from one side while the old one leaves
 * on the other.
 */
public class DrareRaAnimation {

    private static final long DURATION = 300;

    public static Animation inFromRightAnimation() {
        return slide(1.0f, 0.0f);
    }

    public static Animation outToLeftAnimation() {
        return slide(0.0f, -1.0f);
    }

    public static Animation inFromLeftAnimation() {
        return slide(-1.0f, 0.0f);
    }

    public static Animation outToRightAnimation() {
        return slide(0.0f, 1.0f);
    }

    private static Animation slide(float fromX, float toX) {
        // X offsets are fractions of the parent's width, so 1.0 is one full width to the right and
        // -1.0 one to the left; Y stays at 0 throughout.
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, fromX, Animation.RELATIVE_TO_PARENT, toX,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        animation.setDuration(DURATION);
        // The motion starts slow and speeds up toward its end.
        animation.setInterpolator(new AccelerateInterpolator());
        return animation;
    }
}
