package com.norrovel.dating.lib.activity;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.norrovel.dating.lib.event.FbAndInsCloseActivityEvent;
import com.norrovel.dating.lib.utils.EventUtils;

/**
 * Facebook sign-in page. Sign-in goes through the Facebook SDK's token: with a current, unexpired
 * token the page ends with RESULT_OK and the caller goes on with its Graph request; without one
 * the sign-in counts as cancelled (RESULT_CANCELED).
 * Opened without a result request, it is the photo selector's Facebook import: the selector is
 * told through FbAndInsCloseActivityEvent that no photo came (4041, no Facebook photos, when
 * signed in; a plain close otherwise).
 */
public class FbOauthActivity extends Activity {

    /**
     * Not one of the selector's error codes, so the selector simply closes.
     */
    private static final int IMPORT_CANCELLED = 0;
    private static final int NO_FACEBOOK_PHOTOS = 4041;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AccessToken token = AccessToken.getCurrentAccessToken();
        // An expired token counts as signed out, so a stale session never ends with RESULT_OK.
        boolean signedIn = token != null && !token.isExpired();

        // getCallingActivity is null when the page was started without startActivityForResult. No
        // result would be read then, so the selector is told by event instead.
        if (getCallingActivity() == null) {
            EventUtils.post(new FbAndInsCloseActivityEvent(signedIn ? NO_FACEBOOK_PHOTOS : IMPORT_CANCELLED));
        } else {
            setResult(signedIn ? RESULT_OK : RESULT_CANCELED);
        }
        // The page shows nothing and always finishes in onCreate.
        finish();
    }
}
