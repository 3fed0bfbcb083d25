/*
 * Lays a small text badge over another view by wrapping that view. The constructor styles the text
 * and background and hides the badge. When a target is given, applyTo swaps the target in its
 * parent for a FrameLayout holding both the target and the badge. Position and margins are kept in
 * fields that applyLayoutParams turns into frame gravity and margins, and each setter reapplies
 * them. setHasCircle rebuilds the background in the same way, while show and hide only toggle
 * visibility.
 */
package com.norrovel.dating.lib.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A small red badge laid over a target view. The target is moved into a FrameLayout that takes
 * its place in the parent, and the badge sits in that frame at one of five positions.
 */
public class BadgeView extends TextView {

    public static final int POSITION_TOP_LEFT = 1;
    public static final int POSITION_TOP_RIGHT = 2;
    public static final int POSITION_BOTTOM_LEFT = 3;
    public static final int POSITION_BOTTOM_RIGHT = 4;
    public static final int POSITION_CENTER = 5;

    /**
     * Gap in dip between the badge and the frame's edges; the constructor converts it to pixels
     * once and uses it for both margins.
     */
    private static final int DEFAULT_MARGIN_DIP = 5;
    private static final int DEFAULT_BADGE_COLOR = Color.parseColor("#F44336");

    private View target;
    private int badgePosition = POSITION_TOP_RIGHT;
    private int badgeMarginH;
    private int badgeMarginV;
    private boolean hasCircle = false;

    public BadgeView(Context context, View target) {
        super(context);
        this.target = target;
        badgeMarginH = dipToPixels(DEFAULT_MARGIN_DIP);
        badgeMarginV = badgeMarginH;
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        setGravity(Gravity.CENTER);
        int padding = dipToPixels(3);
        setPadding(padding, 0, padding, 0);
        updateBackground();
        // The badge starts hidden, and show must be called before it appears.
        setVisibility(View.GONE);
        // With a null target, or a target that is not yet in a ViewGroup, the badge is attached to
        // no layout.
        if (target != null) {
            applyTo(target);
        }
    }

    /**
     * Replaces the target in its parent with a frame holding the target and this badge.
     */
    private void applyTo(View target) {
        // The target's params are read before it is removed, so the frame takes over the target's
        // size and layout rules in the parent.
        ViewGroup.LayoutParams lp = target.getLayoutParams();
        if (!(target.getParent() instanceof ViewGroup)) {
            return;
        }
        ViewGroup parent = (ViewGroup) target.getParent();
        // The index is taken before removal, so the frame goes back into the same slot and sibling
        // order is kept.
        int index = parent.indexOfChild(target);
        FrameLayout container = new FrameLayout(getContext());
        parent.removeView(target);
        if (lp != null) {
            parent.addView(container, index, lp);
        } else {
            parent.addView(container, index);
        }
        // The target fills the frame, and the badge is added after it so that it draws on top.
        container.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        container.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // The frame copies the target's visibility only once, when it wraps the target; later
        // changes to the target do not reach the frame.
        container.setVisibility(target.getVisibility());
        applyLayoutParams();
    }

    private void applyLayoutParams() {
        // The frame's params are reused once the badge is attached. Before that, a new
        // wrap-content set is made, so setters called on an unattached badge still apply their
        // gravity and margins to it.
        FrameLayout.LayoutParams lp = getLayoutParams() instanceof FrameLayout.LayoutParams
                ? (FrameLayout.LayoutParams) getLayoutParams()
                : new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, 0, 0, 0);
        switch (badgePosition) {
            case POSITION_TOP_LEFT:
                lp.gravity = Gravity.LEFT | Gravity.TOP;
                lp.setMargins(badgeMarginH, badgeMarginV, 0, 0);
                break;
            case POSITION_BOTTOM_LEFT:
                lp.gravity = Gravity.LEFT | Gravity.BOTTOM;
                lp.setMargins(badgeMarginH, 0, 0, badgeMarginV);
                break;
            case POSITION_BOTTOM_RIGHT:
                lp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
                lp.setMargins(0, 0, badgeMarginH, badgeMarginV);
                break;
            // The centre position still adds the left and top margins, so the badge sits a little
            // right of and below the true centre.
            case POSITION_CENTER:
                lp.gravity = Gravity.CENTER;
                lp.setMargins(badgeMarginH, badgeMarginV, 0, 0);
                break;
            case POSITION_TOP_RIGHT:
            // Any unknown position value falls back to top right, which is also the initial
            // position.
            default:
                lp.gravity = Gravity.RIGHT | Gravity.TOP;
                lp.setMargins(0, badgeMarginV, badgeMarginH, 0);
                break;
        }
        setLayoutParams(lp);
    }

    /**
     * Rounded red pill, or a round badge with a white ring when hasCircle is set.
     */
    private void updateBackground() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(DEFAULT_BADGE_COLOR);
        if (hasCircle) {
            // The 16dip radius fully rounds a badge up to 32dip tall, and the 1dip white stroke
            // draws the ring.
            drawable.setCornerRadius(dipToPixels(16));
            drawable.setStroke(dipToPixels(1), Color.WHITE);
        } else {
            drawable.setCornerRadius(dipToPixels(8));
        }
        setBackgroundDrawable(drawable);
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    public View getTarget() {
        return target;
    }

    public void setBadgePosition(int layoutPosition) {
        this.badgePosition = layoutPosition;
        applyLayoutParams();
    }

    public void setBadgeMargin(int badgeMargin) {
        setBadgeMargin(badgeMargin, badgeMargin);
    }

    public void setBadgeMargin(int horizontal, int vertical) {
        this.badgeMarginH = horizontal;
        this.badgeMarginV = vertical;
        applyLayoutParams();
    }

    public void setHasCircle(boolean hasCircle) {
        this.hasCircle = hasCircle;
        updateBackground();
    }

    /**
     * Scales by the display density and truncates the result. At density 2.625, for example, 5 dip
     * gives 13.125 and becomes 13 pixels.
     */
    private int dipToPixels(int dip) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
                getResources().getDisplayMetrics());
    }
}
