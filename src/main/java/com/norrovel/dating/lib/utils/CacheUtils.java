/*
 * Keeps per-user settings and flags in ACache stores, mostly in the store named by the current
 * user's id from App.getUser_2(), and a few in shared stores. init must run first, because every
 * ACache.get call here uses the stored application context. The two filters are also held in
 * memory. Their getters read the cached JSON once through fastjson, build defaults when nothing is
 * stored, and return the same object until it is cleared or replaced. Several markers are written
 * with a lifetime in seconds and read back as present or absent, so they lapse on their own.
 */
package com.norrovel.dating.lib.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.am.utility.cache.ACache;
import com.norrovel.dating.lib.R;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.bean.BannerShowBean;
import com.norrovel.dating.lib.bean.FilterBean;
import com.norrovel.dating.lib.bean.MomentsFilterBean;
import com.norrovel.dating.lib.constant.im.IMType;
import com.norrovel.dating.lib.mustache.manager.MustacheManager;

/**
 * 缓存工具类
 */
public class CacheUtils {

    private static String TAG = "CacheUtils";

    /**
     * The application context, not the passed-in one, so this long-lived singleton does not hold
     * on to an Activity.
     */
    private Context mContext;
    private static volatile CacheUtils mInstance = null;

    private FilterBean filterBean;
    private MomentsFilterBean momentsFilterBean;

    public static CacheUtils getInstance() {
        if (mInstance == null) {
            synchronized (CacheUtils.class) {
                if (mInstance == null) {
                    mInstance = new CacheUtils();
                }
            }
        }

        return mInstance;
    }

    /**
     * Must be called before any other method here; until then mContext is null.
     */
    public void init(Context context) {
        try {
            mContext = context.getApplicationContext();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Serials error,CacheUtils init failed!");
        }
    }

    public void clearFilterBean() {
        // Drops only the in-memory copy. The cached JSON stays, so the next getFilterBean reads it
        // back.
        filterBean = null;
    }

    /**
     * 获取筛选条件缓存
     */
    public FilterBean getFilterBean() {
        // Memoized: once filterBean is set, later calls skip both the cache and the profile
        // defaults.
        if (filterBean == null) {
            if (App.getUser_2() != null && !TextUtils.isEmpty(App.getUser_2().getUsr_id())) {
                String filter = ACache.get(mContext, App.getUser_2().getUsr_id()).getAsString("filter");
                filterBean = JSON.parseObject(filter, FilterBean.class);
            }
            // Used when there is no cached JSON or it failed to parse. The defaults come from the
            // user's profile, and unlike the moments filter they are not written back to the
            // cache.
            if (filterBean == null) {
                filterBean = new FilterBean();

                String mastch_gender = App.getUser_2().getMatch_gender();
                if (!TextUtils.isEmpty(mastch_gender)) {
                    String lookingForKeysStr = MustacheManager.getInstance().getMatchGender().getKeySum(mastch_gender);
                    filterBean.setLookingfor(lookingForKeysStr);
                }

                int minAge;
                // The age range is clamped to the picker bounds and then widened to span at least
                // interval_age. For example, with a picker minimum of 18, an interval of 5 and a
                // profile range of 16 to 20: minAge becomes 18, and since 20 is less than 18 + 5,
                // maxAge becomes 23.
                if (App.getUser_2().getMatch_age_min() < ViewUtils.getInteger(R.integer.age_picker_min_age)) {
                    minAge = ViewUtils.getInteger(R.integer.age_picker_min_age);
                } else {
                    minAge = App.getUser_2().getMatch_age_min();
                }

                int maxAge;
                if (App.getUser_2().getMatch_age_max() > ViewUtils.getInteger(R.integer.age_picker_max_age)) {
                    maxAge = ViewUtils.getInteger(R.integer.age_picker_max_age);
                } else {
                    maxAge = App.getUser_2().getMatch_age_max();
                }
                if (maxAge < minAge + ViewUtils.getInteger(R.integer.interval_age))
                    maxAge = minAge + ViewUtils.getInteger(R.integer.interval_age);

                filterBean.setMinage("" + minAge);
                filterBean.setMaxage("" + maxAge);
                filterBean.setLocationType(1);
                if (!TextUtils.isEmpty(App.getUser_2().getCountry())) {
                    String country = App.getUser_2().getCountry();
                    // The city is copied only for these three country values; for other countries
                    // the city item is left unset.
                    if (country.equals("0") || country.equals("31") || country.equals("180")) {
                        filterBean.setCityItem(App.getUser_2().getCity_name());
                    }
                }
                filterBean.setCountry(App.getUser_2().getCountry());
                filterBean.setCountryItem(App.getUser_2().getCountry_name());
                filterBean.setState(App.getUser_2().getState());
                filterBean.setStateItem(App.getUser_2().getState_name());
            }
        }
        return filterBean;
    }

