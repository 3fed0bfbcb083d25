/*
 * Runs the third registration step, which collects an email, a user name and a password, validates
 * them and sends the registration request. Text watchers and the agreement checkbox update four
 * boolean flags, and changeDoneButtonStatus enables the continue button only when all of them
 * pass. On submit the check methods validate each field again, and doRegister copies the values
 * into the RegisterBean singleton and enqueues HttpApiClient.register(). A successful reply is
 * filled from RegisterBean and FacebookBean and saved, optionally gets the Facebook avatar through
 * uploadPublicPhotos, and then registerDone opens InitUserProfileActivity and clears RegisterBean.
 * Server error messages are matched by keyword to put the email, user name or password field into
 * its error state.
 */
package com.norrovel.dating.basic.sign.fragment;

import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.norrovel.dating.basic.R;
import com.norrovel.dating.basic.http.HttpApiClient;
import com.norrovel.dating.basic.main.activity.InitUserProfileActivity;
import com.norrovel.dating.basic.main.cache.RetentionCache;
import com.norrovel.dating.basic.model.RegisterBean;
import com.norrovel.dating.lib.analysis.AnalyticsHelper;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.app.BaseFragment;
import com.norrovel.dating.lib.bean.BaseBean;
import com.norrovel.dating.lib.bean.ErrorBean;
import com.norrovel.dating.lib.bean.NewAllPhotosBean;
import com.norrovel.dating.lib.bean.facebook.FacebookBean;
import com.norrovel.dating.lib.bean.profile.UserBean;
import com.norrovel.dating.lib.bean.profile.UserProfileAboutBean;
import com.norrovel.dating.lib.config.ACacheKeyConfig;
import com.norrovel.dating.lib.config.ActivityIntentConfig;
import com.norrovel.dating.lib.config.IntentExtraDataKeyConfig;
import com.norrovel.dating.lib.config.PageConfig;
import com.norrovel.dating.lib.dialog.CustomProgressDialog;
import com.norrovel.dating.lib.event.AvatarUpdatedEvent;
import com.norrovel.dating.lib.http.CustomCallBack;
import com.norrovel.dating.lib.http.RestClient;
import com.norrovel.dating.lib.service.StartServiceType;
import com.norrovel.dating.lib.utils.ActivityUtils;
import com.norrovel.dating.lib.utils.EventUtils;
import com.norrovel.dating.lib.utils.ProgressDialogUtil;
import com.norrovel.dating.lib.utils.ScreenUtils;
import com.norrovel.dating.lib.utils.StringUtils;
import com.norrovel.dating.lib.utils.ViewUtils;
import com.norrovel.dating.lib.view.ThemeImageView;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;
import com.norrovel.dating.lib.viewinject.annotation.OnClickEvent;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Call;

