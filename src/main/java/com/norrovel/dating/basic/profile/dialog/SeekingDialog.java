/*
 * Runs a full-screen dialog where the user edits the match preferences in a profile bean: match
 * gender, age range, looking-for, weight range and distance. The constructor colours the status
 * bar, inflates and binds the layout, then fills each row from the bean's about section. The
 * weight and distance rows are shown only when boolean resources enable them. Tapping a row opens
 * a picker, and each pick is written at once to this bean and to App.getUser_2()'s
 * complete-profile about section, shown, then sent through RestClient.updateProfile. On error or
 * failure the earlier value is written back and an UpdateMyProfileEvent is posted, and closing
 * hands the edited bean to mOnDataSoughtListener.
 */
package com.norrovel.dating.basic.profile.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.norrovel.dating.lib.R;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.app.ToolbarActivity;
import com.norrovel.dating.lib.bean.BaseBean;
import com.norrovel.dating.lib.bean.profile.UserProfileAboutBean;
import com.norrovel.dating.lib.bean.profile.UserProfileBean;
import com.norrovel.dating.lib.dialog.AgePickerDialog;
import com.norrovel.dating.lib.dialog.WeightPicker;
import com.norrovel.dating.lib.dialog.WeightPickerDialog;
import com.norrovel.dating.lib.event.UpdateMyProfileEvent;
import com.norrovel.dating.lib.http.CustomCallBack;
import com.norrovel.dating.lib.http.RestClient;
import com.norrovel.dating.lib.mustache.listener.OnMustacheDataPickedListener;
import com.norrovel.dating.lib.mustache.manager.MustacheManager;
import com.norrovel.dating.lib.utils.EventUtils;
import com.norrovel.dating.lib.utils.ViewUtils;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;
import com.norrovel.dating.lib.viewinject.annotation.OnClickEvent;
import com.norrovel.dating.lib.viewinject.utils.MasonViewUtils;
import com.norrovel.dating.lib.widget.BeautyTextView;
import com.norrovel.dating.lib.widget.CustomAgePicker;
import com.norrovel.dating.lib.widget.SnackTopPopup;
import com.githang.statusbar.StatusBarCompat;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import retrofit2.Call;

public class SeekingDialog extends Dialog {

    /**
     * Optional. It is called with mUserProfileBean itself, the instance every picker edits in
     * place, and only when the dialog closes through the hardware back key or one of the two
     * toolbar buttons.
     */
    public OnDataSoughtListener mOnDataSoughtListener;
    /**
     * Anchor for the network-offline popup in the gender, age and looking-for failure paths. Those
     * paths drop the popup down below this view.
     */
    @BindViewById
    private View action_bar;
    @BindViewById(id = "textView_actionbar_title")
    private TextView tvTitle;
    @BindViewById(id = "btvAge")
    private BeautyTextView btvAge;
    @BindViewById(id = "btvGender")
    private BeautyTextView btvGender;
    @BindViewById(id = "btvLookingFor")
    private BeautyTextView btvLookingFor;
    @BindViewById(id = "btvWeight")
    private BeautyTextView btvWeight;
    @BindViewById
    private BeautyTextView btvDistancePreference;

    /**
     * The failure paths that show a popup cast this to ToolbarActivity. The dialog must therefore
     * be built with such an activity before those paths can run without a ClassCastException.
     */
    private Context mContext;
    private MustacheManager mMustacheManager = MustacheManager.getInstance();
    /**
     * Its about section is overwritten by every pick and written back by every failed request. The
     * listener receives this same object, not a copy made here.
     */
    private UserProfileBean mUserProfileBean;
    /**
     * The gender, looking-for and distance pickers are shown through this manager. A caller
     * therefore assigns it after construction and before those rows can be tapped.
     */
    public FragmentManager mFragmentManager;
    /**
     * The most recent update request for age, gender, looking-for, weight and distance, in that
     * order. Each new pick of the same field replaces the stored call.
     */
    private Call call1, call2, call3, call4, call5;

    /**
     * The range shown on btvAge. Both stay at 0 until the stored min and max are both non-empty,
     * so a profile without them shows "0-0". The age failure paths rebuild the label from these
     * fields.
     */
    private int min_age, max_age;

