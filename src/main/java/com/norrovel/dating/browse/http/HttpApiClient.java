/*
 * Builds Retrofit requests for the browse screens. A shared HttpApiService is created on first
 * use, and static helpers turn paging values and an optional FilterBean into query parameters.
 * Each helper puts RestClient.pathWithSession() in the session path slot and returns a Call that
 * has not run yet, so the caller decides when to enqueue or execute it. Single-valued filters go
 * into a string map. Multi-select filters arrive comma-joined and are split into lists, which the
 * service sends as repeated query keys.
 */
package com.norrovel.dating.browse.http;

import android.text.TextUtils;

import com.norrovel.dating.browse.R;
import com.norrovel.dating.lib.bean.BrowseBean;
import com.norrovel.dating.lib.bean.FilterBean;
import com.norrovel.dating.lib.http.RestClient;
import com.norrovel.dating.lib.utils.CacheUtils;
import com.norrovel.dating.lib.utils.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

public class HttpApiClient {
    /**
     * Created on the first getClient call and then shared by every request helper in this class.
     */
    private static HttpApiService httpApiService;
    /**
     * Sort modes are read from FilterBean.getSort_by(). getBrowserList maps only LAST_LOGIN,
     * DISTANCE, NEWEST and NEARBY, so any other value, such as CUSTOM, sends no sort_by key at
     * all.
     */
    public static final int LAST_LOGIN = 0;
    public static final int DISTANCE = 1;
    public static final int NEWEST = 2;
    public static final int CUSTOM = 3;
    public static final int NEARBY = 4;
    public static final int CERTIFIED_MILLIONAIRES = 5;//千万富豪
    public static final int NORMAL = -1;

    /**
     * Double-checked creation: the outer null test skips the lock after the first call. The inner
     * test stops two threads that both saw null from each building a service.
     */
    public static HttpApiService getClient() {
        if (httpApiService == null) {
            synchronized (RestClient.class) {
                if (httpApiService == null) {
                    httpApiService = RestClient.createHttpService(HttpApiService.class, RestClient.builder);
                }
            }
        }

        return httpApiService;
    }


