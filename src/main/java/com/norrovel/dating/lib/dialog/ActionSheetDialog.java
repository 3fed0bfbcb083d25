/*
 * Collects its settings through chained setters, then builds a new Dialog each time showMenu runs.
 * showMenu inflates the sheet and adds one row per item. A row tap closes the dialog first and
 * then tells the listener. Changing a setting after showMenu has no effect until showMenu is
 * called again.
 */
package com.norrovel.dating.lib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrovel.dating.lib.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Menu of text rows above a cancel row, at the bottom of the screen or in its centre. With a title
 * the first item is shown as a title that can not be tapped; the listener always gets the index
 * of the tapped item in the full item list.
 */
public class ActionSheetDialog {

    public interface MenuItemClickListener {
        void onItemClick(int itemPosition);
    }

    private Context mContext;
    private Dialog mDialog;
    /**
     * Items pile up across addItems calls and are never cleared.
     */
    private List<String> mItems = new ArrayList<>();
    private String mCancelTitle;
    private String mSubtitle;
    /**
     * This is true by default, so the first item becomes the title unless setNeedTitle(false) is
     * called.
     */
    private boolean isNeedTitle = true;
    private boolean isShowInCenter = false;
    private boolean isCancelableOnTouchOutside = true;
    private MenuItemClickListener mItemClickListener;

    public ActionSheetDialog(Context context) {
        mContext = context;
        mCancelTitle = context.getString(R.string.dialog_cancel);
    }

    public ActionSheetDialog setCancelableOnTouchMenuOutside(boolean cancelable) {
        isCancelableOnTouchOutside = cancelable;
        return this;
    }

    public ActionSheetDialog setCancelButtonTitle(String title) {
        mCancelTitle = title;
        return this;
    }

    public ActionSheetDialog setNeedTitle(boolean needTitle) {
        isNeedTitle = needTitle;
        return this;
    }

    public ActionSheetDialog setShowInCenter(boolean showInCenter) {
        isShowInCenter = showInCenter;
        return this;
    }

    public ActionSheetDialog setSubtitle(String subtitle) {
        mSubtitle = subtitle;
        return this;
    }

    public ActionSheetDialog addItems(String... items) {
        mItems.addAll(Arrays.asList(items));
        return this;
    }

    public ActionSheetDialog setItemClickListener(MenuItemClickListener listener) {
        mItemClickListener = listener;
        return this;
    }

    public boolean isShowing() {
        return mDialog != null && mDialog.isShowing();
    }

    public void showMenu() {
        View root = LayoutInflater.from(mContext).inflate(R.layout.dialog_action_sheet, null);
        TextView tvTitle = (TextView) root.findViewById(R.id.tvActionSheetTitle);
        TextView tvSubtitle = (TextView) root.findViewById(R.id.tvActionSheetSubtitle);
        LinearLayout lnlItems = (LinearLayout) root.findViewById(R.id.lnlActionSheetItems);
        TextView tvCancel = (TextView) root.findViewById(R.id.tvActionSheetCancel);

        int first = 0;
        // With title and items ["Report", "Block", "Delete"], "Report" is the title and the rows
        // are Block (1) and Delete (2). With no items the title stays hidden even when one is
        // wanted.
        if (isNeedTitle && !mItems.isEmpty()) {
            tvTitle.setText(mItems.get(0));
            tvTitle.setVisibility(View.VISIBLE);
            first = 1;
        } else {
            tvTitle.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(mSubtitle)) {
            tvSubtitle.setText(mSubtitle);
            tvSubtitle.setVisibility(View.VISIBLE);
        } else {
            tvSubtitle.setVisibility(View.GONE);
        }

        LayoutInflater inflater = LayoutInflater.from(mContext);
        for (int i = first; i < mItems.size(); i++) {
            TextView tvItem = (TextView) inflater.inflate(R.layout.item_action_sheet, lnlItems, false);
            tvItem.setText(mItems.get(i));
            // position is the index into mItems, not the row index. It is copied to a final local
            // so the click listener can use it.
            final int position = i;
            tvItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog closes before the listener runs, so the listener may open another
                    // dialog or this menu again.
                    dismissMenu();
                    if (mItemClickListener != null) {
                        mItemClickListener.onItemClick(position);
                    }
                }
            });
            lnlItems.addView(tvItem);
        }

        tvCancel.setText(mCancelTitle);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissMenu();
            }
        });

        // Each showMenu makes a fresh Dialog, and isShowing and dismissMenu then refer to that
        // latest one.
        mDialog = new Dialog(mContext, R.style.ActionSheetDialogStyle);
        mDialog.setContentView(root);
        mDialog.setCanceledOnTouchOutside(isCancelableOnTouchOutside);
        Window window = mDialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            // The window spans the full width and sits at the bottom, or in the centre when
            // setShowInCenter(true).
            lp.gravity = isShowInCenter ? Gravity.CENTER : Gravity.BOTTOM;
            window.setAttributes(lp);
        }
        mDialog.show();
    }

    public void dismissMenu() {
        // Does nothing when the menu was never shown or is already closed.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
}
