package com.norrovel.dating.lib.bean;

import android.support.v4.app.Fragment;

/**
 * One page of a tab pager: the title string resource and the fragment it shows.
 */
public class SubTabBean {

    private int titleResId;
    private Fragment fragment;

    public SubTabBean(int titleResId, Fragment fragment) {
        // Holds the given fragment itself, not a copy, and accepts null. titleResId must be a
        // string resource id.
        this.titleResId = titleResId;
        this.fragment = fragment;
    }

    public int getTitleResId() {
        return titleResId;
    }

    public void setTitleResId(int titleResId) {
        this.titleResId = titleResId;
    }

    public Fragment getFragment() {
        return fragment;
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }
}
