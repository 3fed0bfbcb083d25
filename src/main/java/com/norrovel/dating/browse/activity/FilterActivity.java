/*
 * Shows the browse search filter screen and keeps a working FilterBean (filterBean) plus a
 * snapshot (tempFilterBean) taken when the screen opens. initUI runs initView, which hides rows
 * and attaches the switch listeners, then initFilterOption, which loads the cached bean, takes the
 * snapshot and fills every row from the bean and the shared MustacheManager selections. The picker
 * callbacks write straight into filterBean, and most of them also put it into the cache at once.
 * Save or Search caches the bean, posts a BrowseRefreshEvent and closes the screen. Cancel and
 * Back put the snapshot back into the cache, and a gold-status event re-runs the member gating.
 */
package com.norrovel.dating.browse.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrovel.dating.browse.R;
import com.norrovel.dating.browse.cache.SearchHistoryStore;
import com.norrovel.dating.lib.analysis.AnalyticsHelper;
import com.norrovel.dating.lib.app.ToolbarActivity;
import com.norrovel.dating.lib.bean.FilterBean;
import com.norrovel.dating.lib.bean.LocationBean;
import com.norrovel.dating.lib.dialog.AgePickerDialog;
import com.norrovel.dating.lib.dialog.LocationChooseDialog;
import com.norrovel.dating.lib.event.BrowseRefreshEvent;
import com.norrovel.dating.lib.event.UserGoldServiceEvent;
import com.norrovel.dating.lib.mustache.LocationDao;
import com.norrovel.dating.lib.mustache.MustacheData;
import com.norrovel.dating.lib.mustache.listener.OnMustacheDataPickedListener;
import com.norrovel.dating.lib.mustache.manager.MustacheManager;
import com.norrovel.dating.lib.utils.CacheUtils;
import com.norrovel.dating.lib.utils.CustomAlertDialogUtil;
import com.norrovel.dating.lib.utils.EventUtils;
import com.norrovel.dating.lib.utils.StringUtils;
import com.norrovel.dating.lib.utils.Utils;
import com.norrovel.dating.lib.utils.ViewUtils;
import com.norrovel.dating.lib.viewinject.annotation.BindLayoutById;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;
import com.norrovel.dating.lib.viewinject.annotation.OnClickEvent;
import com.norrovel.dating.lib.widget.BeautifulSlipButton;
import com.norrovel.dating.lib.widget.BeautyTextView;
import com.norrovel.dating.lib.widget.CustomAgePicker;

import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.Subscribe;

@BindLayoutById(layoutId = "activity_filter")
public class FilterActivity extends ToolbarActivity {

    public static final int FILTER_CHANGED = 9;
    /**
     * Request code checked in onActivityResult; when a result comes back with it, the location
     * rows are rebuilt from the cached bean.
     */
    public static final int REQUEST_CODE_FILTER_LOCATION = 1;

    @BindViewById
    private RelativeLayout rlUpgradeLayout;
    @BindViewById
    private TextView tvCertifiedMillionaire;
    @BindViewById
    private BeautifulSlipButton bsbPhotoOnly,bsbCertifiedMillionaire;
    @BindViewById
    private BeautyTextView btvLookingFor,btvAge,btvSmoking,btvIncome,btvRegion,btvPersonality,btvBodyType,btvLivingWith,btvEthnicity,btvBikeType,btvSortBy;
    @BindViewById
    private BeautifulSlipButton  bsiAnywhere;
    @BindViewById
    private LinearLayout lnlOthers;

    /**
     * Singleton whose pickers hold their "selected" values between screens, so writing to them
     * here changes what other screens see.
     */
    private MustacheManager mMustacheManager = MustacheManager.getInstance();
    
    /**
     * Working filter that every row and picker reads and writes; it is assigned in
     * initFilterOption, so the switch listeners must not fire before that.
     */
    private FilterBean filterBean;
    private LocationChooseDialog locationChooseDialog;
    /**
     * Snapshot of the filter as it was on entry; Cancel and Back write it back into the cache to
     * undo unsaved changes.
     */
    private FilterBean tempFilterBean;

    @Override
    protected void initTopBar() {
        // The toolbar is hidden, so the screen's own Cancel and Save views take the place of
        // toolbar actions.
        mToolbar.setVisibility(View.GONE);
    }

    @Override
    protected void initUI() {
        initView();
        initFilterOption();
        // Registration comes last, so updateGoldStatus cannot run before the rows and filterBean
        // exist; onDestroy undoes it.
        EventUtils.registerEventBus(this);
    }

    @Override
    protected void onDestroy() {
        EventUtils.unregisterEventBus(this);
        super.onDestroy();
    }

