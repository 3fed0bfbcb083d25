/*
 * The constructor wires five rows to onClick and keeps the views that the setters change.
 * setTvDesc, setCanSkip and the two social setters adjust the content. onClick maps the row to a
 * source id, dismisses, and only then calls the listener, so the listener runs with the dialog
 * already dismissed. These ids differ from EditPhotoDialog's source numbers, where camera is 3 and
 * library is 2, so callers of the two map them separately.
 */
package com.norrovel.dating.lib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.norrovel.dating.lib.R;

/**
 * Centre dialog that asks for a photo and offers its sources. The listener gets the source's
 * id: 0 library, 1 camera, 2 Facebook, 3 Instagram. "Skip" only closes the dialog.
 */
public class UploadPhotoDialog extends Dialog implements View.OnClickListener {

    public interface OnItemListener {
        void onItemClicked(Dialog dialog, int itemId);
    }

    private TextView tvDesc;
    private View tvFromFacebook;
    private View tvFromInstagram;
    /**
     * Shown by default; setCanSkip can hide it.
     */
    private View tvSkip;
    private OnItemListener mItemListener;

    public UploadPhotoDialog(Context context) {
        super(context, R.style.CustomAlertDialogStyle);
        setContentView(R.layout.dialog_upload_photo);
        tvDesc = (TextView) findViewById(R.id.tvUploadDesc);
        tvFromFacebook = findViewById(R.id.tvFromFacebook);
        tvFromInstagram = findViewById(R.id.tvFromInstagram);
        tvSkip = findViewById(R.id.tvSkip);
        findViewById(R.id.tvFromLibrary).setOnClickListener(this);
        findViewById(R.id.tvFromCamera).setOnClickListener(this);
        tvFromFacebook.setOnClickListener(this);
        tvFromInstagram.setOnClickListener(this);
        tvSkip.setOnClickListener(this);
    }

    public void setTvDesc(String desc) {
        // Null or empty hides the description.
        tvDesc.setText(desc);
        tvDesc.setVisibility(TextUtils.isEmpty(desc) ? View.GONE : View.VISIBLE);
    }

    public void setItemListener(OnItemListener listener) {
        mItemListener = listener;
    }

    public void setCanSkip(boolean canSkip) {
        tvSkip.setVisibility(canSkip ? View.VISIBLE : View.GONE);
    }

    public void setCanFromFacebook(boolean canFromFacebook) {
        tvFromFacebook.setVisibility(canFromFacebook ? View.VISIBLE : View.GONE);
    }

    public void setCanFromInstagram(boolean canFromInstagram) {
        tvFromInstagram.setVisibility(canFromInstagram ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // -1 is left for the skip row, the only other view wired to onClick, so skip reaches
        // dismiss but not the listener.
        int itemId = -1;
        if (id == R.id.tvFromLibrary) {
            itemId = 0;
        } else if (id == R.id.tvFromCamera) {
            itemId = 1;
        } else if (id == R.id.tvFromFacebook) {
            itemId = 2;
        } else if (id == R.id.tvFromInstagram) {
            itemId = 3;
        }
        // Dismisses whatever was clicked, even when no listener is set.
        dismiss();
        if (itemId != -1 && mItemListener != null) {
            mItemListener.onItemClicked(this, itemId);
        }
    }
}
