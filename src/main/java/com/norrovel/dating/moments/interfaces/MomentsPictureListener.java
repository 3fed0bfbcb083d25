/*
 * Callback contract with three no-argument actions on a picture: like, comment and report.
 */
package com.norrovel.dating.moments.interfaces;

public interface MomentsPictureListener {
    void likePic();

    void commentPic();

	void reportPic();
}
