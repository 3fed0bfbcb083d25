/*
 * Shows a bottom-sheet dialog for picking a location one step at a time: country, then state, then
 * either a city or a zip code. Every choice is written into the dialog's own LocationBean, which
 * callers read through getmLocationBean. Countries and states come from LocationDao or
 * MustacheData. City lists are fetched through RestClient and kept in the bean's city cache. Zip
 * codes are checked with a RestClient call that also fills in the state and city. The step field
 * choose_now tells the one shared SelectPickerItemAdapter callback which part of the bean a tapped
 * row sets. The layout is built by initView, which the private constructor posts to the Handler,
 * so it runs after the public constructors and setters called in the same pass.
 */
package com.norrovel.dating.lib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.am.utility.cache.ACache;
import com.norrovel.dating.lib.R;
import com.norrovel.dating.lib.adapter.SelectPickerItemAdapter;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.bean.BaseBean;
import com.norrovel.dating.lib.bean.CityCacheBean;
import com.norrovel.dating.lib.bean.LocationBean;
import com.norrovel.dating.lib.bean.LocationStateBean;
import com.norrovel.dating.lib.bean.usercenter.CityBean;
import com.norrovel.dating.lib.http.CustomCallBack;
import com.norrovel.dating.lib.http.RestClient;
import com.norrovel.dating.lib.mustache.LocationDao;
import com.norrovel.dating.lib.mustache.MustacheBean;
import com.norrovel.dating.lib.mustache.MustacheData;
import com.norrovel.dating.lib.utils.ProgressDialogUtil;
import com.norrovel.dating.lib.utils.ScreenUtils;
import com.norrovel.dating.lib.utils.ToastUtils;
import com.norrovel.dating.lib.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/**
 * A dialog and a click handler for its own rows and buttons. Country keys "0", "31" and "180" get
 * special handling throughout: they show a zip code row, or, when usCanSelectCity is true, an "All
 * cities" row.
 */
public class LocationChooseDialog extends Dialog implements View.OnClickListener {
    private Context mContext;

    private TextView ivBack, btnDone;

    private RelativeLayout country_rl;

    private TextView country_tv;

    private TextView state_tv;

    private TextView city_tv;

    private TextView error_text;

    private RelativeLayout city_rl;

    private RelativeLayout state_rl;

    private RelativeLayout zip_rl;

    private EditText zip_et;

    private ListView mListView;

    private SelectPickerItemAdapter mAdapter;

    private LocationDao mLocationDao;

    /**
     * The array the list currently shows. It is swapped between countries, states and cities as
     * the step changes, and scrollToSelectCity reads it.
     */
    private MustacheBean[] mList;

    private TextView tvTitle;
    private ImageView ivPrevious;
    private ImageView ivNext;

    /**
     * The dialog's working copy of the location. Every choice, the zip check result and the city
     * cache are written here.
     */
    private LocationBean mLocationBean = new LocationBean();

    /**
     * The values of choose_now. They tell chooseItem whether a tapped list row is a country, a
     * state or a city.
     */
    private final int CHOOSE_COUNTRY = 0;

    private final int CHOOSE_STATE = 1;

    private final int CHOOSE_CITY = 2;

    private int choose_now = CHOOSE_COUNTRY;
    /**
     * Id of the last view clicked in onClick. A second click on the same row returns early.
     * chooseItem sets it to -1 so the row can be opened again after a pick.
     */
    private int lastId;
    private ViewGroup lnlContent;
    private View mOutsideView;
    private OnPreviousClickListener onPreviousClickListener;
    /**
     * The in-flight city request, kept so cancelGetCity can stop it when the user goes back to the
     * country or state step.
     */
    private Call call;
    /**
     * choosedKey and choosedValue are passed to the adapter as the row to mark. choosedCountry
     * holds the country the dialog opened with, so that country's saved zip code can be restored.
     */
    private String choosedKey, choosedValue, choosedCountry;

    private ImageView mCityLoading;
    private Animation cityLoadingAnim;

    private SelectPickerItemAdapter.ChooseItem mChooseItem;
    private ACache mCache;

    private boolean hasNext, hasPrevious;

    /**
     * When true, the picker offers "All states" and "All cities" entries and never shows the zip
     * row.
     */
    private boolean usCanSelectCity;

    public LocationChooseDialog(Context context) {
        this(context, R.style.LocationDialogStyle);
    }

    /**
     * Same as the three-argument constructor with usCanSelectCity false, so zip entry is offered
     * for the zip-type countries.
     */
    public LocationChooseDialog(Context context, LocationBean mLocationBean) {
        this(context, mLocationBean, false);
    }