    private void initView() {

        // The certified millionaire switch and its label are always hidden here, whatever the
        // user's status.
        tvCertifiedMillionaire.setVisibility(View.GONE);
        bsbCertifiedMillionaire.setVisibility(View.GONE);

        //bike type
        if (ViewUtils.getBoolean(R.bool.app_need_bike_type)) {
            btvBikeType.setVisibility(View.VISIBLE);
        } else {
            btvBikeType.setVisibility(View.GONE);
        }

        //living with
        boolean supportLiveWith = ViewUtils.getBoolean(R.bool.profile_living_with);
        boolean supportSmokeSearch=ViewUtils.getBoolean(R.bool.app_support_smoke_search);
        // Living with stays visible if either the living-with flag or the has_my_role flag is on;
        // it is hidden only when both are off.
        if (!supportLiveWith) {
            if (!ViewUtils.getBoolean(R.bool.has_my_role)) {
                btvLivingWith.setVisibility(View.GONE);
            }
        }

        if (!supportSmokeSearch) {
            btvSmoking.setVisibility(View.GONE);
            // When the smoking row is hidden, ethnicity takes a different background type, which
            // looks like it restyles the row that now sits at the edge of the group.
            btvEthnicity.setBackgroundType(4);
        }

        //filter income
        if (!ViewUtils.getBoolean(R.bool.app_register_need_income)) {
            btvIncome.setVisibility(View.GONE);
        }

        //filter bodytype
        if (!ViewUtils.getBoolean(R.bool.can_search_body_type)) {
            btvBodyType.setVisibility(View.GONE);
        }

        //photo only
        bsbPhotoOnly.setOnSwitchExtentListener(new BeautifulSlipButton.OnSwitchExtendListener() {
            @Override
            public void onSwitchExtend(boolean isSwitchOn) {
                // Only non-guests (isGuest == 0) change the bean; a guest who moves the switch
                // gets the upgrade dialog, and photo-only is left as it was.
                if (getUser_2().getIsGuest() == 0) {
                    if (isSwitchOn) {
                        filterBean.setPhotoOnlyTrue(true);
                    } else {
                        filterBean.setPhotoOnlyTrue(false);
                    }
                } else {
                    AnalyticsHelper.logEvent("EVENT_UPGRADE_FILTER_PHOTO_ONLY");
                    showUpgradeDialog();
                }
            }
        });

        //certified millionaire
        bsbCertifiedMillionaire.setOnSwitchExtentListener(new BeautifulSlipButton.OnSwitchExtendListener() {
            @Override
            public void onSwitchExtend(boolean isSwitchOn) {
                // Non-gold users get the upgrade dialog; for gold users the switch sets both the
                // iscm flag and the string field, and it hides the other filters while it is on.
                if (!getUser_2().isGolden()) {       //是否为金钱会员
                    AnalyticsHelper.logEvent("EVENT_UPGRADE_FILTER_CERTIFIED_MILLIONAIRES");
                    showUpgradeDialog();
                } else {
                    if (isSwitchOn) {
                        lnlOthers.setVisibility(View.GONE);
                        filterBean.setIscm(1);
                        filterBean.setCertified_millionaires("1");
                    } else {
                        lnlOthers.setVisibility(View.VISIBLE);
                        filterBean.setCertified_millionaires("0");
                        filterBean.setIscm(0);
                    }
                }
            }
        });

        //anywhere
        bsiAnywhere.setOnSwitchExtentListener(new BeautifulSlipButton.OnSwitchExtendListener() {
            @Override
            public void onSwitchExtend(boolean isSwitchOn) {
                // Location type 0 means anywhere and 1 means a chosen region; the region row is
                // greyed out while anywhere is on.
                if (isSwitchOn) {
                    filterBean.setLocationType(0);
                    btvRegion.setTitleColor(R.color.colorDisable);
                    btvRegion.setContentColor(R.color.colorDisable);
                } else {
                    filterBean.setLocationType(1);
                    btvRegion.setTitleColor(R.color.theme_primary_text_color);
                    btvRegion.setContentColor(R.color.theme_secondary_text_color);
                }
            }
        });
    }

    private void filterOption() {
        // Caches the working bean as the active filter and tells the browse list to refresh before
        // closing the screen.
        CacheUtils.getInstance().putFilterBean(filterBean);
        EventUtils.post(new BrowseRefreshEvent(false));
        finish();
    }

    private void showUpgradeDialog() {
        CustomAlertDialogUtil.getGoldenUpgradeDialog(this).show();
    }