    public SeekingDialog(Context context, UserProfileBean userProfileBean) {
        this(context, userProfileBean, com.norrovel.dating.basic.R.style.fullscreen_dialog);
    }

    public SeekingDialog(Context context, UserProfileBean userProfileBean, int themeResId) {
        super(context, themeResId);
        mContext = context;
        mUserProfileBean = userProfileBean;
        // API 23 and above use the toolbar background colour for the status bar, and older
        // versions use black. The same third argument is passed in both branches.
        if (Build.VERSION.SDK_INT >= 23) {
            int statusBarColor = mContext.getResources().getColor(R.color.theme_tool_bar_bg);
            StatusBarCompat.setStatusBarColor(getWindow(), statusBarColor, true);
        } else {
            int statusBarColor = mContext.getResources().getColor(R.color.black);
            StatusBarCompat.setStatusBarColor(getWindow(), statusBarColor, true);
        }
        // Runs once per dialog. Rows show the bean as it was at construction, and only the pickers
        // below change them afterwards.
        initView();
    }

    private void initView() {
        View contentView = LayoutInflater.from(mContext).inflate(com.norrovel.dating.basic.R.layout.dialog_seeking_edit, null);
        setContentView(contentView);
        // The OK button is hidden, which leaves the back button and the hardware back key as the
        // ways out. Both of them notify the listener.
        contentView.findViewById(com.norrovel.dating.basic.R.id.imgbutton_ok).setVisibility(View.GONE);
        // The annotated view fields are assigned nowhere else in this class, so this injection
        // must come before tvTitle or any other bound view is used.
        MasonViewUtils.getInstance(mContext).inject(this, contentView);
        tvTitle.setText(com.norrovel.dating.basic.R.string.label_looking_for);
        // This is the same object that the click handler later passes to the pickers, so the match
        // gender written in initMatchGender is visible there.
        UserProfileAboutBean aboutBean = mUserProfileBean.getAbout();

        initMatchGender(aboutBean);

        // Both bounds must be present before either is parsed. A non-numeric string makes parseInt
        // throw here. Only the low end of min and the high end of max are clamped: with a resource
        // minimum of 18, a stored "16" becomes 18, while a stored max below 18 is left as it is.
        if (!TextUtils.isEmpty(aboutBean.getMatch_age_min()) && !TextUtils.isEmpty(aboutBean.getMatch_age_max())) {
            min_age = Integer.parseInt(aboutBean.getMatch_age_min());
            max_age = Integer.parseInt(aboutBean.getMatch_age_max());

            int defaultMinAge = getContext().getResources().getInteger(com.norrovel.dating.basic.R.integer.age_picker_min_age);
            int defaultMaxAge = getContext().getResources().getInteger(com.norrovel.dating.basic.R.integer.age_picker_max_age);
            if (min_age < defaultMinAge) {
                min_age = defaultMinAge;
            }
            if (max_age > defaultMaxAge) {
                max_age = defaultMaxAge;
            }
        }
        // The row shows the range as "min-max", for example "18-40".
        String age = min_age + "-" + max_age;
        btvAge.showContent(age, false);
        String lookingFor = aboutBean.getLooking_for();
        // Empty, "0" and "65312" leave the row with whatever the layout shows. Any other value is
        // selected and its label is read back through getData(1).
        if (!TextUtils.isEmpty(lookingFor) && !(lookingFor.equals("0") || (lookingFor.equals("65312")))) {
            // The stored "65535" is swapped for "71" before selection. Only the picker state
            // changes, and the bean still holds "65535".
            if (lookingFor.equals("65535")) {
                lookingFor = "71";
            }
            mMustacheManager.getLookingFor().selected = lookingFor;
            btvLookingFor.showContent(mMustacheManager.getLookingFor().getData(1), false);
        }

        // Order matters here: both helpers set btvLookingFor's background type, and initDistance
        // runs last, so its choice wins. Distance support gives type 5, and no distance support
        // gives type 4.
        initWeight(aboutBean);
        initDistance(aboutBean);

    }

