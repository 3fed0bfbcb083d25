package com.norrovel.dating.basic.profile.activity;

import com.norrovel.dating.basic.R;
import com.norrovel.dating.basic.profile.fragment.MyProfileFragment;
import com.norrovel.dating.lib.app.ToolbarActivity;
import com.norrovel.dating.lib.viewinject.annotation.BindLayoutById;

/**
 * My profile opened outside Main (my avatar in a chat, my row in a chat room): the page MyProfile
 * on a screen of its own, without its settings button.
 */
@BindLayoutById(layoutId = "activity_my_profile")
public class MyProfileActivity extends ToolbarActivity {

    @Override
    protected void initTopBar() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    protected void initUI() {
        // false leaves out the settings button. Allowing state loss lets the commit run after the
        // state was saved, instead of throwing.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.flMyProfileContent, new MyProfileFragment(false)).commitAllowingStateLoss();
    }
}
