/*
 * Builds the whole menu in the constructor: it inflates the list layout, sets the adapter and
 * divider choice, and sizes the window to its content. Row clicks go through one internal handler
 * that reads the item listener at click time, so setItemListener may be called before or after the
 * menu is shown. The two background setters style the outer layout and the list separately.
 */
package com.norrovel.dating.basic.profile.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.norrovel.dating.basic.R;

/**
 * Drop-down menu listing the albums of a profile. A touch outside closes it; a picked row is
 * passed to the item listener.
 */
public class SwitchAlbumPopWindow extends PopupWindow {

    /**
     * Root of the inflated layout, kept so its background can be changed after construction.
     */
    private final View mContentView;
    private final ListView lvSwitchAlbum;
    private final boolean keepOpenAfterClick;
    /**
     * May stay null; a click then only closes the menu, or does nothing when keepOpenAfterClick is
     * set.
     */
    private AdapterView.OnItemClickListener mItemListener;

    /**
     * @param showDivider        draws dividers between the rows
     * @param keepOpenAfterClick leaves the menu open after a row is picked
     */
    public SwitchAlbumPopWindow(Context context, ListAdapter adapter, boolean showDivider, boolean keepOpenAfterClick) {
        super(context);
        this.keepOpenAfterClick = keepOpenAfterClick;
        // Inflated without a parent, so the window size comes from the WRAP_CONTENT width and
        // height set below.
        mContentView = LayoutInflater.from(context).inflate(R.layout.popup_switch_album, null);
        lvSwitchAlbum = (ListView) mContentView.findViewById(R.id.lvSwitchAlbum);
        lvSwitchAlbum.setAdapter(adapter);
        if (!showDivider) {
            lvSwitchAlbum.setDivider(null);
            lvSwitchAlbum.setDividerHeight(0);
        }
        lvSwitchAlbum.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The listener runs before dismiss, so it still sees the open menu and the clicked
                // row's view.
                if (mItemListener != null) {
                    mItemListener.onItemClick(parent, view, position, id);
                }
                if (!SwitchAlbumPopWindow.this.keepOpenAfterClick) {
                    dismiss();
                }
            }
        });
        setContentView(mContentView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // PopupWindow needs a non-null background for outside touches and the back key to close it
        // on older Android versions; a transparent one leaves only the layout's own backgrounds
        // visible.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Focus lets the back key close the menu and keeps key events from reaching the window
        // below.
        setFocusable(true);
        setOutsideTouchable(true);
    }

    public void setItemListener(AdapterView.OnItemClickListener listener) {
        mItemListener = listener;
    }

    public void setContentViewBackground(int resId) {
        mContentView.setBackgroundResource(resId);
    }

    public void setListViewBackground(int resId) {
        lvSwitchAlbum.setBackgroundResource(resId);
    }
}