    /**
     * If the seek row may not be clicked, the row is disabled and the bean's match gender is
     * overwritten from App.getUser_2(). The display code below then works from that value.
     */
    private void initMatchGender(UserProfileAboutBean aboutBean) {
        if (!ViewUtils.getBoolean(com.norrovel.dating.basic.R.bool.can_click_seek)) {
            btvGender.setEnableClick(false);
            aboutBean.setMatch_gender(App.getUser_2().getMatch_gender());
        }
        // A non-empty value is selected and shown through getData(1). An empty value clears the
        // selection and shows the No_preference string.
        if (!TextUtils.isEmpty(aboutBean.getMatch_gender())) {
            String matchGender = aboutBean.getMatch_gender();
            mMustacheManager.getMatchGender().selected = matchGender;
            btvGender.showContent(mMustacheManager.getMatchGender().getData(1), false);
        } else {

            mMustacheManager.getMatchGender().selected = "";
            btvGender.showContent(mContext.getResources().getString(com.norrovel.dating.basic.R.string.No_preference), false);
        }
    }

    private void initWeight(UserProfileAboutBean aboutBean) {
        // With weight support off, the row is hidden and btvLookingFor gets background type 4.
        // initDistance can still change that type afterwards.
        boolean appSupportWeight = mContext.getResources().getBoolean(com.norrovel.dating.basic.R.bool.app_support_weight);
        if (appSupportWeight) {
            String maxWeight = aboutBean.getMatch_weight_max();
            String minWeight = aboutBean.getMatch_weight_min();
            if (!TextUtils.isEmpty(maxWeight) && !TextUtils.isEmpty(minWeight)) {
                // Stored values are shown unchanged with a " lb" suffix. For example, "100" and
                // "300" become "100 lb - 300 lb" unless one equals a boundary that
                // getWeightBeautifulText marks.
                btvWeight.showContent(getWeightBeautifulText(Integer.parseInt(minWeight), Integer.parseInt(maxWeight)), false);
            } else {
                // If either stored bound is missing, the row shows the label_ask_me string in
                // place of a range.
                btvWeight.showContent(mContext.getResources().getString(com.norrovel.dating.basic.R.string.label_ask_me), false);
            }
        } else {
            btvWeight.setVisibility(View.GONE);
            btvLookingFor.setBackgroundType(4);
        }
    }

    private void initDistance(UserProfileAboutBean aboutBean) {
        boolean appSupportDistance = mContext.getResources().getBoolean(com.norrovel.dating.basic.R.bool.app_support_distance);
        if (appSupportDistance) {
            mMustacheManager.getDistance().selected = aboutBean.getDistance();
            String distanceContent = mMustacheManager.getDistance().getData();
            btvDistancePreference.setVisibility(View.VISIBLE);
            // The manager's default-value string is treated like an empty result, so the row is
            // left blank and does not show that placeholder.
            String dataDefaultStr = ViewUtils.getString(com.norrovel.dating.basic.R.string.mustache_data_default_value);
            if (TextUtils.isEmpty(distanceContent) || distanceContent.equals(dataDefaultStr)) {
                btvDistancePreference.showContent("", false);
            } else {
                btvDistancePreference.showContent(distanceContent, false);
            }
            // This overrides the type 4 that initWeight may have set, so with distance support the
            // looking-for row always ends with type 5.
            btvLookingFor.setBackgroundType(5);
        } else {
            btvDistancePreference.setVisibility(View.GONE);
            btvLookingFor.setBackgroundType(4);
        }
    }

    /**
     * The listener is notified before super closes the dialog, so it sees the bean while the
     * dialog is still showing.
     */
    @Override
    public void onBackPressed() {
        if (mOnDataSoughtListener != null) {
            mOnDataSoughtListener.onDataSought(mUserProfileBean);
        }
        super.onBackPressed();
    }

