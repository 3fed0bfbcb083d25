package com.norrovel.dating.lib.app;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.norrovel.dating.lib.adapter.GalleryFullScreenAdapter;
import com.norrovel.dating.lib.bean.PictureBean;
import com.norrovel.dating.lib.widget.MultipleTouchViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen picture gallery. The arguments carry "picture_bean_list" and "default_index"; the
 * subclass inflates the views and hands them over through the getters, and is told which picture
 * shows through onShowImage (first picture) and onPageSelected (every swipe after that).
 */
public abstract class GalleryFragment extends DialogFragment {

    protected List<PictureBean> pictureBeans = new ArrayList<>();
    /**
     * Position of the picture on screen.
     */
    protected int index;
    protected View mContentView;

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        Bundle args = getArguments();
        if (args != null) {
            // Anything other than a List under this key throws ClassCastException; element types
            // are not checked here.
            List<PictureBean> list = (List<PictureBean>) args.getSerializable("picture_bean_list");
            if (list != null) {
                pictureBeans = list;
            }
            index = args.getInt("default_index", 0);
        }
        // An out-of-range index, or any index with no pictures, falls back to 0. For example,
        // default_index 7 with 5 pictures shows the first.
        if (index < 0 || index >= pictureBeans.size()) {
            index = 0;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mContentView = getContentView();
        // getViewPager must not return null. The indicator and description views may be null, and
        // are then skipped.
        MultipleTouchViewPager viewPager = getViewPager();
        viewPager.setAdapter(getAdapter());
        // The pager is moved before the listener is added, so this first move never reaches
        // onPageSelected.
        viewPager.setCurrentItem(index);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                index = position;
                showTopAndDes(position);
                GalleryFragment.this.onPageSelected(position);
            }
        });
        // The labels of the picture shown first are set here because the listener missed the
        // initial move. With no pictures, onShowImage is never called.
        showTopAndDes(index);
        if (!pictureBeans.isEmpty()) {
            onShowImage(index);
        }
    }

    // "3/5" above the picture (hidden for a single one) and its description below when shown
    private void showTopAndDes(int position) {
        TextView indicator = getIndicatorView();
        if (indicator != null) {
            if (pictureBeans.size() > 1) {
                indicator.setVisibility(View.VISIBLE);
                // Position 2 of 5 pictures shows "3/5".
                indicator.setText((position + 1) + "/" + pictureBeans.size());
            } else {
                indicator.setVisibility(View.GONE);
            }
        }
        TextView description = getDescriptionView();
        if (description != null) {
            // The bound check covers an empty list, where the index is still 0.
            if (isShowDesc() && position < pictureBeans.size()
                    && !TextUtils.isEmpty(pictureBeans.get(position).getDesc())) {
                description.setText(pictureBeans.get(position).getDesc());
                description.setVisibility(View.VISIBLE);
            } else {
                description.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Called once with the picture shown first.
     */
    public void onShowImage(int position) {
    }

    /**
     * Called when the user swipes to another picture.
     */
    public void onPageSelected(int position) {
    }

    protected abstract View getContentView();

    protected abstract MultipleTouchViewPager getViewPager();

    protected abstract TextView getIndicatorView();

    protected abstract TextView getDescriptionView();

    protected abstract GalleryFullScreenAdapter getAdapter();

    /**
     * Whether the picture's description is shown under it.
     */
    public abstract boolean isShowDesc();
}