    /**
     * this(context) only posts initView, so the fields copied below are already in place when
     * initView runs. The state short name is not copied when usCanSelectCity is true.
     */
    public LocationChooseDialog(Context context, LocationBean mLocationBean, boolean usCanSelectCity) {
        this(context);
        this.mLocationBean.setCountry(mLocationBean.getCountry());
        this.mLocationBean.setCountry_name(mLocationBean.getCountry_name());
        this.mLocationBean.setCountry_short_name(mLocationBean.getCountry_short_name());
        this.mLocationBean.setState(mLocationBean.getState());
        this.mLocationBean.setState_name(mLocationBean.getState_name());
        if (!usCanSelectCity) {
            this.mLocationBean.setState_short_name(mLocationBean.getState_short_name());
        }
        this.mLocationBean.setCity(mLocationBean.getCity());
        this.mLocationBean.setCity_name(mLocationBean.getCity_name());
        this.mLocationBean.setZip_code(mLocationBean.getZip_code());
        this.mLocationBean.setCityCache(mLocationBean.getCityCache());
        this.usCanSelectCity = usCanSelectCity;
    }

    /**
     * tvTitle is only assigned inside initView. Call this only after the posted initView has run.
     */
    public void setTitle(String text) {
        tvTitle.setText(text);
    }

