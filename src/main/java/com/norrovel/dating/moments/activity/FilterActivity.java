/*
 * Screen for editing the moments filter: selected genders, an age range and a photo-only flag.
 * initUI loads the cached MomentsFilterBean, lets initGender restore the gender selection and
 * build its list, and then sets the range bar and the switch. Listeners keep selectDataSet,
 * minAge, maxAge and isPhotoOnly current as the user changes them. On save the selected gender
 * keys are summed into one value, with -10000 meaning "any", and the new bean is compared with the
 * cached one. It is cached and RESULT_OK returned only when the two differ.
 */
package com.norrovel.dating.moments.activity;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norrovel.dating.lib.app.BaseActivity;
import com.norrovel.dating.lib.bean.MomentsFilterBean;
import com.norrovel.dating.lib.mustache.manager.MustacheManager;
import com.norrovel.dating.lib.utils.CacheUtils;
import com.norrovel.dating.lib.utils.ViewUtils;
import com.norrovel.dating.lib.view.RangeBar;
import com.norrovel.dating.lib.viewinject.annotation.BindLayoutById;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;
import com.norrovel.dating.lib.viewinject.annotation.OnClickEvent;
import com.norrovel.dating.lib.widget.BeautifulSlipButton;
import com.norrovel.dating.moments.R;
import com.norrovel.dating.moments.adapter.GenderAdapter;
import com.norrovel.dating.moments.utils.MomentsCantSeekUtils;
import com.githang.statusbar.StatusBarCompat;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@BindLayoutById(layoutId = "activity_moments_filter")
public class FilterActivity extends BaseActivity {
    @BindViewById
    private TextView tv_genderTitle;
    @BindViewById
    private BeautifulSlipButton bsbPhotoOnly;

    @BindViewById
    private TextView tvAgeRange;

    @BindViewById
    private ListView lvGender;
    @BindViewById
    private ImageView ivGenderAnySelected;
    @BindViewById
    private View vGenderAnyNormal;
    @BindViewById
    private FrameLayout flGenderAny;

    @BindViewById
    private RangeBar mRangeBar;

    private GenderAdapter mGenderAdapter;
    private List<Map.Entry<String, String>> dataList;

    /**
     * Selected gender keys. The set drops duplicates and keeps insertion order, and an empty set
     * stands for "any".
     */
    private Set<String> selectDataSet = new LinkedHashSet<>();
    private String minAge;
    private String maxAge;
    private int defaultMiniAge;
    private int defaultMaxAge;
    private String isPhotoOnly = "0";


    /**
     * Read once in initUI. doSave compares the edited values against it.
     */
    private MomentsFilterBean cachedFilterBean;

