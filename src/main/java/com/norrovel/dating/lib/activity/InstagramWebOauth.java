package com.norrovel.dating.lib.activity;

import android.app.Activity;
import android.os.Bundle;

import com.norrovel.dating.lib.event.FbAndInsCloseActivityEvent;
import com.norrovel.dating.lib.utils.EventUtils;

/**
 * Instagram import for the photo selector. The app has no Instagram sign-in, so the import ends at
 * once as cancelled and the selector is told through FbAndInsCloseActivityEvent.
 */
public class InstagramWebOauth extends Activity {

    /**
     * Not one of the selector's error codes, so the selector simply closes.
     */
    private static final int IMPORT_CANCELLED = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Whatever started it, the page reports a cancel and finishes within onCreate without
        // showing anything.
        EventUtils.post(new FbAndInsCloseActivityEvent(IMPORT_CANCELLED));
        finish();
    }
}
