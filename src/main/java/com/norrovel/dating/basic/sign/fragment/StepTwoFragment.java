/*
 * Runs the second sign-up step, where the member picks age, region, living-with, ethnicity,
 * income, body type, bike type and height, and writes each pick into the shared RegisterBean
 * singleton. Each required row has a "None" flag that starts true. viewCreated clears the flag for
 * rows that resource booleans switch off, and each picker callback resets its flag from the row's
 * display result before setCanClickAble recomputes whether Continue is enabled. Picker callbacks
 * also ask the host, through OnStepChangeListener, to open the next or previous row. Region data
 * comes from LocationDialogManager, which starts a silent GPS lookup when the view is created if
 * GPS is on.
 */
package com.norrovel.dating.basic.sign.fragment;

import android.Manifest;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.norrovel.dating.basic.R;
import com.norrovel.dating.basic.model.RegisterBean;
import com.norrovel.dating.basic.sign.dialog.AgePickDialog;
import com.norrovel.dating.basic.sign.listener.OnStepChangeListener;
import com.norrovel.dating.lib.analysis.AnalyticsHelper;
import com.norrovel.dating.lib.app.BaseActivity;
import com.norrovel.dating.lib.app.BaseFragment;
import com.norrovel.dating.lib.app.BasePermissionListener;
import com.norrovel.dating.lib.bean.LocationBean;
import com.norrovel.dating.lib.bean.facebook.FacebookBean;
import com.norrovel.dating.lib.config.ActivityIntentConfig;
import com.norrovel.dating.lib.config.IntentExtraDataKeyConfig;
import com.norrovel.dating.lib.dialog.LocationChooseDialog;
import com.norrovel.dating.lib.manager.LocationCustomManager;
import com.norrovel.dating.lib.manager.LocationDialogManager;
import com.norrovel.dating.lib.mustache.listener.OnMustacheDataPickedListener;
import com.norrovel.dating.lib.mustache.manager.MustacheManager;
import com.norrovel.dating.lib.utils.StringUtils;
import com.norrovel.dating.lib.utils.ToastUtils;
import com.norrovel.dating.lib.utils.Utils;
import com.norrovel.dating.lib.utils.ViewUtils;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;
import com.norrovel.dating.lib.viewinject.annotation.OnClickEvent;
import com.norrovel.dating.lib.widget.BeautyTextView;

import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The host activity must implement OnStepChangeListener, because every picker callback and the
 * Continue button report through callBack.
 */
public class StepTwoFragment extends BaseFragment implements View.OnClickListener, ActivityIntentConfig, IntentExtraDataKeyConfig {

    @BindViewById
    private BeautyTextView btvOwnAge;
    @BindViewById
    private BeautyTextView btvRegion;
    @BindViewById
    private Button btnContinue;
    @BindViewById
    private BeautyTextView btvLivingWith;
    @BindViewById
    private BeautyTextView btvEthnicity;
    @BindViewById
    private BeautyTextView btvIncome;
    @BindViewById
    private BeautyTextView btvBodyType;
    @BindViewById
    private BeautyTextView btvBikeType;
    @BindViewById
    private BeautyTextView btvHeight;

    /**
     * Each flag stays true while its row still lacks a value, and any true flag keeps Continue
     * disabled. Rows hidden by configuration set their flag to false so they never block the step.
     * Body type has no flag at all.
     */
    private boolean isBikeTypeNone = true;
    private boolean isBirthdayNone = true;
    private boolean isEthnicityNone = true;
    private boolean isRegionNone = true;
    private boolean isLivingWithNone = true;
    private boolean isIncomeNone = true;
    private boolean isHeightNone = true;

    /**
     * These hold the last picked keys so the ethnicity and height pickers can preselect them.
     * onResume clears the shared manager's selection for both, so only these fields carry the
     * choice across a resume.
     */
    private String ethnicityKey = "";
    private String heightKey = "";
    /**
     * This is the shared picker data source, taken from its singleton once per fragment instance
     * in the constructor.
     */
    private MustacheManager mMustacheManager;
    /**
     * This is kept only so onStop can close the chooser's soft keyboard; it is set only when
     * pickRegion opens the chooser dialog.
     */
    private LocationChooseDialog locationChooseDialog;
    /**
     * This is set in onAttach and cleared in onDetach and onDestroy. If the host does not
     * implement the interface, the cast failure is caught and this stays null.
     */
    private OnStepChangeListener callBack;
    private LocationDialogManager locationDialogManager;