    /**
     * page_num and hstId are unboxed in the comparisons below, so neither may be null.
     */
    public static Call<BrowseBean> getBrowserList(Integer page_num, Integer offset, Integer hstId,FilterBean filterBean) {
        Map<String, String> httpParams = new HashMap<>();
        List<String> ethnicityParams = new ArrayList<>();
        List<String> bodyTypeParams = new ArrayList<>();
        List<String> smokingParams = new ArrayList<>();
        List<String> personalityParams = new ArrayList<>();
        httpParams.put("page_num", "" + page_num);
        httpParams.put("offset", "" + offset);
        // The first page (page_num 0) carries no hst_id. Later pages send it, as an empty value
        // when hstId is 0 or negative; for example, page 2 with hstId 0 sends hst_id= .
        if (page_num > 0) {
            httpParams.put("hst_id", (hstId > 0 ? ("" + hstId) : ""));
        }
        // With a null filter, only page_num, offset and possibly hst_id are sent. Each filter
        // below is added only when set, so an unset filter adds no key.
        if(filterBean!=null){
            // Only the exact value "1" is forwarded; any other value omits the key.
            if("1".equals(filterBean.getCertified_millionaires())){
                httpParams.put("certified_millionaires",filterBean.getCertified_millionaires());
            }
            if (!TextUtils.isEmpty(filterBean.getM_type())) {
                httpParams.put("match_m_type", filterBean.getM_type());
            }
            if (!TextUtils.isEmpty(filterBean.getLookingfor())) {
                httpParams.put("match_gender", filterBean.getLookingfor());
            }
            if (!TextUtils.isEmpty(filterBean.getMaxage())) {
                httpParams.put("match_age_max", filterBean.getMaxage());
            }
            if (!TextUtils.isEmpty(filterBean.getMinage())) {
                httpParams.put("match_age_min", filterBean.getMinage());
            }
            if (!TextUtils.isEmpty(filterBean.getKeyword())) {
                httpParams.put("keywords", filterBean.getKeyword());
            }
            // Splitting "2,5" gives ["2","5"], which goes out as
            // match_ethnicity=2&match_ethnicity=5. An inner empty piece, as in "2,,5", passes
            // through as an empty entry.
            if (!TextUtils.isEmpty(filterBean.getEthnicity())) {
                String[] ethnicityArray = filterBean.getEthnicity().split(",");
                for (String ethnicity : ethnicityArray) {
                    ethnicityParams.add(ethnicity);
                }
            }
            if (!TextUtils.isEmpty(filterBean.getLastol())) {
                httpParams.put("last_online", filterBean.getLastol());
            }
            if (!TextUtils.isEmpty(filterBean.getIncome())) {
                httpParams.put("type", filterBean.getIncome());
            }
            if (!TextUtils.isEmpty(filterBean.getLocation())) {
                httpParams.put("distance", filterBean.getLocation());
            }
            if (!TextUtils.isEmpty(filterBean.getGps_lon())) {
                httpParams.put("gps_lon", filterBean.getGps_lon());
            }
            if (!TextUtils.isEmpty(filterBean.getGps_lat())) {
                httpParams.put("gps_lat", filterBean.getGps_lat());
            }
            // Country, city and state are sent only for a non-zero location type; type 0 drops
            // them even when they are set.
            if (filterBean.getLocationType() != 0) {
                if (!TextUtils.isEmpty(filterBean.getCountry())) {
                    httpParams.put("r_country", filterBean.getCountry());
                }
                // The city is skipped when it is empty or equals the localized All_cities label,
                // so choosing that label adds no r_city.
                if (!(TextUtils.isEmpty(filterBean.getCityItem()) || filterBean.getCityItem().equals(ViewUtils.getString(R.string.All_cities)))) {
                    httpParams.put("r_city", filterBean.getCityItem());
                }
                if (!TextUtils.isEmpty(filterBean.getState())) {
                    httpParams.put("match_r_state_id", filterBean.getState());
                }

            }

            if (!TextUtils.isEmpty(filterBean.getBodyType())) {
                String[] bodyTypeArray = filterBean.getBodyType().split(",");
                for (String type : bodyTypeArray) {
                    bodyTypeParams.add(type);
                }
            }
            // The photo-only and both disability values are sent only when non-zero, as decimal
            // strings.
            if(filterBean.getPhotoOnly()!=0){

                httpParams.put("search_photo",""+filterBean.getPhotoOnly());

            }

            if (!TextUtils.isEmpty(filterBean.getSmoking())) {
                String[] smokingArray = filterBean.getSmoking().split(",");
                for (String smoking : smokingArray) {
                    smokingParams.add(smoking);
                }

            }
            if (!TextUtils.isEmpty(filterBean.getPersonality())) {
                for (String personality : filterBean.getPersonality().split(",")) {
                    personalityParams.add(personality);
                }
            }
            if (filterBean.getLivingWithSelectedValue()!=0) {
                httpParams.put("match_disability",""+filterBean.getLivingWithSelectedValue());
            }
            if (filterBean.getLivingWithExcludedValue()!=0) {
                httpParams.put("match_disability_excluded",""+filterBean.getLivingWithExcludedValue());
            }
            // Sent on every filtered request, including when the value is 0.
            httpParams.put("income_verify", "" + filterBean.getIscm());
            switch (filterBean.getSort_by()) {
                case LAST_LOGIN:
                    httpParams.put("sort_by", "0");
                    break;
                case DISTANCE:
                    httpParams.put("sort_by", "1");
                    break;
                case NEWEST:
                    httpParams.put("sort_by", "2");
                    break;
                // Nearby mode takes its sort code from the cached nearby preference rather than a
                // fixed value, and sets nearby_search=1. A custom distance is added only when
                // present.
                case NEARBY:
                    httpParams.put("sort_by", "" + CacheUtils.getInstance().getNearBySort());
                    httpParams.put("nearby_search","1");
                    if(!TextUtils.isEmpty(filterBean.getCustom_distance())){
                        httpParams.put("custom_distance",filterBean.getCustom_distance());
                    }
                    break;
            }
        }
        // All four lists are always passed, possibly empty; an empty list adds no query key.
        return getClient().getBrowserList(RestClient.pathWithSession(), httpParams, ethnicityParams, bodyTypeParams, smokingParams, personalityParams);
    }

    /**
     * Unlike the paged list calls, this one always sends hst_id. The map holds Objects, so
     * page_num and offset go in as numbers rather than strings.
     */
    public static Call<BrowseBean> getUserNameSearchList(Integer hstId, String username, int page_num, int offset) {
        Map<String, Object> params = new HashMap<>();
        params.put("hst_id", (hstId > 0 ? ("" + hstId) : ""));
        params.put("username", username);
        params.put("page_num", page_num);
        params.put("offset", offset);
        return getClient().getUserNameSearchList(RestClient.pathWithSession(), params);
    }

    /**
     * Always asks for page_num 0 with offset 50.
     */
    public static Call<BrowseBean> getBrowserListByUsername(Integer hstId, String username) {
        return getUserNameSearchList(hstId, username, 0, 50);
    }

    /**
     * Uses the same hst_id paging rule as getBrowserList and adds no filter parameters.
     */
    public static Call<BrowseBean> getVerifyMillionaireList(Integer page_num, Integer offset, Integer hstId) {
        Map<String,String> params = new HashMap<>();
        params.put("page_num",""+page_num);
        params.put("offset",""+offset);
        if (page_num > 0) {
            params.put("hst_id", (hstId > 0 ? ("" + hstId) : ""));
        }
        return getClient().getVerifyMillionaireList(RestClient.pathWithSession(), params);
    }
}
