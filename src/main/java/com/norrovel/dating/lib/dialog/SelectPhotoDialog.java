/*
 * Three public constructors funnel into one private one, which shows or hides the delete and skip
 * rows, sends all five row clicks to onClick and pins the window to the bottom at full width.
 * onClick maps the clicked view to an item number and passes it to the listener, which decides
 * whether and how to close. Without a listener, a click cancels the dialog, and the cancel
 * listener then finishes the activity when the context is one.
 */
package com.norrovel.dating.lib.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.norrovel.dating.lib.R;

/**
 * Bottom sheet of the photo selector. The listener gets the row: 0 take a photo, 1 choose from
 * the library, 2 delete, 3 cancel, 4 skip. The selector lives only for this choice, so cancelling
 * the dialog also finishes its activity; cancelOnlyDialog closes the dialog alone.
 */
public class SelectPhotoDialog extends Dialog implements View.OnClickListener {

    public interface OnItemListener {
        void onItemClicked(Dialog dialog, int item);
    }

    private TextView tvTitle;
    private OnItemListener mItemListener;

    public SelectPhotoDialog(Context context) {
        // Default theme, with no delete or skip row.
        this(context, R.style.ActionSheetDialogStyle, false, false);
    }

    public SelectPhotoDialog(Context context, boolean canDelete, boolean canSkip) {
        this(context, R.style.ActionSheetDialogStyle, canDelete, canSkip);
    }

    /**
     * Custom theme; the skip row is always hidden.
     */
    public SelectPhotoDialog(Context context, int theme, boolean canDelete) {
        this(context, theme, canDelete, false);
    }

    /**
     * context is final because the cancel listener captures it.
     */
    private SelectPhotoDialog(final Context context, int theme, boolean canDelete, boolean canSkip) {
        super(context, theme);
        setContentView(R.layout.dialog_select_photo);
        tvTitle = (TextView) findViewById(R.id.tvSelectPhotoTitle);
        findViewById(R.id.tvTakePhoto).setOnClickListener(this);
        findViewById(R.id.tvChooseLibrary).setOnClickListener(this);
        findViewById(R.id.tvCancel).setOnClickListener(this);
        View tvDelete = findViewById(R.id.tvDeletePhoto);
        tvDelete.setVisibility(canDelete ? View.VISIBLE : View.GONE);
        tvDelete.setOnClickListener(this);
        View tvSkip = findViewById(R.id.tvSkipPhoto);
        tvSkip.setVisibility(canSkip ? View.VISIBLE : View.GONE);
        tvSkip.setOnClickListener(this);

        Window window = getWindow();
        if (window != null) {
            // Changes to lp take effect only once written back with setAttributes.
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.gravity = Gravity.BOTTOM;
            window.setAttributes(lp);
        }
        // Every cancel path, such as the back key or the fallback in onClick, finishes the host
        // activity; dismiss does not fire this listener.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (context instanceof Activity) {
                    ((Activity) context).finish();
                }
            }
        });
    }

    @Override
    public void setTitle(CharSequence title) {
        tvTitle.setText(title);
        tvTitle.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }

    public void setItemListener(OnItemListener listener) {
        mItemListener = listener;
    }

    /**
     * Closes the dialog and leaves the activity running.
     */
    public void cancelOnlyDialog() {
        // Unlike cancel, dismiss does not fire the cancel listener, which is why the activity
        // survives.
        dismiss();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        int item;
        if (id == R.id.tvTakePhoto) {
            item = 0;
        } else if (id == R.id.tvChooseLibrary) {
            item = 1;
        } else if (id == R.id.tvDeletePhoto) {
            item = 2;
        } else if (id == R.id.tvSkipPhoto) {
            item = 4;
        } else {
            item = 3;
        }
        // With a listener set, nothing here closes the dialog, not even for 3; the listener must
        // call cancel, cancelOnlyDialog or dismiss.
        if (mItemListener != null) {
            mItemListener.onItemClicked(this, item);
        } else {
            cancel();
        }
    }
}
