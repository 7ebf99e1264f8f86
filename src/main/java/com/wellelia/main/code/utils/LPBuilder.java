/*
 * Builds FrameLayout and LinearLayout layout params from sizes, an optional gravity, an optional
 * weight and pixel margins. The shorter overloads fill in defaults and delegate to the fullest
 * overload of each type. There, a zero gravity, weight or margin means the default is left alone.
 * Left and right margins are also set as start and end margins from API 17.
 */
package com.wellelia.main.code.utils;

import android.os.Build;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class LPBuilder {

    /**
     * These have the same values as the framework's WRAP_CONTENT and MATCH_PARENT, so they can be
     * passed straight to the LayoutParams constructors.
     */
    public static final int WRAP_CONTENT = -2;
    public static final int MATCH_PARENT = -1;

    public static FrameLayout.LayoutParams getFrameLayout(int width, int height) {

        // Gravity 0 equals Gravity.NO_GRAVITY, so this matches the margin overload with every
        // margin zero.
        return getFrameLayout(width, height, 0, 0, 0, 0, 0);
    }

    public static LinearLayout.LayoutParams getLinearLayout(int width, int height) {

        return getLinearLayout(width, height, 0f, 0, 0, 0, 0, 0);
    }

    public static FrameLayout.LayoutParams getFrameLayout(int width, int height, int marginLeft, int marginTop, int marginRight, int marginBottom) {

        return getFrameLayout(width, height, Gravity.NO_GRAVITY, marginLeft, marginTop, marginRight, marginBottom);
    }

    public static LinearLayout.LayoutParams getLinearLayout(int width, int height, int marginLeft, int marginTop, int marginRight, int marginBottom) {

        // Seven int arguments select the int-gravity overload below, which adds weight 0.
        return getLinearLayout(width, height, Gravity.NO_GRAVITY, marginLeft, marginTop, marginRight, marginBottom);
    }

    public static FrameLayout.LayoutParams getFrameLayout(int width, int height, int gravity, int marginLeft, int marginTop, int marginRight, int marginBottom) {

        if (width == LPBuilder.WRAP_CONTENT)
            width = FrameLayout.LayoutParams.WRAP_CONTENT;

        if (width == LPBuilder.MATCH_PARENT)
            width = FrameLayout.LayoutParams.MATCH_PARENT;

        if (height == LPBuilder.WRAP_CONTENT)
            height = FrameLayout.LayoutParams.WRAP_CONTENT;

        if (height == LPBuilder.MATCH_PARENT)
            height = FrameLayout.LayoutParams.MATCH_PARENT;

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);

        // Gravity keeps the FrameLayout default unless a non-zero value is given.
        if (gravity != Gravity.NO_GRAVITY)
            lp.gravity = gravity;

        // A zero margin counts as unset, so margins are applied only when at least one side is
        // non-zero. For example, (0, 8, 0, 0) sets top to 8 and leaves the rest at 0.
        if (marginLeft != 0 || marginTop != 0 || marginRight != 0 || marginBottom != 0)
            lp.setMargins(marginLeft, marginTop, marginRight, marginBottom);

        // JELLY_BEAN is API 16, so this runs from API 17, where relative margins exist. Left
        // becomes start and right becomes end, so under right-to-left layout the left value lands
        // on the right side.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {

            if (marginLeft != 0)
                lp.setMarginStart(marginLeft);

            if (marginRight != 0)
                lp.setMarginEnd(marginRight);
        }

        return lp;
    }

    public static LinearLayout.LayoutParams getLinearLayout(int width, int height, int gravity, int marginLeft, int marginTop, int marginRight, int marginBottom) {

        return getLinearLayout(width, height, 0f, gravity, marginLeft, marginTop, marginRight, marginBottom);
    }

    public static LinearLayout.LayoutParams getLinearLayout(int width, int height, float weight, int gravity, int marginLeft, int marginTop, int marginRight, int marginBottom) {

        LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(width, height);

        // Weight 0 is the LinearLayout default, so only a non-zero weight is written; for example,
        // width 0 with weight 1 shares the spare space.
        if (weight != 0f)
            buttonLayoutParams.weight = weight;

        if (gravity != Gravity.NO_GRAVITY)
            buttonLayoutParams.gravity = gravity;

        if (marginLeft != 0 || marginTop != 0 || marginRight != 0 || marginBottom != 0)
            buttonLayoutParams.setMargins(marginLeft, marginTop, marginRight, marginBottom);

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {

            if (marginLeft != 0)
                buttonLayoutParams.setMarginStart(marginLeft);

            if (marginRight != 0)
                buttonLayoutParams.setMarginEnd(marginRight);
        }

        return buttonLayoutParams;
    }
}
