/*
 * Shows the favorites screen by placing one FavFragmentAries into the fave_container view of the
 * bound layout when initUI runs; the toolbar setup hook is left empty.
 */
package com.norrovel.dating.connection.activity;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.norrovel.dating.connection.R;
import com.norrovel.dating.connection.fragment.aries.FavFragmentAries;
import com.norrovel.dating.lib.app.ToolbarActivity;
import com.norrovel.dating.lib.viewinject.annotation.BindLayoutById;

@BindLayoutById(layoutId = "actvity_fave")
public class FavActivity extends ToolbarActivity {

    @Override
    protected void initTopBar() {

    }

    @Override
    protected void initUI() {
        FavFragmentAries fragmentAries=new FavFragmentAries();
        FragmentManager fm=getSupportFragmentManager();
        FragmentTransaction fragmentTransaction=fm.beginTransaction();
        fragmentTransaction.add(R.id.fave_container,fragmentAries);
        // Committing with state loss allowed lets the add go through even after the activity's
        // state has been saved, though the transaction may then not survive a restore.
        fragmentTransaction.commitAllowingStateLoss();

    }
}
