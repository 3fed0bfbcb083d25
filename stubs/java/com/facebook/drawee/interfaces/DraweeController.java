// Stand-in for Fresco's com.facebook.drawee.interfaces.DraweeController: loads an image into the
// hierarchy of the view it is set on.
package com.facebook.drawee.interfaces;

import android.view.MotionEvent;

public interface DraweeController {
    DraweeHierarchy getHierarchy();

    void setHierarchy(DraweeHierarchy hierarchy);

    void onAttach();

    void onDetach();

    boolean onTouchEvent(MotionEvent event);
}
