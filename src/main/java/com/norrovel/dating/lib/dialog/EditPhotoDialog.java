/*
 * Builds a full-screen form from the dialog_edit_photo layout and keeps two derived states in step
 * with it. updateSources recomputes whether the source row shows whenever the bitmap, the edit
 * permission or the moments flag changes. updateCountAndSave recomputes the counter and whether
 * Save is enabled after every text change and every change of bitmap or limit. Callers configure
 * the dialog through setters after construction, and clicks leave only through the callback. Among
 * the buttons, only close ends the dialog itself.
 */
package com.norrovel.dating.lib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrovel.dating.lib.R;

/**
 * Full screen step of the photo selector: shows the picked photo, takes a description and hands
 * both back through EditPhotoDialogCallBack. Another photo can be picked from the source row,
 * which is shown while there is no photo, in moments publishing, or when editing is allowed.
 * The two visibilities given to the constructor (View.VISIBLE or View.GONE) are those of the
 * review tips and of the category field (luxury photos).
 */
public class EditPhotoDialog extends Dialog implements View.OnClickListener {

    /**
     * Save does not close the dialog, so closing after onEditCompleted is left to the receiver,
     * which gets the dialog passed in for that.
     */
    public interface EditPhotoDialogCallBack {
        void onEditCompleted(Dialog dialog, String about);

        /**
         * type: 3 camera, 2 library, 1 Instagram, 0 Facebook.
         */
        void onEditPhoto(int type);
    }

    /**
     * The selector's fragment manager, set by the selector.
     */
    public FragmentManager fragmentManager;
    /**
     * The category typed for a luxury photo when saved, null when there is none.
     */
    public String activityCategory;

    private EditPhotoDialogCallBack mCallBack;
    private Bitmap mBitmap;
    /**
     * Compared with 25 in updateCountAndSave, where a typed text is enough to enable Save without
     * a photo; any other value needs a bitmap.
     */
    private int mUploadPhotoType;
    /**
     * Zero or less means no limit was set: the counter then shows only the length, and no length
     * filter is installed.
     */
    private int mLetterMaxCount;
    /**
     * Either flag keeps the source row visible even after a bitmap is set.
     */
    private boolean canEditPhoto = false;
    private boolean isPublishMomentsStatus = false;

    private View rlEditPhotoHeader;
    private TextView btnEditPhotoSave;
    private ImageView ivEditPhoto;
    private View lnlEditPhotoSources;
    private EditText etEditCategory;
    private EditText etEditPhotoAbout;
    private TextView tvEditPhotoCount;

    public EditPhotoDialog(Context context, EditPhotoDialogCallBack callBack, Bundle fromBundle) {
        // Tips shown and category field hidden by default.
        this(context, callBack, View.VISIBLE, View.GONE, fromBundle);
    }