    /**
     * 设置筛选条件缓存
     */
    public void putFilterBean(FilterBean filterBean) {
        // Updates memory and the user's cache together, so later getFilterBean calls and restarts
        // see the same filter.
        this.filterBean = filterBean;
        ACache.get(mContext, App.getUser_2().getUsr_id()).put("filter", JSON.toJSONString(filterBean));
    }

    /**
     * 附近列表排序字段
     */
    public int getNearBySort() {
        String string = ACache.get(mContext, App.getUser_2().getUsr_id()).getAsString("nearby_sort");
        // Defaults to 1 when nothing is stored or the stored text is not an integer.
        int sortBy = 1;
        if (!TextUtils.isEmpty(string)) {
            try {
                sortBy = Integer.parseInt(string);
            } catch (NumberFormatException e) {
            }
        }
        return sortBy;
    }

    /**
     * 附近列表排序字段
     */
    public void setNearBySort(int key) {
        ACache.get(mContext, App.getUser_2().getUsr_id()).put("nearby_sort", "" + key);
    }

    /**
     * 保存举报缓存
     */
    public void putReportState(String userId) {
        // Written into the store named by the reported user's id, with that id as its value, and
        // it expires after 24*60*60 = 86400 seconds.
        ACache.get(mContext, userId).put("REPORT", userId, 24 * 60 * 60);
    }

    /**
     * 获取举报状态
     */
    public boolean getReportState(String userId) {
        String state = ACache.get(mContext, userId).getAsString("REPORT");
        // Returns true when there is no unexpired marker matching userId, so true means this user
        // has not been reported within the last day.
        if (state == null || !state.equals(userId)) {
            return true;
        }
        return false;
    }


    /**
     * 获取请求私密照状态
     */
    public boolean getIsRequested(String user_id) {
        // The key joins the current user's id with the target's id, so each viewer/target pair has
        // its own flag.
        String state = ACache.get(mContext, App.getUser_2().getUsr_id()).getAsString(App.getUser_2().getUsr_id() + "_request_photo_" + user_id);
        return !TextUtils.isEmpty(state);
    }

    /**
     * 保存请求私密照状态
     */
    public void putIsRequested(String user_id) {
        // The marker lasts 7*24*60*60 = 604800 seconds, after which getIsRequested returns false
        // again.
        ACache.get(mContext, App.getUser_2().getUsr_id()).put(App.getUser_2().getUsr_id() + "_request_photo_" + user_id, "1", 7 * 24 * 60 * 60);
    }

    /**
     * 设置版本信息
     */
    public void setVersion(String Str) {
        ACache.get(mContext, "MASONSOFT").put("APP_USERDATA_SYSTEM_VERSION_DATA", Str);
    }

    /**
     * 获取版本信息
     */
    public String getVersion() {
        // Falls back to a fixed string when no version has been stored.
        String strCount = ACache.get(mContext, "MASONSOFT").getAsString("APP_USERDATA_SYSTEM_VERSION_DATA");
        if (strCount == null)
            strCount = "MASONSOFT";

        return strCount;
    }

