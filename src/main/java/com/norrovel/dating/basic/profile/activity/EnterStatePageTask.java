/*
 * Runnable that, when run, tells the activity's location dialog manager to enter its state page.
 */
package com.norrovel.dating.basic.profile.activity;

class EnterStatePageTask implements Runnable {
    final MyProfileEditActivity activity;

    EnterStatePageTask(MyProfileEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.locationDialogManager.enterStatePage();
    }
}
