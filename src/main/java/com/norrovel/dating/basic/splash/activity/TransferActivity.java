/*
 * Routes the app on each resume: with no usable saved credentials, or with a conflicted session,
 * it goes to Splash; otherwise it restarts the server login and goes to Main. When has_start_page
 * is set, both the Splash path for missing credentials and the Main path go through StartPage. It
 * finishes itself after routing, so it does not stay on screen.
 */
package com.norrovel.dating.basic.splash.activity;

import android.os.Bundle;
import android.text.TextUtils;

import com.norrovel.dating.basic.R;
import com.norrovel.dating.lib.app.BaseActivity;
import com.norrovel.dating.lib.bean.profile.UserBean;
import com.norrovel.dating.lib.config.ACacheKeyConfig;
import com.norrovel.dating.lib.config.ActivityIntentConfig;
import com.norrovel.dating.lib.config.IntentExtraDataKeyConfig;
import com.norrovel.dating.lib.http.RestClient;
import com.norrovel.dating.lib.service.StartServiceType;
import com.norrovel.dating.lib.utils.ActivityUtils;
import com.norrovel.dating.lib.utils.ViewUtils;

public class TransferActivity extends BaseActivity implements
		ActivityIntentConfig, IntentExtraDataKeyConfig,ACacheKeyConfig {

	@Override
	public void initUI() {
	}

	@Override
	protected void onResume() {
		super.onResume();
		initParams();
	}

	private void initParams() {
		// Credentials are unusable when the user, password or username is missing, or when the jid
		// fails the check in isJIDException.
		if (getUser_2() == null
				|| TextUtils.isEmpty(getUser_2().getPassword())
				|| TextUtils.isEmpty(getUser_2().getUsername())
				|| isJIDException(getUser_2())) {
			if (ViewUtils.getBoolean(R.bool.has_start_page)) {// 如果app有开场界面
				Bundle bundle = new Bundle();
				bundle.putString("extra_target_open_page", "Splash");
				openPage("StartPage", bundle);
			} else {
				openPage("Splash");
			}
		} else {
			if (getUser_2().isConflict()) {
				openPage("Splash");
			} else {
				RestClient.login(StartServiceType.TYPE.RESTART.toString());

				if (ViewUtils.getBoolean(R.bool.has_start_page)) {// 如果app有开场界面
					Bundle bundle = new Bundle();
					bundle.putString("extra_target_open_page", "Main");
					openPage("StartPage", bundle);
				} else {
					boolean isAppSupportPatternLock = ViewUtils
							.getBoolean(R.bool.app_support_pattern_lock);

					ActivityUtils.getInstance().openPageMain(mContext,
							isAppSupportPatternLock);
				}
			}
		}
		finish();
	}
	
	/**
	 * Returns true, meaning unusable, for a null user, an empty jid or a jid without an @; for
	 * example, name@host gives false.
	 */
	private boolean isJIDException(UserBean user) {
		boolean flag = true;
		if (user != null) {
			String jid = user.getJid();
			if (!TextUtils.isEmpty(jid) && jid.contains("@")) {
				flag = false;
			}
		}
		return flag;
	}
}