    public int getWebPay() {
        // Empty or missing values give 0, and any other value goes through Integer.parseInt.
        String strCount = ACache.get(mContext, "").getAsString("APP_USERDATA_SYSTEM_PAYTYPE");
        if (strCount != null && !"".equals(strCount))
            return Integer.parseInt(strCount);
        else {
            return 0;
        }
    }

    public void setWebPay(String Str) {
        ACache.get(mContext, "").put("APP_USERDATA_SYSTEM_PAYTYPE", Str);
    }

    public String getSendPhoto() {
        // The stored value is read first and the entry is then overwritten with 0, so each stored
        // value is handed out once. Returns "0" when nothing was stored.
        String strCount = ACache.get(mContext, "SendPhoto").getAsString("SendPhoto");
        ACache.get(mContext, "SendPhoto").put("SendPhoto", 0);
        if (strCount == null)
            strCount = "0";

        return strCount;
    }

    /**
     * 设置第一次登陆提示
     */
    public void putFirstLoginToast(String isShown) {
        ACache.get(mContext, App.getUser_2().getUsr_id()).put("first_login_toast", isShown);
    }

    /**
     * 是否显示第一次登陆提示
     */
    public boolean isFirstLoginToastShown() {
        String state = ACache.get(mContext, App.getUser_2().getUsr_id()).getAsString("first_login_toast");
        return !TextUtils.isEmpty(state);
    }

    /**
     * 获取IM登陆状态
     */
    public String isIMLoginState() {
        // Gives IMType's FAIL text when there is no user or user id, or when the stored value is
        // null or empty.
        String asString = "";
        if (App.getUser_2() != null && App.getUser_2().getUsr_id() != null) {
            asString = ACache.get(mContext, App.getUser_2().getUsr_id()).getAsString("acache_key_is_im_state");
            if ("".equals(asString) || null == asString) {
                asString = IMType.IMLOGINTYPE.FAIL.toString();
            }
        } else {
            asString = IMType.IMLOGINTYPE.FAIL.toString();
        }

        return asString;
    }

    /**
     * 设置IM登陆状态
     */
    public void setIMLoginState(String isState) {
        // With no current user or user id, the state is not written at all.
        if (App.getUser_2() != null && App.getUser_2().getUsr_id() != null) {
            ACache.get(mContext, App.getUser_2().getUsr_id()).put("acache_key_is_im_state", isState);
        }
    }


    public void cacheMomentsFilter(MomentsFilterBean filterBean) {
        // A null filter is ignored, which leaves both the memory copy and the cache as they were.
        if (filterBean != null) {
            momentsFilterBean = filterBean;
            ACache.get(mContext, App.getUser_2().getUsr_id()).put("moments_filter", JSON.toJSONString(filterBean));
        }
    }

    public MomentsFilterBean getMomentsFilterBean() {
        // When mContext is null and nothing is held in memory, this returns null.
        if (momentsFilterBean == null && mContext != null) {
            ACache mACache = ACache.get(mContext, App.getUser_2().getUsr_id());
            if (mACache != null) {
                String filter = mACache.getAsString("moments_filter");
                momentsFilterBean = JSON.parseObject(filter, MomentsFilterBean.class);
            }
            // 没有缓存时使用默认条件并写入缓存
            if (momentsFilterBean == null) {
                momentsFilterBean = new MomentsFilterBean();
                ACache.get(mContext, App.getUser_2().getUsr_id()).put("moments_filter", JSON.toJSONString(momentsFilterBean));
            }
        }

        return momentsFilterBean;
    }

    public void clearMomentsFilter() {
        // Resets to a freshly built default and saves it, so the next read gets the defaults and
        // not an older filter.
        momentsFilterBean = new MomentsFilterBean();
        ACache.get(mContext, App.getUser_2().getUsr_id()).put("moments_filter", JSON.toJSONString(momentsFilterBean));
    }

    /**
     * 设置缓存banner时间
     *
     * @param bannerBean
     */
    public void setShowBanner(BannerShowBean bannerBean) {
        ACache.get(mContext, App.getUser_2().getUsr_id()).put("first_banner_day", JSON.toJSONString(bannerBean));

    }

