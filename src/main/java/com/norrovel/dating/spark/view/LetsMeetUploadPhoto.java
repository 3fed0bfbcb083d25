package com.norrovel.dating.spark.view;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.norrovel.dating.lib.utils.UploadPhotoUtil;
import com.norrovel.dating.lib.utils.ViewUtils;
import com.norrovel.dating.spark.R;

/**
 * Asks for a main photo before the spark game can be played. The upload is marked as coming
 * from "letmeet", so the spark page can tell it apart when it succeeds.
 */
public class LetsMeetUploadPhoto extends FrameLayout implements View.OnClickListener {

    public LetsMeetUploadPhoto(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_letsmeet_upload_photo, this, true);
        findViewById(R.id.btnUploadPhoto).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // isFastClick() filters out a quick second tap, so one tap opens one dialog.
        if (v.getId() == R.id.btnUploadPhoto && !ViewUtils.isFastClick()) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("UploadPhotoWithoutDesc", true);
            // The class note says the spark page recognises its own upload by this value, so the
            // key and value must keep their exact spelling.
            bundle.putString("UploadPhotoFrom", "letmeet");
            UploadPhotoUtil.showUploadPhotoDialog(getContext(), bundle);
        }
    }
}