    public StepTwoFragment() {
        mMustacheManager = MustacheManager.getInstance();
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        try {
            // The cast is the only way the fragment obtains its step listener.
            callBack = (OnStepChangeListener) activity;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_register_step_two, container, false);
    }

    @Override
    protected void viewCreated(View view, Bundle savedInstanceState) {
        // Every flag is still true at this point, so this first call disables Continue. Later
        // calls re-evaluate it after the hidden rows have cleared their flags.
        btvLivingWith.setClickable(true);
        btvRegion.setSingleLine(true);
        btvRegion.setClickable(true);
        setCanClickAble();
        // The living-with row stays visible if either resource boolean is true; it is hidden only
        // when both are false.
        if (!ViewUtils.getBoolean(R.bool.profile_living_with) && !ViewUtils.getBoolean(R.bool.has_my_role)) {
            btvLivingWith.setVisibility(View.GONE);
            isLivingWithNone = false;
        }
        if (!ViewUtils.getBoolean(R.bool.app_register_need_ethnicity)) {
            btvEthnicity.setVisibility(View.GONE);
            isEthnicityNone = false;
        }
        if (!ViewUtils.getBoolean(R.bool.app_register_need_height)) {
            btvHeight.setVisibility(View.GONE);
            isHeightNone = false;
        }
        // The income row is the only one that is made visible on demand. When income is not
        // needed, only the flag is cleared and the view is left alone.
        if (ViewUtils.getBoolean(R.bool.app_register_need_income)) {
            btvIncome.setVisibility(View.VISIBLE);
        } else {
            isIncomeNone = false;
        }
        // Hiding body type touches no flag, because body type never blocks Continue.
        if (!ViewUtils.getBoolean(R.bool.app_support_weight)) {
            btvBodyType.setVisibility(View.GONE);
        }
        if (!ViewUtils.getBoolean(R.bool.app_need_bike_type)) {
            btvBikeType.setVisibility(View.GONE);
            isBikeTypeNone = false;
        }
        //定位
        if (locationDialogManager == null) {
            locationDialogManager = new LocationDialogManager(mActivity, new LocationDialogManager.LocationDialogChooseItem() {
                @Override
                public void chooseItem(LocationBean locationBean) {
                    // When the chosen location has no country, region becomes missing only if no
                    // country name is stored yet, so an earlier valid region survives an empty
                    // result. Any non-empty country copies every location field into RegisterBean
                    // and refreshes the row and the button.
                    RegisterBean registerBean = RegisterBean.getInstance();
                    if (TextUtils.isEmpty(locationBean.getCountry())) {
                        if (TextUtils.isEmpty(registerBean.getCountryName())) {
                            isRegionNone = true;
                        }
                    } else {
                        isRegionNone = false;
                        registerBean.setCountry(locationBean.getCountry());
                        registerBean.setCountryName(locationBean.getCountry_name());
                        registerBean.setCountryShortName(locationBean.getCountry_short_name());
                        registerBean.setState(locationBean.getState());
                        registerBean.setStateName(locationBean.getState_name());
                        registerBean.setStateShortName(locationBean.getState_short_name());
                        registerBean.setCity(locationBean.getCity());
                        registerBean.setCityName(locationBean.getCity_name());
                        registerBean.setGps_zip(locationBean.getZip_code());
                        registerBean.setGps_lat(locationBean.getGps_latitude());
                        registerBean.setGps_lon(locationBean.getGps_longitude());
                        showRegion(registerBean);
                        setCanClickAble();
                    }
                }
            });
        }
        // With GPS on, a location is fetched without any dialog and the result arrives in
        // chooseItem above, so the region can be filled before the member taps it.
        if(Utils.isGPSOpen(getContext())){
            locationDialogManager.selectLocationByGPSNoDialog();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mActivity != null) {
            // This re-runs on every resume: it reapplies the Facebook birthday, rebuilds the
            // living-with text, and then clears four shared picker selections.
            RegisterBean registerBean = RegisterBean.getInstance();

            String birthdayStr = FacebookBean.getInstance().getBirthday();
            // Only a whole birthday is read. Facebook may give only the year ("1990") or only
            // month and day ("07/15"); then the age is left for the member to pick.
            if (!"".equals(birthdayStr) && !TextUtils.isEmpty(birthdayStr) && birthdayStr.length() == 10) {
                // Facebook birthday is read as fixed positions: month from the first two
                // characters, year from the last four, day from the two before the separator and
                // year. For "07/15/1990": month 7, day 15, year 1990.
                int month = Integer.parseInt(birthdayStr.substring(0, 2));
                int year = Integer.parseInt(birthdayStr.substring(birthdayStr.length() - 4, birthdayStr.length()));
                int day = Integer.parseInt(birthdayStr.substring(birthdayStr.length() - 7, birthdayStr.length() - 5));
                registerBean.setAge_year("" + year);
                registerBean.setAge_month("" + month);
                registerBean.setAge_day("" + day);

                isBirthdayNone = false;
                // The flag takes its value from showContent's return. If calculateAge throws,
                // birthday is marked missing even though the year, month and day were already
                // stored.
                try {
                    Integer age = Utils.calculateAge(year, month, day);
                    registerBean.setAge(age);
                    isBirthdayNone = btvOwnAge.showContent(age + "", false);
                } catch (Exception e) {
                    isBirthdayNone = true;
                }
            }
            // The stored living-with total is written into the picker as text and then parsed back
            // to an int to build the row text. For example, a total of 0 becomes "0" and then 0.
            mMustacheManager.getDisability().selected = registerBean.liveWithTotal + "";
            String tempLivingWith = mMustacheManager.getDisability().getAllMustacheDataSingleLine(Integer.parseInt(mMustacheManager.getDisability().selected), ";", "");
            btvLivingWith.showContent(StringUtils.liveWithNoParenthese(tempLivingWith), false);
            setCanClickAble();
            // This clears the shared manager's selections for four pickers. Ethnicity and height
            // get their choice back from ethnicityKey and heightKey when their pickers open, while
            // body type and income start empty.
            mMustacheManager.getBodyType().selected = "";
            mMustacheManager.getEthnicity().selected = "";
            mMustacheManager.getIncome().selected = "";
            mMustacheManager.getHeight().selected = "";
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    @OnClickEvent(ids = {"btvBikeType", "btvOwnAge", "btvEthnicity", "btvRegion", "btnContinue", "btvLivingWith", "btvIncome", "btvBodyType", "btvHeight"})
    public void onClick(View v) {

        // Taps are ignored when the fragment has no activity, and also during rapid repeat taps,
        // so a double tap cannot open two dialogs or advance the step twice.
        if (mActivity == null || ViewUtils.isFastClick()) {
            return;
        }
        int id = v.getId();
        if (id == R.id.btnContinue) {
            // Continue checks its own set of flags, separate from the button's enabled state. Only
            // when none of those flags is set does it log the event and report step change 1 to
            // the host.
            if (isBirthdayNone || isEthnicityNone || isRegionNone || isLivingWithNone || isBikeTypeNone || isIncomeNone) {
                return;
            }
            AnalyticsHelper.logEvent("Button_Continue_RS2");
            callBack.onStepChange(1);
        } else if (id == R.id.btvOwnAge) {
            pickOwnAge();
        } else if (id == R.id.btvEthnicity) {
            pickEthnicity();
        } else if (id == R.id.btvHeight) {
            pickHeight();
        } else if (id == R.id.btvRegion) {
            // Both branches ask for fine and coarse location permission and open the region picker
            // when it is granted. Only the branch used when location selection is allowed in
            // registration overrides onDenied, where a denial still opens manual selection.
            if (!ViewUtils.getBoolean(R.bool.app_can_select_location_in_reg)) {
                BaseActivity baseActivity = (BaseActivity) getActivity();
                baseActivity.requestRunTimePermission(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission
                        .ACCESS_COARSE_LOCATION}, new BasePermissionListener(getContext()) {
                    @Override
                    public void onGranted() {
                        pickRegion();
                    }

                    @Override
                    public void onLessTarget() {
                        pickRegion();
                    }

                    @Override
                    public void onGranted(List<String> grantedPermission) {
                    }
                });
            } else {
                BaseActivity baseActivity = (BaseActivity) getActivity();
                baseActivity.requestRunTimePermission(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission
                        .ACCESS_COARSE_LOCATION}, new BasePermissionListener(getContext()) {
                    @Override
                    public void onGranted() {
                        pickRegion();
                    }

                    @Override
                    public void onLessTarget() {
                        pickRegion();
                    }

                    @Override
                    public void onDenied(List<String> deniedPermission) {
                        // On denial, manual location selection is opened before pickRegion runs.
                        locationDialogManager.selectLocation();
                        pickRegion();
                    }

                    @Override
                    public void onGranted(List<String> grantedPermission) {
                    }
                });
            }
        } else if (id == R.id.btvLivingWith) {
            pickLivingWith();
        } else if (id == R.id.btvIncome) {
            pickIncome();
        } else if (id == R.id.btvBodyType) {
            pickBodyType();
        } else if (id == R.id.btvBikeType) {
            pickBikeType();
        }
    }