    /**
     * 获取缓存banner时间
     */
    public BannerShowBean getShowBanner() {

        String filter = ACache.get(mContext, App.getUser_2().getUsr_id()).getAsString("first_banner_day");
        // When nothing is cached, this returns a bean with an empty last-shown time and an empty
        // user id, never null.
        BannerShowBean bannerBean = JSON.parseObject(filter, BannerShowBean.class);
        if (bannerBean == null) {
            bannerBean = new BannerShowBean();
            bannerBean.setShowLastTime("");
            bannerBean.setUserId("");
        }
        return bannerBean;
    }

    /**
     * 设置缓存状态
     */
    public void setQualityEnable() {
        // Only presence is stored: any non-empty value makes getQualityEnable return true, and no
        // method here clears it.
        ACache.get(mContext, App.getUser_2().getUsr_id()).put("acache_key_first_qualite", "true");
    }

    /**
     * 获取缓存状态
     */
    public boolean getQualityEnable() {
        String state = ACache.get(mContext, App.getUser_2().getUsr_id()).getAsString("acache_key_first_qualite");
        return !TextUtils.isEmpty(state);
    }

    public void setShowUpgradeTips() {
        // Same presence-only pattern as the quality flag, under its own key.
        ACache.get(mContext, App.getUser_2().getUsr_id()).put("chat_show_upgrade_tip", "show");
    }

    public boolean getShowUpgradeTips() {
        String state = ACache.get(mContext, App.getUser_2().getUsr_id()).getAsString("chat_show_upgrade_tip");
        return !TextUtils.isEmpty(state);
    }


    /**
     * 保存已验证头像
     */
    public void putIsVerifyPhoto(String user_id) {
        // Lapses after 86400 seconds; the key pairs the current user's id with the target user_id.
        ACache.get(mContext, App.getUser_2().getUsr_id()).put(App.getUser_2().getUsr_id() + "_verify_photo_" + user_id, "1", 24 * 60 * 60);
    }

    /**
     * 获得已验证头像标记
     */
    public boolean getIsVerifyPhoto(String user_id) {
        String state = ACache.get(mContext, App.getUser_2().getUsr_id()).getAsString(App.getUser_2().getUsr_id() + "_verify_photo_" + user_id);
        return !TextUtils.isEmpty(state);
    }

    /**
     * 保存已验证收入
     */
    public void putIsVerifyIncome(String user_id) {
        // Same pairing and one-day lifetime as the photo marker, with its own key part so the two
        // flags stay apart.
        ACache.get(mContext, App.getUser_2().getUsr_id()).put(App.getUser_2().getUsr_id() + "_verify_income_" + user_id, "1", 24 * 60 * 60);
    }

    /**
     * 获得已验证收入
     */
    public boolean getIsVerifyIncome(String user_id) {
        String state = ACache.get(mContext, App.getUser_2().getUsr_id()).getAsString(App.getUser_2().getUsr_id() + "_verify_income_" + user_id);
        return !TextUtils.isEmpty(state);
    }

    /**
     * 获取附近层列表距离
     */
    public String getNeatByDiatance(String user_id) {
        // Returns "-8" when mContext is null or nothing is stored for this pair.
        String asString = "-8";
        if (mContext != null) {
            asString = ACache.get(mContext, App.getUser_2().getUsr_id()).getAsString(App.getUser_2().getUsr_id() + "_near_by_distance_" + user_id);
            if (TextUtils.isEmpty(asString)) {
                asString = "-8";
            }
        }
        return asString;

    }

    /**
     * 设置附近层列表距离
     */
    public void setNeatByDiatance(String user_id, String distance) {
        // Stored without a lifetime, so the value stays until it is overwritten.
        ACache.get(mContext, App.getUser_2().getUsr_id()).put(App.getUser_2().getUsr_id() + "_near_by_distance_" + user_id, distance);
    }

}
