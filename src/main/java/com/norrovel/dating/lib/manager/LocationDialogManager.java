package com.norrovel.dating.lib.manager;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

import com.norrovel.dating.lib.R;
import com.norrovel.dating.lib.bean.LocationBean;
import com.norrovel.dating.lib.dialog.LocationChooseDialog;

/**
 * Finds the user's location, by GPS or through the location dialog, and hands every chosen
 * location to one LocationDialogChooseItem. The last chosen location seeds the next dialog.
 */
public class LocationDialogManager {

    public interface LocationDialogChooseItem {
        void chooseItem(LocationBean locationBean);
    }

    private Activity mActivity;
    private LocationDialogChooseItem mChooseItem;
    private LocationChooseDialog mDialog;
    /**
     * Starts as an empty bean so the first dialog has something to open on. Every chosen location,
     * from GPS or from the dialog, replaces it.
     */
    private LocationBean mLocationBean = new LocationBean();

    public LocationDialogManager(Activity activity, LocationDialogChooseItem chooseItem) {
        this.mActivity = activity;
        this.mChooseItem = chooseItem;
    }

    /**
     * Looks the location up by GPS and reports it only when one is found.
     */
    public void selectLocationByGPSNoDialog() {
        locateByGPS(false);
    }

    /**
     * Looks the location up by GPS; when none is found the location dialog is opened instead.
     */
    public void selectLocationByGPS() {
        locateByGPS(true);
    }

    public LocationChooseDialog selectLocation() {
        return selectLocation(false, false);
    }

    /**
     * Opens the location dialog on the last chosen location. hasPrevious and hasNext show the
     * step arrows of the dialog; a confirmed choice is reported to the listener.
     */
    public LocationChooseDialog selectLocation(boolean hasPrevious, boolean hasNext) {
        // Only one dialog is kept; an open one is dismissed before the new one is made.
        closeExistDialog();
        final LocationChooseDialog dialog = new LocationChooseDialog(mActivity, mLocationBean);
        dialog.setHasPrevious(hasPrevious);
        dialog.setHasNext(hasNext);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                // Cancel also fires on back or on a touch outside the dialog. Only a dialog with
                // isFinished set reports its location.
                if (dialog.isFinished) {
                    choose(dialog.getmLocationBean());
                }
            }
        });
        mDialog = dialog;
        // When the activity is finishing, the dialog is still made and returned but never shown.
        if (!mActivity.isFinishing()) {
            dialog.show();
        }
        return dialog;
    }

    /**
     * Switches the open location dialog to its state list.
     */
    public void enterStatePage() {
        if (mDialog != null && mDialog.isShowing()) {
            View stateRow = mDialog.findViewById(R.id.state_rl);
            if (stateRow != null && stateRow.getVisibility() == View.VISIBLE) {
                stateRow.performClick();
            }
        }
    }

    public void closeExistDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        // Cleared even when the dialog was not showing, so enterStatePage does nothing until a new
        // dialog opens.
        mDialog = null;
    }

    private void locateByGPS(final boolean dialogOnFailure) {
        LocationCustomManager.getInstance().updateLocation(new LocationCustomManager.onLocationCustomManagerInterface() {
            @Override
            public void onLocationCustomManagerCallBack(int flag, LocationBean locationBean) {
                // A GPS answer that arrives with no listener, or after the activity began
                // finishing, is dropped, and no dialog is opened either.
                if (mChooseItem == null || mActivity.isFinishing()) {
                    return;
                }
                // A location counts as found only when it has a non-empty country.
                if (locationBean != null && !TextUtils.isEmpty(locationBean.getCountry())) {
                    choose(locationBean);
                } else if (dialogOnFailure) {
                    selectLocation();
                }
            }
        });
    }

    private void choose(LocationBean locationBean) {
        mLocationBean = locationBean;
        if (mChooseItem != null) {
            mChooseItem.chooseItem(locationBean);
        }
    }
}
