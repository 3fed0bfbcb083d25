/*
 * Callbacks fired with a list item's view when it is commented on or its picture is tapped.
 */
package com.norrovel.dating.lib.listener;

import android.view.View;

public interface OnActivityItemOperateListener {

    public void onActivityComment(View itemView);

    public void onPictureClick(View itemView);
}