    private void pickOwnAge() {
        AnalyticsHelper.logEvent("Button_Birthday_RS2");
        // The picked value is applied in one of two ways. When showOldVal is true, the previous
        // value is kept and focus stays on this row. Otherwise the new value is stored and the
        // host is asked to move on to the next row.
        AgePickDialog agePickDialog = AgePickDialog.getInstance(false, true);
        agePickDialog.setListener(new AgePickDialog.OnDataPickedListener() {
            @Override
            public void onDataPicked(int oldVal, int newVal, boolean showOldVal) {
                if (showOldVal) {
                    RegisterBean.getInstance().setAge(oldVal);
                    setCurrentAge(oldVal);
                    isBirthdayNone = btvOwnAge.showContent(oldVal + "", false);
                } else {
                    RegisterBean.getInstance().setAge(newVal);
                    setCurrentAge(newVal);
                    isBirthdayNone = btvOwnAge.showContent(newVal + "", false);
                    callBack.callNextViewClick(btvOwnAge);
                }
                setCanClickAble();
            }
        });
        agePickDialog.show(getFragmentManager(), "AgePickDialog");
    }

    private void pickEthnicity() {
        AnalyticsHelper.logEvent("Button_Ethnicity_RS2");
        // ethnicityKey preselects the last choice, because onResume wiped the manager's own
        // selection.
        mMustacheManager.getEthnicity().setSelected(ethnicityKey).showDataPickDialog(getFragmentManager(), R.string.label_ethnicity, false,
                new OnMustacheDataPickedListener() {
                    @Override
                    public void onMustacheDataPicked(Set<Map.Entry<String, String>> selectDataSet, String selectKeys, String selectValues, int selectKeysTotal) {
                        RegisterBean.getInstance().setEthnicity(selectKeys);
                        ethnicityKey = selectKeys;
                        // An empty key set clears the row, and noContent's return becomes the
                        // flag, so an emptied pick blocks Continue again.
                        if (!"".equals(RegisterBean.getInstance().getEthnicity()) && !TextUtils.isEmpty(RegisterBean.getInstance().getEthnicity())) {
                            isEthnicityNone = btvEthnicity.showContent(selectValues, false);
                        } else {
                            isEthnicityNone = btvEthnicity.noContent();
                        }
                        setCanClickAble();
                        callBack.callNextViewClick(btvEthnicity);
                    }

                    @Override
                    public void back() {
                        callBack.callPreviousViewClick(btvEthnicity);
                    }
                }, true, true);
    }

