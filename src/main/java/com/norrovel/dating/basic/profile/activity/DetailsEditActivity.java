/*
 * Shows and edits a member's optional profile details as a list of picker rows, and saves each
 * change to the server one field at a time. The profile bean arrives in the launching intent, and
 * initData renders each row from it through the MustacheManager pickers. Resource flags decide
 * which rows stay visible. A row tap opens a picker dialog via setProfileDetails; the pick is
 * written into the bean, posted as an UpdateMyProfileDetailEvent and sent with
 * RestClient.updateProfile. If the request fails, the old value is put back and the event is
 * posted again. A gold-service event that arrives while the screen is paused restarts the screen
 * with the current bean.
 */
package com.norrovel.dating.basic.profile.activity;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.norrovel.dating.basic.R;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.app.ToolbarActivity;
import com.norrovel.dating.lib.bean.BaseBean;
import com.norrovel.dating.lib.bean.profile.UserProfileBean;
import com.norrovel.dating.lib.event.UpdateMyProfileDetailEvent;
import com.norrovel.dating.lib.event.UserGoldServiceEvent;
import com.norrovel.dating.lib.http.CustomCallBack;
import com.norrovel.dating.lib.http.RestClient;
import com.norrovel.dating.lib.mustache.MustacheBase;
import com.norrovel.dating.lib.mustache.listener.OnMustacheDataPickedListener;
import com.norrovel.dating.lib.mustache.manager.MustacheManager;
import com.norrovel.dating.lib.utils.EventUtils;
import com.norrovel.dating.lib.utils.StringUtils;
import com.norrovel.dating.lib.utils.ToastUtils;
import com.norrovel.dating.lib.utils.ViewUtils;
import com.norrovel.dating.lib.viewinject.annotation.BindLayoutById;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;
import com.norrovel.dating.lib.viewinject.annotation.OnClickEvent;
import com.norrovel.dating.lib.widget.BeautyEditLayout;
import com.norrovel.dating.lib.widget.SnackTopPopup;

import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;

/**
 * Binds the layout resource named here, then injects each BeautyEditLayout field whose name
 * matches a view id. The fields must be ready before initUI runs, because initData and onClick use
 * them directly.
 */
@BindLayoutById(layoutId = "activity_edit_profile_details")
public class DetailsEditActivity extends ToolbarActivity {

    @BindViewById
    private BeautyEditLayout betEthnicity,
            betHeight,
            betSmoking,
            betDrinking,
            betHaveChildren,
            betWantChildren,
            betHavePet,
            betLanguage,
            betHairColor,
            betEyeColor,
            betBodyType,
            betReligion,
            betSign,
            betPersonality,
            betEducation,
            betOccupation,
            betIncome,
            betPoliticalBeliefs,
            betDistancePreference,
            betLivingWith,
            betNetWorth,
            betPositiverFor,
            betCarOwner,
            betWeight,
            betBikeType,
            betRidingHabits,
            betMusicType;

    /**
     * Picker objects for every attribute come from this manager. The screen writes their public
     * selected field before asking them to render, so a picker's text depends on the last value
     * written into selected.
     */
    private MustacheManager mMustacheManager = MustacheManager.getInstance();

    /**
     * The profile being edited. Picks change this object in place, so events, rollbacks and a
     * restart all pass the current state on, not a copy made at launch.
     */
    private UserProfileBean userProfileBean;
    //用于判断当前页面是否为pause
    private boolean thisIsPause = false;

    /**
     * Holds the most recent update request. Each pick replaces it, so only the last enqueued call
     * is kept here.
     */
    private Call call1;

    /**
     * Reads the serialized profile under the key "user_profile". If the extra is missing, the
     * field stays null and initData draws no rows.
     */
    @Override
    protected void getExtraData() {
        userProfileBean = (UserProfileBean) getIntent().getSerializableExtra("user_profile");
    }