    @OnClickEvent(ids = {
            "imgbutton_back",
            "imgbutton_ok",
            "btvGender",
            "btvAge",
            "btvLookingFor",
            "btvWeight",
            "btvDistancePreference"
    })
    public void onClickEvent(View v) {
        // The about section is read at click time, so each picker starts from the values left by
        // earlier picks or reverts.
        final UserProfileAboutBean aboutBean = mUserProfileBean.getAbout();
        int viewId = v.getId();
        // The back and OK buttons behave the same way: notify the listener with the edited bean,
        // then cancel.
        if (viewId == com.norrovel.dating.basic.R.id.imgbutton_back) {
            if (mOnDataSoughtListener != null) {
                mOnDataSoughtListener.onDataSought(mUserProfileBean);
            }
            cancel();
        } else if (viewId == com.norrovel.dating.basic.R.id.imgbutton_ok) {
            if (mOnDataSoughtListener != null) {
                mOnDataSoughtListener.onDataSought(mUserProfileBean);
            }
            cancel();
        } else if (viewId == com.norrovel.dating.basic.R.id.btvGender) {
            showGenderPickDialog(aboutBean);
        } else if (viewId == com.norrovel.dating.basic.R.id.btvAge) {
            showAgePickDialog(aboutBean);
        } else if (viewId == com.norrovel.dating.basic.R.id.btvLookingFor) {
            showLookingForPickDialog();
        } else if (viewId == com.norrovel.dating.basic.R.id.btvWeight) {
            showWeightPickDialog(aboutBean);
        } else if (viewId == com.norrovel.dating.basic.R.id.btvDistancePreference) {
            showDistanceDialog(aboutBean);
        }
    }

    /**
     * The current distance is captured before the picker opens, so a failed request can restore
     * it.
     */
    private void showDistanceDialog(UserProfileAboutBean aboutBean) {
        final String distanceVal = aboutBean.getDistance();

        // Unlike the gender and looking-for pickers, this one passes false as the third argument
        // and adds milesGoldKeys() as a final argument.
        mMustacheManager.getDistance().showDataPickDialog(mFragmentManager, com.norrovel.dating.basic.R.string.label_distance_preference, false, new OnMustacheDataPickedListener() {
            @Override
            public void back() {
            }

            @Override
            public void onMustacheDataPicked(Set<Map.Entry<String, String>> selectDataSet, String selectKeys, String selectValues, int selectKeysTotal) {
                // The picker state, the row and both beans change before the request is sent. A
                // rejected request therefore has to undo all four.
                mMustacheManager.getDistance().selected = selectKeys;
                btvDistancePreference.showContent(selectValues, false);
                mUserProfileBean.getAbout().setDistance(selectKeys + "");
                App.getUser_2().getComplete_profile_info().getAbout().setDistance(selectKeys + "");

                // Distance is saved as the selected key string, while gender and looking-for send
                // selectKeysTotal.
                call5 = RestClient.updateProfile("distance", selectKeys + "");
                call5.enqueue(new CustomCallBack<UserProfileBean>() {
                    @Override
                    public void onSuccess(Call<UserProfileBean> call, UserProfileBean response) {

                    }

                    // Server errors and transport failures undo the pick in the same way. Neither
                    // shows the offline popup that the other fields use.
                    @Override
                    public void onError(BaseBean errorBean) {
                        mMustacheManager.getDistance().selected = distanceVal;
                        btvDistancePreference.showContent(mMustacheManager.getDistance().getData(), false);
                        mUserProfileBean.getAbout().setDistance(distanceVal);
                        App.getUser_2().getComplete_profile_info().getAbout().setDistance(distanceVal);
                        // Every revert in this class posts the same "looking_for" event, whatever
                        // field was undone. Successful updates post nothing.
                        EventUtils.post(new UpdateMyProfileEvent("looking_for", ""));
                    }

                    @Override
                    public void onFailure(Call<UserProfileBean> call, Throwable t) {
                        super.onFailure(call, t);
                        mMustacheManager.getDistance().selected = distanceVal;
                        btvDistancePreference.showContent(mMustacheManager.getDistance().getData(), false);
                        mUserProfileBean.getAbout().setDistance(distanceVal);
                        App.getUser_2().getComplete_profile_info().getAbout().setDistance(distanceVal);
                        EventUtils.post(new UpdateMyProfileEvent("looking_for", ""));
                    }
                });

            }
        }, mMustacheManager.getDistance().milesGoldKeys());
    }