    private void pickHeight() {
        AnalyticsHelper.logEvent("Button_Height_RS2");
        mMustacheManager.getHeight().setSelected(heightKey).showDataPickDialog(getFragmentManager(), R.string.label_height, false,
                new OnMustacheDataPickedListener() {
                    @Override
                    public void onMustacheDataPicked(Set<Map.Entry<String, String>> selectDataSet, String selectKeys, String selectValues, int selectKeysTotal) {
                        RegisterBean.getInstance().setHeight(selectKeys);
                        heightKey = selectKeys;
                        // This mirrors ethnicity. heightKey is kept for preselection, and an empty
                        // pick clears the row.
                        if (!"".equals(RegisterBean.getInstance().getHeight()) && !TextUtils.isEmpty(RegisterBean.getInstance().getHeight())) {
                            isHeightNone = btvHeight.showContent(selectValues, false);
                        } else {
                            isHeightNone = btvHeight.noContent();
                        }
                        setCanClickAble();
                        callBack.callNextViewClick(btvHeight);
                    }

                    @Override
                    public void back() {
                        callBack.callPreviousViewClick(btvHeight);
                    }
                }, true, true);
    }


    private void pickRegion() {
        AnalyticsHelper.logEvent("Button_Region_RS2");
        // The chooser dialog opens only when a country is already stored and selection in
        // registration is allowed, and its previous button sends the host back one row. In every
        // other case a GPS lookup runs, and its result fills the region through chooseItem.
        if ((!TextUtils.isEmpty(RegisterBean.getInstance().getCountry())) && ViewUtils.getBoolean(R.bool.app_can_select_location_in_reg)) {
            locationChooseDialog = locationDialogManager.selectLocation(true, false);
            locationChooseDialog.setOnPreviousClickListener(new LocationChooseDialog.OnPreviousClickListener() {
                @Override
                public void OnPreviousClick() {
                    callBack.callPreviousViewClick(btvRegion);
                }
            });
        } else {
            locationDialogManager.selectLocationByGPS();
        }
    }

