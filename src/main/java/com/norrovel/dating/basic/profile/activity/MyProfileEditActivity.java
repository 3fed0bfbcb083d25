/*
 * Activity for editing the signed-in user's birthday, relationship status, region and gender, with
 * a link to changing the username. initView seeds a MyProfileEditBean and every label from the
 * cached user returned by getUser_2. Each pick follows the same path: it writes the edit bean,
 * mirrors the value into the cached user, then sends only the changed fields through
 * updateProfile. updateProfile enqueues RestClient.updateProfile and, on success, calls saveUser
 * and posts UpdateMyProfileEvent. Location alone keeps mLastLocationBean as the last value the
 * server accepted and rolls back to it when the request fails. The EventBus registration made in
 * initView lets UserGoldServiceEvent refresh the gold badge until onDestroy unregisters it.
 */
package com.norrovel.dating.basic.profile.activity;

import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.norrovel.dating.basic.R;
import com.norrovel.dating.basic.profile.dialog.DatePickerDialog;
import com.norrovel.dating.lib.analysis.AnalyticsHelper;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.app.ToolbarActivity;
import com.norrovel.dating.lib.bean.BaseBean;
import com.norrovel.dating.lib.bean.ErrorBean;
import com.norrovel.dating.lib.bean.LocationBean;
import com.norrovel.dating.lib.bean.profile.MyProfileEditBean;
import com.norrovel.dating.lib.bean.profile.UserProfileAboutBean;
import com.norrovel.dating.lib.bean.profile.UserProfileBean;
import com.norrovel.dating.lib.dialog.LocationChooseDialog;
import com.norrovel.dating.lib.event.AvatarUpdatedEvent;
import com.norrovel.dating.lib.event.UpdateLocationEvent;
import com.norrovel.dating.lib.event.UpdateMyProfileEvent;
import com.norrovel.dating.lib.event.UserGoldServiceEvent;
import com.norrovel.dating.lib.http.CustomCallBack;
import com.norrovel.dating.lib.http.RestClient;
import com.norrovel.dating.lib.manager.LocationDialogManager;
import com.norrovel.dating.lib.mustache.LocationDao;
import com.norrovel.dating.lib.mustache.listener.OnMustacheDataPickedListener;
import com.norrovel.dating.lib.mustache.manager.MustacheManager;
import com.norrovel.dating.lib.utils.ActivityUtils;
import com.norrovel.dating.lib.utils.DateUtils;
import com.norrovel.dating.lib.utils.EventUtils;
import com.norrovel.dating.lib.utils.StringUtils;
import com.norrovel.dating.lib.utils.ToastUtils;
import com.norrovel.dating.lib.utils.Utils;
import com.norrovel.dating.lib.utils.ViewUtils;
import com.norrovel.dating.lib.viewinject.annotation.BindLayoutById;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;
import com.norrovel.dating.lib.viewinject.annotation.OnClickEvent;
import com.norrovel.dating.lib.widget.BeautyTextView;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.simonvt.datepicker.DatePicker;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;

/**
 * 个人信息编辑页面
 * 
 */
@BindLayoutById(layoutId = "activity_my_profile_edit")
public class MyProfileEditActivity extends ToolbarActivity {

	@BindViewById
	private BeautyTextView btvBirthday;

	@BindViewById
	private BeautyTextView btvRelationship;

	@BindViewById
	private BeautyTextView btvUsernameChange;

	/**
	 * Package-private so LocationChooseListener can redraw the region label.
	 */
	@BindViewById
	BeautyTextView btvRegion;

	@BindViewById
	private BeautyTextView btvGender;

	/**
	 * Holds the most recent profile request; each updateProfile call replaces it.
	 */
	private Call call;

	private MyProfileEditBean myProfileEditBean;

	/**
	 * Display text of the gender last picked in the dialog.
	 */
	private String tempGender;

	private MustacheManager mMustacheManager = MustacheManager.getInstance();

