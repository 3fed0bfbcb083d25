// Stand-in for Fresco's com.facebook.drawee.interfaces.DraweeHierarchy: what a DraweeView shows.
package com.facebook.drawee.interfaces;

import android.graphics.drawable.Drawable;

public interface DraweeHierarchy {
    Drawable getTopLevelDrawable();
}