    private void pickLivingWith() {
        AnalyticsHelper.logEvent("Button_Living_With_RS2");
        mMustacheManager.getDisability().showDataPickDialog(getFragmentManager(), R.string.label_living_with, false,
                true, new OnMustacheDataPickedListener() {

                    @Override
                    public void back() {
                        callBack.callPreviousViewClick(btvLivingWith);
                    }

                    @Override
                    public void onMustacheDataPicked(Set<Map.Entry<String, String>> selectDataSet, String selectKeys, String selectValues, int selectKeysTotal) {
                        // The dialog's selected keys are stored back into the shared picker, so
                        // reopening it shows the same choice.
                        mMustacheManager.getDisability().selected = selectKeys;
                        if ("1003".equals(selectKeys))
                            ToastUtils.textToast(getContext(), R.string.tips_display_living_with);
                        // The row text is built from selectKeysTotal, the same value stored as
                        // liveWithTotal, so onResume rebuilds identical text from the bean.
                        String tempLivingWith = mMustacheManager.getDisability().getAllMustacheDataSingleLine(selectKeysTotal, ";", "");
                        btvLivingWith.showContent(StringUtils.liveWithNoParenthese(tempLivingWith), false);
                        RegisterBean.getInstance().liveWithTotal = selectKeysTotal;
                        // Any completed pick counts as a value here, even an empty one, unlike the
                        // other pickers.
                        isLivingWithNone = false;
                        setCanClickAble();
                        callBack.callNextViewClick(btvLivingWith);
                    }
                }, true, true, true);
    }

    private void pickIncome() {
        AnalyticsHelper.logEvent("Button_Annual income_RS2");
        mMustacheManager.getIncome().showDataPickDialog(getFragmentManager(), R.string.label_income, false, new OnMustacheDataPickedListener() {
            @Override
            public void onMustacheDataPicked(Set<Map.Entry<String, String>> selectDataSet, String selectKeys, String selectValues, int selectKeysTotal) {
                // The key is written both to the shared picker and to RegisterBean, and an empty
                // pick clears the row and marks income missing.
                mMustacheManager.getIncome().selected = selectKeys;
                RegisterBean.getInstance().setIncome(selectKeys);
                if (!"".equals(RegisterBean.getInstance().getIncome()) && !TextUtils.isEmpty(RegisterBean.getInstance().getIncome())) {
                    isIncomeNone = btvIncome.showContent(selectValues, false);
                } else {
                    isIncomeNone = btvIncome.noContent();
                }
                setCanClickAble();
                callBack.callNextViewClick(btvIncome);
            }

            @Override
            public void back() {
                callBack.callPreviousViewClick(btvIncome);
            }
        }, true, true);
    }

    private void pickBodyType() {
        AnalyticsHelper.logEvent("Button_Body_Type_RS2");
        mMustacheManager.getBodyType().showDataPickDialog(getFragmentManager(), R.string.label_body_type, false, new OnMustacheDataPickedListener() {
            @Override
            public void onMustacheDataPicked(Set<Map.Entry<String, String>> selectDataSet, String selectKeys, String selectValues, int selectKeysTotal) {
                mMustacheManager.getBodyType().selected = selectKeys;
                // The key is stored in both the picker and RegisterBean, even though the row never
                // affects the button.
                RegisterBean.getInstance().setBodyType(selectKeys);
                // Body type has no required flag, so the pick only changes what the row shows.
                if (!"".equals(RegisterBean.getInstance().getBodyType()) && !TextUtils.isEmpty(RegisterBean.getInstance().getBodyType())) {
                    btvBodyType.showContent(selectValues, false);
                } else {
                    btvBodyType.noContent();
                }
                setCanClickAble();
                callBack.callNextViewClick(btvBodyType);
            }

            @Override
            public void back() {
                callBack.callPreviousViewClick(btvBodyType);
            }
        }, true, true);
    }