	/**
	 * Package-private so EnterStatePageTask can reach it.
	 */
	LocationDialogManager locationDialogManager;
	private LocationChooseDialog locationChooseDialog;

	/**
	 * Created lazily on first call; later calls return the same instance. initView reads the field
	 * directly after this has run, so the bean already exists there.
	 */
	final MyProfileEditBean getMyProfileEditBean() {
		if (myProfileEditBean == null) {
			myProfileEditBean = new MyProfileEditBean();
		}
		return myProfileEditBean;
	}

	@Override
	protected void initUI() {
		initView();
	}

	private void initView() {
		// Everything below, including the EventBus registration, runs only when a cached user
		// exists.
		if (null != App.getUser_2()) {

			UserProfileBean userProfileBean = App.getUser_2().getComplete_profile_info();
			// Fills in a missing profile, about or account bean with an empty one. Later chained
			// getters here, in the relationship picker and in setUserLocation read through these
			// without a null check.
			if(userProfileBean == null){
				userProfileBean = new UserProfileBean();
				getUser_2().setComplete_profile_info(userProfileBean);
			}
			if(userProfileBean.getAbout() == null){
				userProfileBean.setAbout(new UserProfileAboutBean());
			}
			if(userProfileBean.getAccount() == null){
				userProfileBean.setAccount(new UserProfileBean.AccountBean());
			}

			// The age fields are strings and go through Integer.parseInt, so each must hold a
			// number or a NumberFormatException is thrown.
			String birthdayText = StringUtils.catBirthdayText(Integer.parseInt(getUser_2().getAge_year()),
					Integer.parseInt(getUser_2().getAge_month()), Integer.parseInt(getUser_2().getAge_day()), null);
			btvBirthday.showContent(birthdayText, false, true);
			getMyProfileEditBean().setAge_year(Integer.parseInt(getUser_2().getAge_year()));
			getMyProfileEditBean().setAge_month(Integer.parseInt(getUser_2().getAge_month()));
			getMyProfileEditBean().setAge_day(Integer.parseInt(getUser_2().getAge_day()));
			getMyProfileEditBean().setRelationship_status(getUser_2().getComplete_profile_info().getAbout().getRelationship_status());
			getMyProfileEditBean().setGender(getUser_2().getGender());
			// An empty lookup for the stored status falls back to the default placeholder text.
			String relationshipText = MustacheManager.getInstance().getRelationshipStatus().getData(getUser_2().getComplete_profile_info().getAbout().getRelationship_status(), "");
			if (TextUtils.isEmpty(relationshipText)) {
				relationshipText = getString(R.string.mustache_data_default_value);
			}
			btvRelationship.showContent(relationshipText, false, true);

			String state = "";
			// The state id is resolved to its display value through LocationDao.
			if(!TextUtils.isEmpty(getUser_2().getState())) {
				state = new LocationDao(this)
						.queryStateByID(getUser_2().getState()).getValue();
			}
			String country = "";
			// The country is looked up for the label only when no state was found. This matches
			// the display rule used after every location change.
			if(TextUtils.isEmpty(state) && !TextUtils.isEmpty(getUser_2().getCountry())) {
				country = new LocationDao(this).queryCountryByID(getUser_2().getCountry()).getValue();
			}
			// The bean's country name is always filled from LocationDao, even when the label
			// leaves the country out.
			LocationBean locationBean = myProfileEditBean.getLocationBean();
			locationBean.setCountry(getUser_2().getCountry());
			locationBean.setCountry_name(new LocationDao(this).queryCountryByID(getUser_2().getCountry()).getValue());

			locationBean.setState(getUser_2().getState());
			locationBean.setState_name(getUser_2().getState_name());
			locationBean.setCity(getUser_2().getCity());
			locationBean.setCity_name(getUser_2().getComplete_profile_info().getAccount().getCity());
			locationBean.setZip_code(getUser_2().getZip());
			locationBean.setState_short_name(App.getUser_2().getState_short_name());
			myProfileEditBean.setLocationBean(locationBean);

			// Records the loaded location as the last accepted one, so a failed first location
			// change can roll back to it.
			mLastLocationBean = locationBean;

			btvRegion.showContent(
					StringUtils.getFullAddressString(
							country,
							TextUtils.isEmpty(locationBean.getState_short_name()) ? locationBean.getState_name() : locationBean.getState_short_name(), locationBean.getCity_name())
					, false, true);
			// Whether the relationship row exists at all is set by a boolean resource.
			if (ViewUtils.getBoolean(R.bool.app_support_relationship)) {
				btvRelationship.setVisibility(View.VISIBLE);
			} else {
				btvRelationship.setVisibility(View.GONE);
			}

			btvGender.showContent(mMustacheManager.getGender().getSourceData(App.getUser_2().getGender(), ""), false, true);
			// Marks the current gender as selected so the picker opens on it.
			mMustacheManager.getGender().selected = App.getUser_2().getGender();

			// When the resource flag is false, the gender row cannot be clicked at all.
			if(!ViewUtils.getBoolean(R.bool.can_click_seek)) {
				btvGender.setEnableClick(false);
			}
			makeChangeUsernameGold(!App.getUser_2().isGolden());
			EventUtils.registerEventBus(this);
		}

	}

