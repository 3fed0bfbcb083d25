// Stand-in for Fresco's com.facebook.drawee.generic.RoundingParams: round as a circle, or with
// corner radii.
package com.facebook.drawee.generic;

import java.util.Arrays;

public class RoundingParams {
    private boolean roundAsCircle = false;
    private float[] cornersRadii = null;

    public static RoundingParams asCircle() {
        return new RoundingParams().setRoundAsCircle(true);
    }

    public static RoundingParams fromCornersRadius(float radius) {
        return new RoundingParams().setCornersRadius(radius);
    }

    public RoundingParams setRoundAsCircle(boolean roundAsCircle) {
        this.roundAsCircle = roundAsCircle;
        return this;
    }

    public boolean getRoundAsCircle() {
        return roundAsCircle;
    }

    public RoundingParams setCornersRadius(float radius) {
        this.cornersRadii = new float[8];
        Arrays.fill(cornersRadii, radius);
        return this;
    }

    /** Radii of the top-left, top-right, bottom-right and bottom-left corners. */
    public RoundingParams setCornersRadii(float topLeft, float topRight, float bottomRight, float bottomLeft) {
        this.cornersRadii = new float[]{topLeft, topLeft, topRight, topRight, bottomRight, bottomRight, bottomLeft, bottomLeft};
        return this;
    }

    public float[] getCornersRadii() {
        return cornersRadii;
    }
}