    /**
     * The previous gender value is captured first, and the picker is opened with true as its third
     * argument, as the looking-for picker is.
     */
    private void showGenderPickDialog(final UserProfileAboutBean aboutBean) {
        final String matchGender = aboutBean.getMatch_gender();
        mMustacheManager.getMatchGender().showDataPickDialog(mFragmentManager, com.norrovel.dating.basic.R.string.label_seeking, true, new OnMustacheDataPickedListener() {
            @Override
            public void back() {
            }

            @Override
            public void onMustacheDataPicked(Set<Map.Entry<String, String>> selectDataSet, String selectKeys, String selectValues, int selectKeysTotal) {
                String[] selectValuesStr = selectValues.split(",");
                String mustacheContent = "";
                if (selectValuesStr != null && selectValuesStr.length > 1) {
                    for (int i = 0; i < selectValuesStr.length; i++) {
                        mustacheContent += selectValuesStr[i];
                        if (i != selectValuesStr.length - 1) {
                            mustacheContent += ", ";
                        }
                    }
                }
                // Picker state takes the key string, but both beans and the request take
                // selectKeysTotal as a decimal string. A later revert must restore the captured
                // string, not a key list.
                mMustacheManager.getMatchGender().selected = selectKeys;
                btvGender.showContent(mMustacheManager.getMatchGender().getData(1), false);
                mUserProfileBean.getAbout().setMatch_gender(selectKeysTotal + "");
                App.getUser_2().getComplete_profile_info().getAbout().setMatch_gender(selectKeysTotal + "");

                // The single field "match_gender" is sent with the same total stored in the beans.
                call2 = RestClient.updateProfile("match_gender", selectKeysTotal + "");
                call2.enqueue(new CustomCallBack<UserProfileBean>() {
                    @Override
                    public void onSuccess(Call<UserProfileBean> call, UserProfileBean userProfileBean) {

                    }

                    @Override
                    public void onFailure(Call<UserProfileBean> call, Throwable t) {
                        super.onFailure(call, t);
                        // Transport failures show the network_offline popup under action_bar
                        // before restoring the old gender. This needs mContext to be a
                        // ToolbarActivity.
                        ToolbarActivity activity = (ToolbarActivity) mContext;
                        SnackTopPopup popup = new SnackTopPopup(activity, ViewUtils.getString(com.norrovel.dating.basic.R.string.network_offline));
                        popup.showAsDropDown(action_bar);
                        // The selection, the row label and both beans go back to the string
                        // captured when the picker opened.
                        mMustacheManager.getMatchGender().selected = matchGender;
                        btvGender.showContent(mMustacheManager.getMatchGender().getData(1), false);
                        mUserProfileBean.getAbout().setMatch_gender(matchGender);
                        App.getUser_2().getComplete_profile_info().getAbout().setMatch_gender(matchGender);
                        EventUtils.post(new UpdateMyProfileEvent("looking_for", ""));
                    }

                    @Override
                    public void onFinish(Call<UserProfileBean> call) {
                        super.onFinish(call);
                    }

                    // A server-side error restores the same four values as a transport failure but
                    // shows no popup.
                    @Override
                    public void onError(BaseBean errorBean) {
                        mMustacheManager.getMatchGender().selected = matchGender;
                        btvGender.showContent(mMustacheManager.getMatchGender().getData(1), false);
                        mUserProfileBean.getAbout().setMatch_gender(matchGender);
                        App.getUser_2().getComplete_profile_info().getAbout().setMatch_gender(matchGender);
                        EventUtils.post(new UpdateMyProfileEvent("looking_for", ""));
                    }
                });
            }
        });
    }