public class StepThreeFragment extends BaseFragment implements
		ActivityIntentConfig, IntentExtraDataKeyConfig, PageConfig,
		ACacheKeyConfig, TextView.OnEditorActionListener {

	/**
	 * Registration request started by doRegister; it is kept so that onDetach can cancel it if one
	 * was started.
	 */
	private Call call;

	/**
	 * Avatar upload request started by uploadPublicPhotos after a successful registration.
	 */
	private Call uploadCall;
	@BindViewById
	private CheckBox cbAgreement;
	@BindViewById
	private Button btnContinue;
	@BindViewById
	private EditText etEmail;
	@BindViewById
	private EditText etUsername;
	@BindViewById
	private EditText etPassword;

	@BindViewById
	private ImageView ivClearEmail, ivClearAccount, ivClearPassword;
	@BindViewById
	private TextInputLayout tilEmail;
	@BindViewById
	private TextInputLayout tilUserName;
	@BindViewById
	private TextInputLayout tilPassword;
	@BindViewById
	private TextView tvAgreement;
	@BindViewById
	private ThemeImageView ivSeeLoginPd;
	@BindViewById
	private RelativeLayout fragmentWarn;

	/**
	 * True while the password is shown as plain text; the ivSeeLoginPd branch of onClick toggles
	 * it.
	 */
	private boolean isShowPassword;

	private CustomProgressDialog loadingDialog;

	/**
	 * This flag and the three below gate the continue button through changeDoneButtonStatus. The
	 * text watchers, the check methods, the error handlers and the agreement checkbox all set
	 * them.
	 */
	private boolean isEmailRight = false;

	private boolean isUserNameRight = false;

	/**
	 * The sense is inverted: true means the password is empty or was rejected, so the button needs
	 * this flag to be false.
	 */
	private boolean isPasswordNone = true;

	private boolean isAgreedAgreement = false;

	/**
	 * Unregisters from the event bus and cancels a pending registration call before the fragment
	 * leaves its activity.
	 */
	@Override
	public void onDetach() {
		EventUtils.unregisterEventBus(this);
		if (call != null) {
			call.cancel();
		}
		super.onDetach();
	}

	@Override
	protected View createView(LayoutInflater paramLayoutInflater,
			ViewGroup paramViewGroup, Bundle paramBundle) {
		return paramLayoutInflater.inflate(
				R.layout.fragment_register_step_three, paramViewGroup, false);
	}

	@Override
	protected void viewCreated(View paramView, Bundle paramBundle) {
		// The dialog is created once and reused by doRegister, which shows it before the request;
		// onFinish cancels it.
		loadingDialog = ProgressDialogUtil.getCustomProgressDialog(mContext);
		// The password starts masked, which matches the initial false value of isShowPassword.
		tilPassword.getEditText().setTransformationMethod(
				new PasswordTransformationMethod());

		initUI();
		initAgreement();
		// Every checkbox change updates isAgreedAgreement and re-evaluates the button, so
		// unticking the box disables continue even when all three fields are valid.
		cbAgreement.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				AnalyticsHelper.logEvent("CheckBox_Agreement_RS3");
				isAgreedAgreement = isChecked;
				changeDoneButtonStatus();
			}
		});

	}

	/**
	 * Turns the service agreement and privacy policy labels inside the layout's agreement text
	 * into clickable spans. Both label strings must occur in that text, because indexOf returns -1
	 * otherwise and setSpan would then receive out-of-range bounds.
	 */
	private void initAgreement() {
		String agreementText = tvAgreement.getText().toString();
		SpannableString SpannableInfo = new SpannableString(agreementText);
		String serviceAgreement = mContext.getResources().getString(
				R.string.label_service_agreement);
		String privacyPolicy = mContext.getResources().getString(
				R.string.label_privacy_policy);
		// The span covers start to start plus length with exclusive ends, so a 17-character label
		// found at index 10 covers 10 to 27.
		SpannableInfo.setSpan(new Clickable(onServiceAgreementClick),
				agreementText.indexOf(serviceAgreement), agreementText
						.indexOf(serviceAgreement)
						+ serviceAgreement.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		SpannableInfo.setSpan(new Clickable(onPrivacyPolicyClick),
				agreementText.indexOf(privacyPolicy), agreementText
						.indexOf(privacyPolicy)
						+ privacyPolicy.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tvAgreement.setText(SpannableInfo);
		// LinkMovementMethod routes taps to the ClickableSpans, and the transparent highlight
		// hides the default pressed-link background.
		tvAgreement.setMovementMethod(LinkMovementMethod.getInstance());
		tvAgreement
				.setHighlightColor(ViewUtils.getColor(R.color.transparent));
	}

	/**
	 * Opens the SettingAboutContent page; the service agreement listener below opens the same page
	 * with a different extra_target_page value.
	 */
	private View.OnClickListener onPrivacyPolicyClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Bundle bundle = new Bundle();
			bundle.putInt("extra_target_page", 0x111);
			openPage("SettingAboutContent", bundle);
		}
	};

	private View.OnClickListener onServiceAgreementClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Bundle bundle = new Bundle();
			bundle.putInt("extra_target_page", 0x110);
			openPage("SettingAboutContent", bundle);
		}
	};

	/**
	 * Field snapshots taken in onPause; onResume uses cachedEmail as the last fallback for the
	 * email field.
	 */
	private String cachedEmail = "";
	private String cachedName = "";

	@Override
	public void onResume() {
		super.onResume();
		String emailFromFB = FacebookBean.getInstance().getEmail();
		String email = RegisterBean.getInstance().getEmail();
		EditText editText = tilEmail.getEditText();

		if (TextUtils.isEmpty(emailFromFB)) {
			if (TextUtils.isEmpty(email)) {
				if (TextUtils.isEmpty(cachedEmail)) {
					email = "";
				} else {
					email = cachedEmail;
				}
			}
		} else {
			email = emailFromFB;
		}
		editText.setText(email);
		FacebookBean.getInstance().getName();
		RegisterBean.getInstance().getUsername();
		// Hides the clear icons of the fields that lack focus and moves the cursor to the end of
		// the email or user name text. Nothing happens when no view has focus.
		if (getActivity().getCurrentFocus() != null) {
			int focu = getActivity().getCurrentFocus().getId();
			if (focu == R.id.etEmail) {
				ivClearAccount.setVisibility(View.GONE);
				ivClearPassword.setVisibility(View.GONE);
				etEmail.setSelection(etEmail.getText().length());
			} else if (focu == R.id.etUsername) {
				ivClearPassword.setVisibility(View.GONE);
				ivClearEmail.setVisibility(View.GONE);
				etUsername.setSelection(etUsername.getText().length());
			} else if (focu == R.id.etPassword) {
				ivClearAccount.setVisibility(View.GONE);
				ivClearEmail.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Saves the field contents so onResume can restore the email when the Facebook and
	 * RegisterBean values are empty.
	 */
	@Override
	public void onPause() {
		super.onPause();
		cachedEmail = tilEmail.getEditText().getText().toString();
		cachedName = tilUserName.getEditText().getText().toString();
	};

	@Override
	public void onOptionsMenuClosed(Menu menu) {
		super.onOptionsMenuClosed(menu);
	}

	/**
	 * Attaches a CustomTextWatcher to each field with a type code (0 email, 1 user name, 2
	 * password). Each field also gets a touch listener so that only the touched field can show its
	 * clear icon.
	 */
	private void initUI() {

		tilEmail.setErrorEnabled(false);
		new CustomTextWatcher(tilEmail.getEditText(), 0);
		// On touch down, hides the other two clear icons and shows this one only if the field has
		// text. Returning false lets the EditText still handle the touch for focus and cursor
		// placement.
		tilEmail.getEditText().setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					ivClearAccount.setVisibility(View.GONE);
					ivClearPassword.setVisibility(View.GONE);
					ivClearEmail
							.setVisibility(TextUtils.isEmpty(tilEmail
									.getEditText().getText().toString()) ? View.GONE
									: View.VISIBLE);
				}
				return false;
			}
		});

		tilUserName.setErrorEnabled(false);
		new CustomTextWatcher(tilUserName.getEditText(), 1);
		tilUserName.getEditText().setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					ivClearEmail.setVisibility(View.GONE);
					ivClearPassword.setVisibility(View.GONE);
					ivClearAccount
							.setVisibility(TextUtils.isEmpty(tilUserName
									.getEditText().getText().toString()) ? View.GONE
									: View.VISIBLE);
				}
				return false;
			}
		});

		tilPassword.setErrorEnabled(false);
		new CustomTextWatcher(tilPassword.getEditText(), 2);
		tilPassword.getEditText().setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					ivClearEmail.setVisibility(View.GONE);
					ivClearAccount.setVisibility(View.GONE);
					ivClearPassword
							.setVisibility(TextUtils.isEmpty(tilPassword
									.getEditText().getText().toString()) ? View.GONE
									: View.VISIBLE);
				}
				return false;
			}
		});
		// Only the password field sends IME actions to onEditorAction, where Done can submit the
		// form.
		tilPassword.getEditText().setOnEditorActionListener(this);

		// Blocks special characters and spaces, and stops input at the user name limit
		InputFilter filter = new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend) {
				String speChat = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
				Pattern pattern = Pattern.compile(speChat);
				Matcher matcher = pattern.matcher(source.toString());
				// Compares the end of the replaced range, not the resulting length. With a limit
				// of 16 and 16 characters already typed, a character typed at the end has dend 16
				// and is dropped.
				if (dend >= getResources().getInteger(
						R.integer.register_user_name_limit)) {
					return "";
				} else if (matcher.find() || source.equals(" ")
						|| source.equals("\u3000")) {
					// Returning an empty string drops the inserted text, and returning null below
					// keeps it as typed. A single ASCII space or ideographic space is also
					// dropped.
					return "";
				} else {
					return null;
				}
			}
		};

		tilUserName.getEditText().setFilters(new InputFilter[] { filter });

		// After the first layout, sets the three clear icons and the show-password icon to the
		// email field's height. The listener removes itself so this runs only once.
		ViewTreeObserver vto = etEmail.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				etEmail.getViewTreeObserver().removeOnGlobalLayoutListener(
						this);
				ivClearEmail.getLayoutParams().height = etEmail.getHeight();
				ivClearPassword.getLayoutParams().height = etEmail.getHeight();
				ivClearAccount.getLayoutParams().height = etEmail.getHeight();
				ivSeeLoginPd.getLayoutParams().height = etEmail.getHeight();
			}
		});

	}

	/**
	 * Is not itself a TextWatcher: the constructor attaches an anonymous watcher to the given
	 * EditText. Nothing keeps the instance, so constructing it is enough, as initUI does.
	 */
	private class CustomTextWatcher {
		public CustomTextWatcher(EditText mEditText, final int type) {
			mEditText.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					String input = s.toString();
					// For email, the text filtered by StringFilterNameSpace replaces the field
					// content when it differs. That setText fires this watcher again with the
					// filtered text.
					if (type == 0) {
						String temp = StringUtils.StringFilterNameSpace(input);
						if (!input.equals(temp)) {
							tilEmail.getEditText().setText(temp);
						}
						// Here isEmailRight only means non-empty; checkEmail checks the format on
						// submit. A non-empty value also resets the error styling that
						// onEmailError applied.
						isEmailRight = TextUtils.isEmpty(s.toString()) ? false
								: true;
						if (isEmailRight) {
							tilEmail.setHintTextAppearance(R.style.UserCenter_TextAppearance_Hint);
							tilEmail.setBackgroundResource(R.drawable.shape_user_center_edit_normal);
						}
						// Sets isUserNameRight, but never clears it, based only on the user name
						// field being non-empty.
						if (!TextUtils.isEmpty(tilUserName.getEditText()
								.getText().toString())) {
							isUserNameRight = true;
						}
						changeDoneButtonStatus();
						ivClearEmail
								.setVisibility(isEmailRight ? View.VISIBLE
										: View.GONE);
					} else if (1 == type) {
						// For the user name, the cursor is moved to the end after the filtered
						// text is written back, because setText would otherwise leave it at the
						// start.
						String temp = StringUtils.StringFilterNumAndChar(input);
						if (!input.equals(temp)) {
							tilUserName.getEditText().setText(temp);
							tilUserName.getEditText().setSelection(temp.length());
						}
						isUserNameRight = TextUtils.isEmpty(input) ? false
								: true;
						if (isUserNameRight) {
							tilUserName
									.setHintTextAppearance(R.style.UserCenter_TextAppearance_Hint);
							tilUserName
									.setBackgroundResource(R.drawable.shape_user_center_edit_normal);
						}
						changeDoneButtonStatus();
						ivClearAccount
								.setVisibility(isUserNameRight ? View.VISIBLE
										: View.GONE);
					} else if (2 == type) {
						// Only emptiness is tracked here; checkPassword applies the length and
						// format rules on submit.
						isPasswordNone = TextUtils.isEmpty(input);
						if (!isPasswordNone) {
							tilPassword
									.setHintTextAppearance(R.style.UserCenter_TextAppearance_Hint);
							tilPassword
									.setBackgroundResource(R.drawable.shape_user_center_edit_normal);
						}
						changeDoneButtonStatus();
						ivClearPassword
								.setVisibility(isPasswordNone ? View.GONE
										: View.VISIBLE);
					}
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});
		}
	}

	/**
	 * Clickable and enabled are always set together. If any flag fails, for example while the
	 * agreement is unticked, the button stays disabled.
	 */
	private void changeDoneButtonStatus() {
		if (isEmailRight && isUserNameRight && !isPasswordNone
				&& isAgreedAgreement) {
			btnContinue.setClickable(true);
			btnContinue.setEnabled(true);
		} else {
			btnContinue.setClickable(false);
			btnContinue.setEnabled(false);
		}
	}

	/**
	 * Does nothing unless the agreement is ticked. The three fields are written into RegisterBean
	 * before the length check, so a password that is then rejected is still stored there.
	 */
	private void doRegister() {
		if (isAgreedAgreement) {
			RegisterBean.getInstance().setEmail(
					tilEmail.getEditText().getText().toString());
			RegisterBean.getInstance().setUsername(
					tilUserName.getEditText().getText().toString());
			String pass = tilPassword.getEditText().getText().toString();
			RegisterBean.getInstance().setPassword(pass);
			// A password of 31 or more characters is rejected locally and no request is sent.
			if (pass.length() > 30) {
				showErrorPrompt(getResources().getString(
						R.string.tips_password_too_long));
				onPasswordError();
			} else {
				loadingDialog.show();
				call = HttpApiClient.register();
				call.enqueue(new CustomCallBack<UserBean>() {
					@Override
					public void onSuccess(Call<UserBean> call, UserBean body) {
						// The server accepted the values, so all field flags are set to valid.
						isPasswordNone = false;
						isEmailRight = true;
						isUserNameRight = true;
						// Fills the returned user with the profile data collected in earlier steps
						// and held in RegisterBean. The state is assigned twice with the same
						// value.
						body.setUsername(RegisterBean.getInstance()
								.getUsername());
						body.setPassword(RegisterBean.getInstance()
								.getPassword());
						body.setAge_day(RegisterBean.getInstance().getAge_day());
						body.setAge_month(RegisterBean.getInstance()
								.getAge_month());
						body.setAge_year(RegisterBean.getInstance()
								.getAge_year());
						body.setCity(RegisterBean.getInstance().getCity());
						body.setCity_name(RegisterBean.getInstance()
								.getCityName());
						body.setState(RegisterBean.getInstance().getState());
						body.setState_name(RegisterBean.getInstance()
								.getStateName());
						body.setState_short_name(RegisterBean.getInstance()
								.getStateShortName());
						body.setCountry(RegisterBean.getInstance().getCountry());
						body.setCountry_name(RegisterBean.getInstance()
								.getCountryName());
						body.setGender(String.valueOf(RegisterBean
								.getInstance().getGender()));
						body.setAge(String.valueOf(RegisterBean.getInstance()
								.getAge()));
						// isGuest follows the app_has_gold resource: 1 when it is true, 0
						// otherwise.
						if (getResources().getBoolean(R.bool.app_has_gold)) {
							body.setIsGuest(1);
						} else {
							body.setIsGuest(0);
						}
						body.setFacebookId(FacebookBean.getInstance()
								.getFacebook_id());
						body.setMatch_age_max(StringUtils
								.toInt(RegisterBean.getInstance().getMaxage()));
						body.setMatch_age_min(StringUtils
								.toInt(RegisterBean.getInstance().getMinage()));
						body.setMatch_gender(String.valueOf(RegisterBean
								.getInstance().getLookingfor()));
						body.setState(RegisterBean.getInstance().getState());
						body.setEmail(RegisterBean.getInstance().getEmail());
						body.setMessage_notice_on("1");

						// The zip is overwritten only when a GPS zip was captured.
						if (!TextUtils.isEmpty(RegisterBean.getInstance()
								.getGps_zip())) {
							body.setZip(RegisterBean.getInstance().getGps_zip());
						}
						// Saved before the optional upload so the user is stored even if the
						// upload fails; registerDone saves it again.
						saveUser(body);
						// With a Facebook avatar URL, registration finishes after the upload;
						// without one, it finishes at once.
						if ((FacebookBean.getInstance() != null && !TextUtils
								.isEmpty(FacebookBean.getInstance().getAvator()))) {
							uploadPublicPhotos(FacebookBean.getInstance()
									.getAvator(), body);
						} else {
							registerDone(body);
						}
					}

					@Override
					public void onFailure(Call<UserBean> call, Throwable t) {
						super.onFailure(call, t);
						showErrorPrompt(getString(R.string.tips_network_unreachable));
					}

					@Override
					public void onFinish(Call<UserBean> call) {
						super.onFinish(call);
						loadingDialog.cancel();
					}

					// When the server rejects the request, the first error message is shown and
					// checked for field keywords in the order email, user name, password, so a
					// message that mentions both email and password marks only the email field.
					// Without an error list, a non-empty top-level message is shown and treated as
					// an email error.
					@Override
					public void onError(BaseBean errorBean) {
						// A non-null error list must contain at least one entry, because get(0) is
						// read directly.
						if (errorBean.getErrs() != null
								&& !TextUtils.isEmpty(((ErrorBean) errorBean.getErrs()
										.get(0)).getErrmsg())) {
							String error = ((ErrorBean) errorBean.getErrs().get(0))
									.getErrmsg();
							showErrorPrompt(error);
							if (error.contains("Email")
									|| error.contains("email")) {
								isEmailRight = false;
								onEmailError();
							} else if (error.contains("Username")
									|| error.contains("username")) {
								isUserNameRight = false;
								onUserNameError();
							} else if (error.contains("Password")
									|| error.contains("password")) {
								isPasswordNone = true;
								onPasswordError();
							}
						} else {
							if (!TextUtils.isEmpty(errorBean.getErrmsg())) {
								showErrorPrompt(errorBean.getErrmsg());
								onEmailError();
							}
						}
						// Re-evaluates the button after the branches above changed the flags.
						changeDoneButtonStatus();
					}
				});
			}
		}
	}

	/**
	 * Uploads the Facebook avatar by URL. Success, failure and error each end in registerDone, so
	 * registration completes whether or not the photo arrives.
	 */
	private void uploadPublicPhotos(String urlStr, final UserBean userBean) {
		uploadCall = RestClient.uploadPhotoFromUrl(urlStr);
		uploadCall.enqueue(new CustomCallBack<NewAllPhotosBean>() {
			@Override
			public void onSuccess(Call<NewAllPhotosBean> call,
					NewAllPhotosBean body) {
				// Adds the returned pictures to the user's profile pictures and saves the user
				// before finishing.
				userBean.getComplete_profile_info().getPictures()
						.addAll(body.getPicture());
				saveUser(userBean);
				registerDone(userBean);
				// AvatarUpdatedEvent is posted only when the stored user has at least one picture.
				if (App.getUser_2().getComplete_profile_info()
								.getPictures() != null
						&& App.getUser_2().getComplete_profile_info()
								.getPictures().size() >= 1) {
					EventUtils.post(new AvatarUpdatedEvent());
				}
			}

			@Override
			public void onFailure(Call<NewAllPhotosBean> call, Throwable t) {
				registerDone(userBean);
			}

			@Override
			public void onError(BaseBean errorBean) {
				registerDone(userBean);
			}
		});
	}

	/**
	 * Final step for both successful paths: it saves the user, opens InitUserProfileActivity with
	 * an empty UserProfileAboutBean, clears the registration data, starts the login and records
	 * analytics.
	 */
	private void registerDone(UserBean userBean) {
		saveUser(userBean);
		UserProfileAboutBean aboutBean = new UserProfileAboutBean();
		Bundle bundle = new Bundle();
		bundle.putSerializable("arg_user_profile_about_bean",
				aboutBean);
		ActivityUtils.getInstance().switchActivity(mContext,
				InitUserProfileActivity.class, bundle);
		// Clears and drops the RegisterBean singleton so a later registration starts empty; the
		// needed values were already copied into userBean.
		RegisterBean.getInstance().clear();
		RegisterBean.setRegisterBean(null);
		RestClient.login(StartServiceType.TYPE.LOGIN.toString());
		Map<String, Object> eventValue = new HashMap<String, Object>();
		eventValue.put("af_success", "Yes");
		eventValue.put("af_param_1", userBean.getUsr_id());
		AppsFlyerLib.getInstance().trackEvent(mContext,
				"af_login", eventValue);
		AnalyticsHelper.logEvent("register_successful");
		// The first-open time is recorded only when app_need_save_data_after_reg is true.
		if (mContext.getResources().getBoolean(
				R.bool.app_need_save_data_after_reg)) {
			RetentionCache.setFirstInTime(mContext);
		}
	}

	/**
	 * The annotation binds these view ids to this handler. Every branch is skipped once mActivity
	 * is null.
	 */
	@OnClickEvent(ids = { "ivClearEmail", "ivClearAccount", "ivClearPassword",
			"btnContinue", "fragmentWarn", "etEmail", "etUsername",
			"etPassword", "ivSeeLoginPd", "tvAgreement" })
	@Override
	public void onClick(View paramView) {
		int id = paramView.getId();
		if (mActivity != null) {
			if (id == R.id.ivClearEmail) {
				// Clearing the text fires the field's watcher, which resets its flag, hides the
				// icon and re-evaluates the button.
				tilEmail.getEditText().setText("");
			} else if (id == R.id.ivClearAccount) {
				tilUserName.getEditText().setText("");
			} else if (id == R.id.ivClearPassword) {
				tilPassword.getEditText().setText("");
			} else if (id == R.id.btnContinue) {
				// All three checks run even after one fails, so every invalid field gets a prompt
				// and error styling. The last failing field's requestFocus decides which field has
				// focus.
				checkEmail();
				checkUserName();
				checkPassword();
				AnalyticsHelper.logEvent("Button_Done_RS3");
				// The agreement is not tested here, but doRegister returns early without it.
				if (isEmailRight && isUserNameRight && !isPasswordNone) {
					doRegister();
				}
			} else if (id == R.id.fragmentWarn) {
				// The warning area works as a larger tap target for the checkbox; performClick
				// toggles it and fires the change listener.
				cbAgreement.performClick();
			} else if (id == R.id.etEmail) {
				AnalyticsHelper.logEvent("Input_Email_RS3");
			} else if (id == R.id.etUsername) {
				AnalyticsHelper.logEvent("Input_UserName_RS3");
			} else if (id == R.id.etPassword) {
				AnalyticsHelper.logEvent("Input_Password_RS3");
			} else if (id == R.id.ivSeeLoginPd) {
				// Switches between masked and plain text and then keeps the cursor at the end of
				// the password.
				if (isShowPassword) {
					ivSeeLoginPd.setSelected(false);
					etPassword
							.setTransformationMethod(PasswordTransformationMethod
									.getInstance());
					isShowPassword = false;
				} else {
					ivSeeLoginPd.setSelected(true);
					etPassword
							.setTransformationMethod(HideReturnsTransformationMethod
									.getInstance());
					isShowPassword = true;
				}
				etPassword.setSelection(etPassword.getText().length());
			} else if (id == R.id.tvAgreement) {
				// Toggles the checkbox; the state always changes here, so the change listener
				// fires each time.
				if (cbAgreement.isChecked()) {
					cbAgreement.setChecked(false);
				} else {
					cbAgreement.setChecked(true);
				}
			}
		}
	}

	/**
	 * The email is valid only when it is non-empty and StringUtils.emailFormat accepts it. An
	 * empty field gets the required prompt, and a non-empty rejected value gets the invalid-format
	 * prompt.
	 */
	private void checkEmail() {
		String email = tilEmail.getEditText().getText().toString();
		if (!(TextUtils.isEmpty(email) || !StringUtils.emailFormat(email))) {
			isEmailRight = true;
			changeDoneButtonStatus();
		} else {
			if (TextUtils.isEmpty(email)) {
				showErrorPrompt(getResources().getString(
						R.string.tips_email_request));
			} else {
				showErrorPrompt(getResources().getString(
						R.string.tips_email_format_invalid));
			}
			onEmailError();
		}
	}

	/**
	 * Shared by checkEmail and the server error handler: marks the email invalid, disables the
	 * button, applies error styling and focuses the field. The watcher restores normal styling
	 * once the field is non-empty again.
	 */
	private void onEmailError() {
		isEmailRight = false;
		changeDoneButtonStatus();
		tilEmail.setHintTextAppearance(R.style.UserCenter_TextAppearance_Hint_Error);
		tilEmail.setBackgroundResource(R.drawable.shape_user_center_edit_error);
		tilEmail.requestFocus();
	}

	/**
	 * Accepts a non-empty name that usernameFormat accepts and that has at least 6 characters. In
	 * the else branch, an empty name gets the required prompt, for example "", and a name under 6
	 * characters gets the too-short prompt, for example "ab". A name of 6 or more characters that
	 * reaches the else branch is set valid.
	 */
	private void checkUserName() {
		String userName = tilUserName.getEditText().getText().toString();
		if (!(TextUtils.isEmpty(userName) || !StringUtils.usernameFormat(
				userName) || userName.length() < 6)) {
			isUserNameRight = true;
			changeDoneButtonStatus();
		} else {
			if (TextUtils.isEmpty(userName)) {
				showErrorPrompt(getResources().getString(
						R.string.tips_username_request));
				onUserNameError();
			} else if (userName.length() >= 6) {

				isUserNameRight = true;
				changeDoneButtonStatus();
			} else {
				showErrorPrompt(getResources().getString(
						R.string.tips_username_Less));
				onUserNameError();
			}
		}
	}

	private void onUserNameError() {
		isUserNameRight = false;
		changeDoneButtonStatus();
		tilUserName
				.setHintTextAppearance(R.style.UserCenter_TextAppearance_Hint_Error);
		tilUserName
				.setBackgroundResource(R.drawable.shape_user_center_edit_error);
		tilUserName.requestFocus();
	}

	/**
	 * passwordFormat decides validity. On failure, the prompt depends on length: 0 characters gets
	 * the required prompt, under 6 the too-short prompt, over 30 the too-long prompt, and any
	 * other length the blank prompt. For example, a rejected 10-character password shows the blank
	 * prompt.
	 */
	private void checkPassword() {
		String pass = tilPassword.getEditText().getText().toString();
		if (StringUtils.passwordFormat(pass)) {
			isPasswordNone = false;
			changeDoneButtonStatus();
		} else {
			if (pass.length() == 0) {
				showErrorPrompt(getResources().getString(
						R.string.tips_password_request));
			} else {
				if (pass.length() < 6) {
					showErrorPrompt(getResources().getString(
							R.string.tips_password_less));
				} else if (pass.length() > 30) {
					showErrorPrompt(getResources().getString(
							R.string.tips_password_too_long));
				} else {
					showErrorPrompt(getResources().getString(
							R.string.tips_password_blank));
				}
			}
			onPasswordError();
		}
	}

	/**
	 * Sets isPasswordNone to true, which is the failing state for the password, then styles and
	 * focuses the field.
	 */
	private void onPasswordError() {
		isPasswordNone = true;
		changeDoneButtonStatus();
		tilPassword
				.setHintTextAppearance(R.style.UserCenter_TextAppearance_Hint_Error);
		tilPassword
				.setBackgroundResource(R.drawable.shape_user_center_edit_error);
		tilPassword.requestFocus();
	}

	/**
	 * Handles IME actions from the password field. For Next, the view's tag must hold an EditText
	 * whose parent is a TextInputLayout, or the casts fail. Both handled actions return true to
	 * consume the event.
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean result = false;
		switch (actionId) {
		case EditorInfo.IME_ACTION_NEXT:
			EditText tv = (EditText) v.getTag();
			Editable text = tv.getText();
			if (!TextUtils.isEmpty(text)) {
				tv.setSelection(text.length());
			}
			TextInputLayout textInputLayout = (TextInputLayout) tv.getParent();
			textInputLayout.requestFocus();
			result = true;
			break;
		// Done submits only when all flags already pass, and then runs the same checks as the
		// continue button. Otherwise it just closes the keyboard.
		case EditorInfo.IME_ACTION_DONE:
			if (isEmailRight && isUserNameRight && !isPasswordNone
					&& isAgreedAgreement) {
				checkEmail();
				checkUserName();
				checkPassword();
				AnalyticsHelper.logEvent("Button_Done_RS3");
				if (isEmailRight && isUserNameRight && !isPasswordNone) {
					doRegister();
				}
			} else {
				ScreenUtils.closeInputMethod(mActivity);
			}
			result = true;

			break;
		}
		return result;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Span that forwards clicks to a View.OnClickListener and draws the linked text in the theme
	 * color without an underline.
	 */
	class Clickable extends ClickableSpan {
		private final View.OnClickListener mListener;

		public Clickable(View.OnClickListener l) {
			mListener = l;
		}

		@Override
		public void onClick(View v) {
			mListener.onClick(v);
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			// Runs after the default link styling so that the underline and the link color are
			// overridden.
			ds.setUnderlineText(false);
			ds.setColor(ViewUtils.getColor(R.color.text_theme));
		}
	}

}
