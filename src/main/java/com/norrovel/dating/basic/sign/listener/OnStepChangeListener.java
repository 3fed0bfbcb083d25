/*
 * Callbacks for a stepped sign flow: next and previous view clicks, and step changes.
 */
package com.norrovel.dating.basic.sign.listener;

import android.view.View;

public interface OnStepChangeListener {
	
	public void callNextViewClick(View view);

	public void callPreviousViewClick(View view);

	public void onStepChange(int currentStep);
}