    @Override
    protected void initTopBar() {
        // Back arrow drawable. The touch listener below re-tints it on press and release.
        mToolbar.setNavigationIcon(R.drawable.tool_bar_back_button_select);

        // Child 0 of the toolbar is treated as the navigation button. The listener only re-tints
        // the icon and does not consume the touch.
        mToolbar.getChildAt(0).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Both null checks come first, because the icon can be missing and
                // getNavigationIcon is called again in each case.
                if (mToolbar != null && mToolbar.getNavigationIcon() != null) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // On press, tints the arrow with the disabled text colour (SRC_IN
                            // keeps the shape and replaces the colour) to give visual feedback.
                            mToolbar.getNavigationIcon().setColorFilter(
                                    ViewUtils.getColor(R.color.text_theme_disable), PorterDuff.Mode.SRC_IN);
                            break;
                        case MotionEvent.ACTION_UP:
                            // On release, restores the normal theme text colour. Other actions
                            // leave the current tint as it is.
                            mToolbar.getNavigationIcon().setColorFilter(
                                    ViewUtils.getColor(R.color.text_theme), PorterDuff.Mode.SRC_IN);
                            break;
                    }
                }
                // Returning false lets the toolbar still receive the touch and fire its normal
                // navigation click.
                return false;
            }
        });

        // Centred title comes from the details label resource.
        setCenterTitle(R.string.label_details);
    }

    @Override
    protected void initUI() {
        // Without a logged-in user the screen closes at once. It then never registers with
        // EventBus and never fills any rows.
        if (App.getUser_2() == null) {
            finish();
        } else {
            // Rows are filled before registering, so a gold-service event handled later always
            // finds an initialised screen.
            initData();
            // Registration enables onUserGoldServiceEvent. onDestroy unregisters.
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Renders every row from userProfileBean. For each attribute it copies the bean's key into the
     * picker's selected field, asks the picker for display text, and shows that text as plain
     * content. Empty text, or text equal to the picker's default-value string, shows the edit
     * prompt instead. Rows behind a disabled resource flag are hidden.
     */
    private void initData() {
        if (null != userProfileBean) {
            // Shared by every row below. dataDefaultStr is the sentinel a picker returns when
            // nothing real is chosen, so matching it counts the same as empty.
            String dataDefaultStr = getString(R.string.mustache_data_default_value);
            String editStr = getString(R.string.label_edit);
            int colorPrimary = ViewUtils.getColor(R.color.colorPrimary);

            // Living-with is hidden only when both profile_living_with and has_my_role are false.
            // In every other case it is rendered.
            if (!ViewUtils.getBoolean(R.bool.profile_living_with)) {
                if (!ViewUtils.getBoolean(R.bool.has_my_role)) {
                    betLivingWith.setVisibility(View.GONE);
                } else {
                    showLivingWithContent();
                }
            } else {
                showLivingWithContent();
            }

            if (ViewUtils.getBoolean(R.bool.app_support_positive_for)) {
                // The key is copied into selected first, so a later tap opens the picker with the
                // current value marked.
                mMustacheManager.getBeenPositiveFor().selected = userProfileBean.getAbout().getPositive_for();
                // A stored "0" shows the edit prompt straight away, without asking the picker for
                // text.
                if ("0".equals(userProfileBean.getAbout().getPositive_for())) {
                    betPositiverFor.showContent(editStr, colorPrimary);
                } else {
                    // This getData overload is passed the key directly instead of relying only on
                    // selected.
                    String positiveForContent = mMustacheManager.getBeenPositiveFor().getData(userProfileBean.getAbout().getPositive_for());
                    if (!TextUtils.isEmpty(positiveForContent) && !positiveForContent.equals(dataDefaultStr)) {
                        betPositiverFor.showContent(positiveForContent, false);
                    } else {
                        betPositiverFor.showContent(editStr, colorPrimary);
                    }
                }

            } else {
                betPositiverFor.setVisibility(View.GONE);
            }

            if (ViewUtils.getBoolean(R.bool.app_need_car_owner)) {
                // Car owner is rendered through the getData(int) overload with argument 1, after
                // selected has been set from the bean.
                mMustacheManager.getCarBrand().selected = userProfileBean.getDetail().getOther().getCar_owner();
                String carStr = mMustacheManager.getCarBrand().getData(1);
                if (!TextUtils.isEmpty(carStr) && !carStr.equals(dataDefaultStr)) {
                    betCarOwner.showContent(carStr, false);
                } else {
                    betCarOwner.showContent(editStr, colorPrimary);
                }
            } else {
                betCarOwner.setVisibility(View.GONE);
            }

            // Want-children follows the common pattern: set selected, call getData(), then pick
            // content or the prompt.
            if (ViewUtils.getBoolean(R.bool.app_support_want_children)) {

                mMustacheManager.getWantChildren().selected = userProfileBean.getDetail().getLifestyle().getWant_children();
                String wantChildrenContent = mMustacheManager.getWantChildren().getData();
                if (!TextUtils.isEmpty(wantChildrenContent) && !wantChildrenContent.equals(dataDefaultStr)) {
                    betWantChildren.showContent(wantChildrenContent, false);
                } else {
                    betWantChildren.showContent(editStr, colorPrimary);
                }
            } else {
                betWantChildren.setVisibility(View.GONE);
            }

            if (ViewUtils.getBoolean(R.bool.app_need_bike_type)) {
                // Bike type passes the stored m_type straight to getData with 1 and does not set
                // selected here. The picker's selected only changes when the user picks.
                String bikeTypeContent = mMustacheManager.getBikeType().getData(userProfileBean.getAbout().getM_type(), 1);

                if (!TextUtils.isEmpty(bikeTypeContent) && !bikeTypeContent.equals(dataDefaultStr)) {
                    betBikeType.showContent(bikeTypeContent, false);
                } else {
                    betBikeType.showContent(editStr, colorPrimary);
                }
            } else {
                betBikeType.setVisibility(View.GONE);
            }

            if (ViewUtils.getBoolean(R.bool.app_need_riding_habits)) {
                // Riding habits also reads text by key without touching selected.
                String ridingHabitsContent = mMustacheManager.getRidingHabits().getData(userProfileBean.getAbout().getPassenger_type());

                if (!TextUtils.isEmpty(ridingHabitsContent) && !ridingHabitsContent.equals(dataDefaultStr)) {
                    betRidingHabits.showContent(ridingHabitsContent, false);
                } else {
                    betRidingHabits.showContent(editStr, colorPrimary);
                }
            } else {
                betRidingHabits.setVisibility(View.GONE);
            }

            // Runs after both optional rows have their visibility settled. If either is visible,
            // the height row switches to background type 5.
            if (betLivingWith.getVisibility() == View.VISIBLE ||
                    betPositiverFor.getVisibility() == View.VISIBLE) {
                betHeight.setBackgroundType(5);
            }

            // Net worth has its own flag. When it is off, the row is hidden and the picker's
            // selected is left untouched.
            if (!ViewUtils.getBoolean(R.bool.app_support_net_worth)) {
                betNetWorth.setVisibility(View.GONE);
            } else {
                mMustacheManager.getNetWorth().selected = userProfileBean.getDetail().getWorth().getNet_worth();
                String netWorthContent;
                // A null stored net worth forces empty text, so the row shows the edit prompt
                // without calling getData. For example, net_worth null gives "" and the prompt is
                // drawn in colorPrimary.
                if (userProfileBean.getDetail().getWorth().getNet_worth() == null) {
                    netWorthContent = "";
                } else {
                    netWorthContent = mMustacheManager.getNetWorth().getData();
                }

                if (!TextUtils.isEmpty(netWorthContent) && !netWorthContent.equals(dataDefaultStr)) {
                    betNetWorth.showContent(netWorthContent, false);
                } else {
                    betNetWorth.showContent(editStr, colorPrimary);
                }
            }

            // Ethnicity and height are always shown. For example, if getData returns exactly
            // dataDefaultStr, the edit prompt is shown rather than that placeholder.
            mMustacheManager.getEthnicity().selected = userProfileBean.getDetail().getBasics().getEthnicity();
            String ethnicityContent = mMustacheManager.getEthnicity().getData();
            if (!TextUtils.isEmpty(ethnicityContent) && !ethnicityContent.equals(dataDefaultStr)) {
                betEthnicity.showContent(ethnicityContent, false);
            } else {
                betEthnicity.showContent(editStr, colorPrimary);
            }

            mMustacheManager.getHeight().selected = userProfileBean.getDetail().getBasics().getHeight();
            String heightContent = mMustacheManager.getHeight().getData();
            if (!TextUtils.isEmpty(heightContent) && !heightContent.equals(dataDefaultStr)) {
                betHeight.showContent(heightContent, false);
            } else {
                betHeight.showContent(editStr, colorPrimary);
            }

            if (ViewUtils.getBoolean(R.bool.app_support_weight)) {
                mMustacheManager.getWeight().selected = userProfileBean.getDetail().getBasics().getWeight();
                // Weight passes the freshly set selected value back into getData, so both use the
                // bean's weight key.
                String weightContent = mMustacheManager.getWeight().getData(mMustacheManager.getWeight().selected);
                if (!TextUtils.isEmpty(weightContent) && !weightContent.equals(dataDefaultStr)) {
                    betWeight.showContent(weightContent, false);
                } else {
                    betWeight.showContent(editStr, colorPrimary);
                }
            } else {
                betWeight.setVisibility(View.GONE);
            }

            mMustacheManager.getSmoking().selected = userProfileBean.getDetail().getLifestyle().getSmoking();
            String smokingContent = mMustacheManager.getSmoking().getData();
            if (!TextUtils.isEmpty(smokingContent) && !smokingContent.equals(dataDefaultStr)) {
                betSmoking.showContent(smokingContent, false);
            } else {
                betSmoking.showContent(editStr, colorPrimary);
            }

            // Music is read from a public field, not a getter. An empty value shows the prompt and
            // leaves the picker's selected unchanged.
            String musicContent = userProfileBean.getDetail().getPersonalinfo().enjoy_music;
            if (TextUtils.isEmpty(musicContent)) {
                betMusicType.showContent(editStr, colorPrimary);
            } else {
                mMustacheManager.getMusic().selected = musicContent;
                // The stored music value must be a decimal integer string, because
                // Integer.parseInt throws on anything else. The picker turns that integer into one
                // line joined with ";", with "" as the fallback text.
                String music = mMustacheManager.getMusic().getAllMustacheDataSingleLine(Integer.parseInt(musicContent),
                        ";", "");
                // Here the condition is written inverted, but the outcome matches the other rows:
                // empty or default text gives the prompt.
                if (TextUtils.isEmpty(music) || dataDefaultStr.equals(music)) {
                    betMusicType.showContent(editStr, colorPrimary);
                } else {
                    betMusicType.showContent(music, false);
                }
            }

            mMustacheManager.getDrinking().selected = userProfileBean.getDetail().getLifestyle().getDrinking();
            String drinkingContent = mMustacheManager.getDrinking().getData();
            if (!TextUtils.isEmpty(drinkingContent) && !drinkingContent.equals(dataDefaultStr)) {
                betDrinking.showContent(drinkingContent, false);
            } else {
                betDrinking.showContent(editStr, colorPrimary);
            }

            if (ViewUtils.getBoolean(R.bool.app_support_have_children)) {
                mMustacheManager.getHaveChildren().selected = userProfileBean.getDetail().getLifestyle().getHave_children();
                String haveChildrenContent = mMustacheManager.getHaveChildren().getData();
                if (!TextUtils.isEmpty(haveChildrenContent) && !haveChildrenContent.equals(dataDefaultStr)) {
                    betHaveChildren.showContent(haveChildrenContent, false);
                } else {
                    betHaveChildren.showContent(editStr, colorPrimary);
                }
            } else {
                betHaveChildren.setVisibility(View.GONE);
            }

            mMustacheManager.getHavePets().selected = userProfileBean.getDetail().getLifestyle().getHave_pets();
            String havePetsContent = mMustacheManager.getHavePets().getData();
            if (!TextUtils.isEmpty(havePetsContent) && !havePetsContent.equals(dataDefaultStr)) {
                betHavePet.showContent(havePetsContent, false);
            } else {
                betHavePet.showContent(editStr, colorPrimary);
            }

            // Language is stored as one integer string and expanded into a ";"-joined line. When
            // the stored value is empty, neither branch runs and the row keeps whatever the layout
            // shows.
            mMustacheManager.getLanguage().selected = userProfileBean.getDetail().getPersonalinfo().getLanguage();
            if (!TextUtils.isEmpty(mMustacheManager.getLanguage().selected)) {
                // As with music, parseInt requires a numeric string. The fallback text is the
                // browse default living-with string.
                String tempLanguage = mMustacheManager.getLanguage().getAllMustacheDataSingleLine(Integer.parseInt(mMustacheManager.getLanguage().selected),
                        ";", ViewUtils.getString(R.string.browse_default_living_with_value));
                if (!TextUtils.isEmpty(tempLanguage) && !tempLanguage.equals(dataDefaultStr)) {
                    betLanguage.showContent(tempLanguage, false);
                } else {
                    betLanguage.showContent(editStr, colorPrimary);
                }
            }

            mMustacheManager.getHairColor().selected = userProfileBean.getDetail().getBasics().getHair_color();
            String hairColorContent = mMustacheManager.getHairColor().getData();
            if (!TextUtils.isEmpty(hairColorContent) && !hairColorContent.equals(dataDefaultStr)) {
                betHairColor.showContent(hairColorContent, false);
            } else {
                betHairColor.showContent(editStr, colorPrimary);
            }

            mMustacheManager.getEyeColor().selected = userProfileBean.getDetail().getBasics().getEyes_color();
            String eyeColorContent = mMustacheManager.getEyeColor().getData();
            if (!TextUtils.isEmpty(eyeColorContent) && !eyeColorContent.equals(dataDefaultStr)) {
                betEyeColor.showContent(eyeColorContent, false);
            } else {
                betEyeColor.showContent(editStr, colorPrimary);
            }

            mMustacheManager.getBodyType().selected = userProfileBean.getDetail().getBasics().getBody_type();
            String bodyTypeContent = mMustacheManager.getBodyType().getData();
            if (!TextUtils.isEmpty(bodyTypeContent) && !bodyTypeContent.equals(dataDefaultStr)) {
                betBodyType.showContent(bodyTypeContent, false);
            } else {
                betBodyType.showContent(editStr, colorPrimary);
            }

            if (ViewUtils.getBoolean(R.bool.app_support_religion)) {
                mMustacheManager.getReligion().selected = userProfileBean.getDetail().getPersonalinfo().getReligion();
                String religionContent = mMustacheManager.getReligion().getData();
                if (!TextUtils.isEmpty(religionContent) && !religionContent.equals(dataDefaultStr)) {
                    betReligion.showContent(religionContent, false);
                } else {
                    betReligion.showContent(editStr, colorPrimary);
                }
            } else {
                betReligion.setVisibility(View.GONE);
            }

            // Astrological sign is always shown and uses the plain getData() pattern.
            mMustacheManager.getAstrologicalSign().selected = userProfileBean.getDetail().getPersonalinfo().getAstrological_sign();
            String signContent = mMustacheManager.getAstrologicalSign().getData();
            if (!TextUtils.isEmpty(signContent) && !signContent.equals(dataDefaultStr)) {
                betSign.showContent(signContent, false);
            } else {
                betSign.showContent(editStr, colorPrimary);
            }

            mMustacheManager.getPersonality().selected = userProfileBean.getDetail().getPersonalinfo().getPersonality();
            // Personality uses getData(1), while education below uses getData(2). Both follow the
            // same empty/default check.
            String personality = mMustacheManager.getPersonality().getData(1);
            if (!TextUtils.isEmpty(personality) && !personality.equals(dataDefaultStr)) {
                betPersonality.showContent(personality, false);
            } else {
                betPersonality.showContent(editStr, colorPrimary);
            }

            if (ViewUtils.getBoolean(R.bool.app_support_education)) {
                mMustacheManager.getEducation().selected = userProfileBean.getDetail().getPersonalinfo().getEducation();
                String educationContent = mMustacheManager.getEducation().getData(2);
                if (!TextUtils.isEmpty(educationContent) && !educationContent.equals(dataDefaultStr)) {
                    betEducation.showContent(educationContent, false);
                } else {
                    betEducation.showContent(editStr, colorPrimary);
                }

            } else {
                betEducation.setVisibility(View.GONE);
            }

            if (ViewUtils.getBoolean(R.bool.app_support_occupation)) {
                mMustacheManager.getOccupation().selected = userProfileBean.getDetail().getPersonalinfo().getOccupation();
                String occupationContent = mMustacheManager.getOccupation().getData();
                if (!TextUtils.isEmpty(occupationContent) && !occupationContent.equals(dataDefaultStr)) {
                    betOccupation.showContent(occupationContent, false);
                } else {
                    betOccupation.showContent(editStr, colorPrimary);
                }
            } else {
                betOccupation.setVisibility(View.GONE);
            }

            if (ViewUtils.getBoolean(R.bool.app_support_income)) {
                mMustacheManager.getIncome().selected = userProfileBean.getDetail().getWorth().getIncome();
                String incomeContent = mMustacheManager.getIncome().getData();
                if (!TextUtils.isEmpty(incomeContent) && !incomeContent.equals(dataDefaultStr)) {
                    betIncome.showContent(incomeContent, false);
                } else {
                    betIncome.showContent(editStr, colorPrimary);
                }
            } else {
                betIncome.setVisibility(View.GONE);
            }

            if (ViewUtils.getBoolean(R.bool.app_support_political_beliefs)) {
                mMustacheManager.getPolitical().selected = userProfileBean.getDetail().getPersonalinfo().getPolitical();
                String politicalContent = mMustacheManager.getPolitical().getData();
                if (!TextUtils.isEmpty(politicalContent) && !politicalContent.equals(dataDefaultStr)) {
                    betPoliticalBeliefs.showContent(politicalContent, false);
                } else {
                    betPoliticalBeliefs.showContent(editStr, colorPrimary);
                }
            } else {
                betPoliticalBeliefs.setVisibility(View.GONE);
            }

            // Distance preference is hidden unconditionally, although onClick still handles its
            // id.
            betDistancePreference.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the living-with row from the bean's disability value. initData calls it only when that
     * row is meant to be visible.
     */
    private void showLivingWithContent() {
        String dataDefaultStr = getString(R.string.mustache_data_default_value);
        String editStr = getString(R.string.label_edit);
        int colorPrimary = ViewUtils.getColor(R.color.colorPrimary);

        mMustacheManager.getDisability().selected = userProfileBean.getAbout().getDisability();
        // An empty disability value skips parsing and shows the edit prompt.
        if (!TextUtils.isEmpty(mMustacheManager.getDisability().selected)) {
            // The stored value is parsed as an integer and expanded into a ";"-joined line.
            // StringUtils.liveWithNoParenthese then post-processes it before the empty/default
            // check.
            String tempLivingWith = mMustacheManager.getDisability().getAllMustacheDataSingleLine(Integer.parseInt(mMustacheManager.getDisability().selected),
                    ";", ViewUtils.getString(R.string.browse_default_living_with_value));
            String livingWithContent = StringUtils.liveWithNoParenthese(tempLivingWith);
            if (!TextUtils.isEmpty(livingWithContent) && !livingWithContent.equals(dataDefaultStr)) {
                betLivingWith.showContent(livingWithContent, false);
            } else {
                betLivingWith.showContent(editStr, colorPrimary);
            }
        } else {
            betLivingWith.showContent(editStr, colorPrimary);
        }
    }

    /**
     * Every id listed here must name a BeautyEditLayout field, or the injector has no view to
     * bind. Each branch reads the current bean value as originalValue for rollback and opens the
     * picker for that row.
     */
    @Override
    @OnClickEvent(ids = {"betEthnicity",
            "betHeight",
            "betSmoking",
            "betDrinking",
            "betHaveChildren",
            "betWantChildren",
            "betHavePet",
            "betLanguage",
            "betHairColor",
            "betEyeColor",
            "betBodyType",
            "betReligion",
            "betSign",
            "betPersonality",
            "betEducation",
            "betOccupation",
            "betIncome",
            "betPoliticalBeliefs",
            "betLivingWith",
            "betNetWorth",
            "betPositiverFor",
            "betCarOwner",
            "betWeight",
            "betBikeType",
            "betRidingHabits",
            "betDistancePreference",
            "betMusicType"})
    public void onClick(View v) {
        // Drops taps that come too quickly after the previous one, and taps after mActivity is
        // cleared, so a double tap cannot open two dialogs.
        if (!ViewUtils.isFastClick() && mActivity != null) {
            int id = v.getId();
            if (id == R.id.betEthnicity) {
                String ethnicityVal = userProfileBean.getDetail().getBasics().getEthnicity();
                // Single-value rows pass isMultiSelect false, isTotal false and an empty sd. An
                // empty pick then shows blank text rather than a prompt.
                setProfileDetails(betEthnicity,
                        R.string.label_ethnicity,
                        false,
                        mMustacheManager.getEthnicity(), ethnicityVal,
                        false,
                        "");
            } else if (id == R.id.betHeight) {
                String heightVal = userProfileBean.getDetail().getBasics().getHeight();

                setProfileDetails(betHeight,
                        R.string.label_height,
                        false,
                        mMustacheManager.getHeight(), heightVal,
                        false,
                        "");
            } else if (id == R.id.betSmoking) {
                String smokingVal = userProfileBean.getDetail().getLifestyle().getSmoking();
                setProfileDetails(betSmoking,
                        R.string.label_smoking,
                        false,
                        mMustacheManager.getSmoking(), smokingVal,
                        false,
                        "");
            } else if (id == R.id.betDrinking) {
                String drinkVal = userProfileBean.getDetail().getLifestyle().getDrinking();
                setProfileDetails(betDrinking,
                        R.string.label_drinking,
                        false,
                        mMustacheManager.getDrinking(), drinkVal,
                        false,
                        "");
            } else if (id == R.id.betHaveChildren) {
                String haveChildVal = userProfileBean.getDetail().getLifestyle().getHave_children();
                setProfileDetails(betHaveChildren,
                        R.string.label_have_children,
                        false,
                        mMustacheManager.getHaveChildren(), haveChildVal,
                        false,
                        "");
            } else if (id == R.id.betWantChildren) {
                String wantChildrenVal = userProfileBean.getDetail().getLifestyle().getWant_children();
                setProfileDetails(betWantChildren,
                        R.string.label_want_children,
                        false,
                        mMustacheManager.getWantChildren(), wantChildrenVal,
                        false,
                        "");
            } else if (id == R.id.betMusicType) {
                // Music is multi-select with isTotal true, so the server gets selectKeysTotal as a
                // number string. The edit label becomes the text shown for an empty pick.
                String music = userProfileBean.getDetail().getPersonalinfo().enjoy_music;
                setProfileDetails(betMusicType,
                        R.string.label_music,
                        true,
                        mMustacheManager.getMusic(), music,
                        true,
                        ViewUtils.getString(R.string.label_edit));
            } else if (id == R.id.betHavePet) {
                String havePetsVal = userProfileBean.getDetail().getLifestyle().getHave_pets();
                setProfileDetails(betHavePet,
                        R.string.label_have_pets,
                        false,
                        mMustacheManager.getHavePets(), havePetsVal,
                        false,
                        "");
            } else if (id == R.id.betLanguage) {
                // Language copies the bean value into selected before opening, so the dialog
                // starts with the stored choice. It passes 5 as the selection maximum.
                mMustacheManager.getLanguage().selected = userProfileBean.getDetail().getPersonalinfo().getLanguage();
                String lanVal = userProfileBean.getDetail().getPersonalinfo().getLanguage();
                setProfileDetails(betLanguage,
                        R.string.label_languages,
                        true,
                        mMustacheManager.getLanguage(), lanVal,
                        true,
                        ViewUtils.getString(R.string.label_ask_me),
                        5);
            } else if (id == R.id.betHairColor) {
                String colorHairVal = userProfileBean.getDetail().getBasics().getHair_color();
                setProfileDetails(betHairColor,
                        R.string.label_hair_color,
                        false,
                        mMustacheManager.getHairColor(), colorHairVal,
                        false,
                        "");
            } else if (id == R.id.betEyeColor) {
                String eyeColorVal = userProfileBean.getDetail().getBasics().getEyes_color();
                setProfileDetails(betEyeColor,
                        R.string.label_eyes_color,
                        false,
                        mMustacheManager.getEyeColor(), eyeColorVal,
                        false,
                        "");
            } else if (id == R.id.betBodyType) {
                String bodyTypeVal = userProfileBean.getDetail().getBasics().getBody_type();
                setProfileDetails(betBodyType,
                        R.string.label_body_type,
                        false,
                        mMustacheManager.getBodyType(), bodyTypeVal,
                        false,
                        "");
            } else if (id == R.id.betReligion) {
                String religionVal = userProfileBean.getDetail().getPersonalinfo().getReligion();
                setProfileDetails(betReligion,
                        R.string.label_religion,
                        false,
                        mMustacheManager.getReligion(), religionVal,
                        false,
                        "");
            } else if (id == R.id.betSign) {
                String signVal = userProfileBean.getDetail().getPersonalinfo().getAstrological_sign();
                setProfileDetails(betSign,
                        R.string.label_astrological_sign,
                        false,
                        mMustacheManager.getAstrologicalSign(), signVal,
                        false,
                        "");
            } else if (id == R.id.betPersonality) {
                // Personality follows the language pattern: selected is refreshed, multi-select
                // with totals, an ask-me fallback and a maximum of 5.
                mMustacheManager.getPersonality().selected = userProfileBean.getDetail().getPersonalinfo().getPersonality();
                String lanVal2 = userProfileBean.getDetail().getPersonalinfo().getPersonality();
                setProfileDetails(betPersonality,
                        R.string.label_personality,
                        true,
                        mMustacheManager.getPersonality(), lanVal2,
                        true,
                        ViewUtils.getString(R.string.label_ask_me),
                        5);
            } else if (id == R.id.betEducation) {
                String educationVal = userProfileBean.getDetail().getPersonalinfo().getEducation();
                setProfileDetails(betEducation,
                        R.string.label_education,
                        false,
                        mMustacheManager.getEducation(), educationVal,
                        false,
                        "");
            } else if (id == R.id.betOccupation) {
                String occupationVal = userProfileBean.getDetail().getPersonalinfo().getOccupation();
                setProfileDetails(betOccupation,
                        R.string.label_occupation,
                        false,
                        mMustacheManager.getOccupation(), occupationVal,
                        false,
                        "");
            } else if (id == R.id.betIncome) {
                String incomeVal = userProfileBean.getDetail().getWorth().getIncome();
                setProfileDetails(betIncome,
                        R.string.label_income,
                        false,
                        mMustacheManager.getIncome(), incomeVal,
                        false,
                        "");
            } else if (id == R.id.betPoliticalBeliefs) {
                String politicalVal = userProfileBean.getDetail().getPersonalinfo().getPolitical();
                setProfileDetails(betPoliticalBeliefs,
                        R.string.label_political_beliefs,
                        false,
                        mMustacheManager.getPolitical(), politicalVal,
                        false,
                        "");
            } else if (id == R.id.betDistancePreference) {
                // Reads distance from the about section. This branch only runs if the hidden
                // distance row somehow receives a click.
                String distanceVal = userProfileBean.getAbout().getDistance();
                setProfileDetails(betDistancePreference,
                        R.string.label_distance_preference,
                        false,
                        mMustacheManager.getDistance(), distanceVal,
                        false,
                        ViewUtils.getString(R.string.label_ask_me));
            } else if (id == R.id.betLivingWith) {
                // Living-with is multi-select and sends totals. setProfileDetails also turns on
                // isShowAllNum for this row only.
                String disabilityVal = userProfileBean.getAbout().getDisability();
                setProfileDetails(betLivingWith,
                        R.string.label_living_with,
                        true,
                        mMustacheManager.getDisability(), disabilityVal,
                        true,
                        ViewUtils.getString(R.string.label_ask_me));
            } else if (id == R.id.betNetWorth) {
                String netWorth = userProfileBean.getDetail().getWorth().getNet_worth();
                setProfileDetails(betNetWorth,
                        R.string.label_net_worth,
                        false,
                        mMustacheManager.getNetWorth(), netWorth,
                        false,
                        "");
            } else if (id == R.id.betPositiverFor) {
                String positiveForVal = userProfileBean.getAbout().getPositive_for();
                setProfileDetails(betPositiverFor,
                        R.string.label_been_positive_for,
                        false,
                        mMustacheManager.getBeenPositiveFor(), positiveForVal,
                        false,
                        "");
            } else if (id == R.id.betCarOwner) {
                // The STDs string is the fallback text shown for an empty car-owner pick. Car
                // owner is multi-select and sends totals.
                String sd = mResources.getString(R.string.STDs);
                String carType = userProfileBean.getDetail().getOther().getCar_owner();
                setProfileDetails(betCarOwner,
                        R.string.label_car_owner,
                        true,
                        mMustacheManager.getCarBrand(), carType,
                        true,
                        sd);
            } else if (id == R.id.betWeight) {
                String weightVal = userProfileBean.getDetail().getBasics().getWeight();
                setProfileDetails(betWeight,
                        R.string.Weight,
                        false,
                        mMustacheManager.getWeight(), weightVal,
                        false,
                        "");
            } else if (id == R.id.betBikeType) {
                // Bike type uses the same fallback string and the same multi-select and total
                // settings as car owner.
                String sd1 = mResources.getString(R.string.STDs);
                String bikeType = userProfileBean.getAbout().getM_type();
                setProfileDetails(betBikeType,
                        R.string.label_bike_type,
                        true,
                        mMustacheManager.getBikeType(), bikeType,
                        true,
                        sd1);
            } else if (id == R.id.betRidingHabits) {
                String ridingHabits = userProfileBean.getAbout().getPassenger_type();
                setProfileDetails(betRidingHabits,
                        R.string.label_riding_habits,
                        false,
                        mMustacheManager.getRidingHabits(), ridingHabits,
                        false,
                        "");
            }
        }
    }

    /**
     * Convenience overload that passes 0 as selectMaximum, for rows that set no explicit selection
     * limit.
     */
    private void setProfileDetails(final BeautyEditLayout tvProfile,
                                   int title,
                                   boolean isMultiSelect,
                                   final MustacheBase mustacheBase,
                                   final String originalValue,
                                   final boolean isTotal,
                                   final String sd) {
        setProfileDetails(tvProfile, title, isMultiSelect, mustacheBase, originalValue, isTotal, sd, 0);
    }

    /**
     * Computes two dialog flags, then opens the row's picker. The pick callback updates the
     * picker, the row text and the bean, posts an update event and sends the change. originalValue
     * is captured here, and the failure paths restore it.
     */
    private void setProfileDetails(final BeautyEditLayout tvProfile,
                                   int title,
                                   boolean isMultiSelect,
                                   final MustacheBase mustacheBase,
                                   final String originalValue,
                                   final boolean isTotal,
                                   final String sd,
                                   int selectMaximum) {
        // Passed to showDataPickDialog as its flag, next to selectMaximum and isShowAllNum.
        boolean isEditGoldenNetWorth = false;

        // True for the net-worth row only when a net worth is already stored and the current user
        // is not golden. App.getUser_2() must be non-null here, as initUI already required.
        if (tvProfile.equals(betNetWorth) && !TextUtils.isEmpty(userProfileBean.getDetail().getWorth().getNet_worth()) && !App.getUser_2().isGolden()) {
            isEditGoldenNetWorth = true;
        } else if (tvProfile.equals(betIncome)) {
            String dataDefaultStr = getString(R.string.mustache_data_default_value);
            String incomeContent = mMustacheManager.getIncome().getData();
            if (!TextUtils.isEmpty(incomeContent) && !incomeContent.equals(dataDefaultStr)) {
                isEditGoldenNetWorth = true;
            }
        }

        // Only the living-with row asks the dialog to show all numbers.
        boolean isShowAllNum = false;
        if (tvProfile.equals(betLivingWith)) {
            isShowAllNum = true;
        }

        // The dialog uses the activity's fragment manager. Its callback runs later, after the user
        // confirms, so originalValue and tvProfile are kept in the closure.
        mustacheBase.showDataPickDialog(getSupportFragmentManager(), title, isMultiSelect, new OnMustacheDataPickedListener() {
            @Override
            public void back() {

            }

            @Override
            public void onMustacheDataPicked(Set<Map.Entry<String, String>> selectDataSet, final String selectKeys, String selectValues, int selectKeysTotal) {
                // For the disability picker only, picking exactly the key "1003" shows an extra
                // toast. Saving still goes ahead.
                if (mustacheBase instanceof MustacheManager.MustacheDisability && "1003".equals(selectKeys)) {
                    ToastUtils.textToast(getApplicationContext(), R.string.tips_hid_living_with);
                }

                // Updated before rendering and saving, so a later tap reopens the dialog with this
                // pick marked.
                mustacheBase.selected = selectKeys;

                // An empty pick shows the row's fallback text sd as plain content, not the tinted
                // edit prompt.
                if (TextUtils.isEmpty(selectValues)) {
                    tvProfile.showContent(sd, false);
                } else {
                    // Values containing "$" are shown unchanged, even for the picker types that
                    // would otherwise have line breaks removed.
                    if (selectValues.contains("$")) {
                        tvProfile.showContent(selectValues, false);
                    } else if (mustacheBase instanceof MustacheManager.MustacheDisability ||
                            mustacheBase instanceof MustacheManager.MustacheHaveChildren ||
                            mustacheBase instanceof MustacheManager.MustacheHavePets) {
                        // For disability, have-children and have-pets, any carriage returns or
                        // newlines are stripped so the text stays on one line.
                        tvProfile.showContent(selectValues.replaceAll("\r|\n", ""), false);
                    } else {
                        tvProfile.showContent(selectValues, false);
                    }

                    // Disability text is rebuilt from selectKeysTotal, passed through
                    // liveWithNoParenthese and shown again, replacing the text set just above.
                    if (mustacheBase instanceof MustacheManager.MustacheDisability) {
                        String tempLivingWith = mMustacheManager.getDisability().getAllMustacheDataSingleLine(new Integer(selectKeysTotal),
                                ";", ViewUtils.getString(R.string.browse_default_living_with_value));
                        tvProfile.showContent(StringUtils.liveWithNoParenthese(tempLivingWith), false);
                    } else if (mustacheBase instanceof MustacheManager.MustacheLanguage) {
                        // Language text is rebuilt the same way from the total. It always writes
                        // to betLanguage, which is the same row as tvProfile here.
                        String tempLanguage = mMustacheManager.getLanguage().getAllMustacheDataSingleLine(new Integer(selectKeysTotal),
                                ";", ViewUtils.getString(R.string.browse_default_living_with_value));
                        betLanguage.showContent(tempLanguage, false);
                    }
                }

                // getHttpRequestParam returns the server field name and also writes the value into
                // the bean. With isTotal true it runs a second time with the total, so the bean
                // ends up holding the total.
                String param = getHttpRequestParam(mustacheBase, selectKeys);
                if (isTotal) {
                    param = getHttpRequestParam(mustacheBase, selectKeysTotal + "");
                }

                // Value sent to the server. For example, a music pick with total 6 sends "6",
                // which initData later parses back with parseInt.
                String paramValue = selectKeys;
                if (isTotal) {
                    paramValue = selectKeysTotal + "";
                }

                // Writes the new value into the bean and posts an update event before the request
                // starts, so other screens show the change at once.
                updateProfileNewValue(mustacheBase, paramValue);

                // Sends one field per request. The callbacks run after the request ends and may
                // arrive after the user has made further picks.
                call1 = RestClient.updateProfile(param, paramValue);
                call1.enqueue(new CustomCallBack<UserProfileBean>() {
                    @Override
                    public void onSuccess(Call<UserProfileBean> call, UserProfileBean response) {
                        // Success only logs the response. The bean already holds the new value.
                        Log.i("test", response.toString());
                    }

                    @Override
                    public void onFailure(Call<UserProfileBean> call, Throwable t) {
                        // The base callback runs first, then this screen's own handling.
                        super.onFailure(call, t);
                        // The offline popup is anchored under the toolbar and shown only while the
                        // activity is still alive.
                        if (!isFinished()) {
                            SnackTopPopup popup = new SnackTopPopup(mActivity, getString(R.string.network_offline));
                            popup.showAsDropDown(mToolbar);
                        }
                        // Rollback puts originalValue back on the picker and the bean even if the
                        // screen is finishing. Rolling back before posting means the event carries
                        // the old state.
                        setOriginalProfileValue(tvProfile, mustacheBase, originalValue);
                        //修改原来的值
                        UpdateMyProfileDetailEvent detailEvent = new UpdateMyProfileDetailEvent(userProfileBean.getDetail(), userProfileBean.getAbout());
                        // Posts the rolled-back bean sections so listeners drop the value posted
                        // before the request.
                        EventUtils.post(detailEvent);
                    }

                    @Override
                    public void onError(BaseBean errorBean) {
                        // For a server error, the value is rolled back as for a network failure.
                        // No popup is shown here.
                        setOriginalProfileValue(tvProfile, mustacheBase, originalValue);

                        //修改原来的值
                        UpdateMyProfileDetailEvent detailEvent = new UpdateMyProfileDetailEvent(userProfileBean.getDetail(), userProfileBean.getAbout(), errorBean.getErrmsg());
                        // This event also carries the server's error message, so a listener can
                        // show why the save was rejected.
                        EventUtils.post(detailEvent);
                    }
                });
            }
        }, selectMaximum, isEditGoldenNetWorth, isShowAllNum);
    }

    /**
     * Maps the picker's concrete type to the server field name and, as a side effect, stores
     * selectKeys in the matching bean field. A picker type with no branch returns "" and leaves
     * the bean unchanged.
     */
    private String getHttpRequestParam(MustacheBase mustacheBase, String selectKeys) {
        String param = "";

        // Branch order matters only if a picker matches more than one instanceof test. The first
        // match wins.
        if (mustacheBase instanceof MustacheManager.MustacheBeenPositiveFor) {
            userProfileBean.getAbout().setPositive_for(selectKeys);
            param = "positive_for";
        } else if (mustacheBase instanceof MustacheManager.MustacheEthnicity) {
            userProfileBean.getDetail().getBasics().setEthnicity(selectKeys);
            param = "ethnicity";
        } else if (mustacheBase instanceof MustacheManager.MustacheHeight) {
            userProfileBean.getDetail().getBasics().setHeight(selectKeys);
            param = "height";
        } else if (mustacheBase instanceof MustacheManager.MustacheDrinking) {
            userProfileBean.getDetail().getLifestyle().setDrinking(selectKeys);
            param = "drinker";
        } else if (mustacheBase instanceof MustacheManager.MustacheHaveChildren) {
            userProfileBean.getDetail().getLifestyle().setHave_children(selectKeys);
            param = "have_children";
        } else if (mustacheBase instanceof MustacheManager.MustacheHavePets) {
            userProfileBean.getDetail().getLifestyle().setHave_pets(selectKeys);
            param = "pets";
        } else if (mustacheBase instanceof MustacheManager.MustacheLanguage) {
            userProfileBean.getDetail().getPersonalinfo().setLanguage(selectKeys);
            param = "language";
        } else if (mustacheBase instanceof MustacheManager.MustacheHairColor) {
            userProfileBean.getDetail().getBasics().setHair_color(selectKeys);
            param = "hair";
        } else if (mustacheBase instanceof MustacheManager.MustacheEyeColor) {
            userProfileBean.getDetail().getBasics().setEyes_color(selectKeys);
            param = "eyes";
        } else if (mustacheBase instanceof MustacheManager.MustacheBodyType) {
            userProfileBean.getDetail().getBasics().setBody_type(selectKeys);
            param = "body";
        } else if (mustacheBase instanceof MustacheManager.MustacheCarBrand) {
            userProfileBean.getDetail().getOther().setCar_owner(selectKeys);
            param = "car_owner";
        } else if (mustacheBase instanceof MustacheManager.MustacheWeight) {
            userProfileBean.getDetail().getBasics().setWeight(selectKeys);
            param = "weight";
        } else if (mustacheBase instanceof MustacheManager.MustacheBikeType) {
            userProfileBean.getAbout().setM_type(selectKeys);
            param = "m_type";
        } else if (mustacheBase instanceof MustacheManager.MustacheNetWorth) {
            userProfileBean.getDetail().getWorth().setNet_worth(selectKeys);
            param = "net_worth";
        } else if (mustacheBase instanceof MustacheManager.MustacheEducation) {
            userProfileBean.getDetail().getPersonalinfo().setEducation(selectKeys);
            param = "education";
        } else if (mustacheBase instanceof MustacheManager.MustacheOccupation) {
            userProfileBean.getDetail().getPersonalinfo().setOccupation(selectKeys);
            param = "occupation";
        } else if (mustacheBase instanceof MustacheManager.MustacheIncome) {
            // Income is sent under the server key "type".
            userProfileBean.getDetail().getWorth().setIncome(selectKeys);
            param = "type";
        } else if (mustacheBase instanceof MustacheManager.MustachePolitical) {
            userProfileBean.getDetail().getPersonalinfo().setPolitical(selectKeys);
            param = "political_beliefs";
        } else if (mustacheBase instanceof MustacheManager.MustachePersonality) {
            userProfileBean.getDetail().getPersonalinfo().setPersonality(selectKeys);
            param = "personality";
        } else if (mustacheBase instanceof MustacheManager.MustacheDistance) {
            // Distance is written to the personal-info section here. The rollback and new-value
            // methods write it to the about section.
            userProfileBean.getDetail().getPersonalinfo().setDistance(selectKeys);
            param = "distance";
        } else if (mustacheBase instanceof MustacheManager.MustacheSmoking) {
            userProfileBean.getDetail().getLifestyle().setSmoking(selectKeys);
            param = "smoker";
        } else if (mustacheBase instanceof MustacheManager.MustacheDisability) {
            userProfileBean.getAbout().setDisability(selectKeys);
            param = "disability";
        } else if (mustacheBase instanceof MustacheManager.MustacheWantChildren) {
            userProfileBean.getDetail().getLifestyle().setWant_children(selectKeys);

            param = "want_children";
        } else if (mustacheBase instanceof MustacheManager.MustacheReligion) {
            userProfileBean.getDetail().getPersonalinfo().setReligion(selectKeys);
            param = "religion";
        } else if (mustacheBase instanceof MustacheManager.MustacheRidingHabits) {
            userProfileBean.getAbout().setPassenger_type(selectKeys);
            param = "passenger_type";
        } else if (mustacheBase instanceof MustacheManager.MustacheAstrologicalSign) {
            userProfileBean.getDetail().getPersonalinfo().setAstrological_sign(selectKeys);
            param = "astrological_sign";
        } else if (mustacheBase instanceof MustacheManager.MustacheMusic) {
            // Music is stored in a public field with no setter.
            userProfileBean.getDetail().getPersonalinfo().enjoy_music = selectKeys;
            param = "enjoy_music";
        }
        // The caller sends this string as the field name, so an unmatched type gives a request
        // with an empty name.
        return param;
    }

    /**
     * Restores a row after a failed update. The old key goes back on the mustache object, and the
     * row shows its single-value rendering or the edit prompt. The bean field is then reset.
     */
    private void setOriginalProfileValue(final BeautyEditLayout tvProfile, final MustacheBase mustacheBase, final String originalValue) {
        // Restoring selected before calling getData() makes the rendered text come from the old
        // key. Multi-select rows are drawn with getData() here, not with the joined single-line
        // text used in initData.
        mustacheBase.selected = originalValue;
        String showContent = mustacheBase.getData();

        String dataDefaultStr = getString(R.string.mustache_data_default_value);
        String editStr = getString(R.string.label_edit);
        int colorPrimary = ViewUtils.getColor(R.color.colorPrimary);

        // The same empty/default rule as initData. A null or empty originalValue normally ends
        // with the edit prompt.
        if (!TextUtils.isEmpty(showContent) && !showContent.equals(dataDefaultStr)) {
            tvProfile.showContent(showContent, false);
        } else {
            tvProfile.showContent(editStr, colorPrimary);
        }

        // Each picker type from getHttpRequestParam has a branch here, so a failed save puts back
        // the field that was changed.
        if (mustacheBase instanceof MustacheManager.MustacheBeenPositiveFor) {
            userProfileBean.getAbout().setPositive_for(originalValue);
        } else if (mustacheBase instanceof MustacheManager.MustacheEthnicity) {
            userProfileBean.getDetail().getBasics().setEthnicity(originalValue);
        } else if (mustacheBase instanceof MustacheManager.MustacheHeight) {
            userProfileBean.getDetail().getBasics().setHeight(originalValue);
        } else if (mustacheBase instanceof MustacheManager.MustacheDrinking) {
            userProfileBean.getDetail().getLifestyle().setDrinking(originalValue);
        } else if (mustacheBase instanceof MustacheManager.MustacheHaveChildren) {
            userProfileBean.getDetail().getLifestyle().setHave_children(originalValue);
        } else if (mustacheBase instanceof MustacheManager.MustacheHavePets) {
            userProfileBean.getDetail().getLifestyle().setHave_pets(originalValue);
        } else if (mustacheBase instanceof MustacheManager.MustacheLanguage) {
            userProfileBean.getDetail().getPersonalinfo().setLanguage(originalValue);
        } else if (mustacheBase instanceof MustacheManager.MustacheHairColor) {
            userProfileBean.getDetail().getBasics().setHair_color(originalValue);
        } else if (mustacheBase instanceof MustacheManager.MustacheEyeColor) {
            userProfileBean.getDetail().getBasics().setEyes_color(originalValue);
        } else if (mustacheBase instanceof MustacheManager.MustacheBodyType) {
            userProfileBean.getDetail().getBasics().setBody_type(originalValue);
        } else if (mustacheBase instanceof MustacheManager.MustacheCarBrand) {
            userProfileBean.getDetail().getOther().setCar_owner(originalValue);
        } else if (mustacheBase instanceof MustacheManager.MustacheWeight) {
            userProfileBean.getDetail().getBasics().setWeight(originalValue);
        } else if (mustacheBase instanceof MustacheManager.MustacheBikeType) {
            userProfileBean.getAbout().setM_type(originalValue);
        } else if (mustacheBase instanceof MustacheManager.MustacheNetWorth) {
            userProfileBean.getDetail().getWorth().setNet_worth(originalValue);
        } else if (mustacheBase instanceof MustacheManager.MustacheEducation) {
            userProfileBean.getDetail().getPersonalinfo().setEducation(originalValue);
        } else if (mustacheBase instanceof MustacheManager.MustacheOccupation) {
            userProfileBean.getDetail().getPersonalinfo().setOccupation(originalValue);
        } else if (mustacheBase instanceof MustacheManager.MustacheIncome) {
            userProfileBean.getDetail().getWorth().setIncome(originalValue);
        } else if (mustacheBase instanceof MustacheManager.MustacheSmoking) {
            userProfileBean.getDetail().getLifestyle().setSmoking(originalValue);
        } else if (mustacheBase instanceof MustacheManager.MustacheWantChildren) {
            userProfileBean.getDetail().getLifestyle().setWant_children(originalValue);
        } else if (mustacheBase instanceof MustacheManager.MustacheReligion) {
            userProfileBean.getDetail().getPersonalinfo().setReligion(originalValue);
        } else if (mustacheBase instanceof MustacheManager.MustacheAstrologicalSign) {
            userProfileBean.getDetail().getPersonalinfo().setAstrological_sign(originalValue);
        } else if (mustacheBase instanceof MustacheManager.MustacheDistance) {
            userProfileBean.getAbout().setDistance(originalValue);
        } else if (mustacheBase instanceof MustacheManager.MustacheMusic) {
            userProfileBean.getDetail().getPersonalinfo().enjoy_music = originalValue;
        } else if (mustacheBase instanceof MustacheManager.MustachePolitical) {
            userProfileBean.getDetail().getPersonalinfo().setPolitical(originalValue);
        } else if (mustacheBase instanceof MustacheManager.MustachePersonality) {
            userProfileBean.getDetail().getPersonalinfo().setPersonality(originalValue);
        } else if (mustacheBase instanceof MustacheManager.MustacheDisability) {
            userProfileBean.getAbout().setDisability(originalValue);
        } else if (mustacheBase instanceof MustacheManager.MustacheRidingHabits) {
            userProfileBean.getAbout().setPassenger_type(originalValue);
        }

    }

    /**
     * Writes newValue into the bean field for the picker type, then posts an
     * UpdateMyProfileDetailEvent with the detail and about sections. Disability, personality,
     * political and riding-habits have no branch here; for those, the bean keeps the value
     * getHttpRequestParam stored.
     */
    private void updateProfileNewValue(MustacheBase mustacheBase, String newValue) {
        if (mustacheBase instanceof MustacheManager.MustacheBeenPositiveFor) {
            userProfileBean.getAbout().setPositive_for(newValue);
        } else if (mustacheBase instanceof MustacheManager.MustacheEthnicity) {
            userProfileBean.getDetail().getBasics().setEthnicity(newValue);
        } else if (mustacheBase instanceof MustacheManager.MustacheHeight) {
            userProfileBean.getDetail().getBasics().setHeight(newValue);
        } else if (mustacheBase instanceof MustacheManager.MustacheDrinking) {
            userProfileBean.getDetail().getLifestyle().setDrinking(newValue);
        } else if (mustacheBase instanceof MustacheManager.MustacheMusic) {
            userProfileBean.getDetail().getPersonalinfo().enjoy_music = newValue;
        } else if (mustacheBase instanceof MustacheManager.MustacheHaveChildren) {
            userProfileBean.getDetail().getLifestyle().setHave_children(newValue);
        } else if (mustacheBase instanceof MustacheManager.MustacheHavePets) {
            userProfileBean.getDetail().getLifestyle().setHave_pets(newValue);
        } else if (mustacheBase instanceof MustacheManager.MustacheLanguage) {
            userProfileBean.getDetail().getPersonalinfo().setLanguage(newValue);
        } else if (mustacheBase instanceof MustacheManager.MustacheHairColor) {
            userProfileBean.getDetail().getBasics().setHair_color(newValue);
        } else if (mustacheBase instanceof MustacheManager.MustacheEyeColor) {
            userProfileBean.getDetail().getBasics().setEyes_color(newValue);
        } else if (mustacheBase instanceof MustacheManager.MustacheBodyType) {
            userProfileBean.getDetail().getBasics().setBody_type(newValue);
        } else if (mustacheBase instanceof MustacheManager.MustacheCarBrand) {
            userProfileBean.getDetail().getOther().setCar_owner(newValue);
        } else if (mustacheBase instanceof MustacheManager.MustacheWeight) {
            userProfileBean.getDetail().getBasics().setWeight(newValue);
        } else if (mustacheBase instanceof MustacheManager.MustacheBikeType) {
            userProfileBean.getAbout().setM_type(newValue);
        } else if (mustacheBase instanceof MustacheManager.MustacheNetWorth) {
            userProfileBean.getDetail().getWorth().setNet_worth(newValue);
        } else if (mustacheBase instanceof MustacheManager.MustacheEducation) {
            userProfileBean.getDetail().getPersonalinfo().setEducation(newValue);
        } else if (mustacheBase instanceof MustacheManager.MustacheOccupation) {
            userProfileBean.getDetail().getPersonalinfo().setOccupation(newValue);
        } else if (mustacheBase instanceof MustacheManager.MustacheIncome) {
            userProfileBean.getDetail().getWorth().setIncome(newValue);
        } else if (mustacheBase instanceof MustacheManager.MustacheSmoking) {
            userProfileBean.getDetail().getLifestyle().setSmoking(newValue);
        } else if (mustacheBase instanceof MustacheManager.MustacheWantChildren) {
            userProfileBean.getDetail().getLifestyle().setWant_children(newValue);
        } else if (mustacheBase instanceof MustacheManager.MustacheReligion) {
            userProfileBean.getDetail().getPersonalinfo().setReligion(newValue);
        } else if (mustacheBase instanceof MustacheManager.MustacheAstrologicalSign) {
            userProfileBean.getDetail().getPersonalinfo().setAstrological_sign(newValue);
        } else if (mustacheBase instanceof MustacheManager.MustacheDistance) {
            userProfileBean.getAbout().setDistance(newValue);
        }

        // The event is posted even when no branch matched, so listeners still get the current bean
        // sections.
        UpdateMyProfileDetailEvent detailEvent = new UpdateMyProfileDetailEvent(userProfileBean.getDetail(), userProfileBean.getAbout());
        EventUtils.post(detailEvent);
    }

    @Override
    protected void onPause() {
        // Set before the superclass runs, so the flag is already true when a gold event arrives
        // during or after pausing.
        thisIsPause = true;
        super.onPause();
    }

    @Override
    protected void onStop() {
        // Only calls the superclass. The pause flag is left as it is.
        super.onStop();
    }

    @Override
    protected void onResume() {
        // Cleared on return to the foreground, so a gold event while visible does not restart the
        // screen.
        thisIsPause = false;
        super.onResume();
    }

    /**
     * Subscribed through EventBus after initUI registers. It runs on the posting thread, since no
     * thread mode is given.
     */
    @Subscribe
    public void onUserGoldServiceEvent(UserGoldServiceEvent event) {
        // Restarts only when the event reports gold and the screen is paused. In the foreground
        // the event is ignored.
        if (event.isGold && thisIsPause) {
            // finish comes before starting the replacement, so the back stack holds a single copy
            // of this screen.
            finish();
            // The new instance gets the current bean, with every edit made so far, and re-runs
            // initData and the flag checks from scratch.
            Intent editIntent = new Intent(mActivity, DetailsEditActivity.class);
            editIntent.putExtra("user_profile", userProfileBean);
            startActivity(editIntent);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistered before the superclass teardown, so no gold event can reach a destroyed
        // activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