    /**
     * The picker's bounds come from the same integer resources used to clamp the stored range, so
     * the clamped values always fall within the picker's limits at the clamped end.
     */
    private void showAgePickDialog(final UserProfileAboutBean aboutBean) {
        final AgePickerDialog dialog = new AgePickerDialog(mContext, com.norrovel.dating.basic.R.style.AppTheme_MustacheDialog);
        dialog.mAgePicker.setStartAge(getContext().getResources().getInteger(com.norrovel.dating.basic.R.integer.age_picker_min_age));
        dialog.mAgePicker.setEndAge(getContext().getResources().getInteger(com.norrovel.dating.basic.R.integer.age_picker_max_age));

        // The stored range is re-read and clamped as in initView, which refreshes min_age and
        // max_age each time the picker opens. If either bound is empty, the previous field values
        // stay.
        if (!TextUtils.isEmpty(mUserProfileBean.getAbout().getMatch_age_min()) && !TextUtils.isEmpty(mUserProfileBean.getAbout().getMatch_age_max())) {
            min_age = Integer.parseInt(mUserProfileBean.getAbout().getMatch_age_min());
            max_age = Integer.parseInt(mUserProfileBean.getAbout().getMatch_age_max());

            int defaultMinAge = getContext().getResources().getInteger(com.norrovel.dating.basic.R.integer.age_picker_min_age);
            int defaultMaxAge = getContext().getResources().getInteger(com.norrovel.dating.basic.R.integer.age_picker_max_age);
            if (min_age < defaultMinAge) {
                min_age = defaultMinAge;
            }
            if (max_age > defaultMaxAge) {
                max_age = defaultMaxAge;
            }
        }

        dialog.mAgePicker.setCurrentHighAgeValue(max_age);
        dialog.mAgePicker.setCurrentLowAgeValue(min_age);

        dialog.setOnAgeSetListener(new AgePickerDialog.onAgeSetListner() {
            @Override
            public void onAgeSet(CustomAgePicker view, final int minYear, final int maxYear) {
                // The raw stored strings are captured before being overwritten, so a revert
                // restores them exactly, unclamped.
                String lastMinYear = mUserProfileBean.getAbout().getMatch_age_min();
                String lastMaxYear = mUserProfileBean.getAbout().getMatch_age_max();
                mUserProfileBean.getAbout().setMatch_age_min(minYear + "");
                mUserProfileBean.getAbout().setMatch_age_max(maxYear + "");
                App.getUser_2().getComplete_profile_info().getAbout().setMatch_age_max(maxYear + "");
                App.getUser_2().getComplete_profile_info().getAbout().setMatch_age_min(minYear + "");
                String age = minYear + "-" + maxYear;
                btvAge.showContent(age, false);

                // Both bounds travel in one request, so the server gets either both or neither.
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("match_age_min", minYear + "");
                params.put("match_age_max", maxYear + "");
                call1 = RestClient.updateProfile(params);
                call1.enqueue(new CustomCallBack<UserProfileBean>() {
                    @Override
                    public void onSuccess(Call<UserProfileBean> call, UserProfileBean userProfileBean) {

                    }

                    // Example: stored "20" and "30", the user picks 25 to 40, and the request
                    // fails. The strings go back to "20" and "30", and the label becomes "20-30"
                    // from the fields set when this picker opened.
                    @Override
                    public void onFailure(Call<UserProfileBean> call, Throwable t) {
                        super.onFailure(call, t);
                        ToolbarActivity activity = (ToolbarActivity) mContext;
                        SnackTopPopup popup = new SnackTopPopup(activity, ViewUtils.getString(com.norrovel.dating.basic.R.string.network_offline));
                        popup.showAsDropDown(action_bar);
                        mUserProfileBean.getAbout().setMatch_age_min(lastMinYear);
                        mUserProfileBean.getAbout().setMatch_age_max(lastMaxYear);
                        App.getUser_2().getComplete_profile_info().getAbout().setMatch_age_max(lastMaxYear);
                        App.getUser_2().getComplete_profile_info().getAbout().setMatch_age_min(lastMinYear);
                        // min_age and max_age are not touched by onAgeSet. They still hold the
                        // range computed when the picker was opened.
                        String age = min_age + "-" + max_age;
                        btvAge.showContent(age, false);
                        EventUtils.post(new UpdateMyProfileEvent("looking_for", ""));
                    }

                    @Override
                    public void onFinish(Call<UserProfileBean> call) {
                        super.onFinish(call);
                    }


                    @Override
                    public void onError(BaseBean errorBean) {
                        // This path restores the captured strings. The label is rebuilt from the
                        // min_age and max_age fields.
                        mUserProfileBean.getAbout().setMatch_age_min(lastMinYear);
                        mUserProfileBean.getAbout().setMatch_age_max(lastMaxYear);
                        App.getUser_2().getComplete_profile_info().getAbout().setMatch_age_max(lastMaxYear);
                        App.getUser_2().getComplete_profile_info().getAbout().setMatch_age_min(lastMinYear);
                        btvAge.showContent(min_age + "-" + max_age, false);
                        EventUtils.post(new UpdateMyProfileEvent("looking_for", ""));
                    }
                });
            }
        });
        dialog.show();
    }