    /**
     * 获取控件
     */
    private void initView() {
        // Cache for the last zip code entered. The key is the user id followed by "_zip", and the
        // same key is used in onClick and checkZipCode.
        mCache = ACache.get(mContext.getApplicationContext());
        choosedCountry = mLocationBean.getCountry();
        setContentView(R.layout.location_choose_dialog_view);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        btnDone = (TextView) findViewById(R.id.ibDone);
        ivBack = (TextView) findViewById(R.id.ibBack);
        ivPrevious = (ImageView) findViewById(R.id.ivPrevious);
        ivNext = (ImageView) findViewById(R.id.ivNext);
        country_tv = (TextView) findViewById(R.id.country_value_tv);
        state_tv = (TextView) findViewById(R.id.state_value_tv);
        city_tv = (TextView) findViewById(R.id.city_value_tv);
        error_text = (TextView) findViewById(R.id.error_text);
        mCityLoading = (ImageView) findViewById(R.id.city_loading);

        zip_et = (EditText) findViewById(R.id.zip_et);
        // The Done button is enabled only while the zip field has at least one character.
        zip_et.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    btnDone.setEnabled(true);
                } else {
                    btnDone.setEnabled(false);
                }
            }
        });

        country_rl = (RelativeLayout) findViewById(R.id.country_rl);
        state_rl = (RelativeLayout) findViewById(R.id.state_rl);
        city_rl = (RelativeLayout) findViewById(R.id.city_rl);
        zip_rl = (RelativeLayout) findViewById(R.id.zip_rl);

        mListView = (ListView) findViewById(R.id.location_lv);
        setTitle(mContext.getString(R.string.label_region));

        ivBack.setOnClickListener(this);
        btnDone.setOnClickListener(this);
        ivPrevious.setOnClickListener(this);
        ivNext.setOnClickListener(this);
        country_rl.setOnClickListener(this);
        state_rl.setOnClickListener(this);
        city_rl.setOnClickListener(this);

        mLocationDao = new LocationDao(mContext);

        // The dialog opens on the country list. mChooseItem must already exist, which the private
        // constructor ensures by calling initChooseItem before posting this method.
        mList = mLocationDao.queryAllCountry();

        choosedKey = mLocationBean.getCountry();
        choosedValue = mLocationBean.getCountry_name();

        mAdapter = new SelectPickerItemAdapter(mContext, mList, mChooseItem, choosedKey, choosedValue, this, false);
        mListView.setAdapter(mAdapter);

        // The state, city and zip rows start hidden. The block below reveals the ones the starting
        // bean supports.
        state_rl.setVisibility(View.GONE);
        city_rl.setVisibility(View.GONE);
        zip_rl.setVisibility(View.GONE);

        // With a country already set, the list is hidden and the summary rows are filled in. It
        // takes one of three branches: zip entry for the zip-type countries (not in all-cities
        // mode), existing state and city, or, in all-cities mode, "All states" and "All cities"
        // labels.
        if (!TextUtils.isEmpty(mLocationBean.getCountry())) {
            country_tv.setText(mLocationBean.getCountry_name());
            btnDone.setEnabled(true);
            if ((mLocationBean.getCountry().equals("0") || mLocationBean.getCountry().equals("31")
                    || mLocationBean.getCountry().equals("180")) && !usCanSelectCity) {
                zip_rl.setVisibility(View.VISIBLE);
                ScreenUtils.showSoftKeyboard(mContext);
                // Country key "0" gets a numeric keyboard, while "31" and "180" get a text
                // keyboard.
                if (mLocationBean.getCountry().equals("0")) {
                    zip_et.setInputType(InputType.TYPE_CLASS_NUMBER);
                } else {
                    zip_et.setInputType(InputType.TYPE_CLASS_TEXT);
                }
                // When the bean has no zip code, the one last saved for this user is loaded from
                // the cache.
                if (TextUtils.isEmpty(mLocationBean.getZip_code())) {
                    mLocationBean.setZip_code(mCache.getAsString(App.getUser_2().getUsr_id() + "_zip"));
                }
                zip_et.setText(mLocationBean.getZip_code());
                zip_et.setSelection(zip_et.getText().length());
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                zip_et.setFocusable(true);
                zip_et.requestFocus();
                zip_et.setFocusableInTouchMode(true);
                mListView.setVisibility(View.GONE);
                btnDone.setEnabled(true);
                showSoftKeyboard();
            } else if (!TextUtils.isEmpty(mLocationBean.getState())) {
                state_rl.setVisibility(View.VISIBLE);
                state_tv.setText(mLocationBean.getState_name());
                btnDone.setEnabled(true);
                if (!TextUtils.isEmpty(mLocationBean.getCity_name())) {
                    city_rl.setVisibility(View.VISIBLE);
                    city_tv.setText(mLocationBean.getCity_name());
                    mListView.setVisibility(View.GONE);
                } else {
                    if ((mLocationBean.getCountry().equals("0") || mLocationBean.getCountry().equals("31")
                            || mLocationBean.getCountry().equals("180"))) {
                        if (usCanSelectCity) {
                            city_rl.setVisibility(View.VISIBLE);
                            city_tv.setText(ViewUtils.getString(R.string.All_cities));
                        }
                    }
                    mListView.setVisibility(View.GONE);
                }
            } else {
                // In all-cities mode, the state and city rows are shown with "All" labels only if
                // the country has states. Otherwise both rows stay hidden.
                if (usCanSelectCity) {
                    mList = mLocationDao.queryStatesByCountryID(mLocationBean.getCountry(), 1);
                    if (mList != null && mList.length > 0) {
                        state_rl.setVisibility(View.VISIBLE);
                        state_tv.setText(ViewUtils.getString(R.string.All_states));
                        if (mLocationBean.getCountry().equals("0") || mLocationBean.getCountry().equals("31") || mLocationBean.getCountry().equals("180")) {
                            city_rl.setVisibility(View.VISIBLE);
                            city_tv.setText(ViewUtils.getString(R.string.All_cities));
                        }
                    } else {
                        state_rl.setVisibility(View.GONE);
                        city_rl.setVisibility(View.GONE);
                    }
                }
                mListView.setVisibility(View.GONE);
            }
        }

        lnlContent = (ViewGroup) findViewById(R.id.lnlContent);
        ScreenUtils.getScreenWidth(getContext());
        // The content panel is fixed at two thirds of the screen height. For example, a 1920 px
        // screen gives a 1280 px panel. The dialog is pinned to the bottom of the window.
        int screenHeight = ScreenUtils.getScreenHeight(getContext()) * 2 / 3;
        lnlContent.measure(0, 0);
        RelativeLayout.LayoutParams llp = (RelativeLayout.LayoutParams) lnlContent.getLayoutParams();
        llp.height = screenHeight;
        lnlContent.setLayoutParams(llp);
        getWindow().setGravity(Gravity.BOTTOM);
        setCanceledOnTouchOutside(true);
        mOutsideView = findViewById(R.id.outside_view);
        // Taps on the transparent area around the panel close the keyboard and cancel the dialog.
        mOutsideView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ScreenUtils.hideSoftKeyboardIfShow(LocationChooseDialog.this);
                cancel();
            }
        });

        // A no-op handler makes the panel clickable, so taps on it are consumed there instead of
        // reaching the view beneath.
        lnlContent.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });

        // setHasPrevious and setHasNext must be called before this posted method runs. They swap
        // the back button for a previous arrow and the done button for a next arrow, and onClick
        // treats each pair alike.
        if (hasPrevious) {
            ivBack.setVisibility(View.GONE);
            ivPrevious.setVisibility(View.VISIBLE);
        } else {
            ivBack.setVisibility(View.VISIBLE);
            ivPrevious.setVisibility(View.GONE);
        }

        if (hasNext) {
            btnDone.setVisibility(View.GONE);
            ivNext.setVisibility(View.VISIBLE);
        } else {
            btnDone.setVisibility(View.VISIBLE);
            ivNext.setVisibility(View.GONE);
        }

    }

    /**
     * Loads the spinner animation shown on the city row while a city request is running. The
     * linear interpolator keeps the rotation speed even.
     */
    private void initCityLoadAnim() {
        cityLoadingAnim = AnimationUtils.loadAnimation(mContext, R.anim.city_loading);
        LinearInterpolator lin = new LinearInterpolator();
        cityLoadingAnim.setInterpolator(lin);
    }

    /**
     * Waits 300 ms before asking for the keyboard, giving the dialog window time to show with the
     * zip field focused.
     */
    private void showSoftKeyboard() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ScreenUtils.showSoftKeyboard(LocationChooseDialog.this);
            }
        }, 300);
    }

    /**
     * Builds the callback the adapter calls when a list row is tapped. It writes the row into the
     * bean according to choose_now and moves the dialog to the next step.
     */
    private void initChooseItem() {
        mChooseItem = new SelectPickerItemAdapter.ChooseItem() {

            @Override
            public void chooseItem(MustacheBean bean) {
                switch (choose_now) {
                    case CHOOSE_COUNTRY:
                        country_tv.setText(bean.getValue());
                        mLocationBean.setCountry(bean.getKey());
                        mLocationBean.setCountry_short_name("");
                        mLocationBean.setCountry_name(bean.getValue());
                        // The previous state key is handed to the adapter as the row to mark in
                        // the state list loaded below.
                        choosedKey = mLocationBean.getState();
                        if (bean.getKey().equals("0") || bean.getKey().equals("31") || bean.getKey().equals("180")) {
                            // A zip-type country outside all-cities mode goes straight to the zip
                            // row and skips the state list. The break inside this block leaves the
                            // switch, so choose_now stays CHOOSE_COUNTRY.
                            if (!usCanSelectCity) {
                                zip_rl.setVisibility(View.VISIBLE);
                                if (bean.getKey().equals("0")) {
                                    zip_et.setInputType(InputType.TYPE_CLASS_NUMBER);
                                } else {
                                    zip_et.setInputType(InputType.TYPE_CLASS_TEXT);
                                }
                                // The typed zip is kept when the country equals the one the dialog
                                // opened with, or the last zip-type country picked. Otherwise the
                                // field is cleared.
                                if (!TextUtils.isEmpty(choosedCountry) && choosedCountry.equals(bean.getKey())) {
                                    zip_et.setText(mLocationBean.getZip_code());
                                    zip_et.setSelection(zip_et.getText().length());
                                } else {
                                    if (TextUtils.isEmpty(lastSelectedCountyKey) || !lastSelectedCountyKey.equals(bean.getKey())) {
                                        zip_et.setText("");
                                    }
                                }
                                zip_et.requestFocus();
                                ScreenUtils.showSoftKeyboard(mContext);
                                mListView.setVisibility(View.GONE);
                                btnDone.setEnabled(true);
                                lastSelectedCountyKey = bean.getKey();
                                break;
                            }
                        }
                        ScreenUtils.hideSoftKeyboardIfShow(LocationChooseDialog.this);
                        // In all-cities mode, the state list comes with an "All states" entry,
                        // which is preselected in the bean. Otherwise the plain state list is
                        // queried.
                        if (usCanSelectCity) {
                            mList = MustacheData.getStateWithAllStatesItem(mLocationBean.getCountry(), mContext);
                            mLocationBean.setState_name(ViewUtils.getString(R.string.All_states));
                            choosedValue = ViewUtils.getString(R.string.All_states);
                        } else {
                            mList = mLocationDao.queryStatesByCountryID(bean.getKey(), 1);
                        }
                        if (mList != null && mList.length > 0) {
                            state_rl.setVisibility(View.VISIBLE);
                            state_tv.setText(usCanSelectCity ? ViewUtils.getString(R.string.All_states) : "");
                            mAdapter.reSetDate(mList, choosedKey, choosedValue);
                            mAdapter.notifyDataSetChanged();
                            listScrollToPosition(0);
                            choose_now = CHOOSE_STATE;
                        } else {
                            mLocationBean.setState("");
                            mLocationBean.setState_name("");
                            mLocationBean.setState_short_name("");
                            mLocationBean.setCity("");
                            mLocationBean.setCity_name("");
                            mListView.setVisibility(View.GONE);
                            btnDone.setEnabled(true);
                        }
                        break;

                    case CHOOSE_STATE:
                        state_tv.setText(bean.getValue());
                        mLocationBean.setState(bean.getKey());
                        mLocationBean.setState_name(bean.getValue());
                        mLocationBean.setState_short_name("");

                        city_tv.setText("");

                        btnDone.setVisibility(View.VISIBLE);
                        btnDone.setEnabled(true);
                        // The list is emptied before the city step, so old state rows can't be
                        // tapped while cities load.
                        choosedKey = null;
                        choosedValue = null;
                        mList = null;
                        mAdapter.reSetDate(mList, choosedKey, choosedValue);
                        mAdapter.notifyDataSetChanged();
                        // Choosing "All states" ends the flow. The city row shows "All cities"
                        // only for the three zip-type country keys.
                        if (ViewUtils.getString(R.string.All_states).equals(bean.getValue())) {
                            if (mLocationBean.getCountry().equals("0") || mLocationBean.getCountry().equals("31") || mLocationBean.getCountry().equals("180")) {
                                city_rl.setVisibility(View.VISIBLE);
                                city_tv.setText(ViewUtils.getString(R.string.All_cities));
                            } else {
                                city_rl.setVisibility(View.GONE);
                            }
                        } else {
                            // In all-cities mode, a state of a zip-type country preselects "All
                            // cities" and fetches cities with that entry prepended. For other
                            // countries the city row is hidden. Outside that mode, the city list
                            // is fetched without the extra entry.
                            if (usCanSelectCity) {
                                if (!TextUtils.isEmpty(mLocationBean.getCountry()) && (mLocationBean.getCountry().equals("0") || mLocationBean.getCountry().equals("31") || mLocationBean.getCountry().equals("180"))) {
                                    city_rl.setVisibility(View.VISIBLE);
                                    city_tv.setText(ViewUtils.getString(R.string.All_cities));
                                    choosedValue = ViewUtils.getString(R.string.All_cities);
                                    mLocationBean.setCity_name(ViewUtils.getString(R.string.All_cities));
                                    getCityByState(mLocationBean.getCountry(), mLocationBean.getState(), true);
                                } else {
                                    city_rl.setVisibility(View.GONE);
                                }
                            } else {
                                city_rl.setVisibility(View.VISIBLE);
                                getCityByState(mLocationBean.getCountry(), mLocationBean.getState(), false);
                            }
                        }
                        break;

                    case CHOOSE_CITY:
                        city_tv.setText(bean.getValue());
                        // The city key stored here is the row key built by createMustacheBean. It
                        // is the city's position in the response as a string, or null for "All
                        // cities".
                        mLocationBean.setCity(bean.getKey());
                        mLocationBean.setCity_name(bean.getValue());
                        mListView.setVisibility(View.GONE);
                        btnDone.setVisibility(View.VISIBLE);
                        btnDone.setEnabled(true);
                        break;
                }

                lastId = -1;
            }

        };
    }

    /**
     * Routes the dialog's button and row clicks. The last clicked id is recorded at the end, so a
     * repeated row click does nothing.
     */
    @Override
    public void onClick(View v) {
        int click_id = v.getId();
        // Back and previous cancel the dialog first, then tell the listener. isFinished is left
        // unchanged.
        if (click_id == R.id.ibBack || click_id == R.id.ivPrevious) {//取消
            ScreenUtils.hideSoftKeyboardIfShow(LocationChooseDialog.this);
            cancel();
            if (onPreviousClickListener != null) {
                onPreviousClickListener.OnPreviousClick();
            }
        } else if (click_id == R.id.ivNext || click_id == R.id.ibDone) {//完成
            ScreenUtils.hideSoftKeyboardIfShow(LocationChooseDialog.this);
            // Without a visible zip row, the choice is checked locally and the cached zip for this
            // user is cleared. With the zip row showing, the server must accept the zip before the
            // dialog closes.
            if (zip_rl.getVisibility() != View.VISIBLE) {
                isFinished = true;
                mCache.put(App.getUser_2().getUsr_id() + "_zip", "");
                // A zip-type country outside all-cities mode needs a zip code, so closing is
                // refused and isFinished is set back to false.
                if (!TextUtils.isEmpty(mLocationBean.getCountry()) && (mLocationBean.getCountry().equals("0") || mLocationBean.getCountry().equals("31") || mLocationBean.getCountry().equals("180")) && TextUtils.isEmpty(mLocationBean.getZip_code()) && !usCanSelectCity) {
                    ToastUtils.textToast(R.string.incorrect_zip_code);
                    isFinished = false;
                } else {
                    // The dialog closes only when a state, or "All states", is chosen, when in
                    // all-cities mode, or when the country has no states at all. A country with
                    // states but none chosen shows an invalid-state toast.
                    if (!TextUtils.isEmpty(mLocationBean.getState()) || ViewUtils.getString(R.string.All_states).equals(mLocationBean.getState_name()) || usCanSelectCity) {
                        cancel();
                    } else {
                        mList = mLocationDao.queryStatesByCountryID(mLocationBean.getCountry(), 1);
                        if (mList != null && mList.length > 0) {
                            ToastUtils.textToast(R.string.state_is_invalid);
                            isFinished = false;
                        } else {
                            cancel();
                        }
                    }
                }
            } else {
                checkZipCode(new Runnable() {
                    @Override
                    public void run() {
                        isFinished = true;
                        cancel();
                    }
                });
            }
        } else if (click_id == R.id.country_rl) {//国家
            // Reopening the country list resets state, city and zip, and stops any city request.
            // Nothing happens if no country has been chosen yet.
            if (click_id == lastId) {
                return;
            }
            if (TextUtils.isEmpty(mLocationBean.getCountry())) {
                return;
            }
            error_text.setVisibility(View.GONE);
            ScreenUtils.hideSoftKeyboardIfShow(LocationChooseDialog.this);
            choose_now = CHOOSE_COUNTRY;
            choosedValue = mLocationBean.getCountry_name();
            mLocationBean.setState("");
            mLocationBean.setState_name("");
            mLocationBean.setState_short_name("");
            mLocationBean.setCity_name("");
            mLocationBean.setCity("");
            mLocationBean.setZip_code("");
            mList = mLocationDao.queryAllCountry();
            mAdapter.reSetDate(mList, choosedKey, choosedValue);
            mAdapter.notifyDataSetInvalidated();
            int position = 0;
            // Finds the current country by comparing its trimmed name with each row's value. If
            // there is no match, the list scrolls to position 0.
            for (int i = 0; i < mList.length; i++) {
                if (mLocationBean.getCountry() != null && !TextUtils.isEmpty(mLocationBean.getCountry()) && mLocationBean.getCountry_name().trim().equals(mList[i].getValue())) {
                    position = i;
                    break;
                }
            }
            mListView.setVisibility(View.VISIBLE);
            listScrollToPosition(position);

            state_rl.setVisibility(View.GONE);
            city_rl.setVisibility(View.GONE);
            zip_rl.setVisibility(View.GONE);

            cancelGetCity();
        } else if (click_id == R.id.state_rl) {//州
            if (click_id == lastId) {
                return;
            }
            // Reopening the state list marks the current state and clears only the city. The row
            // to scroll to is found by state key.
            choose_now = CHOOSE_STATE;
            choosedKey = mLocationBean.getState();
            choosedValue = mLocationBean.getState_name();
            mLocationBean.setCity("");
            mLocationBean.setCity_name("");
            if (usCanSelectCity) {
                mList = MustacheData.getStateWithAllStatesItem(mLocationBean.getCountry(), mContext);
            } else {
                mList = mLocationDao.queryStatesByCountryID(mLocationBean.getCountry(), 1);
            }
            mAdapter.reSetDate(mList, choosedKey, choosedValue);
            mAdapter.notifyDataSetInvalidated();

            int position = 0;
            for (int i = 0; i < mList.length; i++) {
                if (mLocationBean.getCountry() != null && !TextUtils.isEmpty(mLocationBean.getState()) && mLocationBean.getState().equals(mList[i].getKey())) {
                    position = i;
                    break;
                }
            }
            mListView.setVisibility(View.VISIBLE);
            listScrollToPosition(position);

            country_rl.setVisibility(View.VISIBLE);
            state_rl.setVisibility(View.VISIBLE);
            city_rl.setVisibility(View.GONE);
            zip_rl.setVisibility(View.GONE);
            cancelGetCity();
        } else if (click_id == R.id.city_rl) {//城市
            if (click_id == lastId) {
                return;
            }
            // The city list needs a chosen state. choosedValue carries the current city name so
            // getCityByState can show and mark it.
            if (TextUtils.isEmpty(mLocationBean.getState())) {
                return;
            }
            choose_now = CHOOSE_CITY;
            mList = null;
            choosedValue = mLocationBean.getCity_name();
            choosedKey = null;
            if (usCanSelectCity) {
                getCityByState(mLocationBean.getCountry(), mLocationBean.getState(), true);
            } else {
                getCityByState(mLocationBean.getCountry(), mLocationBean.getState(), false);
            }
        }

        lastId = click_id;
    }

    /**
     * Posted so the selection applies after the list has taken the new adapter data. Taking focus
     * first lets setSelection move the list in touch mode.
     */
    private void listScrollToPosition(final int position) {
        mListView.post(new Runnable() {
            @Override
            public void run() {
                mListView.requestFocusFromTouch();
                mListView.setSelection(position);
            }
        });
    }

    private void cancelGetCity() {
        if (call != null) {
            call.cancel();
        }
    }

    /**
     * Sends the typed zip with the country key to the server. On success, the bean's state and
     * city are replaced with the server's answer before the runnable runs. An empty field only
     * shows the "Please input Zip code" error.
     */
    private void checkZipCode(final Runnable runnable) {

        if (!TextUtils.isEmpty(zip_et.getText())) {
            final String zipStr = zip_et.getText().toString();
            Call<LocationStateBean> call = RestClient.checkZipCode(mLocationBean.getCountry(), zipStr);
            CustomProgressDialog mProgressDialog = ProgressDialogUtil.getCustomProgressDialog(mContext);
            // Cancelling the progress dialog also cancels the zip request.
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (call != null) call.cancel();
                }
            });
            mProgressDialog.show();
            call.enqueue(new CustomCallBack<LocationStateBean>() {
                // The response fills the state id, both state names and the city name. The city
                // key is cleared, and the zip is stored in the bean and in the per-user cache
                // before the caller's runnable closes the dialog.
                @Override
                public void onSuccess(Call<LocationStateBean> call, LocationStateBean response) {
                    error_text.setVisibility(View.GONE);
                    mLocationBean.setState(response.getState_id());
                    mLocationBean.setState_name(response.getState2());
                    mLocationBean.setState_short_name(response.getState());
                    mLocationBean.setCity_name(response.getCity());
                    mLocationBean.setCity("");
                    mLocationBean.setZip_code(zipStr);
                    if (App.getUser_2() != null) {
                        mCache.put(App.getUser_2().getUsr_id() + "_zip", zipStr);
                    }

                    runnable.run();
                }

                // A server error shows the message it returned and leaves the dialog open so the
                // zip can be edited.
                @Override
                public void onError(BaseBean errorBean) {
                    error_text.setVisibility(View.VISIBLE);
                    error_text.setText(errorBean.getErrmsg());
                    mProgressDialog.dismiss();
                }

                @Override
                public void onFailure(Call<LocationStateBean> call, Throwable t) {
                    error_text.setVisibility(View.VISIBLE);
                    error_text.setText(R.string.request_failed);
                    mProgressDialog.dismiss();
                }

                // Closes the progress dialog at the end of the request, in addition to the dismiss
                // calls in the error paths.
                @Override
                public void onFinish(Call<LocationStateBean> call) {
                    super.onFinish(call);
                    mProgressDialog.cancel();
                }
            });

        } else {
            error_text.setVisibility(View.VISIBLE);
            error_text.setText(R.string.Please_input_Zip_code);
        }
    }

    /**
     * Shows the cities for a country and state pair, taking them from the bean's city cache when
     * present and otherwise from the server. isAddAllCity puts an "All cities" row first, and only
     * on the server path.
     */
    private void getCityByState(final String countryId, final String stateId, final boolean isAddAllCity) {
        final CityCacheBean cityCacheBean = getCityCacheBean(countryId, stateId);
        // Cache hit: a non-empty list opens the city step. An empty array hides the city row, and
        // a null array just shows the row. In every case Done stays visible.
        if (cityCacheBean != null) {
            mList = cityCacheBean.getCities();
            if (mList != null) {
                mAdapter.reSetDate(mList, choosedKey, choosedValue);
                mAdapter.notifyDataSetChanged();
                mListView.setVisibility(View.VISIBLE);

                country_rl.setVisibility(View.VISIBLE);
                state_rl.setVisibility(View.VISIBLE);
                zip_rl.setVisibility(View.GONE);

                if (mList != null && mList.length > 0) {
                    city_rl.setVisibility(View.VISIBLE);

                    if (!TextUtils.isEmpty(choosedValue)) {
                        city_tv.setText(choosedValue);
                    } else {
                        city_tv.setText("");
                    }

                    btnDone.setVisibility(View.VISIBLE);
                    btnDone.setEnabled(true);
                    choose_now = CHOOSE_CITY;
                    scrollToSelectCity();
                } else {
                    city_rl.setVisibility(View.GONE);
                    btnDone.setVisibility(View.VISIBLE);
                }
            } else {
                city_rl.setVisibility(View.VISIBLE);
                btnDone.setVisibility(View.VISIBLE);
            }
        } else {
            // Cache miss: the city text is replaced by a spinner until onFinish. The request is
            // stored in the field so a country or state click can cancel it.
            if (mCityLoading != null) {
                city_tv.setText("");
                mCityLoading.setVisibility(View.VISIBLE);
                mCityLoading.startAnimation(cityLoadingAnim);
            }
            call = RestClient.getCityByState(countryId, stateId);
            call.enqueue(new CustomCallBack<CityBean>() {
                // A non-null list is shown, marked with choosedValue, saved to the city cache
                // under this country and state, and scrolled to the current city. choose_now
                // becomes CHOOSE_CITY even when the list is null.
                @Override
                public void onSuccess(Call<CityBean> call, CityBean response) {
                    if (response != null) {
                        mList = createMustacheBean(response, isAddAllCity);

                        if (mList != null) {
                            city_rl.setVisibility(View.VISIBLE);
                            mAdapter.reSetDate(mList, choosedKey, choosedValue);
                            mAdapter.notifyDataSetChanged();

                            if (!TextUtils.isEmpty(choosedValue)) {
                                city_tv.setText(choosedValue);
                            } else {
                                city_tv.setText("");
                            }

                            mListView.setVisibility(View.VISIBLE);
                            choose_now = CHOOSE_CITY;

                            saveCityInToCache(new CityCacheBean(countryId, stateId, mList));
                            scrollToSelectCity();
                        } else {
                            city_tv.setText("");
                            choose_now = CHOOSE_CITY;
                        }
                    }
                }

                @Override
                public void onError(BaseBean errorBean) {
                }

                @Override
                public void onFinish(Call<CityBean> call) {
                    super.onFinish(call);
                    if (mCityLoading != null) {
                        mCityLoading.setVisibility(View.GONE);
                        mCityLoading.clearAnimation();
                    }
                }

                // On a network failure the city list is not shown, but Done stays usable so the
                // user can finish with what was chosen.
                @Override
                public void onFailure(Call<CityBean> call, Throwable t) {
                    super.onFailure(call, t);
                    btnDone.setVisibility(View.VISIBLE);
                    btnDone.setEnabled(true);
                }
            });
        }
    }

    /**
     * Scrolls to the row whose value equals the bean's city name, or to row 0 if none matches. It
     * does nothing unless country, state and city name are all set. mList must hold the city
     * array.
     */
    private void scrollToSelectCity() {
        if (TextUtils.isEmpty(mLocationBean.getCountry()) || TextUtils.isEmpty(mLocationBean.getState()) || TextUtils.isEmpty(mLocationBean.getCity_name())) {
            return;
        }
        int position = 0;
        for (int i = 0; i < mList.length; i++) {
            if (mLocationBean.getCity_name().equals(mList[i].getValue())) {
                position = i;
                break;
            }
        }
        listScrollToPosition(position);
    }

    /**
     * Searches the bean's city cache for the pair. The loop does not stop early, so when several
     * entries match, the last one is returned. It returns null when nothing matches or there is no
     * cache.
     */
    private CityCacheBean getCityCacheBean(String countryId, String stateId) {
        CityCacheBean cityCacheBean = null;
        List<CityCacheBean> cityCacheList = mLocationBean.getCityCache();
        if (cityCacheList != null) {
            for (int i = 0; i < cityCacheList.size(); i++) {
                if (cityCacheList.get(i).getCountryId().equals(countryId) && cityCacheList.get(i).getStateId().equals(stateId)) {
                    cityCacheBean = cityCacheList.get(i);
                }
            }
        }
        return cityCacheBean;
    }

    /**
     * Creates the cache list on first use. The new entry is added unless the list already contains
     * an equal one, as judged by CityCacheBean's equals.
     */
    private void saveCityInToCache(CityCacheBean cityCacheBean) {
        if (mLocationBean.getCityCache() == null) {
            mLocationBean.setCityCache(new ArrayList<CityCacheBean>());
        }
        List<CityCacheBean> cityCacheList = mLocationBean.getCityCache();
        if (!cityCacheList.contains(cityCacheBean)) {
            cityCacheList.add(cityCacheBean);
        }
        mLocationBean.setCityCache(cityCacheList);
    }

    /**
     * Turns the server's city names into list rows keyed by their index. For example, three names
     * with isAddAllCity true give four rows: "All cities" with a null key, then keys "0", "1" and
     * "2". It returns null when the response or its list is null.
     */
    private MustacheBean[] createMustacheBean(CityBean response, boolean isAddAllCity) {
        MustacheBean[] mustacheBean = null;
        if (response != null && response.getRes() != null) {
            mustacheBean = new MustacheBean[isAddAllCity ? response.getRes().size() + 1 : response.getRes().size()];
            int i = 0;
            if (isAddAllCity) {
                MustacheBean bean = new MustacheBean();
                bean.setKey(null);
                bean.setValue(mContext.getString(R.string.All_cities));
                mustacheBean[i] = bean;
                i++;
            }
            for (int j = 0; j < response.getRes().size(); j++) {
                mustacheBean[i] = new MustacheBean();
                mustacheBean[i].setKey("" + j);
                mustacheBean[i].setValue(response.getRes().get(j));
                i++;
            }
        }
        return mustacheBean;
    }

    /**
     * The callback and animation are set up here because initView uses them. initView itself is
     * posted with no delay, so it runs only after the calling constructor and any setters called
     * in the same pass.
     */
    private LocationChooseDialog(Context context, int theme) {
        super(context, theme);
        this.mContext = context;
        initChooseItem();
        initCityLoadAnim();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                initView();
            }
        }, 0);
    }

    /**
     * Returns the dialog's live bean, not a copy, holding the choices made so far.
     */
    public LocationBean getmLocationBean() {
        return mLocationBean;
    }

    public void setHasPrevious(Boolean isFirst) {
        this.hasPrevious = isFirst;
    }

    /**
     * Set true when Done or Next closes the dialog with an accepted choice. It is reset to false
     * when a check refuses to close.
     */
    public Boolean isFinished = false;

    public void setHasNext(Boolean isLast) {
        this.hasNext = isLast;
    }

    public void setOnPreviousClickListener(OnPreviousClickListener onPreviousClickListener) {
        this.onPreviousClickListener = onPreviousClickListener;
    }

    public interface OnPreviousClickListener {
        void OnPreviousClick();
    }

    /**
     * The last zip-type country picked in this dialog. Its typed zip is kept when it is picked
     * again.
     */
    String lastSelectedCountyKey = "";

    public void closeSoftKeyboard() {
        ScreenUtils.hideSoftKeyboardIfShow(this);
    }
}