    private void initFilterOption() {
        // set the status of "Photo only" & "Certified millionaire" button
        if (getUser_2().getIsGuest() != 0) {
            bsbPhotoOnly.setSlipAble(false);
            bsbPhotoOnly.setClickable(true);

            bsbCertifiedMillionaire.setSlipAble(false);
            bsbCertifiedMillionaire.setClickable(true);
        } else {
            bsbPhotoOnly.setSlipAble(true);
            bsbPhotoOnly.setClickable(false);

            bsbCertifiedMillionaire.setSlipAble(true);
            bsbCertifiedMillionaire.setClickable(false);

        }

        filterBean = CacheUtils.getInstance().getFilterBean();
        tempFilterBean = new FilterBean();
        // The property copy goes through reflection; if it throws, the error is only printed and
        // the snapshot keeps whatever was copied before that.
        try {
            Utils.copyPropertysWithoutNull(tempFilterBean, filterBean);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Location type is copied again by hand, so the snapshot has it even when the property
        // copy skipped it or failed.
        tempFilterBean.setLocationType(filterBean.getLocationType());
        // The selections held by the singleton pickers win over the cached bean for these four
        // fields, so a choice left over from an earlier visit shows here.
        filterBean.setBodyType(mMustacheManager.getFilterBodyType().selected);
        filterBean.setEthnicity(mMustacheManager.getFilterEthnicity().selected);
        filterBean.setSmoking(mMustacheManager.getFilterSmoking().selected);
        filterBean.setIncome(mMustacheManager.getFilterIncome().selected);
        // The living-with selection is taken only when it is non-empty and not "0", and it must be
        // numeric because Integer.valueOf parses it.
        if(!TextUtils.isEmpty(mMustacheManager.getFilterDisability().selected) && !"0".equals(mMustacheManager.getFilterDisability().selected)){
            filterBean.setLivingWithSelectedValue(Integer.valueOf(mMustacheManager.getFilterDisability().selected));
        }

        // The location, living-with and ethnicity rows are drawn first; the other rows and the
        // gold gating follow.
        initLocationFilterOption();
        initLivingWithFilterOption();
        initEthnicityOption();

        initOtherFilterOption();
        initGoldOptions();
    }

    private void initGoldOptions() {
        // Gold members get the upgrade banner hidden and the premium rows enabled; others see the
        // banner, and the same rows are locked. Ethnicity is gated only when ethnicity_need_gold
        // is set.
        if (getUser_2().isGolden()) {
            rlUpgradeLayout.setVisibility(View.GONE);
            bsbPhotoOnly.setEnableClick(true);
            btvIncome.setEnableClick(true,false);
            btvLivingWith.setEnableClick(true,false);
            btvBodyType.setEnableClick(true,false);
            btvBikeType.setEnableClick(true,false);
            if (ViewUtils.getBoolean(R.bool.ethnicity_need_gold)) {
                btvEthnicity.setEnableClick(true,false);
            }
            btvPersonality.setEnableClick(true,false);
            btvSmoking.setEnableClick(true,false);
        } else {
            //  none-gold
            rlUpgradeLayout.setVisibility(View.VISIBLE);
            bsbPhotoOnly.setEnableClick(false);
            btvIncome.setEnableClick(false,true);
            btvLivingWith.setEnableClick(false,true);
            btvBodyType.setEnableClick(false,true);
            btvBikeType.setEnableClick(false,true);
            if (ViewUtils.getBoolean(R.bool.ethnicity_need_gold)) {
                btvEthnicity.setEnableClick(false,true);
            }
            btvPersonality.setEnableClick(false,true);
            btvSmoking.setEnableClick(false,true);
        }
    }

    private void initOtherFilterOption() {
        //age range || looking for ||smoking || certified_millionaires
        SearchHistoryStore.setSeekFilter(filterBean);
        if (TextUtils.isEmpty(filterBean.getLookingfor())) {
            // With no looking-for saved, it falls back to the user's own match gender, stored as a
            // string.
            filterBean.setLookingfor("" + getUser_2().getMatch_gender());
        }
        // Looking-for is a key total: getKeysByTotal expands it into comma-separated keys, the
        // picker's selection is set to those keys, the labels are shown joined by commas, and the
        // bean keeps the normalised key sum. The literal text "null" is skipped.
        if (!TextUtils.isEmpty(filterBean.getLookingfor()) && !"null".equals(filterBean.getLookingfor())) {
            String lookingForKeysStr = mMustacheManager.getMatchGender().getKeysByTotal(filterBean.getLookingfor(), 1);
            mMustacheManager.getMatchGender().selected = lookingForKeysStr;
            String lookingFor = mMustacheManager.getMatchGender().getData(lookingForKeysStr, 1);
            btvLookingFor.showContent(lookingFor.replaceAll("\n", ","), false);
            filterBean.setLookingfor(mMustacheManager.getMatchGender().getKeySum(filterBean.getLookingfor()));
        }
        // When the can_click_seek flag is off, looking-for is shown but cannot be changed.
        if (!ViewUtils.getBoolean(R.bool.can_click_seek)) {
            btvLookingFor.setEnableClick(false);
        }

        // set age
        if (!TextUtils.isEmpty(filterBean.getMinage())) {
            // Ages are clamped only when both are present. For example, with a minimum allowed age
            // of 18 and an interval of 5, a saved 16-20 becomes min 18, then max 23, because 20 is
            // below 18+5.
            if (!TextUtils.isEmpty(filterBean.getMaxage())) {
                int minAge = Integer.parseInt(filterBean.getMinage());
                int maxAge = Integer.parseInt(filterBean.getMaxage());
                if (minAge < ViewUtils.getInteger(R.integer.age_picker_min_age)) {
                    minAge = ViewUtils.getInteger(R.integer.age_picker_min_age);
                }
                // The maximum is pushed up so the range is at least interval_age wide.
                if (maxAge < minAge + ViewUtils.getInteger(R.integer.interval_age)) {
                    maxAge = minAge + ViewUtils.getInteger(R.integer.interval_age);
                }
                filterBean.setMinage("" + minAge);
                filterBean.setMaxage("" + maxAge);
                btvAge.showContent(minAge + "-" + maxAge, false);
            }
        } else {
            filterBean.setMinage("" + getUser_2().getMatch_age_min());
            filterBean.setMaxage("" + getUser_2().getMatch_age_max());
            btvAge.showContent(filterBean.getMinage() + "-" + filterBean.getMaxage(), false);
        }

        initSmokeOption();

        //photo only
        if (filterBean.getPhotoOnly() == 1) {
            bsbPhotoOnly.updateSwichState(true);
        } else {
            bsbPhotoOnly.updateSwichState(false);
        }

        // The panel is hidden first and then shown again unless certified millionaires is "1", so
        // it ends up visible only while that filter is off.
        lnlOthers.setVisibility(View.GONE);
        //certified millionaire
        if ("1".equals(filterBean.getCertified_millionaires())) {
            bsbCertifiedMillionaire.updateSwichState(true);
            lnlOthers.setVisibility(View.GONE);
        } else {
            bsbCertifiedMillionaire.updateSwichState(false);
            lnlOthers.setVisibility(View.VISIBLE);
        }

        //income range
        if (!TextUtils.isEmpty(filterBean.getIncome())) {
            // A cached income also sets the picker's selection, so getData() returns the label for
            // that income.
            mMustacheManager.getFilterIncome().selected= filterBean.getIncome();
            btvIncome.showContent(mMustacheManager.getFilterIncome().getData(), false);
        } else {
            btvIncome.showContent(getString(R.string.No_preference), false);
        }

        //bike
        initBikeOption();

        //body type & sort by
        initBodyOption();
        initSortByOption();

        initPersonalityOption();


    }

    private void initLocationFilterOption() {
        
        // Type 1 with no country, state or city names counts as anywhere: the switch shows on and
        // the region is greyed out, although the type stays 1.
        if (filterBean.getLocationType() == 1) {
            if (TextUtils.isEmpty(filterBean.getCountryItem())
                    && TextUtils.isEmpty(filterBean.getStateItem())
                    && TextUtils.isEmpty(filterBean.getCityItem())) {
                bsiAnywhere.updateSwichState(true);
                btvRegion.setTitleColor(R.color.colorDisable);
                btvRegion.setContentColor(R.color.colorDisable);
            } else {
                showRegion();
                btvRegion.setTitleColor(R.color.theme_primary_text_color);
                btvRegion.setContentColor(R.color.theme_secondary_text_color);
                bsiAnywhere.updateSwichState(false);
            }
        } else {
            // Any other location type still fills in the region text, but greys it out and turns
            // anywhere on.
            showRegion();
            btvRegion.setTitleColor(R.color.colorDisable);
            btvRegion.setContentColor(R.color.colorDisable);
            bsiAnywhere.updateSwichState(true);
        }
    }


    private void showRegion() {
        String country = filterBean.getCountry();
        // The country name comes from the country id through the mustache lookup, and the state
        // name through that country's state list.
        String countryName = MustacheData.getDataItem(mContext, 1001, country);
        String state = MustacheData.getStateItem(MustacheData.getState(country, mContext), filterBean.getState());
        String region = "";
        // An empty country leaves the region text empty. For the three country ids checked below,
        // the city is added unless it is the "All cities" label; for other countries only country
        // and state are shown.
        if (!TextUtils.isEmpty(country)) {
            if (country.equals("0") || country.equals("31") || country.equals("180")) {
                if (ViewUtils.getString(R.string.All_cities).equals(filterBean.getCityItem())) {
                    region = StringUtils.getFullAddressString(countryName, state, "");
                } else {
                    region = StringUtils.getFullAddressString(countryName, state, filterBean.getCityItem());
                }
            } else {
                region = StringUtils.getFullAddressString(countryName, state, "");
            }
        }
        btvRegion.showContent(region, false);
    }

    private void initLivingWithFilterOption() {
        // The saved total is pushed into both disability pickers so that their dialogs open with
        // it; the excluded total goes only to the profile picker.
        mMustacheManager.getDisability().selected = filterBean.getLivingWithSelectedValue() + "";
        mMustacheManager.getFilterDisability().selected = filterBean.getLivingWithSelectedValue() + "";
        mMustacheManager.getDisability().excluded = filterBean.getLivingWithExcludedValue() + "";

        // The total is expanded into comma-separated keys; the number of keys is counted by
        // splitting on commas, and an empty result counts as 0.
        String selected = mMustacheManager.getFilterDisability().getKeysByTotal(filterBean.getLivingWithSelectedValue() + "", 1);
        String selectedKeySum = mMustacheManager.getFilterDisability().getKeySum(selected);
        int selectedItemCount = 0;
        if (TextUtils.isEmpty(selected)) {
            selectedItemCount = 0;
        } else {
            String[] keys = selected.split(",");
            selectedItemCount = keys.length;
        }

        boolean isLivingWithHasMultiState = ViewUtils.getBoolean(R.bool.profile_living_with_has_multi_state) ;
        // Multi-state mode also counts excluded keys. Nothing selected or excluded shows No
        // preference; any selection lists the items on one line; only exclusions show a count,
        // with a singular wording for exactly one.
        if (isLivingWithHasMultiState) {
            String excluded = mMustacheManager.getFilterDisability().getKeysByTotal(filterBean.getLivingWithExcludedValue() + "", 1);
            int excludedItemCount;
            if (TextUtils.isEmpty(excluded)) {
                excludedItemCount = 0;
            } else {
                String[] keys = excluded.split(",");
                excludedItemCount = keys.length;
            }

            if (selectedItemCount == 0 && excludedItemCount == 0) {
                btvLivingWith.showContent(getResources().getString(R.string.No_preference), false);
            } else if (selectedItemCount >= 1) {
                // selectedKeySum has to parse as an int here, which holds whenever at least one
                // key was found.
                String tempLivingWith = mMustacheManager.getFilterDisability().getAllMustacheDataSingleLine(Integer.parseInt(selectedKeySum), ";", getResources().getString(R.string.No_preference));
                btvLivingWith.showContent(StringUtils.liveWithNoParenthese(tempLivingWith), false);
            } else if (selectedItemCount == 0 && excludedItemCount > 0) {
                if (excludedItemCount == 1) {
                    btvLivingWith.showContent(ViewUtils.getString(R.string.label_excluded) + " " + excludedItemCount + ViewUtils.getString(R.string.label_std), false);
                } else {
                    btvLivingWith.showContent(excludedItemCount + " " + ViewUtils.getString(R.string.label_excluded_lowercase), false);
                }
            }
        } else {
            // Single-state mode: one item shows its label, several show the count with the STDs
            // string, and none shows No preference.
            int disable = filterBean.getLivingWithSelectedValue();
            mMustacheManager.getFilterDisability().selected = disable + "";
            if (selectedItemCount == 0) {
                btvLivingWith.showContent(ViewUtils.getString(R.string.No_preference), false);
            } else if (selectedItemCount > 1) {
                btvLivingWith.showContent(selectedItemCount + " " + ViewUtils.getString(R.string.STDs), false);
            } else if(selectedItemCount == 1){
                btvLivingWith.showContent(mMustacheManager.getFilterDisability().getData(), false);
            }
        }
    }

    private void initEthnicityOption() {
        String ethnicity = filterBean.getEthnicity();
        String data;
        // The picker's selection is synced to the bean first, so the dialog opens on the current
        // choice; an empty value shows No preference, and otherwise the keys are turned into
        // labels joined by commas.
        mMustacheManager.getFilterEthnicity().selected=ethnicity;
        if (TextUtils.isEmpty(ethnicity)){
            data = ViewUtils.getString(R.string.No_preference);
            btvEthnicity.showContent(data,false);
        }else{
            data = mMustacheManager.getFilterEthnicity().getMustacheData(ethnicity,",",ViewUtils.getString(R.string.No_preference));
            btvEthnicity.showContent(data,false);
        }
    }

    private void initSmokeOption() {
        String selectedNum = filterBean.getSmoking();
        String data;
        // Same pattern as ethnicity: sync the picker's selection, then show either No preference
        // or the labels for the comma-joined keys.
        mMustacheManager.getFilterSmoking().selected=selectedNum;
        if (TextUtils.isEmpty(selectedNum)){
            data = ViewUtils.getString(R.string.No_preference);
            btvSmoking.showContent(data,false);
        }else{
            data = mMustacheManager.getFilterSmoking().getMustacheData(selectedNum,",",ViewUtils.getString(R.string.No_preference));
            btvSmoking.showContent(data,false);
        }
    }
    private void initPersonalityOption() {
        String selectedNum = filterBean.getPersonality();
        String data;
        // Same pattern for personality: the selection is synced before the labels are built from
        // the bean's key string.
        mMustacheManager.getFilterPersonality().selected=selectedNum;
        if (TextUtils.isEmpty(selectedNum)){
            data = ViewUtils.getString(R.string.No_preference);
            btvPersonality.showContent(data,false);
        }else{
            data = mMustacheManager.getFilterPersonality().getMustacheData(selectedNum,",",ViewUtils.getString(R.string.No_preference));
            btvPersonality.showContent(data,false);
        }
    }
    

    private void initBodyOption() {
        String selectedNum = filterBean.getBodyType();
        String data;
        // Same pattern for body type: the picker selection follows the bean, and labels fall back
        // to No preference.
        mMustacheManager.getFilterBodyType().selected=selectedNum;
        if (TextUtils.isEmpty(selectedNum)){
            data = ViewUtils.getString(R.string.No_preference);
            btvBodyType.showContent(data,false);
        }else{
            data = mMustacheManager.getFilterBodyType().getMustacheData(selectedNum,",",ViewUtils.getString(R.string.No_preference));
            btvBodyType.showContent(data,false);
        }
    }

    private void initBikeOption() {
        String bikeType = filterBean.getM_type();
        mMustacheManager.getFilterBikeType().selected = bikeType;
        // With no bike type, the picker is set to its no-preference key, so the dialog opens with
        // that option chosen.
        if (TextUtils.isEmpty(bikeType)) {
            btvBikeType.showContent(ViewUtils.getString(R.string.No_preference), false);
            mMustacheManager.getFilterBikeType().selected = mMustacheManager.getFilterBikeType().keyNoPreference+"";
        } else {
            // The key total becomes comma-separated labels; when there are several, the literal
            // "No preference, " text is removed so only the real types show.
            bikeType = mMustacheManager.getFilterBikeType().getData(filterBean.getM_type(), 1);
            String[] bikeTypeArray = bikeType.split(",");
            if (bikeTypeArray.length == 1) {
                btvBikeType.showContent(bikeType, false);
            } else {
                bikeType = bikeType.replace("No preference, ", "");
                btvBikeType.showContent(bikeType, false);
            }
        }
    }

    private void initSortByOption() {
        // The sort-by view is optional in the layout, so this row is skipped when binding left it
        // null.
        if (btvSortBy == null)
            return;
        btvSortBy.showContent(mMustacheManager.getSortby().getData(filterBean.getSort_by()+"", 1), false);
    }


    @OnClickEvent(ids = {"btnSearch", "btnFilterUpgrade", "rlUpgradeLayout", "tvCancel", "tvSave"})
    public void onButtonClick(View view) {
        // Taps that come too fast one after another are dropped, so a double tap cannot save twice
        // or finish twice.
        if (ViewUtils.isFastClick()) {
            return;
        }
        int id = view.getId();
        if (id == R.id.tvCancel) {
            // Cancel restores the snapshot in the cache and resets the singleton picker selections
            // from it, so the changes made on this screen do not carry over into later dialogs.
            CacheUtils.getInstance().putFilterBean(tempFilterBean);
            mMustacheManager.getFilterBodyType().selected = tempFilterBean.getBodyType();
            mMustacheManager.getFilterEthnicity().selected = tempFilterBean.getEthnicity();
            mMustacheManager.getFilterSmoking().selected = tempFilterBean.getSmoking();
            mMustacheManager.getFilterIncome().selected = tempFilterBean.getIncome();
            mMustacheManager.getFilterDisability().selected = tempFilterBean.getLivingWithSelectedValue() + "";
            finish();
        } else if (id == R.id.tvSave || id == R.id.btnSearch) {
            // Save and Search do the same thing: cache the working bean, refresh browse and close.
            filterOption();
        } else if (id == R.id.btnFilterUpgrade || id == R.id.rlUpgradeLayout) {
            AnalyticsHelper.logEvent("EVENT_UPGRADE_FILTER_UPGRADE");
            openPage("Upgrade");
        }
    }

    @OnClickEvent(ids = {"btvBikeType","btvBodyType","btvLookingFor","btvAge","btvRegion","bsbPhotoOnly","btvLivingWith","btvEthnicity","btvSmoking","btvIncome","bsbCertifiedMillionaire","btvSortBy","btvPersonality"})
    public void onViewClick(View v) {
        // The same fast-click guard as the buttons, so one tap opens at most one picker dialog.
        if(ViewUtils.isFastClick()){
            return;
        }
        int id = v.getId();
        if (id == R.id.btvLookingFor) {
            pickLookingFor();
        } else if (id == R.id.btvAge) {
            pickAge();
        } else if (id == R.id.btvRegion) {
            showLocationDialog();
        } else if (id == R.id.bsbPhotoOnly) {
            // Non-gold users who tap photo-only are sent to the upgrade page; for gold users the
            // switch listener handles the change.
            if (!getUser_2().isGolden()) {
                AnalyticsHelper.logEvent("EVENT_UPGRADE_FILTER_PHOTO_ONLY");
                openPage("Upgrade");
            }
        } else if (id == R.id.bsbCertifiedMillionaire) {
            // The millionaire row checks guest status here, while its switch listener checks gold
            // status.
            if (getUser_2().getIsGuest() != 0) {
                AnalyticsHelper.logEvent("EVENT_UPGRADE_FILTER_CERTIFIED_MILLIONAIRES");
                showUpgradeDialog();
            }
        } else if (id == R.id.btvLivingWith) {
            pickDisability();
        } else if (id == R.id.btvEthnicity) {
            pickEthnicity();
        } else if (id == R.id.btvSmoking) {
            pickSmoking();
        } else if (id == R.id.btvIncome) {
            pickIncome();
        } else if (id == R.id.btvBodyType) {
            pickBodyType();
        } else if (id == R.id.btvBikeType) {
            pickBikeType();
        } else if (id == R.id.btvSortBy) {
            pickSortBy();
        } else if (id == R.id.btvPersonality) {
            pickPersonality();
        }
    }

    private void showLocationDialog() {
        // The dialog is seeded from the current filter, and the cancel listener below serves as
        // its completion callback.
        locationChooseDialog = new LocationChooseDialog(this,getLocationBean(),true);
        locationChooseDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Dismissing the dialog without finishing a choice changes nothing.
                if(!locationChooseDialog.isFinished)return;
                LocationBean locationBean = locationChooseDialog.getmLocationBean();
                filterBean.setCountry(locationBean.getCountry());
                filterBean.setCountryItem(locationBean.getCountry_name());
                filterBean.setState(locationBean.getState());
                filterBean.setStateItem(locationBean.getState_name());
                filterBean.setCityItem(locationBean.getCity_name());
                // Any finished choice sets a specific region, so anywhere is switched off.
                filterBean.setLocationType(1);
                bsiAnywhere.updateSwichState(false);

                // "All states" shows only the country; "All cities" shows country and state;
                // anything else adds the city. The state's short name is used when it has one.
                if (ViewUtils.getString(R.string.All_states).equals(locationBean.getState_name())){
                    btvRegion.showContent(locationBean.getCountry_name(),false,true);
                } else if (ViewUtils.getString(R.string.All_cities).equals(locationBean.getCity_name())) {
                    btvRegion.showContent(StringUtils.getFullAddressString(locationBean.getCountry_name(),TextUtils.isEmpty(locationBean.getState_short_name())? locationBean.getState_name():locationBean.getState_short_name(),""),false,true);
                } else {
                    btvRegion.showContent(StringUtils.getFullAddressString(locationBean.getCountry_name(),TextUtils.isEmpty(locationBean.getState_short_name())? locationBean.getState_name():locationBean.getState_short_name(),locationBean.getCity_name()),false,true);
                }
            }
        });
        locationChooseDialog.show();
    }

    private LocationBean getLocationBean() {
        LocationBean locationBean = new LocationBean();
        locationBean.setCity_name(filterBean.getCityItem());
        locationBean.setState(filterBean.getState());
        // The state name is looked up from the country's state list, and the country name comes
        // from the location database by id.
        String state_name = MustacheData.getStateItem(MustacheData.getState(filterBean.getCountry(), mContext), filterBean.getState());
        locationBean.setState_name(state_name);
        locationBean.setCountry(filterBean.getCountry());
        String country_name =  new LocationDao(this).queryCountryByID(filterBean.getCountry()).getValue();
        locationBean.setCountry_name(country_name);
        return locationBean;
    }

    private void pickLookingFor() {
        // Multi-select: the bean stores the sum of the picked keys as a string, while the picker
        // keeps the key list.
        mMustacheManager.getMatchGender().showDataPickDialog(getSupportFragmentManager(),R.string.label_seeking,true,new OnMustacheDataPickedListener(){

            @Override
            public void onMustacheDataPicked(Set<Map.Entry<String, String>> selectDataSet, String selectKeys, String selectValues, int selectKeysTotal) {
                mMustacheManager.getMatchGender().selected = selectKeys;
                btvLookingFor.showContent(selectValues, false);
                filterBean.setLookingfor(selectKeysTotal + "");
            }

            @Override
            public void back() {

            }

        });
    }

    private void pickAge() {
        final AgePickerDialog ageDialog  = new AgePickerDialog(this,R.style.Theme_Dialog_AgePicker);
        // Picker bounds come from resources; an empty stored age opens the picker at the default
        // start or end age.
        ageDialog.mAgePicker.setStartAge(ViewUtils.getInteger(R.integer.age_picker_min_age));
        ageDialog.mAgePicker.setEndAge(ViewUtils.getInteger(R.integer.age_picker_max_age));
        ageDialog.mAgePicker.setCurrentLowAgeValue(Integer.parseInt(filterBean.getMinage().equals("") ? ViewUtils.getInteger(R.integer.default_age_picker_start_age) + "": filterBean.getMinage()));
        ageDialog.mAgePicker.setCurrentHighAgeValue(Integer.parseInt(filterBean.getMaxage().equals("") ? ViewUtils.getInteger(R.integer.default_age_picker_end_age) + "": filterBean.getMaxage()));

        ageDialog.setOnAgeSetListener(new AgePickerDialog.onAgeSetListner(){
            @Override
            public void onAgeSet(CustomAgePicker view, int minYear, int maxYear) {
                // The chosen range is written to the bean without the clamping used in
                // initOtherFilterOption.
                btvAge.showContent(minYear + "-" + maxYear, false);
                filterBean.setMinage(minYear + "");
                filterBean.setMaxage(maxYear + "");
            }
        });
        ageDialog.show();
    }

    private void pickDisability() {
        if (getUser_2().isGolden()) {
            boolean isLivingWithHasMultiState = ViewUtils.getBoolean(R.bool.profile_living_with_has_multi_state);
            // Both branches store the picked key total and redraw the row; the redraw itself
            // copies the total back into the picker selections.
            if(isLivingWithHasMultiState) {
                mMustacheManager.getFilterDisability().showDataPickDialog(getSupportFragmentManager(), R.string.label_living_with, true, new OnMustacheDataPickedListener() {
                    @Override
                    public void back() {

                    }

                    @Override
                    public void onMustacheDataPicked(Set<Map.Entry<String, String>> selectDataSet, String selectKeys, String selectValues, int selectKeysTotal) {
                        // In multi-state mode the cache is not written here; the choice reaches
                        // the cache only on Save or Search.
                        filterBean.setLivingWithSelectedValue(selectKeysTotal);
                        initLivingWithFilterOption();
                    }
                }, true, false, true);
            }else{
                mMustacheManager.getFilterDisability().showDataPickDialog(getSupportFragmentManager(), R.string.label_living_with, true, new OnMustacheDataPickedListener() {
                    @Override
                    public void back() {

                    }

                    @Override
                    public void onMustacheDataPicked(Set<Map.Entry<String, String>> selectDataSet, String selectKeys, String selectValues, int selectKeysTotal) {
                        mMustacheManager.getFilterDisability().selected = selectKeys;
                        filterBean.setLivingWithSelectedValue(selectKeysTotal);
                        CacheUtils.getInstance().putFilterBean(filterBean);
                        initLivingWithFilterOption();
                    }
                }, true, false, true);
            }
        } else {
            AnalyticsHelper.logEvent("EVENT_UPGRADE_FILTER_LIVING_WITH");
            openPage("Upgrade");
        }
    }

    private void pickEthnicity() {
        // Ethnicity is gated for non-gold users only when ethnicity_need_gold is set; otherwise
        // anyone can choose it.
        if(ViewUtils.getBoolean(R.bool.ethnicity_need_gold)){
            if (!getUser_2().isGolden()) {
                AnalyticsHelper.logEvent("EVENT_UPGRADE_FILTER_ETHNICITY");
                openPage("Upgrade");
                return;
            }
        }

        mMustacheManager.getFilterEthnicity().showDataPickDialog(getSupportFragmentManager(),R.string.label_ethnicity,true,new OnMustacheDataPickedListener(){
            @Override
            public void back() {

            }

            @Override
            public void onMustacheDataPicked(Set<Map.Entry<String, String>> selectDataSet, String selectKeys, String selectValues, int selectKeysTotal) {
                mMustacheManager.getFilterEthnicity().selected = selectKeys;
                // The bean keeps the comma-separated key string, not a total, for ethnicity.
                filterBean.setEthnicity(selectKeys);
                CacheUtils.getInstance().putFilterBean(filterBean);
                initEthnicityOption();
            }
        });
    }

    private void pickSmoking() {
        if (getUser_2().isGolden()) {
            mMustacheManager.getFilterSmoking().showDataPickDialog(getSupportFragmentManager(), R.string.label_smoking, true, new OnMustacheDataPickedListener() {
                @Override
                public void back() {

                }

                @Override
                public void onMustacheDataPicked(Set<Map.Entry<String, String>> selectDataSet, String selectKeys, String selectValues, int selectKeysTotal) {
                    // Smoking stores the picked key string in the bean and caches it straight
                    // away.
                    filterBean.setSmoking(selectKeys+"");
                    CacheUtils.getInstance().putFilterBean(filterBean);
                    initSmokeOption();
                }
            });
        } else {
            AnalyticsHelper.logEvent("EVENT_UPGRADE_FILTER_SMOKE");
            openPage("Upgrade");
        }
    }

    private void pickIncome() {
        if (getUser_2().isGolden()) {
            // Income is a single-choice picker; the "-" value means no income filter, so the bean
            // field is set to null and the row goes back to its default text.
            mMustacheManager.getFilterIncome().showDataPickDialog(getSupportFragmentManager(), R.string.label_income, false, new OnMustacheDataPickedListener() {
                @Override
                public void back() {

                }

                @Override
                public void onMustacheDataPicked(Set<Map.Entry<String, String>> selectDataSet, String selectKeys, String selectValues, int selectKeysTotal) {
                    mMustacheManager.getFilterIncome().selected = selectKeys;
                    if ("-".equals(selectValues)) {
                        // Income is not cached here; it reaches the cache on Save or Search, or it
                        // is dropped by Cancel.
                        filterBean.setIncome(null);
                        btvIncome.resetContent();
                    } else {
                        filterBean.setIncome(selectKeys);
                        btvIncome.showContent(selectValues, false);
                    }
                }
            });
        } else {
            AnalyticsHelper.logEvent("EVENT_UPGRADE_FILTER_INCOME");
            openPage("Upgrade");
        }
    }

    private void pickBodyType() {
        if (getUser_2().isGolden()) {
            mMustacheManager.getFilterBodyType().showDataPickDialog(getSupportFragmentManager(), R.string.label_body_type, true, new OnMustacheDataPickedListener() {
                @Override
                public void back() {

                }

                @Override
                public void onMustacheDataPicked(Set<Map.Entry<String, String>> selectDataSet, String selectKeys, String selectValues, int selectKeysTotal) {
                    mMustacheManager.getFilterBodyType().selected = selectKeys;
                    // Body type keeps the key string, caches the bean and redraws from it.
                    filterBean.setBodyType(selectKeys);
                    CacheUtils.getInstance().putFilterBean(filterBean);
                    initBodyOption();
                }
            });
        } else {
            AnalyticsHelper.logEvent("EVENT_UPGRADE_FILTER_BODY_TYPE");
            openPage("Upgrade");
        }
    }
    private void pickPersonality() {
        if (getUser_2().isGolden()) {
            mMustacheManager.getFilterPersonality().showDataPickDialog(getSupportFragmentManager(), R.string.label_personality, true, new OnMustacheDataPickedListener() {
                @Override
                public void back() {

                }

                @Override
                public void onMustacheDataPicked(Set<Map.Entry<String, String>> selectDataSet, String selectKeys, String selectValues, int selectKeysTotal) {
                    mMustacheManager.getFilterPersonality().selected = selectKeys;
                    // Personality follows the same store, cache and redraw order as body type.
                    filterBean.setPersonality(selectKeys);
                    CacheUtils.getInstance().putFilterBean(filterBean);
                    initPersonalityOption();
                }
            });
        } else {
            AnalyticsHelper.logEvent("EVENT_UPGRADE_FILTER_PERSONALITY");
            openPage("Upgrade");
        }
    }

    private void pickBikeType() {
        if (getUser_2().isGolden()) {
            mMustacheManager.getFilterBikeType().showDataPickDialog(getSupportFragmentManager(), ViewUtils.getString(R.string.label_bike_type), true, new OnMustacheDataPickedListener() {
                @Override
                public void back() {

                }

                @Override
                public void onMustacheDataPicked(Set<Map.Entry<String, String>> selectDataSet, String selectKeys, String selectValues, int selectKeysTotal) {
                    mMustacheManager.getFilterBikeType().selected = selectKeys;
                    // Bike type keeps the key total as a string, which is the form initBikeOption
                    // expands.
                    filterBean.setM_type(""+selectKeysTotal);
                    CacheUtils.getInstance().putFilterBean(filterBean);
                    initBikeOption();
                }
            });
        } else {
            AnalyticsHelper.logEvent("EVENT_UPGRADE_FILTER_BIKE_TYPE");
            openPage("Upgrade");
        }
    }

    private void pickSortBy() {
        // setSelected returns the picker, so it opens on the stored sort order; the bean keeps the
        // chosen key as an int.
        mMustacheManager.getSortby().setSelected(filterBean.getSort_by()+"").showDataPickDialog(getSupportFragmentManager(),getString(R.string.label_sort_by), false, new OnMustacheDataPickedListener() {
            @Override
            public void back() {

            }

            @Override
            public void onMustacheDataPicked(Set<Map.Entry<String, String>> selectDataSet, String selectKeys, String selectValues, int selectKeysTotal) {
                mMustacheManager.getSortby().selected = selectKeys;
                filterBean.setSort_by(selectKeysTotal);
                CacheUtils.getInstance().putFilterBean(filterBean);
                initSortByOption();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (resultCode) {
            // -1 is Activity.RESULT_OK; any other result leaves the screen as it is.
            case -1://OK
                switch (requestCode) {

                    case REQUEST_CODE_FILTER_LOCATION:
                        // The location screen writes its choice into the cache, so the working
                        // bean is reloaded from there before the location rows are redrawn.
                        filterBean = CacheUtils.getInstance().getFilterBean();
                        initLocationFilterOption();
                        break;

                    default:
                        break;
                }
                break;

            default:
                break;
        }
    }

    /**
     * EventBus delivers this only while the activity is registered, from initUI until onDestroy;
     * it re-runs the gold gating when membership changes.
     */
    @Subscribe
    public void updateGoldStatus(UserGoldServiceEvent event) {
        initGoldOptions();
    }


    @Override
    public void onBackPressed() {
        // Back puts the entry snapshot into the cache, so it undoes the changes the pickers cached
        // while the screen was open.
        CacheUtils.getInstance().putFilterBean(tempFilterBean);
        super.onBackPressed();
    }


}
