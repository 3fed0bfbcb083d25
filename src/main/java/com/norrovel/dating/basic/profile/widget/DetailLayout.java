/*
 * Builds the details part of a profile screen: a living-with row plus three comma-joined sentences
 * for appearance, background and lifestyle, each made by turning stored answer keys into display
 * text through MustacheManager lookups. initData reads the userProfileBean held by BaseLayout and
 * calls showLivingWith, showCard, showBackground and showLifeStyle in that order.
 * changeProfileShow reruns these sections with new about and detail beans and stores those beans
 * back into userProfileBean. updateMyProfile writes one edited answer into the bean and redraws
 * only the section that shows that answer. isOwnProfile decides which row carries the living-with
 * text, whether the edit controls show and whether a tap opens DetailsEditActivity, while boolean
 * resources switch optional fields on or off.
 */
package com.norrovel.dating.basic.profile.widget;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrovel.dating.basic.R;
import com.norrovel.dating.basic.profile.activity.DetailsEditActivity;
import com.norrovel.dating.basic.profile.manager.QuestionManager;
import com.norrovel.dating.lib.bean.profile.UserProfileAboutBean;
import com.norrovel.dating.lib.bean.profile.UserProfileDetailBean;
import com.norrovel.dating.lib.event.UpdateMyProfileEvent;
import com.norrovel.dating.lib.mustache.manager.MustacheManager;
import com.norrovel.dating.lib.utils.ActivityUtils;
import com.norrovel.dating.lib.utils.StringUtils;
import com.norrovel.dating.lib.utils.ViewUtils;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;
import com.norrovel.dating.lib.viewinject.annotation.OnClickEvent;

/**
 * The fields isOwnProfile, userProfileBean and mContext used throughout are inherited from
 * BaseLayout; all rendering here reads and writes that shared bean.
 */
public class DetailLayout extends BaseLayout {



    /**
     * Edit icon and edit label; initUI shows them only when the viewer owns the profile.
     */
    @BindViewById
    private ImageView ivEditDetails;
    @BindViewById
    private LinearLayout lnlHome;

    /**
     * Background sentence (ethnicity, religion, education, languages, politics), filled by
     * showBackground and hidden through lnlHome when nothing is known.
     */
    @BindViewById
    private TextView tvHome;
    @BindViewById
    private LinearLayout lnlCard;
    /**
     * Appearance sentence (height, build, eyes, hair, sign, personality) written by showCard into
     * the lnlCard row.
     */
    @BindViewById
    private TextView tvCard;
    @BindViewById
    private LinearLayout lnlLivingWith;
    /**
     * Separate positive-for row, used only when viewing someone else's profile; on the own profile
     * that text is appended to the living-with sentence instead.
     */
    @BindViewById
    private TextView tvPositiveFor;
    @BindViewById
    private LinearLayout lnlPositiveFor;
    /**
     * Living-with text as seen by other viewers; lnlLivingWith is its row.
     */
    @BindViewById
    private TextView tvLiveWith;
    @BindViewById
    private TextView tvLiveWithTitle;
    /**
     * Living-with sentence for the own profile, prefixed with the living-with title; lnlViruses is
     * its row, and it is hidden whenever lnlLivingWith is used.
     */
    @BindViewById
    private TextView tvViruses;
    @BindViewById
    private LinearLayout lnlViruses;
    @BindViewById
    private LinearLayout lnlLifestyle;
    @BindViewById
    private TextView tvLifeStyle;
    @BindViewById
    private TextView tvEdit;

    /**
     * Shared instance from getInstance(); every section maps a stored answer key to display text
     * through one of its per-question lookups.
     */
    private final MustacheManager mMustacheManager;