    /**
     * The stored looking-for value is captured before the picker opens, so a failed request can
     * put it back.
     */
    private void showLookingForPickDialog() {
        final String lookingFor = mUserProfileBean.getAbout().getLooking_for();
        mMustacheManager.getLookingFor().showDataPickDialog(mFragmentManager, com.norrovel.dating.basic.R.string.label_looking_for, true, new OnMustacheDataPickedListener() {
            @Override
            public void back() {
            }

            @Override
            public void onMustacheDataPicked(Set<Map.Entry<String, String>> selectDataSet, String selectKeys, String selectValues, int selectKeysTotal) {
                mMustacheManager.getLookingFor().selected = selectKeys;
                btvLookingFor.showContent(mMustacheManager.getLookingFor().getData(1), false);
                // Both beans store selectKeysTotal as a decimal string, which is also what is
                // sent.
                mUserProfileBean.getAbout().setLooking_for(selectKeysTotal + "");
                App.getUser_2().getComplete_profile_info().getAbout().setLooking_for(selectKeysTotal + "");

                // The server field for this row is "relation", not "looking_for".
                call3 = RestClient.updateProfile("relation", selectKeysTotal + "");
                call3.enqueue(new CustomCallBack<UserProfileBean>() {
                    @Override
                    public void onSuccess(Call<UserProfileBean> call, UserProfileBean userProfileBean) {

                    }

                    // Transport failures show the network_offline popup, then restore the
                    // selection, the label and both beans from the captured value.
                    @Override
                    public void onFailure(Call<UserProfileBean> call, Throwable t) {
                        super.onFailure(call, t);
                        ToolbarActivity activity = (ToolbarActivity) mContext;
                        SnackTopPopup popup = new SnackTopPopup(activity, ViewUtils.getString(com.norrovel.dating.basic.R.string.network_offline));
                        popup.showAsDropDown(action_bar);
                        mMustacheManager.getLookingFor().selected = lookingFor;
                        btvLookingFor.showContent(mMustacheManager.getLookingFor().getData(1), false);
                        mUserProfileBean.getAbout().setLooking_for(lookingFor);
                        App.getUser_2().getComplete_profile_info().getAbout().setLooking_for(lookingFor);
                        EventUtils.post(new UpdateMyProfileEvent("looking_for", ""));
                    }

                    @Override
                    public void onFinish(Call<UserProfileBean> call) {
                        super.onFinish(call);
                    }

                    // A server error restores the same four values without showing a popup.
                    @Override
                    public void onError(BaseBean errorBean) {
                        mMustacheManager.getLookingFor().selected = lookingFor;
                        btvLookingFor.showContent(mMustacheManager.getLookingFor().getData(1), false);
                        mUserProfileBean.getAbout().setLooking_for(lookingFor);
                        App.getUser_2().getComplete_profile_info().getAbout().setLooking_for(lookingFor);
                        EventUtils.post(new UpdateMyProfileEvent("looking_for", ""));
                    }
                });
            }
        });


    }