    public EditPhotoDialog(Context context, EditPhotoDialogCallBack callBack, int tipsVisibility,
                           int categoryVisibility, Bundle fromBundle) {
        super(context, R.style.EditPhotoDialogStyle);
        mCallBack = callBack;
        setContentView(R.layout.dialog_edit_photo);
        // getWindow can return null, hence the check; otherwise the window is stretched to fill
        // the screen in both directions after the content is set.
        Window window = getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        rlEditPhotoHeader = findViewById(R.id.rlEditPhotoHeader);
        btnEditPhotoSave = (TextView) findViewById(R.id.btnEditPhotoSave);
        ivEditPhoto = (ImageView) findViewById(R.id.ivEditPhoto);
        lnlEditPhotoSources = findViewById(R.id.lnlEditPhotoSources);
        etEditCategory = (EditText) findViewById(R.id.etEditCategory);
        etEditPhotoAbout = (EditText) findViewById(R.id.etEditPhotoAbout);
        tvEditPhotoCount = (TextView) findViewById(R.id.tvEditPhotoCount);

        // Any View visibility constant can be passed; both values are applied once and not stored.
        findViewById(R.id.tvEditPhotoTips).setVisibility(tipsVisibility);
        etEditCategory.setVisibility(categoryVisibility);

        // Social sources are offered only where the app has them.
        findViewById(R.id.tvEditFromFacebook).setVisibility(
                context.getResources().getBoolean(R.bool.splash_has_face_book_button) ? View.VISIBLE : View.GONE);
        findViewById(R.id.tvEditFromInstagram).setVisibility(
                context.getResources().getBoolean(R.bool.splash_has_instagram_button) ? View.VISIBLE : View.GONE);

        // All six clickable views share onClick, which tells them apart by view id; a social row
        // hidden with GONE receives no clicks.
        findViewById(R.id.ivEditPhotoClose).setOnClickListener(this);
        btnEditPhotoSave.setOnClickListener(this);
        findViewById(R.id.tvEditFromCamera).setOnClickListener(this);
        findViewById(R.id.tvEditFromLibrary).setOnClickListener(this);
        findViewById(R.id.tvEditFromInstagram).setOnClickListener(this);
        findViewById(R.id.tvEditFromFacebook).setOnClickListener(this);

        etEditPhotoAbout.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Recounts after each edit so the counter and Save state follow the text.
                updateCountAndSave();
            }
        });
        // Sets the starting state: empty text, no bitmap and type 0 give a counter of 0 and a
        // disabled Save.
        updateCountAndSave();
    }

    /**
     * Only stores the type; Save picks it up on the next text, bitmap or limit change, since this
     * setter does not refresh it.
     */
    public void setUploadPhotoType(int uploadPhotoType) {
        mUploadPhotoType = uploadPhotoType;
    }

    /**
     * Takes a string resource id, not text.
     */
    public void setSaveButtonText(int textId) {
        btnEditPhotoSave.setText(textId);
    }

    /**
     * A null bitmap clears and hides the image, which brings back the source row and disables Save
     * unless a type-25 moment has text.
     */
    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        if (bitmap != null) {
            ivEditPhoto.setImageBitmap(bitmap);
            ivEditPhoto.setVisibility(View.VISIBLE);
        } else {
            ivEditPhoto.setImageDrawable(null);
            ivEditPhoto.setVisibility(View.GONE);
        }
        updateSources();
        updateCountAndSave();
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    /**
     * Text already longer than a new limit is not cut, so the counter can read, for example,
     * 150/140.
     */
    public void setLetterMaxCount(int letterMaxCount) {
        mLetterMaxCount = letterMaxCount;
        // Replaces every existing input filter on the field with this one length filter.
        etEditPhotoAbout.setFilters(new InputFilter[]{new InputFilter.LengthFilter(letterMaxCount)});
        updateCountAndSave();
    }

    /**
     * Refreshes only the source row; Save does not depend on this flag.
     */
    public void setCanEditPhoto(boolean canEditPhoto) {
        this.canEditPhoto = canEditPhoto;
        updateSources();
    }

    /**
     * Despite its name, this is a setter with no return value.
     */
    public void isPublishMomentsStatus(boolean isPublishMomentsStatus) {
        this.isPublishMomentsStatus = isPublishMomentsStatus;
        updateSources();
    }

    /**
     * The top bar, under which the selector shows its messages.
     */
    public View getDialogHeader() {
        return rlEditPhotoHeader;
    }

    /**
     * Uses the description field's window token; onClick calls it before each outward callback and
     * before cancel.
     */
    public void closeKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(etEditPhotoAbout.getWindowToken(), 0);
        }
    }

    private void updateSources() {
        // Example: with a bitmap set, canEditPhoto false and no moment, the result is false and
        // the row hides; clearing the bitmap shows it again.
        boolean show = mBitmap == null || canEditPhoto || isPublishMomentsStatus;
        lnlEditPhotoSources.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows "typed/max" and allows Save once there is a photo, or, for a moment, some text.
     */
    private void updateCountAndSave() {
        int length = etEditPhotoAbout.getText().length();
        // With limit 140 and 12 characters typed, the label reads 12/140; with no limit it reads
        // 12.
        tvEditPhotoCount.setText(mLetterMaxCount > 0 ? length + "/" + mLetterMaxCount : String.valueOf(length));
        // The length is taken before trimming, so text made only of spaces enables Save here,
        // while onEditCompleted then receives an empty string.
        boolean textOnlyMoment = mUploadPhotoType == 25 && length > 0;
        btnEditPhotoSave.setEnabled(mBitmap != null || textOnlyMoment);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Goes through cancel, which fires any cancel listener; the back key takes the same path.
        if (id == R.id.ivEditPhotoClose) {
            closeKeyBoard();
            cancel();
        } else if (id == R.id.btnEditPhotoSave) {
            closeKeyBoard();
            // A hidden category field counts as empty even if it holds text, so activityCategory
            // is set before the callback reads it: the trimmed text, or null when blank.
            String category = etEditCategory.getVisibility() == View.VISIBLE
                    ? etEditCategory.getText().toString().trim() : "";
            activityCategory = TextUtils.isEmpty(category) ? null : category;
            if (mCallBack != null) {
                mCallBack.onEditCompleted(this, etEditPhotoAbout.getText().toString().trim());
            }
        } else if (mCallBack != null) {
            closeKeyBoard();
            if (id == R.id.tvEditFromCamera) {
                mCallBack.onEditPhoto(3);
            } else if (id == R.id.tvEditFromLibrary) {
                mCallBack.onEditPhoto(2);
            } else if (id == R.id.tvEditFromInstagram) {
                mCallBack.onEditPhoto(1);
            } else if (id == R.id.tvEditFromFacebook) {
                mCallBack.onEditPhoto(0);
            }
        }
    }
}
