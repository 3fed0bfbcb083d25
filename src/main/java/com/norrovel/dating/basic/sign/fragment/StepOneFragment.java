/*
 * Runs the first sign-up step, where the user picks their own gender, the gender they seek and an
 * age range. All three values are written into the shared RegisterBean singleton. viewCreated
 * seeds the bean from resource defaults and from a Facebook gender when one exists, fills the
 * labels, may show a one-time Facebook login tip and a registration-count note, then sets the
 * Continue button state. Each picker method updates the bean, its label and a "none" flag, and
 * setCanClickable turns those flags into the enabled state of Continue. Moving between views and
 * steps is handed to the host activity through the OnStepChangeListener captured in onAttach.
 */
package com.norrovel.dating.basic.sign.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.am.utility.cache.ACache;
import com.norrovel.dating.basic.R;
import com.norrovel.dating.basic.model.RegisterBean;
import com.norrovel.dating.basic.sign.dialog.FacebookLoginTipsDialog;
import com.norrovel.dating.basic.sign.listener.OnStepChangeListener;
import com.norrovel.dating.lib.analysis.AnalyticsHelper;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.app.BaseFragment;
import com.norrovel.dating.lib.bean.facebook.FacebookBean;
import com.norrovel.dating.lib.config.ActivityIntentConfig;
import com.norrovel.dating.lib.config.IntentExtraDataKeyConfig;
import com.norrovel.dating.lib.dialog.AgePickerDialog;
import com.norrovel.dating.lib.http.RestClient;
import com.norrovel.dating.lib.mustache.listener.OnMustacheDataPickedListener;
import com.norrovel.dating.lib.mustache.manager.MustacheManager;
import com.norrovel.dating.lib.utils.StringUtils;
import com.norrovel.dating.lib.utils.ViewUtils;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;
import com.norrovel.dating.lib.viewinject.annotation.OnClickEvent;
import com.norrovel.dating.lib.widget.BeautyTextView;
import com.norrovel.dating.lib.widget.CustomAgePicker;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StepOneFragment extends BaseFragment implements ActivityIntentConfig,
        IntentExtraDataKeyConfig {
    /**
     * Cache key for the Facebook tip flag. An empty or "true" value lets the tip show, and
     * viewCreated writes "false" before showing it, so the tip appears once per cache.
     */
    private static final String IS_SHOW_FACEBOOK_LOGIN_TIPS = "is_show_facebook_login_tips";
    /**
     * Host activity cast in onAttach. It stays null when the host does not implement the listener,
     * and onDestroy and onDetach clear it again.
     */
    private OnStepChangeListener callBack;
    /**
     * Gate for the picker dialogs. pickAge sets it false just before showing its dialog, and every
     * close path of that dialog sets it back to true, so repeated taps cannot stack a second age
     * dialog. The gender pickers read it but never clear it.
     */
    private Boolean CanShowDialog = true;
    @BindViewById
    private Button btnContinue;
    @BindViewById
    private TextView btnHaveAccount;
    @BindViewById
    private BeautyTextView btvOwnGender, btvSeekingGender, btvAge;
    private Call call;

    /**
     * Note line under the form, shown either with the registration count or as a plain tip,
     * depending on resource flags.
     */
    @BindViewById
    private TextView tvNote;
    /**
     * Singleton holding the gender and match-gender option sets. Their selected fields are set
     * before each picker opens, so the current value comes up preselected.
     */
    private MustacheManager mMustacheManager = MustacheManager.getInstance();
    // 性别，性别要求，年龄
    private String tempGender, tempMatchGender, tempMatchAge;
    // 年龄，性别是否显示
    private boolean isGenderNone = true, isMatchGenderNone = true, isAgeNone = true;


    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);

        try {
            // A failed cast is only printed, so attaching never fails here.
            callBack = (OnStepChangeListener) activity;

        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_register_step_one, container, false);
    }

    @Override
    protected void viewCreated(View view, Bundle savedInstanceState) {


        // The bean is a shared singleton, so values set here carry into later steps and survive
        // re-creation of this view.
        RegisterBean registerBean = RegisterBean.getInstance();

        // When auto_gender_when_register is on, gender and seeking gender start from resource
        // defaults. The block further down then shows them even when no Facebook gender exists.
        if (ViewUtils.getBoolean(R.bool.auto_gender_when_register)) {
            registerBean.setGender(ViewUtils.getInteger(R.integer.register_default_gender));
            registerBean.setLookingfor(ViewUtils.getInteger(R.integer.register_default_looking_for));
        }


        // The age range is reset to the resource defaults every time the view is created,
        // replacing any range picked earlier.
        registerBean.setMinage(ViewUtils.getInteger(R.integer.register_default_min_age));
        registerBean.setMaxage(ViewUtils.getInteger(R.integer.register_default_max_age));

        // With can_click_seek off, the seeking label cannot be tapped. pickGender then derives the
        // seeking value itself and jumps straight to pickAge.
        if (!ViewUtils.getBoolean(R.bool.can_click_seek)) {
            btvSeekingGender.setEnableClick(false);
        }

        // A Facebook gender only pre-fills the form when auto_gender_when_register is also on.
        // Both gender flags are cleared here because values are about to be set.
        if (!android.text.TextUtils.isEmpty(FacebookBean.getInstance().getGender()) && ViewUtils.getBoolean(R.bool.auto_gender_when_register)) {
            isGenderNone = false;
            isMatchGenderNone = false;

            // For a male Facebook gender, the user's gender becomes matchGenderForMaleFromFB and
            // the sought gender becomes matchGenderForFemaleFromFB. Both labels are then filled
            // right away from the option sets.
            if (FacebookBean.getInstance().getGender().equals("male")) {

                if (FacebookBean.getInstance().getGender().equals("male")) {
                    RegisterBean.getInstance().setGender(mMustacheManager.getGender().matchGenderForMaleFromFB);
                    RegisterBean.getInstance().setLookingfor(mMustacheManager.getGender().matchGenderForFemaleFromFB);
                } else {
                    RegisterBean.getInstance().setGender(mMustacheManager.getGender().matchGenderForFemaleFromFB);
                    RegisterBean.getInstance().setLookingfor(mMustacheManager.getGender().matchGenderForMaleFromFB);
                }
                tempGender = mMustacheManager.getGender().getData(RegisterBean.getInstance().getGender().toString());
                isGenderNone = false;
                btvOwnGender.showContent(tempGender, false);

                tempMatchGender = mMustacheManager.getMatchGender().getData(RegisterBean.getInstance().getLookingfor().toString());
                isMatchGenderNone = false;
                btvSeekingGender.showContent(tempMatchGender, false);


            } else {
                // Any other Facebook gender swaps the two values. The labels for this case are
                // filled by the block below, which runs because auto_gender_when_register is on.
                RegisterBean.getInstance().setGender(mMustacheManager.getGender().matchGenderForFemaleFromFB);
                RegisterBean.getInstance().setLookingfor(mMustacheManager.getGender().matchGenderForMaleFromFB);
            }
        } else {
            // Without a usable Facebook gender, the own-gender label stays visible and counts as
            // empty until something below fills it.
            btvOwnGender.setVisibility(View.VISIBLE);
            isGenderNone = true;
        }


        // Shows whatever the bean now holds. Gender labels are filled only when
        // auto_gender_when_register is on, so with it off the user must pick both genders.
        if (registerBean != null && !"".equals(registerBean)) {
            if (registerBean.getGender() != null && ViewUtils.getBoolean(R.bool.auto_gender_when_register)) {
                tempGender = mMustacheManager.getGender().getData(RegisterBean.getInstance().getGender().toString());
                isGenderNone = false;
                btvOwnGender.showContent(tempGender, false);
            }
            if (RegisterBean.getInstance().getLookingfor() != null && ViewUtils.getBoolean(R.bool.auto_gender_when_register)) {
                tempMatchGender = mMustacheManager.getMatchGender().getData(registerBean.getLookingfor().toString());
                isMatchGenderNone = false;
                btvSeekingGender.showContent(tempMatchGender, false);
            }
            // Both bounds were set just above, so the age label is filled from them; for example,
            // a minimum of 18 and a maximum of 35 displays as 18-35.
            if (registerBean.getMinage() != null && registerBean.getMaxage() != null) {
                tempMatchAge = registerBean.getMinage() + "-" + registerBean.getMaxage();
                isAgeNone = btvAge.showContent(tempMatchAge, false);
            }
        }

        // The Facebook tip is only considered when the splash screen offers Facebook login and the
        // user did not arrive with a Facebook gender.
        boolean hasFacebookButton = ViewUtils.getBoolean(R.bool.splash_has_face_book_button);
        // 如果支持 facebook 按钮
        if (hasFacebookButton && TextUtils.isEmpty(FacebookBean.getInstance().getGender())) {
            // facebook 按钮，如果之前已经没有显示过 facebook 登录提示的弹窗
            ACache mACache = ACache.get(mContext);
            String isShowFacebookLoginTips = mACache.getAsString(IS_SHOW_FACEBOOK_LOGIN_TIPS);
            if (TextUtils.isEmpty(isShowFacebookLoginTips) || isShowFacebookLoginTips.equals("true")) {
                // The flag is written before the dialog shows, so even a tip the user dismisses is
                // not shown again while the cache keeps this entry.
                mACache.put(IS_SHOW_FACEBOOK_LOGIN_TIPS, "false");
                FacebookLoginTipsDialog dialog = new FacebookLoginTipsDialog(mContext);
                dialog.show();
                dialog.setOnFacebookLoginClick(new FacebookLoginTipsDialog.OnFacebookLoginClick() {
                    @Override
                    public void onFacebookLoginClick() {
                        // 关闭注册界面
                        if (mActivity != null) {
                            // Choosing Facebook login ends the registration screen and reopens the
                            // splash page with is_use_facebook_login set, leaving the Facebook
                            // login itself to that page.
                            mActivity.finish();
                        }
                        // 打开 Splash 界面
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("is_use_facebook_login", true);
                        openPage("Splash", bundle);
                    }
                });
            }
        }

        // Sets the first Continue state from the flags settled above.
        setCanClickable();
        // 第一页的 ToolTips
        if (ViewUtils.getBoolean(R.bool.is_need_request_register_count)) {
            // 第一页的 ToolTips 需要请求服务器获取注册人数
            // 先获取缓存，如果有缓存，直接显示；如果没有缓存去获取数据，然后显示
            String register_count_cache = ACache.get(App.getInstance()).getAsString("REGISTER_COUNT_CACHE");
            // A cached count is shown at once, without the fade-in. Only when no count is cached
            // does requestRegisterCount fetch one, and that fetch also fills the cache for the
            // next visit.
            if (TextUtils.isEmpty(register_count_cache)) {
                // 缓存不存在,去获取数据
                requestRegisterCount();
            } else {
                tvNote.setText(ViewUtils.getString(R.string.tips_note_with_count, register_count_cache));
                tvNote.setVisibility(View.VISIBLE);
            }
        } else {
            // 第一页的 ToolTips 不需要获取注册人数，直接显示
            if (ViewUtils.getBoolean(R.bool.is_payment_page_need_tips)) {
                // 需要显示 ToolTips，就显示它吧
                tvNote.setVisibility(View.VISIBLE);
            } else {
                // When no count request is configured, is_payment_page_need_tips alone decides
                // whether the plain note is shown.
                tvNote.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 获取注册人数
     */
    private void requestRegisterCount() {
        // The request is enqueued asynchronously. On Android, Retrofit delivers the callback on
        // the main thread, so views can be touched inside it.
        Call<JSONObject> call = RestClient.requestRegisterCount();
        call.enqueue(new Callback<JSONObject>() {
            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                JSONObject result = response.body();
                if (result != null) {
                    // Expects a body shaped like {"res": {"members_count": ...}}. A missing body
                    // or a missing res object leaves the note as it was.
                    JSONObject res = result.getJSONObject("res");
                    if (res != null) {
                        // The count is cached before the activity check, so a response that
                        // arrives after the screen closed still spares the next visit a request.
                        // An empty count read back later counts as missing and triggers a new
                        // request.
                        String members_count = res.getString("members_count");
                        // 存储到缓存中
                        ACache.get(App.getInstance()).put("REGISTER_COUNT_CACHE", members_count);
                        // 做动画显示注册人数
                        if (mActivity == null || TextUtils.isEmpty(members_count) || mActivity.isFinishing()) {
                            // Stops before touching views when the activity is gone or finishing,
                            // or when there is no count to show.
                            return;
                        }
                        // The count fills the tips_note_with_count format, and the note then fades
                        // in with register_note_alpha.
                        tvNote.setText(String.format(getString(R.string.tips_note_with_count), members_count));
                        tvNote.setVisibility(View.VISIBLE);
                        Animation animation = AnimationUtils.loadAnimation(getActivity(),
                                R.anim.register_note_alpha);
                        tvNote.startAnimation(animation);
                    }
                }
            }

            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {
            }
        });
    }

    @Override
    @OnClickEvent(ids = {"btnContinue", "btnHaveAccount", "btvOwnGender", "btvAge", "btvSeekingGender"})
    public void onClick(View v) {
        // Drops taps while detached, and taps that ViewUtils.isFastClick treats as coming too
        // quickly after the last one.
        if (mActivity == null || ViewUtils.isFastClick()) {
            return;
        }

        int id = v.getId();
        if (id == R.id.btnContinue) {
            // Continue proceeds only when all three values are set, which matches the enabled
            // state from setCanClickable. It then reports step 0 to the host through onStepChange.
            if (!isAgeNone && !isGenderNone && !isMatchGenderNone) {
                AnalyticsHelper.logEvent("Button_Continue_RS1");
                callBack.onStepChange(0);
            }
        } else if (id == R.id.btnHaveAccount) {
            AnalyticsHelper.logEvent("Button_Already have an accunt_RS1");
            // Opens the login page with extras that mark a normal login opened from registration.
            Bundle bd = new Bundle();
            bd.putCharSequence("login_type", "login_type_normal");
            bd.putCharSequence("extra_open_from", "Register");
            openPage("Login", bd);
        } else if (id == R.id.btvOwnGender) {/**我是男or女**/
            // Each picker opens only while CanShowDialog allows it.
            if (CanShowDialog)
                pickGender();
        } else if (id == R.id.btvSeekingGender) {/**寻找 男性 or 女性**/
            if (CanShowDialog)
                pickSeekingGender();
        } else if (id == R.id.btvAge) {/**年龄**/
            if (CanShowDialog)
                pickAge();
        }
    }

    /**
     * 年龄
     */
    private void pickAge() {
        // Opens the age-range dialog bounded by the age_picker resources. It starts from the
        // bean's range, or from the default picker range when either bound is missing.
        AnalyticsHelper.logEvent("Select_Age_RS1");
        final AgePickerDialog dialog = new AgePickerDialog(mContext, R.style.AppTheme_MustacheDialog);
        dialog.mAgePicker.setStartAge(ViewUtils.getInteger(R.integer.age_picker_min_age));
        dialog.mAgePicker.setEndAge(ViewUtils.getInteger(R.integer.age_picker_max_age));

        final RegisterBean registerBean = RegisterBean.getInstance();
        if ("".equals(registerBean.getMinage()) || registerBean.getMinage() == null || registerBean.getMaxage() == null || "".equals(registerBean.getMaxage())) {
            dialog.mAgePicker.setCurrentLowAgeValue(ViewUtils.getInteger(R.integer.default_age_picker_start_age));
            dialog.mAgePicker.setCurrentHighAgeValue(ViewUtils.getInteger(R.integer.default_age_picker_end_age));
        } else {
            dialog.mAgePicker.setCurrentLowAgeValue(registerBean.getMinage());
            dialog.mAgePicker.setCurrentHighAgeValue(registerBean.getMaxage());
        }
        // On save, the picked range is logged, stored in the bean and shown; for example, 25 and
        // 40 display as 25-40. The Continue state is then recomputed and dialogs are allowed
        // again.
        dialog.setOnAgeSetListener(new AgePickerDialog.onAgeSetListner() {
            @Override
            public void onAgeSet(CustomAgePicker view, int minYear, int maxYear) {
                AnalyticsHelper.logEvent("Button_Save_RS1S3");
                HashMap<String, String> minAgeMap = new HashMap<>();
                minAgeMap.put("reg_seeking_age_min", "" + minYear);
                AnalyticsHelper.logEvent("Select_Age min_RS1S3", minAgeMap);
                HashMap<String, String> maxAgeMap = new HashMap<>();
                maxAgeMap.put("reg_seeking_age_max", "" + maxYear);
                AnalyticsHelper.logEvent("Select_Age max_RS1S3", maxAgeMap);
                registerBean.setMinage(minYear);
                registerBean.setMaxage(maxYear);
                if ("".equals(registerBean.getMaxage()) || "".equals(registerBean.getMinage())) {
                    isAgeNone = btvAge.noContent();
                } else {
                    tempMatchAge = registerBean.getMinage() + "-" + registerBean.getMaxage();
                    isAgeNone = btvAge.showContent(tempMatchAge, false);
                }
                setCanClickable();
                CanShowDialog = true;
            }
        });
        dialog.setHasPrevious(true);
        // Previous closes the dialog and lets the host move back from the age view through
        // callPreviousViewClick.
        dialog.setOnPreviousClickListener(new AgePickerDialog.OnPreviousClickListener() {
            @Override
            public void OnPreviousClick() {
                dialog.dismiss();
                CanShowDialog = true;
                callBack.callPreviousViewClick(btvAge);

            }
        });
        // Every other way of closing the dialog also reopens the gate, so a cancelled dialog does
        // not block later taps.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                CanShowDialog = true;
            }
        });
        // The gate closes before show, so a second tap while the dialog is up does nothing.
        CanShowDialog = false;
        dialog.show();
    }


    private void pickGender() {
        // Opens the own-gender picker with the bean's current gender preselected, or with nothing
        // selected when the bean has none.
        AnalyticsHelper.logEvent("Select_I am a_RS1");
        mMustacheManager.getGender().selected = (RegisterBean.getInstance().getGender() == null ? "" : RegisterBean.getInstance().getGender().toString());
        mMustacheManager.getGender().showDataPickDialog(
                getFragmentManager(),
                R.string.label_own_gender,
                false,
                new OnMustacheDataPickedListener() {
                    @Override
                    public void onMustacheDataPicked(Set<Map.Entry<String, String>> selectDataSet, String selectKeys, final String selectValues, final int selectKeysTotal) {
                        // A non-empty selection stores selectKeysTotal as the gender and logs
                        // which category the key falls in.
                        mMustacheManager.getGender().selected = selectKeys;
                        if (!TextUtils.isEmpty(selectKeys)) {
                            RegisterBean.getInstance().setGender(selectKeysTotal);
                            if (mMustacheManager.getGender().isMale(selectKeys)) {
                                AnalyticsHelper.logEvent("Button_Man_RS1S1");
                            } else if (mMustacheManager.getGender().isFemale(selectKeys)) {
                                AnalyticsHelper.logEvent("Button_Woman_RS1S1");
                            } else if (mMustacheManager.getGender().isCouple(selectKeys)) {
                                AnalyticsHelper.logEvent("Button_Couple_RS1S1");
                            }
                        }
                        // This branch runs whenever the bean holds a gender, including one kept
                        // from before an empty selection.
                        if (RegisterBean.getInstance().getGender() != null) {
                            tempGender = selectValues;
                            isGenderNone = btvOwnGender.showContent(tempGender, false);

                            // The seeking value is derived by position: the selected key's index
                            // in its own comma list picks the key at the same index in the
                            // opposite list. With keysOfMale "1,3" and keysOfFemale "2,4", picking
                            // "3" gives index 1 and seeking "4". The lists must line up position
                            // by position, and a key that is not found leaves index 0.
                            String[] females = mMustacheManager.getGender().keysOfFemale.split(",");
                            String[] mans = mMustacheManager.getGender().keysOfMale.split(",");
                            String[] couples = mMustacheManager.getGender().keysOfCouple.split(",");
                            int index = 0;
                            if (mMustacheManager.getGender().isMale(selectKeys)) {
                                for (int j = 0; j < mans.length; j++) {
                                    if (selectKeys.equals(mans[j])) {
                                        index = j;
                                        break;
                                    }
                                }
                                tempMatchGender = mMustacheManager.getMatchGender().getData(females[index]);
                                isMatchGenderNone = btvSeekingGender.showContent(tempMatchGender, false);
                                RegisterBean.getInstance().setLookingfor(StringUtils.toInt(females[index]));
                            }
                            if (mMustacheManager.getGender().isFemale(selectKeys)) {
                                for (int j = 0; j < females.length; j++) {
                                    if (selectKeys.equals(females[j])) {
                                        index = j;
                                        break;
                                    }
                                }
                                tempMatchGender = mMustacheManager.getMatchGender().getData(mans[index]);
                                isMatchGenderNone = btvSeekingGender.showContent(tempMatchGender, false);
                                RegisterBean.getInstance().setLookingfor(StringUtils.toInt(mans[index]));
                            }
                            // For a couple key, the couple key found at that index is itself
                            // stored as the seeking value.
                            if (mMustacheManager.getGender().isCouple(selectKeys)) {
                                for (int j = 0; j < couples.length; j++) {
                                    if (selectKeys.equals(couples[j])) {
                                        index = j;
                                        break;
                                    }
                                }
                                tempMatchGender = mMustacheManager.getMatchGender().getData(couples[index]);
                                isMatchGenderNone = btvSeekingGender.showContent(tempMatchGender, false);
                                RegisterBean.getInstance().setLookingfor(StringUtils.toInt(couples[index]));
                            }
                            // With can_click_seek on, the host moves on to the next view.
                            // Otherwise the seeking label cannot be tapped, so the age dialog
                            // opens directly.
                            setCanClickable();


                            if (ViewUtils.getBoolean(R.bool.can_click_seek)) {
                                callBack.callNextViewClick(btvOwnGender);
                            } else {
                                pickAge();
                            }

                        } else {
                            // With no gender at all, the label is cleared and Continue is
                            // disabled.
                            isGenderNone = btvOwnGender.noContent();
                            setCanClickable();
                        }
                    }

                    @Override
                    public void back() {// 没有返回按钮, 什么都不会发生
                    }
                },
                false,
                true);
    }

    private void pickSeekingGender() {
        // Opens the seeking-gender picker with the bean's current seeking value preselected.
        AnalyticsHelper.logEvent("Select_Seeking a_RS1");
        mMustacheManager.getMatchGender().selected = (RegisterBean.getInstance().getLookingfor() == null ?
                "" : RegisterBean.getInstance().getLookingfor().toString());
        mMustacheManager.getMatchGender().showDataPickDialog(
                getFragmentManager(),
                R.string.label_seeking_gender,
                true,
                new OnMustacheDataPickedListener() {
                    @Override
                    public void onMustacheDataPicked(Set<Map.Entry<String, String>> selectDataSet, String selectKeys, final String selectValues, final int selectKeysTotal) {
                        mMustacheManager.getMatchGender().selected = selectKeys;
                        // A non-empty selection stores selectKeysTotal as the seeking value. The
                        // category check for logging uses the own-gender option set.
                        if (!TextUtils.isEmpty(selectKeys)) {
                            RegisterBean.getInstance().setLookingfor(selectKeysTotal);
                            if (mMustacheManager.getGender().isMale(selectKeys)) {
                                AnalyticsHelper.logEvent("Button_Man_RS1S2");
                            } else if (mMustacheManager.getGender().isFemale(selectKeys)) {
                                AnalyticsHelper.logEvent("Button_Woman_RS1S2");
                            } else if (mMustacheManager.getGender().isCouple(selectKeys)) {
                                AnalyticsHelper.logEvent("Button_Couple_RS1S2");
                            }
                        }
                        // The label follows the bean: it is filled while a seeking value is
                        // stored, including one kept from before, and cleared otherwise.
                        if (RegisterBean.getInstance().getLookingfor() != null) {
                            tempMatchGender = selectValues;
                            isMatchGenderNone = btvSeekingGender.showContent(tempMatchGender, false);
                        } else {
                            isMatchGenderNone = btvSeekingGender.noContent();
                        }
                        setCanClickable();

                        // The host is asked to move on after every pick, even an empty one.
                        callBack.callNextViewClick(btvSeekingGender);
                    }

                    // Back from this picker returns to the previous view through the host.
                    @Override
                    public void back() {
                        callBack.callPreviousViewClick(btvSeekingGender);
                    }
                },
                true,
                true);
    }

    /**
     * 按钮是否能点击
     */
    public void setCanClickable() {
        // Continue is enabled only when none of the three flags reports a missing value.
        // viewCreated and every picker call this after changing a flag.
        if (isAgeNone || isGenderNone || isMatchGenderNone) {
            btnContinue.setEnabled(false);
        } else {
            btnContinue.setEnabled(true);
        }
    }

    @Override
    public void onDestroy() {
        // Releases the host reference, and cancels the call field when one is set.
        callBack = null;
        if (call != null) {
            call.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        // The host reference is released on detach as well.
        callBack = null;
        super.onDetach();
    }


}