    @Override
    protected void initUI() {
        cachedFilterBean = CacheUtils.getInstance().getMomentsFilterBean();
        initGender(cachedFilterBean);

        defaultMiniAge = ViewUtils.getInteger(R.integer.age_picker_min_age);
        defaultMaxAge = ViewUtils.getInteger(R.integer.age_picker_max_age);
        mRangeBar.setDrawTicks(false);
        mRangeBar.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
            @Override
            public void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex, int rightPinIndex, String leftPinValue, String rightPinValue) {
                // Pin values are clamped to the configured range. For example, with
                // age_picker_min_age of 18, a left pin of "16" gives "18".
                minAge = (Integer.parseInt(leftPinValue) < defaultMiniAge) ? defaultMiniAge + "" : leftPinValue;
                maxAge = (Integer.parseInt(rightPinValue) > defaultMaxAge) ? defaultMaxAge + "" : rightPinValue;
                tvAgeRange.setText(minAge + "-" + maxAge);
            }
        });

        // A non-empty cached value wins, and the configured default is used otherwise. Both must
        // be numeric because they are parsed as floats next.
        minAge = (cachedFilterBean != null && !TextUtils.isEmpty(cachedFilterBean.minAge)) ? cachedFilterBean.minAge : defaultMiniAge + "";
        maxAge = (cachedFilterBean != null && !TextUtils.isEmpty(cachedFilterBean.maxAge)) ? cachedFilterBean.maxAge : defaultMaxAge + "";
        mRangeBar.setRangePinsByValue(Float.parseFloat(minAge), Float.parseFloat(maxAge));
        tvAgeRange.setText(minAge + "-" + maxAge);


        bsbPhotoOnly.setOnSwitchExtentListener(new BeautifulSlipButton.OnSwitchExtendListener() {
            @Override
            public void onSwitchExtend(boolean isSwitchOn) {
                isPhotoOnly = isSwitchOn ? "1" : "0";
            }
        });
        // The switch is shown on only for "1", and any other cached value shows it off.
        isPhotoOnly = (cachedFilterBean != null && !TextUtils.isEmpty(cachedFilterBean.photoOnly)) ? cachedFilterBean.photoOnly : "0";
        bsbPhotoOnly.updateSwichState(isPhotoOnly.equals("1"));

        // For a default filter the cached bean is filled with the values this screen shows. doSave
        // then compares against those values, so an untouched default counts as unchanged.
        if(cachedFilterBean.isDefault()){
            cachedFilterBean.gender = "-10000";
            cachedFilterBean.minAge = defaultMiniAge + "";
            cachedFilterBean.maxAge = defaultMaxAge + "";
            cachedFilterBean.photoOnly = "0";
        }

        // On API level 23 and up the status bar takes the toolbar theme colour, and below that it
        // is black.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int statusBarColor = ViewUtils.getColor(R.color.theme_tool_bar_bg);
            StatusBarCompat.setStatusBarColor(getWindow(), statusBarColor, true);
        } else {
            int statusBarColor = ViewUtils.getColor(R.color.black);
            StatusBarCompat.setStatusBarColor(getWindow(), statusBarColor, true);
        }
    }

    private void initGender(MomentsFilterBean filterBean) {
        MomentsCantSeekUtils.setSeekFilter(filterBean);
        if (filterBean != null) {
            String gender = filterBean.gender;
            // An empty gender or -10000 marks "Any" as selected and leaves selectDataSet empty.
            if (TextUtils.isEmpty(gender) || gender.equals("-10000")) {
                vGenderAnyNormal.setVisibility(View.GONE);
                ivGenderAnySelected.setVisibility(View.VISIBLE);
            } else {
                // The stored gender value is turned back into comma-separated keys, and each key
                // is added to the selection.
                String keys = MustacheManager.getInstance().getGender().getKeysByTotal(gender, 1);
                if (!TextUtils.isEmpty(keys)) {
                    for (String key : keys.split(",")) {
                        selectDataSet.add(key);
                    }
                }
            }
        } else {
            vGenderAnyNormal.setVisibility(View.GONE);
            ivGenderAnySelected.setVisibility(View.VISIBLE);
        }

        dataList = MustacheManager.getInstance().getMatchGender().getCacheDataList();
        mGenderAdapter = new GenderAdapter(mContext, dataList, selectDataSet);
        lvGender.setAdapter(mGenderAdapter);
        lvGender.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A click toggles the key. Adding one hides the "Any" mark, and removing the last
                // one shows it again.
                String key = dataList.get(position).getKey();
                if (selectDataSet.contains(key)) {
                    selectDataSet.remove(key);
                } else {
                    vGenderAnyNormal.setVisibility(View.VISIBLE);
                    ivGenderAnySelected.setVisibility(View.GONE);
                    selectDataSet.add(key);
                }
                if (selectDataSet.size() <= 0) {
                    vGenderAnyNormal.setVisibility(View.GONE);
                    ivGenderAnySelected.setVisibility(View.VISIBLE);
                }
                mGenderAdapter.notifyDataSetChanged();
            }
        });

        // When can_click_seek is false the gender section is hidden, but the restored selection is
        // still written by doSave.
        if(!ViewUtils.getBoolean(R.bool.can_click_seek)){
            tv_genderTitle.setVisibility(View.GONE);
            flGenderAny.setVisibility(View.GONE);
            lvGender.setVisibility(View.GONE);
        }

    }

    @OnClickEvent(ids = {"tvCancel", "tvSave", "flGenderAny"})
    public void onClickEvent(View view) {
        int id = view.getId();
        if (id == R.id.tvCancel) {
            setResult(Activity.RESULT_CANCELED);
            finish();
        } else if (id == R.id.tvSave) {
            doSave();
        } else if (id == R.id.flGenderAny) {
            // "Any" clears the selection, so a save after it writes -10000.
            vGenderAnyNormal.setVisibility(View.GONE);
            ivGenderAnySelected.setVisibility(View.VISIBLE);
            selectDataSet.clear();
            mGenderAdapter.notifyDataSetChanged();
        }
    }

    private void doSave() {
        MomentsFilterBean filterBean = new MomentsFilterBean();
        // Selected keys are parsed and added. For example, keys "1" and "2" save as "3". A key
        // that is not numeric makes parseInt throw.
        int gender = 0;
        if (selectDataSet != null && selectDataSet.size() > 0) {
            for (String key : selectDataSet) {
                gender = gender + Integer.parseInt(key);
            }
        } else {
            gender = -10000;
        }
        filterBean.gender = gender + "";
        filterBean.minAge = minAge;
        filterBean.maxAge = maxAge;
        filterBean.photoOnly = isPhotoOnly;

        // An unchanged filter returns RESULT_CANCELED and caches nothing. Otherwise the new bean
        // is cached and RESULT_OK tells the caller to reload.
        if (cachedFilterBean.equals(filterBean)) {
            setResult(Activity.RESULT_CANCELED);
            finish();

        } else {
            CacheUtils.getInstance().cacheMomentsFilter(filterBean);
            setResult(Activity.RESULT_OK);
            finish();
        }
    }
}