    private void pickBikeType() {
        AnalyticsHelper.logEvent("Button_Bike_Type_RS2");
        mMustacheManager.getBikeType().showDataPickDialog(getFragmentManager(), R.string.label_bike_type, true,
                new OnMustacheDataPickedListener() {
                    @Override
                    public void onMustacheDataPicked(Set<Map.Entry<String, String>> selectDataSet, String selectKeys, String
                            selectValues, int selectKeysTotal) {
                        mMustacheManager.getBikeType().selected = selectKeys;
                        // Bike type stores the numeric selectKeysTotal as text, not the key
                        // string, in the bean.
                        RegisterBean.getInstance().setM_type(selectKeysTotal + "");
                        // Missing is decided by the display values rather than the keys. An empty
                        // value text resets the row and blocks Continue again.
                        if (TextUtils.isEmpty(selectValues)) {
                            btvBikeType.resetContent();
                            isBikeTypeNone = true;
                        } else {
                            isBikeTypeNone = false;
                            btvBikeType.showContent(selectValues, false);
                        }
                        setCanClickAble();
                        callBack.callNextViewClick(btvBikeType);
                    }

                    @Override
                    public void back() {
                        callBack.callPreviousViewClick(btvBikeType);
                    }
                }, true, true);
    }

    public void setCanClickAble() {
        // Every flag, including height, takes part here, so Continue is enabled only when all
        // tracked rows are filled or hidden.
        if (isBirthdayNone || isEthnicityNone || isRegionNone || isLivingWithNone || isBikeTypeNone || isIncomeNone || isHeightNone) {
            btnContinue.setEnabled(false);
        } else {
            btnContinue.setEnabled(true);
        }
    }

    private void showRegion(RegisterBean registerBean) {
        // The label is built from the bean's names. A short state name is preferred over the full
        // one, and the city is added before the state. For example, city "Austin", state "Texas"
        // with short name "TX" gives "Austin, TX". Without a state the country name alone is
        // shown, and without a country the label is empty.
        String temp = "";
        String mCountry = null;
        if (registerBean.getCountryName() != null) {
            mCountry = registerBean.getCountryName();
        }
        String mState = null;
        if (registerBean.getStateName() != null) {
            if (TextUtils.isEmpty(registerBean.getStateShortName())) {
                mState = registerBean.getStateName();
            } else {
                mState = registerBean.getStateShortName();
            }
        }
        String mCity = null;
        if (registerBean.getCityName() != null) {
            mCity = registerBean.getCityName();
        }
        if (TextUtils.isEmpty(mCountry)) {
            temp = "";
        } else {
            if (!TextUtils.isEmpty(mState)) {
                if (!TextUtils.isEmpty(mCity)) {
                    temp = mCity + ", " + mState;
                } else {
                    temp = mState;
                }
            } else {
                if (TextUtils.isEmpty(mState)) {
                    temp = mCountry;
                }
            }
        }
        btvRegion.showContent(temp, false);
    }

    @Override
    public void onDetach() {
        // onDetach and onDestroy run the same cleanup. The null checks let the second run skip the
        // dialog manager, while location updates are cleared in both.
        callBack = null;
        if (locationDialogManager != null) {
            locationDialogManager.closeExistDialog();
            locationDialogManager = null;
        }
        // This stops pending location updates so a GPS result cannot reach this fragment's
        // callback after it detaches.
        LocationCustomManager.getInstance().clearUpdates();
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        callBack = null;
        if (locationDialogManager != null) {
            locationDialogManager.closeExistDialog();
            locationDialogManager = null;
        }
        LocationCustomManager.getInstance().clearUpdates();
        super.onDestroy();
    }

    private void setCurrentAge(int age) {
        // A picked age gives an estimated birthday of 1 January in the current calendar year minus
        // the age. For example, if the year is Y and the age is 30, the year stored is Y−30, with
        // month 1 and day 1.
        int year = Calendar.getInstance().get(Calendar.YEAR) - age;
        RegisterBean.getInstance().setAge_year(year + "");
        RegisterBean.getInstance().setAge_month("1");
        RegisterBean.getInstance().setAge_day("1");
    }

    @Override
    public void onStop() {
        super.onStop();
        // The soft keyboard is closed only when the chooser dialog was opened from pickRegion; a
        // GPS lookup leaves this field null.
        if (locationChooseDialog != null) {
            locationChooseDialog.closeSoftKeyboard();
        }
    }
}