    /**
     * The stored strings are read once here. The failure paths below restore these same
     * references.
     */
    private void showWeightPickDialog(UserProfileAboutBean aboutBean) {
        String maxWeight = aboutBean.getMatch_weight_max();
        String minWeight = aboutBean.getMatch_weight_min();

        final WeightPickerDialog dialog = new WeightPickerDialog(getContext(), com.norrovel.dating.basic.R.style.AppTheme_MustacheDialog);
        // If either bound is missing, the picker starts at the full range from the weight
        // resources.
        if (TextUtils.isEmpty(maxWeight) || TextUtils.isEmpty(minWeight)) {
            dialog.mWeigthPicker.setCurrentHighWeightValue(getContext().getResources().getInteger(com.norrovel.dating.basic.R.integer.weight_picker_max_weight));
            dialog.mWeigthPicker.setCurrentLowWeightValue(getContext().getResources().getInteger(com.norrovel.dating.basic.R.integer.weight_picker_min_weight));
        } else {
            // Stored weights are halved before being given to the picker. For example, a stored
            // "300" sets the high value to 150. Integer division drops the remainder, so "301"
            // also gives 150.
            dialog.mWeigthPicker.setCurrentHighWeightValue(Integer.parseInt(maxWeight) / 2);
            dialog.mWeigthPicker.setCurrentLowWeightValue(Integer.parseInt(minWeight) / 2);
        }

        dialog.setOnWeightSetListener(new WeightPickerDialog.onWeightSetListener() {
            @Override
            public void onWeightSet(WeightPicker view, final int minW, final int maxW) {
                // minW and maxW go straight to the label, the beans and the request, with no
                // halving or doubling.
                btvWeight.showContent(getWeightBeautifulText(minW, maxW), false);
                Map<String, Object> map = new HashMap<>();
                map.put("match_weight_min", minW + "");
                map.put("match_weight_max", maxW + "");
                mUserProfileBean.getAbout().setMatch_weight_max(maxW + "");
                mUserProfileBean.getAbout().setMatch_weight_min(minW + "");
                App.getUser_2().getComplete_profile_info().getAbout().setMatch_weight_max(maxW + "");
                App.getUser_2().getComplete_profile_info().getAbout().setMatch_weight_min(minW + "");
                // Both weight bounds are sent in one request.
                call4 = RestClient.updateProfile(map);
                call4.enqueue(new CustomCallBack<UserProfileBean>() {
                    @Override
                    public void onSuccess(Call<UserProfileBean> call, UserProfileBean userProfileBean) {

                    }

                    @Override
                    public void onFailure(Call<UserProfileBean> call, Throwable t) {
                        super.onFailure(call, t);
                        // maxWeight and minWeight are the strings read when the dialog opened, and
                        // they are restored as they were.
                        mUserProfileBean.getAbout().setMatch_weight_max(maxWeight);
                        mUserProfileBean.getAbout().setMatch_weight_min(minWeight);
                        App.getUser_2().getComplete_profile_info().getAbout().setMatch_weight_max(maxWeight);
                        App.getUser_2().getComplete_profile_info().getAbout().setMatch_weight_min(minWeight);
                        // The weight row's text is not part of this revert, and only the two beans
                        // are restored.
                        EventUtils.post(new UpdateMyProfileEvent("looking_for", ""));
                    }

                    @Override
                    public void onFinish(Call<UserProfileBean> call) {
                        super.onFinish(call);
                    }

                    // A server error performs the same bean restore as a transport failure.
                    @Override
                    public void onError(BaseBean errorBean) {
                        mUserProfileBean.getAbout().setMatch_weight_max(maxWeight);
                        mUserProfileBean.getAbout().setMatch_weight_min(minWeight);
                        App.getUser_2().getComplete_profile_info().getAbout().setMatch_weight_max(maxWeight);
                        App.getUser_2().getComplete_profile_info().getAbout().setMatch_weight_min(minWeight);
                        EventUtils.post(new UpdateMyProfileEvent("looking_for", ""));
                    }
                });
            }
        });
        dialog.show();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    /**
     * Builds the "min - max" weight label in pounds. A bound gets "or below" or "or above" when it
     * equals twice its picker resource. For example, with a minimum resource of 50, a min of 100
     * and a max of 300 gives "100 lb or below - 300 lb".
     */
    private String getWeightBeautifulText(int minWeight, int maxWeight) {
        String minWeightStr = minWeight + " lb";
        String maxWeightStr = maxWeight + " lb";
        if (minWeight == getContext().getResources().getInteger(com.norrovel.dating.basic.R.integer.weight_picker_min_weight) * 2) {
            minWeightStr = minWeight + " lb or below";
        }
        if (maxWeight == getContext().getResources().getInteger(com.norrovel.dating.basic.R.integer.weight_picker_max_weight) * 2) {
            maxWeightStr = maxWeight + " lb or above";
        }
        String weight = minWeightStr + " - " + maxWeightStr;
        return weight;
    }

    /**
     * Callback for the dialog closing. The bean passed is the dialog's own mUserProfileBean with
     * all successful and reverted edits applied.
     */
    public interface OnDataSoughtListener {
        void onDataSought(UserProfileBean bean);
    }

}