	// The gold badge is always shown, whatever needGold says
	private void makeChangeUsernameGold(boolean needGold) {
		btvUsernameChange.setShowGold(true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshed on every resume, so a username changed on the Settings page shows on return.
		btvUsernameChange.showContent(App.getUser_2().getUsername(),false,true);
	}


	@Override
	protected void onDestroy() {
		EventUtils.unregisterEventBus(this);
		super.onDestroy();
	}

	@Override
	@OnClickEvent(ids = { "btvRelationship", "btvBirthday", "btvRegion", "btvGender", "btvUsernameChange" })
	public void onClick(View v) {
		int viewId = v.getId();
		// Taps that come too soon after the previous one are dropped, so a double tap opens only
		// one dialog.
		if (!ViewUtils.isFastClick()) {
			if (viewId == R.id.btvBirthday) {

				int mYear = getMyProfileEditBean().getAge_year();
				// The edit bean stores months 1-based, while the picker takes them 0-based. For
				// example, a stored month of 3 opens the picker at 2, and a picked monthOfYear of
				// 2 is stored back as 3.
				int mMonth = getMyProfileEditBean().getAge_month() - 1;
				int mDay = getMyProfileEditBean().getAge_day();

				final DatePickerDialog dateDialog = new DatePickerDialog(this, R.style.AppTheme_MustacheDialog, new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						getMyProfileEditBean().setAge_year(year);
						getMyProfileEditBean().setAge_month(monthOfYear + 1);
						getMyProfileEditBean().setAge_day(dayOfMonth);

						Integer age = Utils.calculateAge(year, monthOfYear + 1, dayOfMonth);
						// A non-positive age blanks the label. The age is still stored and
						// updateBirthday still sends the date.
						if (age > 0) {
							String birthdayText = StringUtils.catBirthdayText(year, monthOfYear + 1, dayOfMonth, null);
							btvBirthday.showContent(birthdayText, false, true);
						} else {
							btvBirthday.showContent("", false, true);
						}

						getMyProfileEditBean().setAge(age);
						updateBirthday();// update birthday
					}
				}, mYear, mMonth, mDay);

				dateDialog.setDialogTitle(ViewUtils.getString(R.string.birthday));
				// The earliest selectable date is age_picker_max_age years ago, less one second.
				// The latest is age_picker_min_age years ago, so only birthdays within that age
				// range can be picked.
				dateDialog.mDatePicker.setMinDate(DateUtils.getTimeMillisBeforeYear(getResources().getInteger(R.integer.age_picker_max_age)) - 1000L);
				dateDialog.mDatePicker.setMaxDate(DateUtils.getTimeMillisBeforeYear(getResources().getInteger(R.integer.age_picker_min_age)));
				dateDialog.show();

			} else if (viewId == R.id.btvRegion) {
						// A new dialog is built on every tap, starting from the current location.
						locationChooseDialog = new LocationChooseDialog(this, getMyProfileEditBean().getLocationBean());
						locationChooseDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								// Cancelling runs this listener either way, but only a dialog that
								// reports isFinished applies its location. A plain dismiss leaves
								// the location unchanged.
								if (locationChooseDialog.isFinished) {
									LocationBean locationBean = locationChooseDialog.getmLocationBean();
									getMyProfileEditBean().setLocationBean(locationBean);
									updateLocation();
									String country = "";
									if (TextUtils.isEmpty(locationBean.getState_name())) {
										country = locationBean.getCountry_name();
									}
									btvRegion.showContent(StringUtils.getFullAddressString(country,
											TextUtils.isEmpty(locationBean.getState_short_name()) ? locationBean.getState_name() : locationBean.getState_short_name(),
											locationBean.getCity_name()),false,true);
								}
							}
						});
						locationChooseDialog.show();



			} else if (viewId == R.id.btvRelationship) {
					// The picker opens on the stored status. Its callback stores selectKeysTotal
					// as a string.
					MustacheManager.getInstance().getRelationshipStatus()
							.setSelected(getMyProfileEditBean().getRelationship_status())
							.showDataPickDialog(getSupportFragmentManager(), getString(R.string.Relationship_status), false, new OnMustacheDataPickedListener() {
								@Override
								public void onMustacheDataPicked(Set<Map.Entry<String, String>> selectDataSet, String selectKeys, String selectValues, int selectKeysTotal) {

									getMyProfileEditBean().setRelationship_status(selectKeysTotal + "");
									getUser_2().getComplete_profile_info().getAbout().setRelationship_status(selectKeysTotal + "");
									MustacheManager.getInstance().getRelationshipStatus().selected = selectKeys;
									btvRelationship.showContent(selectValues, false,true);
									// A total of zero clears the selection, restores the
									// placeholder text and empties the edit bean's status, and no
									// request is sent. Any other total is sent to the server.
									if(selectKeysTotal == 0) {
										MustacheManager.getInstance().getRelationshipStatus().selected = "";
										btvRelationship.showContent(ViewUtils.getString(R.string.mustache_data_default_value), false,true);
										getMyProfileEditBean().setRelationship_status("");
									} else {
										updateRelationShipStatus(selectKeysTotal + "");
									}

								}

								@Override
								public void back() {

								}
							});
			} 
 else if (viewId == R.id.btvGender) {
					mMustacheManager.getGender().showDataPickDialog(getSupportFragmentManager(), R.string.I_am_a, false, new OnMustacheDataPickedListener() {
						@Override
						public void onMustacheDataPicked(Set<Map.Entry<String, String>> selectDataSet, String selectKeys, String selectValues, int selectKeysTotal) {
							mMustacheManager.getGender().selected = selectKeys;
							// An empty key only updates the picker's selection. The label, the
							// edit bean and the server are left as they were.
							if (!TextUtils.isEmpty(selectKeys)) {
								getMyProfileEditBean().setGender(selectKeys);
								tempGender = selectValues;
								btvGender.showContent(tempGender, false, true);
								updateGender();
							}
						}

						@Override
						public void back() {

						}
					});
			} else if (viewId == R.id.btvUsernameChange) {
				// Golden users go to the Settings page with a target-page extra. Everyone else is
				// logged as an upgrade event and sent to the Upgrade page.
				if(App.getUser_2().isGolden()) {
					Bundle bundle = new Bundle();
					bundle.putInt("extra_target_page", 275);
					openPage("Settings", bundle);
				}else {
					AnalyticsHelper.logEvent("EVENT_UPGRADE_SETTING_CHANGE_USERNAME");
					ActivityUtils.getInstance().openPage(mContext, "Upgrade");
				}
			}
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Posted after finishing, so listeners for AvatarUpdatedEvent refresh each time this page
		// is left.
		EventBus.getDefault().post(new AvatarUpdatedEvent());
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The dialog exists only after the region row has been tapped, hence the null check.
		if (locationChooseDialog != null) {
			locationChooseDialog.closeSoftKeyboard();
		}
	}

	@Override
	protected void initTopBar() {
		mToolbar.setNavigationIcon(R.drawable.tool_bar_back_button_select);
		mToolbar.setTitle("");
		// Tints the navigation icon with the disabled color while pressed and with the theme color
		// on release. Returning false lets the touch still reach the view's own click handling.
		mToolbar.getChildAt(0).setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (mToolbar != null && mToolbar.getNavigationIcon() != null) {
					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							mToolbar.getNavigationIcon().setColorFilter(ViewUtils.getColor(R.color.text_theme_disable), PorterDuff.Mode.SRC_IN);
							break;

						case MotionEvent.ACTION_UP:
							mToolbar.getNavigationIcon().setColorFilter(ViewUtils.getColor(R.color.text_theme), PorterDuff.Mode.SRC_IN);
							break;

						default:
							break;
					}
				}
				return false;
			}
		});
		setCenterTitle(R.string.EDIT_PROFILE);
	}

	/**
	 * Mirrors the edit bean's status into the cached user, then sends value under the "marital"
	 * key.
	 */
	private void updateRelationShipStatus(@NonNull String value) {
		getUser_2().getComplete_profile_info().getAbout().setRelationship_status(getMyProfileEditBean().getRelationship_status());

		HashMap<String,Object> updateParams = new HashMap<>();
		updateParams.put("marital", value);
		updateProfile(updateParams);
	}


	private void updateGender() {
		// Updates the cached user before the request, then sends the gender key under "gender".
		getUser_2().setGender(getMyProfileEditBean().getGender());

		Map<String, Object> params = new HashMap<>();
		params.put("gender", getMyProfileEditBean().getGender());
		updateProfile(params);
	}

	private void updateBirthday() {
		// The cached user holds the date as strings, and the request sends strings too, with the
		// month 1-based.
		getUser_2().setAge_year(String.valueOf(getMyProfileEditBean().getAge_year()));
		getUser_2().setAge_month(String.valueOf(getMyProfileEditBean().getAge_month()));
		getUser_2().setAge_day(String.valueOf(getMyProfileEditBean().getAge_day()));

		Map<String, Object> params = new HashMap<>();
		params.put("age_year", getMyProfileEditBean().getAge_year() + "");
		params.put("age_month", getMyProfileEditBean().getAge_month() + "");
		params.put("age_day", getMyProfileEditBean().getAge_day() + "");
		updateProfile(params);
	}

	final void updateLocation() {
		// Copies the new location into the cached user before the request goes out. A failure
		// undoes this copy from mLastLocationBean.
		setUserLocation();
		Map<String, Object> params = new HashMap<>();
		// Only the location fields that are set are sent: zip when non-empty, the others when
		// non-null. The city goes by name under "r_city", not by id.
		if (getMyProfileEditBean().getLocationBean() != null && !TextUtils.isEmpty(getMyProfileEditBean().getLocationBean().getZip_code())) {
			params.put("r_zip", getMyProfileEditBean().getLocationBean().getZip_code());
		}
		if (getMyProfileEditBean().getLocationBean() != null && getMyProfileEditBean().getLocationBean().getCountry() != null) {
			params.put("r_country", getMyProfileEditBean().getLocationBean().getCountry());
		}
		if (getMyProfileEditBean().getLocationBean() != null && getMyProfileEditBean().getLocationBean().getState() != null) {
			params.put("r_state_id", getMyProfileEditBean().getLocationBean().getState());
		}
		if (getMyProfileEditBean().getLocationBean() != null && getMyProfileEditBean().getLocationBean().getCity_name() != null) {
			params.put("r_city", getMyProfileEditBean().getLocationBean().getCity_name());
		}
		updateProfile(params, new UpdateProfileSuccessCallback() {
			@Override
			public void updateProfileSuccess() {
				// On success, the current location becomes the rollback point.
				mLastLocationBean = getMyProfileEditBean().getLocationBean();
				EventUtils.post(new UpdateLocationEvent());
			}

			@Override
			public void updateProfileFail() {
				// On failure, the edit bean, the cached user and the label all return to the last
				// accepted location. UpdateLocationEvent is posted in this case as well, so
				// listeners resync to the restored value.
				getMyProfileEditBean().setLocationBean(mLastLocationBean);
				setUserLocation();
				String country = "";
				if (TextUtils.isEmpty(mLastLocationBean.getState_name())) {
					country = mLastLocationBean.getCountry_name();
				}
				btvRegion.showContent(
						StringUtils.getFullAddressString(
								country,
								TextUtils.isEmpty(mLastLocationBean.getState_short_name()) ? mLastLocationBean.getState_name() : mLastLocationBean.getState_short_name(), mLastLocationBean.getCity_name())
						, false, true);
				EventUtils.post(new UpdateLocationEvent());
			}
		});
	}

	private void setUserLocation() {
		// Nothing is copied when the location or its country is null. The city name is also
		// written into the account bean, which initView reads the city from.
		if (getMyProfileEditBean().getLocationBean() != null && getMyProfileEditBean().getLocationBean().getCountry() != null) {

			getUser_2().setCountry(getMyProfileEditBean().getLocationBean().getCountry());
			getUser_2().setCountry_name(getMyProfileEditBean().getLocationBean().getCountry_name());
			getUser_2().setState_short_name(getMyProfileEditBean().getLocationBean().getState_short_name());
			getUser_2().setState(getMyProfileEditBean().getLocationBean().getState());
			getUser_2().setState_name(getMyProfileEditBean().getLocationBean().getState_name());
			getUser_2().setCity(getMyProfileEditBean().getLocationBean().getCity());
			getUser_2().setCity_name(getMyProfileEditBean().getLocationBean().getCity_name());
			getUser_2().getComplete_profile_info().getAccount().setCity(getMyProfileEditBean().getLocationBean().getCity_name());
			getUser_2().setZip(getMyProfileEditBean().getLocationBean().getZip_code());
		}
	}
	private LocationBean mLastLocationBean;
	//	update profile
	private void updateProfile(Map<String, Object> params) {
		// Sends the request with no outcome callback. Only updateLocation needs success or failure
		// handling.
		updateProfile(params, null);
	}
	private void updateProfile(Map<String, Object> params, final UpdateProfileSuccessCallback callback) {
		call = RestClient.updateProfile(params);
		call.enqueue(new CustomCallBack<UserProfileBean>() {

			@Override
			public void onSuccess(Call<UserProfileBean> call, UserProfileBean response) {
				// On success, saveUser runs first, then the caller's callback, then
				// UpdateMyProfileEvent is posted.
				saveUser();
				if(callback != null){
					callback.updateProfileSuccess();
				}
				EventUtils.post(new UpdateMyProfileEvent("", ""));
			}

			@Override
			public void onError(BaseBean errorBean) {
				// Shows the first error's message. The callback is not told, so a location change
				// rejected this way is not rolled back.
				ToastUtils.textToast(((ErrorBean)errorBean.getErrs().get(0)).getErrmsg());
			}

			@Override
			public void onFailure(Call<UserProfileBean> call, Throwable t) {
				// A failed call runs the base handling first and then the caller's failure branch.
				super.onFailure(call, t);
				if(callback != null){
					callback.updateProfileFail();
				}
			}
		});
	}

	/**
	 * Outcome hooks for updateProfile. updateProfileFail is called only from onFailure, not from
	 * onError.
	 */
	public interface UpdateProfileSuccessCallback {
		void updateProfileSuccess();
		void updateProfileFail();
	}

	@Subscribe
	public void updateStatus(UserGoldServiceEvent event) {
		makeChangeUsernameGold(!event.isGold);
	}
}