    /**
     * The other two constructors chain into this one, so the manager is set whichever constructor
     * the inflater or caller uses.
     */
    public DetailLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mMustacheManager = MustacheManager.getInstance();
    }

    public DetailLayout(@NonNull Context context) {
        this(context, null);
    }

    public DetailLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected View getLayoutView() {

        // A null parent with attachToRoot false returns the inflated root on its own, so the
        // layout params declared on that root are not applied here and the caller must add the
        // view itself.
        return LayoutInflater.from(mContext).inflate(R.layout.layout_profile_detail, null, false);
    }

    @Override
    public void initUI() {

        // Only the profile owner sees the edit affordances; GONE rather than INVISIBLE so they
        // take no space for other viewers.
        if (isOwnProfile) {
            ivEditDetails.setVisibility(VISIBLE);
            tvEdit.setVisibility(View.VISIBLE);
        } else {
            ivEditDetails.setVisibility(GONE);
            tvEdit.setVisibility(GONE);
        }
    }

    @Override
    public void initData() {

        // With no profile bean nothing is drawn, and every row keeps whatever visibility the
        // layout XML gives it.
        if (userProfileBean != null) {

            // Both flags run the same call. The section is shown when either flag is set and
            // skipped only when both are false. A missing about block skips the section.
            if (userProfileBean.getAbout() != null && ViewUtils.getBoolean(R.bool.profile_living_with)) {
                showLivingWith(userProfileBean.getAbout().getDisability(), userProfileBean.getAbout().getPositive_for());
            } else if (userProfileBean.getAbout() != null && ViewUtils.getBoolean(R.bool.has_my_role)) {
                showLivingWith(userProfileBean.getAbout().getDisability(), userProfileBean.getAbout().getPositive_for());
            }

            // showCard reads detail.getBasics() before any null check, so a null detail hides the
            // card instead. Background and lifestyle do handle null.
            if (userProfileBean.getDetail() != null) {
                showCard(userProfileBean.getDetail());
            } else {
                lnlCard.setVisibility(View.GONE);
            }

            // Stays empty when the about block is missing; it is passed on to showBackground.
            String distanceKey = "";
            if (userProfileBean.getAbout() != null) {
                distanceKey = userProfileBean.getAbout().getDistance();
            }

            // Both calls take the detail bean even when it is null, since these two methods check
            // for null before reading it.
            showBackground(userProfileBean.getDetail(), distanceKey);
            showLifeStyle(userProfileBean.getDetail());

        }
    }

    /**
     * Show living with section
     *
     * @param selectKeysTotal
     */
    private void showLivingWith(String selectKeysTotal, String positiveKey) {

        // An empty disability key skips the whole section, leaving all living-with, viruses and
        // positive-for rows as they were.
        if (!TextUtils.isEmpty(selectKeysTotal)) {

            String title = ViewUtils.getString(R.string.label_living_with);

            String tempLivingWith = "";

            // The key is parsed as an integer, so a non-numeric value throws
            // NumberFormatException; the lookup returns the selected entries as one string, and an
            // empty result means nothing selected.
            tempLivingWith = mMustacheManager.getDisability().getMustacheDataAll(new Integer(selectKeysTotal), ";", "");

            // Early default for other viewers: with no living-with text the row shows a stock
            // value unless has_my_role is set, in which case it is hidden; the final branch below
            // repeats this decision.
            if (TextUtils.isEmpty(tempLivingWith) && !isOwnProfile) {
                if (!ViewUtils.getBoolean(R.bool.has_my_role)) {
                    tvLiveWith.setText(R.string.default_live_with_value);
                    lnlLivingWith.setVisibility(View.VISIBLE);
                } else {
                    lnlLivingWith.setVisibility(View.GONE);
                }
                lnlViruses.setVisibility(View.GONE);
            }

            tempLivingWith = StringUtils.liveWithNoParenthese(tempLivingWith);
            // Only the owner's version becomes a sentence starting with the title; other viewers
            // get the bare text.
            if (isOwnProfile) {
                if (!TextUtils.isEmpty(tempLivingWith)) {
                    // Entries arrive separated by newlines. Three or more are joined as a list
                    // with a final "and": A, B, C gives "<title> A, B and C". Exactly two are
                    // joined with a comma only, as "<title> A, B".
                    if (tempLivingWith.contains("\n")) {
                        String[] arrayLivingWith = tempLivingWith.split("\\n");
                        if (arrayLivingWith.length > 2) {
                            for (int i = 0; i < arrayLivingWith.length; i++) {
                                if (i == 0) {
                                    tempLivingWith = title + " " + arrayLivingWith[0].trim();
                                } else if (i == arrayLivingWith.length - 1) {
                                    tempLivingWith = tempLivingWith + " and " + arrayLivingWith[i].trim();
                                } else {
                                    tempLivingWith = tempLivingWith + ", " + arrayLivingWith[i].trim();
                                }
                            }
                        } else if (arrayLivingWith.length == 2) {
                            tempLivingWith = title + " " + arrayLivingWith[0].trim() + ", " + arrayLivingWith[1].trim();
                        }
                    } else {
                        // One entry with no newline is just prefixed with the title, e.g. "<title>
                        // A".
                        tempLivingWith = title + " " + tempLivingWith;
                    }
                }
            }

            // The positive-for answer is only used when this flag is on; it never shows when the
            // disability key is empty, because it sits inside that check.
            if (ViewUtils.getBoolean(R.bool.app_support_positive_for)) {
                if (isOwnProfile) {
                    // The owner never sees the separate positive-for row, because the value is
                    // merged into the living-with sentence.
                    lnlPositiveFor.setVisibility(View.GONE);
                    if (!TextUtils.isEmpty(positiveKey)) {
                        String dataDefaultStr = ViewUtils.getString(R.string.mustache_data_default_value);
                        String positiveFor = mMustacheManager.getBeenPositiveFor().getData(positiveKey);
                        // Text equal to the default placeholder counts as unanswered, as in every
                        // other section.
                        if (!TextUtils.isEmpty(positiveFor) && !dataDefaultStr.equals(positiveFor)) {
                            // The positive-for text is only appended to a non-empty living-with
                            // sentence, so it never appears alone on the own profile.
                            if (!TextUtils.isEmpty(tempLivingWith)) {
                                // Exact-years answers read "…, for <text>" and other answers read
                                // "…, <text>"; the first letter is lowercased so the text
                                // continues the sentence.
                                if (mMustacheManager.getBeenPositiveFor().isExactYears(positiveKey)) {
                                    tempLivingWith += ", for " + StringUtils.firstLowcase(positiveFor.trim());
                                } else {
                                    tempLivingWith += ", " + StringUtils.firstLowcase(positiveFor.trim());
                                }
                            }
                        }
                    }
                } else {
                    // For other viewers the positive-for text goes to its own row; that row is
                    // only made visible here and is never hidden in this branch.
                    if (!TextUtils.isEmpty(positiveKey)) {
                        String dataDefaultStr = ViewUtils.getString(R.string.mustache_data_default_value);
                        String positiveFor = mMustacheManager.getBeenPositiveFor().getData(positiveKey);
                        if (!TextUtils.isEmpty(positiveFor) && !dataDefaultStr.equals(positiveFor)) {
                            lnlPositiveFor.setVisibility(View.VISIBLE);
                            tvPositiveFor.setText(positiveFor);
                        }
                    }
                }

            }


            // Final visibility decision: exactly one of the viruses and living-with rows is shown,
            // depending on who is viewing.
            if (!TextUtils.isEmpty(tempLivingWith)) {
                if (isOwnProfile) {
                    tvViruses.setText(tempLivingWith);
                    lnlViruses.setVisibility(View.VISIBLE);
                    lnlLivingWith.setVisibility(View.GONE);
                } else {
                    tvLiveWith.setText(tempLivingWith);
                    lnlLivingWith.setVisibility(View.VISIBLE);
                    lnlViruses.setVisibility(View.GONE);
                }
                // When the living row cannot be hidden by the user, a value equal to the browse
                // default is treated as empty and the row is removed; this runs for owners too,
                // where the row is already GONE.
                if (!ViewUtils.getBoolean(R.bool.can_hide_living)) {
                    if (tempLivingWith.equals(ViewUtils.getString(R.string.browse_default_living_with_value))) {
                        tvLiveWith.setText("");
                        lnlLivingWith.setVisibility(View.GONE);
                    }
                }
            } else {
                // Empty result: other viewers get the default-value row only when can_hide_living
                // is on and has_my_role is off; owners see neither row.
                if (!isOwnProfile) {
                    if (ViewUtils.getBoolean(R.bool.can_hide_living)) {
                        if (!ViewUtils.getBoolean(R.bool.has_my_role)) {
                            tvLiveWith.setText(R.string.default_live_with_value);
                            lnlLivingWith.setVisibility(View.VISIBLE);
                        } else {
                            lnlLivingWith.setVisibility(View.GONE);
                        }
                    } else {
                        tvLiveWith.setText("");
                        lnlLivingWith.setVisibility(View.GONE);
                    }
                    lnlViruses.setVisibility(View.GONE);
                } else {
                    lnlViruses.setVisibility(View.GONE);
                    lnlLivingWith.setVisibility(View.GONE);
                }
            }
        }


    }

    /**
     * Show Cards
     *
     * @param detail
     */
    private void showCard(UserProfileDetailBean detail) {
        // Built by appending each known answer in a fixed order, adding ", " only when text is
        // already present so the sentence never starts with a comma.
        String appearanceStr = "";
        // A lookup result equal to this placeholder is treated as no answer throughout the three
        // sentence builders.
        String dataDefaultStr = ViewUtils.getString(R.string.mustache_data_default_value);

        // Reads detail.getBasics() with no null check, so callers must pass a detail with basics
        // present; initData and changeProfileShow only call this for a non-null detail.
        String heightStr = mMustacheManager.getHeight().getData(detail.getBasics().getHeight());
        if (!TextUtils.isEmpty(heightStr) && !dataDefaultStr.equals(heightStr)) {
            appearanceStr += heightStr;
        }

        String bodyType = detail.getBasics().getBody_type();
        String bodyTypeStr = mMustacheManager.getBodyType().getData(bodyType);
        if (!TextUtils.isEmpty(bodyTypeStr) && !dataDefaultStr.equals(bodyTypeStr)) {
            if (!TextUtils.isEmpty(appearanceStr)) {
                appearanceStr += ", ";
            }
            // Average body types get " build" appended, e.g. "<height>, <body> build"; other types
            // are used as is.
            if (mMustacheManager.getBodyType().isAverage(bodyType)) {
                appearanceStr += bodyTypeStr.trim() + " build";
            } else {
                appearanceStr += bodyTypeStr.trim();
            }
        }

        String eyeColor = detail.getBasics().getEyes_color();
        String eyeColorStr = mMustacheManager.getEyeColor().getData(eyeColor);
        // Eye colour is skipped for the "other" key as well as for empty or placeholder text; a
        // shown value becomes "<colour> eyes".
        if (!TextUtils.isEmpty(eyeColorStr) && !mMustacheManager.getEyeColor().isOther(eyeColor) && !dataDefaultStr.equals(eyeColorStr)) {
            if (!TextUtils.isEmpty(appearanceStr)) {
                appearanceStr += ", ";
            }
            appearanceStr += eyeColorStr + " eyes";
        }

        String hairColor = detail.getBasics().getHair_color();
        String hairColorStr = mMustacheManager.getHairColor().getData(hairColor);
        // Hair follows the same rules as eyes and becomes "<colour> hair".
        if (!TextUtils.isEmpty(hairColorStr) && !mMustacheManager.getHairColor().isOther(hairColor) && !dataDefaultStr.equals(hairColorStr)) {
            if (!TextUtils.isEmpty(appearanceStr)) {
                appearanceStr += ", ";
            }

            appearanceStr += hairColorStr.trim() + " hair";
        }

        // Sign and personality come from getPersonalinfo(), which must be non-null; empty keys
        // skip the lookup entirely.
        String sign = "";
        if (detail != null) {
            sign = detail.getPersonalinfo().getAstrological_sign();
        }
        if (!TextUtils.isEmpty(sign)) {
            String signStr = mMustacheManager.getAstrologicalSign().getData(sign);
            if (!TextUtils.isEmpty(signStr) && !dataDefaultStr.equals(signStr)) {
                if (!TextUtils.isEmpty(appearanceStr)) {
                    appearanceStr += ", ";
                }
                appearanceStr += signStr;
            }
        }

        String personalityId = "";
        if (detail != null) {
            personalityId = detail.getPersonalinfo().getPersonality();
        }
        if (!TextUtils.isEmpty(personalityId)) {
            // Personality uses the two-argument lookup with 1, unlike the single-key lookups used
            // above.
            String personalityStr = mMustacheManager.getPersonality().getData(personalityId, 1);
            if (!TextUtils.isEmpty(personalityStr) && !dataDefaultStr.equals(personalityStr)) {
                if (!TextUtils.isEmpty(appearanceStr)) {
                    appearanceStr += ", ";
                }
                appearanceStr += personalityStr;
            }
        }
        // Trimmed before display; an empty sentence hides the whole card row. Example: height, an
        // average build and brown eyes known, everything else missing, gives "<height>, <body>
        // build, brown eyes".
        if (!TextUtils.isEmpty(appearanceStr)) {
            tvCard.setText(appearanceStr.trim());
            lnlCard.setVisibility(View.VISIBLE);
        } else {
            lnlCard.setVisibility(View.GONE);
        }
    }

    /**
     * Null-tolerant: a null detail leaves all keys empty, and the row is then hidden unless a
     * lookup for an empty key returns displayable text. distanceKey is accepted but not read.
     */
    private void showBackground(UserProfileDetailBean detail, String distanceKey) {

        String backgroundStr = "";
        // Same placeholder check as elsewhere, read from the library module's resources.
        String dataDefaultStr = ViewUtils.getString(com.norrovel.dating.lib.R.string.mustache_data_default_value);

        String ethnicityKey = "";
        if (detail != null) {
            ethnicityKey = detail.getBasics().getEthnicity();
        }
        // The "other" check runs before the text lookup, so an "other" ethnicity is never shown;
        // note there is no empty-key check here.
        if (!mMustacheManager.getEthnicity().isOther(ethnicityKey)) {
            String ethnicityStr = mMustacheManager.getEthnicity().getData(ethnicityKey);
            if (!TextUtils.isEmpty(ethnicityStr) && !dataDefaultStr.equals(ethnicityStr)) {
                backgroundStr += ethnicityStr;
            }
        }


        // Religion is part of the sentence only in builds where this flag is true.
        if (ViewUtils.getBoolean(R.bool.app_support_religion)) {
            String religionIsNeeded = "";
            if (detail != null) {
                religionIsNeeded = detail.getPersonalinfo().getReligion();
            }


            if (!mMustacheManager.getReligion().isOther(religionIsNeeded)) {
                String religionStr = mMustacheManager.getReligion().getData(religionIsNeeded);
                if (!TextUtils.isEmpty(religionStr) && !dataDefaultStr.equals(religionStr)) {
                    // The separator check trims first, so text made only of spaces does not get a
                    // comma after it; the language and politics checks below do not trim.
                    if (!TextUtils.isEmpty(backgroundStr.trim())) {
                        backgroundStr += ", ";
                    }
                    backgroundStr += religionStr;
                }
            }
        }


        String educationKey = "";
        if (detail != null) {
            educationKey = detail.getPersonalinfo().getEducation();
        }
        if (!mMustacheManager.getEducation().isOther(educationKey)) {
            String educationStr = mMustacheManager.getEducation().getData(educationKey);
            if (!TextUtils.isEmpty(educationStr) && !dataDefaultStr.equals(educationStr)) {
                if (!TextUtils.isEmpty(backgroundStr.trim())) {
                    backgroundStr += ", ";
                }
                backgroundStr += educationStr;
            }
        }


        // Languages may hold several selections; an empty key skips them.
        String language = "";
        if (detail != null) {
            language = detail.getPersonalinfo().getLanguage();
        }

        if (!TextUtils.isEmpty(language)) {
            // Parsed with new Integer, so a non-numeric language key throws NumberFormatException;
            // the lookup returns the chosen languages separated by ";".
            String backgroundStrTemp = mMustacheManager.getLanguage().getMustacheDataStrAll(new Integer(language), ";", "");
            if (!TextUtils.isEmpty(backgroundStrTemp)) {
                // Three or more languages read "A, B and C"; two read "A, B"; one stays as
                // returned.
                if (backgroundStrTemp.contains(";")) {
                    String[] arrayLivingWith = backgroundStrTemp.split(";");
                    if (arrayLivingWith.length > 2) {
                        for (int i = 0; i < arrayLivingWith.length; i++) {
                            if (i == 0) {
                                backgroundStrTemp = arrayLivingWith[0].trim();
                            } else if (i == arrayLivingWith.length - 1) {
                                backgroundStrTemp += " and " + arrayLivingWith[i].trim();
                            } else {
                                backgroundStrTemp += ", " + arrayLivingWith[i].trim();
                            }
                        }
                    } else if (arrayLivingWith.length == 2) {
                        backgroundStrTemp = arrayLivingWith[0].trim() + ", " + arrayLivingWith[1].trim();
                    }
                }

                if (!TextUtils.isEmpty(backgroundStr)) {
                    backgroundStr += ", ";
                }

                // The joined list is prefixed, so A;B;C becomes "Speaks A, B and C" before being
                // appended with a comma if needed.
                backgroundStrTemp = "Speaks " + backgroundStrTemp.trim();

                backgroundStr += backgroundStrTemp;
            }
        }

        String politicsKey = "";

        if (detail != null) {
            politicsKey = detail.getPersonalinfo().getPolitical();
        }
        // Politics is skipped for an empty key or the "other" key, and shown as "<text> in
        // politics".
        if (!TextUtils.isEmpty(politicsKey)) {

            if (!mMustacheManager.getPolitical().isOther(politicsKey)) {
                String politicsStr = mMustacheManager.getPolitical().getData(politicsKey);
                if (!TextUtils.isEmpty(politicsStr) && !dataDefaultStr.equals(politicsStr)) {
                    if (!TextUtils.isEmpty(backgroundStr)) {
                        backgroundStr += ", ";
                    }
                    backgroundStr += politicsStr.trim() + " in politics";
                }
            }
        }

        // Text is set untrimmed here, unlike the card; an empty result hides the background row.
        if (!TextUtils.isEmpty(backgroundStr)) {
            tvHome.setText(backgroundStr);
            lnlHome.setVisibility(View.VISIBLE);
        } else {
            lnlHome.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing for a null detail, so the lifestyle row keeps its previous text and visibility
     * in that case. getPersonalinfo(), getWorth(), getOther() and getLifestyle() are read without
     * checks and must be non-null.
     */
    private void showLifeStyle(UserProfileDetailBean detail) {

        if (detail != null) {
            String lifestyleStr = "";
            String dataDefaultStr = ViewUtils.getString(R.string.mustache_data_default_value);

            // Occupation opens the sentence when known; the "other" key and empty text are
            // skipped.
            String occupationKey = detail.getPersonalinfo().getOccupation();
            if (!TextUtils.isEmpty(occupationKey) && !mMustacheManager.getOccupation().isOther(occupationKey)) {
                String occupationStr = mMustacheManager.getOccupation().getData(occupationKey);
                if (!TextUtils.isEmpty(occupationStr) && !dataDefaultStr.equals(occupationStr)) {


                    // Student, model, retired, self-employed and teacher are shown as plain text;
                    // every other known occupation reads "Specializes in <text>".
                    boolean isNoSpecial = false;
                    if (mMustacheManager.getOccupation().isStudent(occupationKey))
                        isNoSpecial = true;
                    else if (mMustacheManager.getOccupation().isModel(occupationKey))
                        isNoSpecial = true;
                    else if (mMustacheManager.getOccupation().isRetired(occupationKey))
                        isNoSpecial = true;
                    else if (mMustacheManager.getOccupation().isSelfEmployed(occupationKey))
                        isNoSpecial = true;
                    else if (mMustacheManager.getOccupation().isTeacher(occupationKey))
                        isNoSpecial = true;


                    if (isNoSpecial) {
                        lifestyleStr += occupationStr;
                    } else {
                        lifestyleStr += "Specializes in " + occupationStr;
                    }
                }
            }

            // Income is included only when this flag is on; it has fixed phrases for average and
            // undisclosed, the raw text for heir and net-assets answers, and "Annual income
            // <text>" with a lowercased first letter for the rest.
            if (ViewUtils.getBoolean(R.bool.app_support_income)) {
                String annualIncomeKey = detail.getWorth().getIncome();
                if (!TextUtils.isEmpty(annualIncomeKey)) {
                    String annualIncomeStr = mMustacheManager.getIncome().getData(annualIncomeKey);
                    if (!TextUtils.isEmpty(annualIncomeStr) && !dataDefaultStr.equals(annualIncomeStr)) {
                        if (!TextUtils.isEmpty(lifestyleStr)) {
                            lifestyleStr += ", ";
                        }
                        if (mMustacheManager.getIncome().isAverage(annualIncomeKey)) {
                            lifestyleStr += "Average annual income";
                        } else if (mMustacheManager.getIncome().isNotToDisclose(annualIncomeKey)) {
                            lifestyleStr += "Prefers not to disclose annual income";
                        } else if (mMustacheManager.getIncome().isAnHeir(annualIncomeKey) || mMustacheManager.getIncome().isNetAssests(annualIncomeKey)) {
                            lifestyleStr += annualIncomeStr;
                        } else {
                            lifestyleStr += "Annual income " + StringUtils.firstLowcase(annualIncomeStr);
                        }
                    }
                }
            }


            // Net worth is gated the same way: the undisclosed key gets a fixed phrase, and other
            // answers read "Net worth <text>" with a lowercased first letter.
            if (ViewUtils.getBoolean(R.bool.app_support_net_worth)) {
                String netWorthKey = detail.getWorth().getNet_worth();
                if (!TextUtils.isEmpty(netWorthKey)) {
                    String netWorthStr = mMustacheManager.getNetWorth().getData(netWorthKey);
                    if (!TextUtils.isEmpty(netWorthStr) && !dataDefaultStr.equals(netWorthStr)) {

                        if (!TextUtils.isEmpty(lifestyleStr)) {
                            lifestyleStr += ", ";
                        }
                        if (mMustacheManager.getNetWorth().isPreferNotToDisclose(netWorthKey)) {
                            lifestyleStr += "Prefers not to disclose net worth";
                        } else {
                            lifestyleStr += "Net worth " + StringUtils.firstLowcase(netWorthStr);
                        }
                    }
                }
            }

            // Car ownership is included only when this flag is on; the lookup is asked to exclude
            // the brand list's "other" key, and an empty result adds nothing, otherwise "Has
            // <text>".
            if (ViewUtils.getBoolean(R.bool.app_need_car_owner)) {
                String carKey = detail.getOther().getCar_owner();
                String carStr =
                        mMustacheManager.getCarBrand().getDataShowExcludeKey(carKey, mMustacheManager.getCarBrand().getOtherKey());
                if (!TextUtils.isEmpty(carStr)) {
                    if (!TextUtils.isEmpty(lifestyleStr)) {
                        lifestyleStr += ", ";
                    }
                    lifestyleStr += "Has " + carStr;
                }
            }

            // Drinking and smoking map their four known answers to fixed phrases such as "Drinks
            // socially"; any other known answer falls back to the lookup text.
            String drinkingKey = detail.getLifestyle().getDrinking();
            if (!TextUtils.isEmpty(drinkingKey)) {
                String drinkingStr = mMustacheManager.getDrinking().getData(drinkingKey);
                if (!TextUtils.isEmpty(drinkingStr) && !dataDefaultStr.equals(drinkingStr)) {

                    if (!TextUtils.isEmpty(lifestyleStr)) {
                        lifestyleStr += ", ";
                    }

                    if (mMustacheManager.getDrinking().isTryToQuit(drinkingKey)) {
                        lifestyleStr += "Trying to quit drinking";
                    } else if (mMustacheManager.getDrinking().isDontDrink(drinkingKey)) {
                        lifestyleStr += "Doesn't drink";
                    } else if (mMustacheManager.getDrinking().isDrinkSocially(drinkingKey)) {
                        lifestyleStr += "Drinks socially";
                    } else if (mMustacheManager.getDrinking().isDrinkRegularly(drinkingKey)) {
                        lifestyleStr += "Drinks regularly";
                    } else {
                        lifestyleStr += drinkingStr;
                    }
                }
            }

            String smokingKey = detail.getLifestyle().getSmoking();
            if (!TextUtils.isEmpty(smokingKey)) {
                String smokingStr = mMustacheManager.getSmoking().getData(smokingKey);
                if (!TextUtils.isEmpty(smokingStr) && !dataDefaultStr.equals(smokingStr)) {

                    if (!TextUtils.isEmpty(lifestyleStr)) {
                        lifestyleStr += ", ";
                    }

                    if (mMustacheManager.getSmoking().isTryToQuit(smokingKey)) {
                        lifestyleStr += "Trying to quit smoking";
                    } else if (mMustacheManager.getSmoking().isDontSmoke(smokingKey)) {
                        lifestyleStr += "Doesn't smoke";
                    } else if (mMustacheManager.getSmoking().isSmokeSocially(smokingKey)) {
                        lifestyleStr += "Smokes socially";
                    } else if (mMustacheManager.getSmoking().isSmokeRegularly(smokingKey)) {
                        lifestyleStr += "Smokes regularly";
                    } else {
                        lifestyleStr += smokingStr;
                    }

                }
            }

            // Music is read from a field rather than a getter, and Integer.parseInt throws
            // NumberFormatException on a non-numeric key.
            String music = detail.getPersonalinfo().enjoy_music;
            if (!TextUtils.isEmpty(music)) {
                // The lookup joins the selected genres into one line, which is placed into "Likes
                // <genres> Musics".
                String musicStr = mMustacheManager.getMusic().getAllMustacheDataSingleLine(Integer.parseInt(music), ";", "");
                if (!TextUtils.isEmpty(musicStr) && !dataDefaultStr.equals(musicStr)) {

                    if (!TextUtils.isEmpty(lifestyleStr)) {
                        lifestyleStr += ", ";
                    }
                    lifestyleStr += "Likes " + musicStr + " Musics";
                }
            }


            // Children answers are included only when the flag is on; each known key has its own
            // phrase, and unmatched keys use the lookup text.
            if (ViewUtils.getBoolean(R.bool.app_support_have_children)) {
                String onHaveChildren = detail.getLifestyle().getHave_children();
                if (!TextUtils.isEmpty(onHaveChildren)) {
                    String haveChildrenStr = mMustacheManager.getHaveChildren().getData(onHaveChildren);
                    if (!TextUtils.isEmpty(haveChildrenStr) && !dataDefaultStr.equals(haveChildrenStr)) {

                        if (!TextUtils.isEmpty(lifestyleStr)) {
                            lifestyleStr += ", ";
                        }

                        if (mMustacheManager.getHaveChildren().isNo(onHaveChildren)) {
                            lifestyleStr += "Doesn't have children";
                        } else if (mMustacheManager.getHaveChildren().isNoButPartenerHave(onHaveChildren)) {
                            lifestyleStr += "Doesn't have child, but fine if my partner has children";
                        } else if (mMustacheManager.getHaveChildren().isHaveOne(onHaveChildren)) {
                            lifestyleStr += "Has one child";
                        } else if (mMustacheManager.getHaveChildren().isHaveAdult(onHaveChildren)) {
                            lifestyleStr += "Has adult (or grown) children";
                        } else if (mMustacheManager.getHaveChildren().isWantMore(onHaveChildren)) {
                            lifestyleStr += "Has children, and wants more";
                        } else if (mMustacheManager.getHaveChildren().isYesLiveAtHome(onHaveChildren)) {
                            lifestyleStr += "Has children, and they live at home";
                        } else if (mMustacheManager.getHaveChildren().isYesLiveAwayHome(onHaveChildren)) {
                            lifestyleStr += "Has children, and they live away from home";
                        } else if (mMustacheManager.getHaveChildren().isYesLiveAtHomeSomeTimes(onHaveChildren)) {
                            lifestyleStr += "Has children, and they live at home sometimes";
                        } else {
                            lifestyleStr += haveChildrenStr;
                        }
                    }
                }
            }

            // Wanting children is gated the same way, with four fixed phrases and the lookup text
            // as fallback.
            if (ViewUtils.getBoolean(R.bool.app_support_want_children)) {
                String wantChildren = detail.getLifestyle().getWant_children();
                if (!TextUtils.isEmpty(wantChildren)) {
                    String wantChildrenStr = mMustacheManager.getWantChildren().getData(wantChildren);
                    if (!TextUtils.isEmpty(wantChildrenStr) && !dataDefaultStr.equals(wantChildrenStr)) {

                        if (!TextUtils.isEmpty(lifestyleStr)) {
                            lifestyleStr += ", ";
                        }

                        if (mMustacheManager.getWantChildren().isUndecided(wantChildren)) {
                            lifestyleStr += "Undecided if wants children";
                        } else if (mMustacheManager.getWantChildren().isYes(wantChildren)) {
                            lifestyleStr += "Wants children";
                        } else if (mMustacheManager.getWantChildren().isNo(wantChildren)) {
                            lifestyleStr += "Doesn't want children";
                        } else if (mMustacheManager.getWantChildren().isNoButParerHave(wantChildren)) {
                            lifestyleStr += "Doesn't want children, but fine if my partner has children";
                        } else {
                            lifestyleStr += wantChildrenStr;
                        }
                    }

                }
            }

            // Pets are always included when answered; seven known keys have fixed phrases, and
            // others use the lookup text.
            String pets = detail.getLifestyle().getHave_pets();
            if (!TextUtils.isEmpty(pets)) {
                String petsStr = mMustacheManager.getHavePets().getData(pets);
                if (!TextUtils.isEmpty(petsStr) && !dataDefaultStr.equals(petsStr)) {

                    if (!TextUtils.isEmpty(lifestyleStr)) {
                        lifestyleStr += ", ";
                    }

                    if (mMustacheManager.getHavePets().isNo(pets)) {
                        lifestyleStr += "Doesn't have pets";
                    } else if (mMustacheManager.getHavePets().isNoButWant(pets)) {
                        lifestyleStr += "Doesn't have pets but wants";
                    } else if (mMustacheManager.getHavePets().isNoAndDontWant(pets)) {
                        lifestyleStr += "Doesn't have pets, and doesn't want";
                    } else if (mMustacheManager.getHavePets().isNoAllergic(pets)) {
                        lifestyleStr += "Doesn't have pets, allergic to pets";
                    } else if (mMustacheManager.getHavePets().isHaveOne(pets)) {
                        lifestyleStr += "Has one pet";
                    } else if (mMustacheManager.getHavePets().isHaveFew(pets)) {
                        lifestyleStr += "Has a few pets";
                    } else if (mMustacheManager.getHavePets().isYesWantMore(pets)) {
                        lifestyleStr += "Has pets, and wants more";
                    } else {
                        lifestyleStr += petsStr;
                    }
                }
            }

            // Example: occupation teacher, drinks socially, no pets gives "<teacher text>, Drinks
            // socially, Doesn't have pets"; an empty result hides the lifestyle row.
            if (!TextUtils.isEmpty(lifestyleStr)) {
                tvLifeStyle.setText(lifestyleStr);
                lnlLifestyle.setVisibility(View.VISIBLE);
            } else {
                lnlLifestyle.setVisibility(View.GONE);
            }

        }
    }

    /**
     * The click handler is wired by annotation to the root view id and only reacts to that id.
     */
    @OnClickEvent(ids = "lnlRootView")
    public void onClick(View v) {

        // Drops rapid repeat taps, which would otherwise start the edit screen twice, and ignores
        // clicks when no context is available.
        if (ViewUtils.isFastClick() || mContext == null) {
            return;
        }
        int id = v.getId();

        // Only owners can edit; the whole profile bean is passed as a Serializable extra under
        // "user_profile", so it must be serializable.
        if (id == R.id.lnlRootView && isOwnProfile) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("user_profile", userProfileBean);
            ActivityUtils.getInstance().switchActivity(mContext, DetailsEditActivity.class, bundle);
        }
    }

    /**
     * Redraws from fresh beans: about refreshes the living-with section, and detail refreshes the
     * card, background and lifestyle. A null argument leaves its sections and the stored bean
     * unchanged. userProfileBean must already be non-null, since both branches write into it.
     */
    public void changeProfileShow(UserProfileDetailBean detail, UserProfileAboutBean about) {

        String distanceKey = "";

        if (about != null) {
            showLivingWith(about.getDisability(), about.getPositive_for());
            userProfileBean.setAbout(about);

            distanceKey = about.getDistance();
        }

        if (detail != null) {
            showCard(detail);
            showBackground(detail, distanceKey);
            showLifeStyle(detail);
            // Stored after drawing so that later updateMyProfile calls edit this new detail bean.
            userProfileBean.setDetail(detail);
        }
    }

    /**
     * Applies one answer edited by the owner: the event's action names the question and its
     * content holds the new key. Each question writes into the nested detail bean and redraws only
     * its own section. getDetail() and the sub-object for that question must be non-null, and
     * event.action must be non-null.
     */
    public void updateMyProfile(UpdateMyProfileEvent event) {
        // Edits from other viewers' pages or before the bean is set are ignored.
        if (isOwnProfile && (userProfileBean != null)) {

            String distanceKey = "";
            if (userProfileBean.getAbout() != null) {
                distanceKey = userProfileBean.getAbout().getDistance();
            }

            // Card fields (height, eyes, hair, body) redraw only the appearance sentence.
            if (event.action.equals(QuestionManager.Question.Height.toString())) {
                userProfileBean.getDetail().getBasics().setHeight(event.content);
                showCard(userProfileBean.getDetail());
            }
            if (event.action.equals(QuestionManager.Question.Ethnicity.toString())) {
                userProfileBean.getDetail().getBasics().setEthnicity(event.content);
                showBackground(userProfileBean.getDetail(), distanceKey);
            }
            if (event.action.equals(QuestionManager.Question.Eyes.toString())) {
                userProfileBean.getDetail().getBasics().setEyes_color(event.content);
                showCard(userProfileBean.getDetail());
            }
            if (event.action.equals(QuestionManager.Question.Hair.toString())) {
                userProfileBean.getDetail().getBasics().setHair_color(event.content);
                showCard(userProfileBean.getDetail());
            }
            if (event.action.equals(QuestionManager.Question.Body.toString())) {
                userProfileBean.getDetail().getBasics().setBody_type(event.content);
                showCard(userProfileBean.getDetail());
            }

            // Lifestyle fields redraw the whole lifestyle sentence from the updated bean, so the
            // other lifestyle answers are rebuilt unchanged.
            if (event.action.equals(QuestionManager.Question.Smoker.toString())) {
                userProfileBean.getDetail().getLifestyle().setSmoking(event.content);
                showLifeStyle(userProfileBean.getDetail());
            }
            if (event.action.equals(QuestionManager.Question.Drinker.toString())) {
                userProfileBean.getDetail().getLifestyle().setDrinking(event.content);
                showLifeStyle(userProfileBean.getDetail());
            }
            if (event.action.equals(QuestionManager.Question.HaveChildren.toString())) {
                userProfileBean.getDetail().getLifestyle().setHave_children(event.content);
                showLifeStyle(userProfileBean.getDetail());
            }
            if (event.action.equals(QuestionManager.Question.WantChildren.toString())) {
                userProfileBean.getDetail().getLifestyle().setWant_children(event.content);
                showLifeStyle(userProfileBean.getDetail());
            }
            if (event.action.equals(QuestionManager.Question.Pets.toString())) {
                userProfileBean.getDetail().getLifestyle().setHave_pets(event.content);
                showLifeStyle(userProfileBean.getDetail());
            }
            // Background fields pass the current distance along with the updated detail.
            if (event.action.equals(QuestionManager.Question.Language.toString())) {
                userProfileBean.getDetail().getPersonalinfo().setLanguage(event.content);
                showBackground(userProfileBean.getDetail(), distanceKey);
            }
            if (event.action.equals(QuestionManager.Question.Education.toString())) {
                userProfileBean.getDetail().getPersonalinfo().setEducation(event.content);
                showBackground(userProfileBean.getDetail(), distanceKey);
            }
            if (event.action.equals(QuestionManager.Question.Occupation.toString())) {
                userProfileBean.getDetail().getPersonalinfo().setOccupation(event.content);
                showLifeStyle(userProfileBean.getDetail());
            }
            if (event.action.equals(QuestionManager.Question.Religion.toString())) {
                userProfileBean.getDetail().getPersonalinfo().setReligion(event.content);
                showBackground(userProfileBean.getDetail(), distanceKey);
            }
            if (event.action.equals(QuestionManager.Question.PoliticalBeliefs.toString())) {
                userProfileBean.getDetail().getPersonalinfo().setPolitical(event.content);
                showBackground(userProfileBean.getDetail(), distanceKey);
            }


            // A missing about block leaves the distance unset.
            // The background section does not display distance.
            if (event.action.equals(QuestionManager.Question.Distance.toString())) {
                if (userProfileBean.getAbout() != null) {
                    userProfileBean.getAbout().setDistance(event.content);
                    distanceKey = userProfileBean.getAbout().getDistance();
                }
                showBackground(userProfileBean.getDetail(), distanceKey);
            }

            // Income changes redraw the lifestyle row, which still shows income only when
            // app_support_income is set.
            if (event.action.equals(QuestionManager.Question.Income.toString())) {
                userProfileBean.getDetail().getWorth().setIncome(event.content);
                showLifeStyle(userProfileBean.getDetail());
            }

        }

    }
}
