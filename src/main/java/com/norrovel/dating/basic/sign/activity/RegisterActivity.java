package com.norrovel.dating.basic.sign.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;

import com.norrovel.dating.basic.R;
import com.norrovel.dating.basic.sign.fragment.StepOneFragment;
import com.norrovel.dating.basic.sign.fragment.StepThreeFragment;
import com.norrovel.dating.basic.sign.fragment.StepTwoFragment;
import com.norrovel.dating.basic.sign.listener.OnStepChangeListener;
import com.norrovel.dating.lib.app.BaseActivity;
import com.norrovel.dating.lib.viewinject.annotation.BindLayoutById;
import com.norrovel.dating.lib.widget.BeautyTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Registration host: step one (genders and age range), step two (own details), step three
 * (account). Each step tells the host when it is done; next/previous field clicks open the
 * neighbouring field's picker.
 */
@BindLayoutById(layoutId = "activity_register")
public class RegisterActivity extends BaseActivity implements OnStepChangeListener {

    /**
     * Step codes. onStepChange receives these same values, 0 or 1, for the step just finished.
     */
    private static final int STEP_ONE = 0;
    private static final int STEP_TWO = 1;
    private static final int STEP_THREE = 2;

    private int currentStep = STEP_ONE;
    private Fragment currentFragment;

    @Override
    protected void initUI() {
        showStep(STEP_ONE);
    }

    /**
     * Any value other than STEP_TWO or STEP_THREE shows step one. Each call builds a new fragment,
     * so a step reached again with back starts with fresh fields.
     */
    private void showStep(int step) {
        Fragment fragment;
        if (step == STEP_TWO) {
            fragment = new StepTwoFragment();
        } else if (step == STEP_THREE) {
            fragment = new StepThreeFragment();
        } else {
            fragment = new StepOneFragment();
        }
        currentStep = step;
        currentFragment = fragment;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.flRegisterContent, fragment);
        // The switch goes through even after the activity state is saved, but it may then be lost
        // on restore.
        transaction.commitAllowingStateLoss();
    }

    /**
     * currentStep is the step that was just completed: 0 leads to step two, 1 to step three.
     */
    @Override
    public void onStepChange(int currentStep) {
        closeKeyBoard();
        // Finishing step three, or any other value, changes no step here.
        if (currentStep == STEP_ONE) {
            showStep(STEP_TWO);
        } else if (currentStep == STEP_TWO) {
            showStep(STEP_THREE);
        }
    }

    @Override
    public void callNextViewClick(View view) {
        View next = findNeighbourField(view, 1);
        if (next != null) {
            next.performClick();
        }
    }

    @Override
    public void callPreviousViewClick(View view) {
        View previous = findNeighbourField(view, -1);
        if (previous != null) {
            previous.performClick();
        }
    }

    /**
     * The fields of a step are its shown BeautyTextViews, in layout order; offset 1 gives the one
     * after view, -1 the one before it, null at either end.
     */
    private View findNeighbourField(View view, int offset) {
        // Returns null while the step has no view yet, or when no view was given.
        if (currentFragment == null || currentFragment.getView() == null || view == null) {
            return null;
        }
        List<View> fields = new ArrayList<>();
        collectFields(currentFragment.getView(), fields);
        // The view must be one of the collected fields. A hidden, disabled or unrelated view gives
        // null.
        int index = fields.indexOf(view);
        if (index < 0) {
            return null;
        }
        int target = index + offset;
        if (target < 0 || target >= fields.size()) {
            return null;
        }
        return fields.get(target);
    }

    private void collectFields(View root, List<View> fields) {
        // A hidden view is skipped together with all its children, so fields inside a hidden group
        // are never stepped to.
        if (root.getVisibility() != View.VISIBLE) {
            return;
        }
        // A BeautyTextView ends the search on its branch and its children are not visited.
        // Disabled ones are left out of the order.
        if (root instanceof BeautyTextView) {
            if (root.isEnabled()) {
                fields.add(root);
            }
            return;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectFields(group.getChildAt(i), fields);
            }
        }
    }

    /**
     * Back goes to the previous step; from the first step it leaves registration for the splash.
     */
    @Override
    public void onBackPressed() {
        if (currentStep == STEP_THREE) {
            showStep(STEP_TWO);
        } else if (currentStep == STEP_TWO) {
            showStep(STEP_ONE);
        } else {
            openPage("Splash");
            finish();
        }
    }
}
