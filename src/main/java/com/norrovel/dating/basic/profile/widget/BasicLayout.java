/*
 * Shows the basic text sections of a dating profile (headline, about me, about my match, first
 * date ideas, experience, hobbies), a one-line "looking for" summary and a question prompt, and
 * lets the owner edit them. Edits go through an EditDialog, are sent with
 * RestClient.updateProfile, and on success come back as a ProfileBasicEvent that EditMyProfile
 * writes into the rows and the shared userProfileBean. EventBus handlers reload or patch that bean
 * and re-run initData or initSeekingData. initUI must run after the views are bound, and
 * cancelEdit undoes its registration and cancels pending saves.
 */
package com.norrovel.dating.basic.profile.widget;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.norrovel.dating.basic.R;
import com.norrovel.dating.basic.profile.dialog.EditDialog;
import com.norrovel.dating.basic.profile.dialog.SeekingDialog;
import com.norrovel.dating.basic.profile.manager.QuestionManager;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.app.ToolbarActivity;
import com.norrovel.dating.lib.bean.BaseBean;
import com.norrovel.dating.lib.bean.profile.UserProfileAboutBean;
import com.norrovel.dating.lib.bean.profile.UserProfileBean;
import com.norrovel.dating.lib.bean.question.QuestionResBean;
import com.norrovel.dating.lib.dialog.CustomProgressDialog;
import com.norrovel.dating.lib.event.CompletedProfileEvent;
import com.norrovel.dating.lib.event.OnQuestionAnswerChangeEvent;
import com.norrovel.dating.lib.event.OnQuestionGotEvent;
import com.norrovel.dating.lib.event.ProfileBasicEvent;
import com.norrovel.dating.lib.event.RequestMyProfileSucessEvent;
import com.norrovel.dating.lib.event.UpdateLookForEvent;
import com.norrovel.dating.lib.event.UpdateMyProfileEvent;
import com.norrovel.dating.lib.http.CustomCallBack;
import com.norrovel.dating.lib.http.RestClient;
import com.norrovel.dating.lib.mustache.manager.MustacheManager;
import com.norrovel.dating.lib.utils.ActivityUtils;
import com.norrovel.dating.lib.utils.EventUtils;
import com.norrovel.dating.lib.utils.ProgressDialogUtil;
import com.norrovel.dating.lib.utils.ScreenUtils;
import com.norrovel.dating.lib.utils.StringUtils;
import com.norrovel.dating.lib.utils.ToastUtils;
import com.norrovel.dating.lib.utils.Utils;
import com.norrovel.dating.lib.utils.ViewUtils;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;
import com.norrovel.dating.lib.viewinject.annotation.OnClickEvent;
import com.norrovel.dating.lib.widget.BeautifulEditItem;
import com.norrovel.dating.lib.widget.SnackTopPopup;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;

/**
 * Only the own-profile instance stays registered on the EventBus; instances showing other users
 * unregister in the constructor and never register in initUI.
 */
public class BasicLayout extends BaseLayout {
    /**
     * Passed to the "Question" page in onClickEvent; set by initData, onNewQuestionGot and
     * onAnswerQuestion.
     */
    private boolean isAllQuestionAnswered = false;
    /**
     * Each field holds the most recent request for one section, so cancelEdit can cancel it; a new
     * save for the same section overwrites the reference.
     */
    private Call headlineCall, aboutMeCall, myMatchCall, dateIdeasCall, experienceCall, hobbiesCall;
    /**
     * Set by openLoadingDialog and cleared by closeLoadingDialog, which makes repeated close calls
     * do nothing.
     */
    private CustomProgressDialog mLoadingDialog = null;
    /**
     * Handed to SeekingDialog when the looking-for row is tapped; it has to be assigned from
     * outside before that tap.
     */
    public FragmentManager mFragmentManager;

    @BindViewById
    private BeautifulEditItem beiHeadLine, beiAboutMe, beiAboutMatch, beiFirstDateIdeas, beiExperience, beiHobbies, beiLookingFor, betQuestion;

    /**
     * Exposed through getScrollTag for callers that need a view inside this layout.
     */
    @BindViewById
    private View vScrollTag;

    /**
     * Shared lookup tables that turn stored gender, looking-for and distance keys into display
     * text in initSeekingData.
     */
    private MustacheManager mMustacheManager = MustacheManager.getInstance();

    /**
     * Runs BaseLayout's constructor first, so isOwnProfile is already known when the unregister
     * check runs.
     */
    public BasicLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // isOwnProfile was set by the parent constructor.
        if (!isOwnProfile) {
            EventBus.getDefault().unregister(this);
        }
    }

    public BasicLayout(@NonNull Context context) {
        this(context, null);
    }

    public BasicLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected View getLayoutView() {
        // Inflated with no parent and attachToRoot false, so the view is returned detached and the
        // root's XML layout params are not applied here.
        return LayoutInflater.from(mContext).inflate(R.layout.layout_profile_basic, null, false);
    }

    @Override
    public void initUI() {
        // For another user's profile the editable text rows are hidden, but the looking-for row
        // stays visible and only loses editing; the question row is not touched here.
        if (!isOwnProfile) {
            beiHeadLine.setEditAble(false);
            beiHeadLine.setVisibility(GONE);
            beiAboutMe.setEditAble(false);
            beiAboutMe.setVisibility(GONE);
            beiAboutMatch.setEditAble(false);
            beiAboutMatch.setVisibility(GONE);
            beiFirstDateIdeas.setEditAble(false);
            beiFirstDateIdeas.setVisibility(GONE);
            beiHobbies.setEditAble(false);
            beiHobbies.setVisibility(GONE);
            beiExperience.setEditAble(false);
            beiExperience.setVisibility(GONE);
            beiLookingFor.setEditAble(false);
        } else {
            beiLookingFor.setEditAble(true);
            // Registering only on the own-profile path pairs with the unregister in cancelEdit.
            EventBus.getDefault().register(BasicLayout.this);
        }
    }

    public View getScrollTag() {
        return vScrollTag;
    }

    @Override
    public void initData() {
        // Without a bean or its about part there is nothing to show, and the question and seeking
        // rows are left as they were.
        if (userProfileBean == null || userProfileBean.getAbout() == null) return;

        UserProfileAboutBean aboutBean = userProfileBean.getAbout();

        showBasicItem(beiHeadLine, R.string.Headline, aboutBean.getHeadline());
        showBasicItem(beiAboutMe, R.string.label_about_me, aboutBean.getAbout_me());
        showBasicItem(beiAboutMatch, R.string.About_my_match, aboutBean.getAbout_my_match());
        // A resource flag decides whether the first-date-ideas row exists at all; when off the row
        // is hidden instead of filled.
        if (ViewUtils.getBoolean(R.bool.app_support_first_date_idea)) {
            showBasicItem(beiFirstDateIdeas, R.string.label_first_date_ideas, aboutBean.getFirstidea());
        } else {
            beiFirstDateIdeas.setVisibility(GONE);
        }
        showBasicItem(beiHobbies, R.string.label_hobbies, aboutBean.getMy_hobby());
        if (ViewUtils.getBoolean(R.bool.app_support_experience)) {
            String experience= "";
            // Experience is read from detail.other, not from the about part, and falls back to an
            // empty string when any link in that chain is null.
            if(userProfileBean.getDetail()!=null&&userProfileBean.getDetail().getOther()!=null&&!TextUtils.isEmpty(userProfileBean.getDetail().getOther().getLearned_from_experience())){
                experience= userProfileBean.getDetail().getOther().getLearned_from_experience();
            }
            showBasicItem(beiExperience,R.string.label_profile_experience, experience);
        } else {
            beiExperience.setVisibility(GONE);
        }
        // false keeps this a display-only pass: the seeking values are read from the bean without
        // being copied back into userProfileBean.
        initSeekingData(userProfileBean,false);

        // The question row is filled only for the owner and only when a question text exists;
        // otherwise its visibility stays as the layout left it.
        if(isOwnProfile && userProfileBean.question!=null && !TextUtils.isEmpty(userProfileBean.question.question)){
            betQuestion.setVisibility(VISIBLE);
            betQuestion.setTitle(R.string.question_title);
            betQuestion.showOrHideArrow(true);
            betQuestion.setEditAble(false);
            String question = userProfileBean.question.question;

            // No selected answer means the question is still open, so its text is shown with a
            // trailing "?" added when missing; for example "Favorite food" becomes "Favorite
            // food?".
            if (TextUtils.isEmpty(userProfileBean.question.selectedAnswerId)){
                betQuestion.setContent(question.endsWith("?") ? question : question +"?");
                isAllQuestionAnswered = false;
            } else {
                isAllQuestionAnswered = true;
                betQuestion.setContent(ViewUtils.getString(R.string.question_all_unanswered));
            }

            String questionCnt = userProfileBean.getAnswer_question_cnt();
            // The answer count label is set only for a non-empty count other than "0"; a count of
            // "0" leaves any previous label in place.
            if(!TextUtils.isEmpty(questionCnt) && !"0".equals(questionCnt) && mContext!=null){
                betQuestion.setLabelWords(ViewUtils.getString(R.string.user_answers,questionCnt));
            }
        }
    }

    @OnClickEvent(ids = {"beiHeadLine", "beiAboutMe", "beiAboutMatch", "beiFirstDateIdeas", "beiExperience", "beiHobbies", "beiLookingFor", "betQuestion"})
    public void onClickEvent(View view) {
        // Taps on another user's profile do nothing, and ViewUtils.isFastClick drops taps that
        // come too quickly after the last one.
        if (!isOwnProfile) return;
        if (ViewUtils.isFastClick()) return;
        // R.id values are not constants in a library module, so no switch here
        int id = view.getId();
        if (id == R.id.beiHeadLine) {
            doEditHeadLine();
        } else if (id == R.id.beiAboutMe) {
            doEditAboutMe();
        } else if (id == R.id.beiAboutMatch) {
            doEditMyMatch();
        } else if (id == R.id.beiFirstDateIdeas) {
            doEditDateIdeas();
        } else if (id == R.id.beiExperience) {
            doEditExperience();
        } else if (id == R.id.beiHobbies) {
            doEditHobbies();
        } else if (id == R.id.beiLookingFor) {
            // The dialog works on the current bean; after it reports new data, the row is redrawn
            // from the returned bean and a "looking_for" UpdateMyProfileEvent is posted, the
            // action that updateMyProfile matches.
            SeekingDialog dialog = new SeekingDialog(mContext, userProfileBean);
            dialog.mFragmentManager = mFragmentManager;
            dialog.mOnDataSoughtListener = new SeekingDialog.OnDataSoughtListener() {
                @Override
                public void onDataSought(UserProfileBean mUserProfileBean) {
                    initSeekingData(mUserProfileBean,false);

                    UpdateMyProfileEvent profileEvent= new UpdateMyProfileEvent("looking_for", "");
                    EventUtils.post(profileEvent);
                }
            };
            dialog.show();
        } else if (id == R.id.betQuestion) {
            // The Question page reads "is_all_question_answered" from this bundle to know whether
            // an open question is waiting.
            Bundle bundle = new Bundle();
            bundle.putBoolean("is_all_question_answered",isAllQuestionAnswered);
            ActivityUtils.getInstance().openPage(mContext,"Question",bundle);
        }
    }

    /**
     * A non-null question bean means a new open question, so the flag is cleared and its text
     * shown with a trailing "?"; a null bean means none is left.
     */
    public void onNewQuestionGot(OnQuestionGotEvent event){
        if(!isOwnProfile || event==null)
            return;

        if(event.mQuestionResBean!=null){
            isAllQuestionAnswered = false;
            QuestionResBean mQuestionResBean = event.mQuestionResBean;
            betQuestion.setContent(mQuestionResBean.question.endsWith("?") ? mQuestionResBean.question : mQuestionResBean.question +"?");
        } else {
            isAllQuestionAnswered = true;
            betQuestion.setContent(ViewUtils.getString(R.string.question_all_unanswered));
        }
    }

    /**
     * Moves the stored answer count by one and writes it back as a string. For example "3" with
     * isAnswered true becomes "4"; "1" with isAnswered false becomes 0, which clears the label and
     * sets the flag. A null or non-numeric count makes parseInt throw, which is caught and
     * printed, leaving the bean and view unchanged.
     */
    public void onAnswerQuestion(OnQuestionAnswerChangeEvent event){
        if(!isOwnProfile || event==null)
            return;
        try {
            String answerCount = userProfileBean.getAnswer_question_cnt();
            int count = Integer.parseInt(answerCount);
            if(!event.isAnswered){
                --count;
            } else {
                ++count;
            }

            userProfileBean.setAnswer_question_cnt(""+(count));
            if(count<=0){
                isAllQuestionAnswered = true;
                betQuestion.setLabelWords("");
            } else {
                isAllQuestionAnswered = false;
                betQuestion.setLabelWords(ViewUtils.getString(R.string.user_answers,""+count));
            }

        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * All six edit methods follow this path: prefill the dialog, and on OK hide the keyboard, show
     * the loading dialog, trim the text, send one profile field, and on success close the dialog
     * and post a ProfileBasicEvent of the type that EditMyProfile applies.
     */
    private void doEditHeadLine() {
        final EditDialog editDialog = new EditDialog(mContext);
        editDialog.setTitle(R.string.label_headline);
        // The headline is capped at 120 letters in the dialog, against 2000 for the longer text
        // sections.
        editDialog.setLetterMaxCount(120);
        String temp = userProfileBean.getAbout().getHeadline();
        if (!TextUtils.isEmpty(temp))
            editDialog.setContent(userProfileBean.getAbout().getHeadline());
        editDialog.setHint(R.string.tips_complete_profile_headline);
        editDialog.setOKOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ScreenUtils.hideSoftKeyboardIfShow(editDialog);
                openLoadingDialog();
                // The cleaned text is captured as a final so the success event carries exactly
                // what was sent, not what the dialog holds later.
                final String content = StringUtils.deleteUselessEnter(editDialog.getContent().trim());
                // The headline is sent under the field key "title"; the reference is kept for
                // cancelEdit.
                headlineCall = RestClient.updateProfile("title", content);
                headlineCall.enqueue(new CustomCallBack<UserProfileBean>() {
                    @Override
                    public void onSuccess(Call<UserProfileBean> call, UserProfileBean response) {
                        Utils.cancelDialog(editDialog);
                        EventUtils.post(new ProfileBasicEvent(ProfileBasicEvent.ProfileBasicEnum.HeadLine, content));
                        closeLoadingDialog();
                    }

                    @Override
                    public void onFailure(Call<UserProfileBean> call, Throwable t) {
                        // The cast to ToolbarActivity requires mContext to be one; any other
                        // context makes it throw ClassCastException here.
                        super.onFailure(call, t);
                        ToolbarActivity activity = (ToolbarActivity) mContext;
                        SnackTopPopup popup = new SnackTopPopup(activity, ViewUtils.getString(R.string.network_offline));
                        // Anchoring the popup to the dialog's head places the offline message over
                        // the still-open edit dialog, so the typed text is kept for a retry.
                        popup.showAsDropDown(editDialog.getDilogHead());
                        closeLoadingDialog();
                    }

                    @Override
                    public void onFinish(Call<UserProfileBean> call) {
                        super.onFinish(call);
                        closeLoadingDialog();
                    }

                    @Override
                    public void onError(BaseBean errorBean) {
                        // On a server-side error the headline dialog is closed along with the
                        // toast, while the other editors keep their dialog open.
                        ToastUtils.textToast(App.getInstance(), "\"Headline\" is incorrect.");
                        Utils.cancelDialog(editDialog);
                        closeLoadingDialog();
                    }
                });
            }
        });
        editDialog.show();
    }

    private void doEditAboutMe() {
        final EditDialog editDialog = new EditDialog(mContext);
        editDialog.setTitle(R.string.label_about_me);
        editDialog.setLetterMaxCount(2000);
        // The saved text is copied into the dialog only when it is neither empty nor null.
        if (!"".equals(userProfileBean.getAbout().getAbout_me()) &&
                null != userProfileBean.getAbout().getAbout_me())
            editDialog.setContent(userProfileBean.getAbout().getAbout_me());
        editDialog.setHint(R.string.tips_complete_profile_about_me);
        editDialog.setOKOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ScreenUtils.hideSoftKeyboardIfShow(editDialog);
                openLoadingDialog();
                final String content = StringUtils.deleteUselessEnter(editDialog.getContent().trim());
                // About me is sent under the field key "about".
                aboutMeCall = RestClient.updateProfile("about", content);
                aboutMeCall.enqueue(new CustomCallBack<UserProfileBean>() {
                    @Override
                    public void onSuccess(Call<UserProfileBean> call, UserProfileBean response) {
                        Utils.cancelDialog(editDialog);
                        EventUtils.post(new ProfileBasicEvent(ProfileBasicEvent.ProfileBasicEnum.AboutMe, content));
                        closeLoadingDialog();
                    }

                    @Override
                    public void onFailure(Call<UserProfileBean> call, Throwable t) {
                        super.onFailure(call, t);
                        ToolbarActivity activity = (ToolbarActivity) mContext;
                        SnackTopPopup popup = new SnackTopPopup(activity, ViewUtils.getString(R.string.network_offline));
                        popup.showAsDropDown(editDialog.getDilogHead());
                        closeLoadingDialog();
                    }

                    @Override
                    public void onFinish(Call<UserProfileBean> call) {
                        super.onFinish(call);
                        closeLoadingDialog();
                    }

                    @Override
                    public void onError(BaseBean errorBean) {
                        // The edit dialog stays open after the toast, so the user can change the
                        // text and press OK again.
                        ToastUtils.textToast(App.getInstance(), "\"About me\" is incorrect.");
                        closeLoadingDialog();
                    }
                });
            }
        });
        editDialog.show();
    }

    /**
     * Same flow as doEditAboutMe with the key "match_about"; with no onFinish override the loading
     * dialog is closed in each result branch.
     */
    private void doEditMyMatch() {
        final EditDialog editDialog = new EditDialog(mContext);
        editDialog.setTitle(R.string.About_my_match);
        editDialog.setLetterMaxCount(2000);
        if (!"".equals(userProfileBean.getAbout().getAbout_my_match()) &&
                null != userProfileBean.getAbout().getAbout_my_match())
            editDialog.setContent(userProfileBean.getAbout().getAbout_my_match());
        editDialog.setHint(R.string.tips_complete_profile_match);
        editDialog.setOKOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ScreenUtils.hideSoftKeyboardIfShow(editDialog);
                openLoadingDialog();
                final String content = StringUtils.deleteUselessEnter(editDialog.getContent().trim());
                myMatchCall = RestClient.updateProfile("match_about", content);
                myMatchCall.enqueue(new CustomCallBack<UserProfileBean>() {
                    @Override
                    public void onSuccess(Call<UserProfileBean> call, UserProfileBean response) {
                        editDialog.cancel();
                        EventUtils.post(new ProfileBasicEvent(ProfileBasicEvent.ProfileBasicEnum.AboutMatch, content));
                        closeLoadingDialog();
                    }

                    @Override
                    public void onError(BaseBean errorBean) {
                        ToastUtils.textToast(App.getInstance(), "\"About my match\" is incorrect.");
                        closeLoadingDialog();
                    }

                    @Override
                    public void onFailure(Call<UserProfileBean> call, Throwable t) {
                        super.onFailure(call, t);
                        ToolbarActivity activity = (ToolbarActivity) mContext;
                        SnackTopPopup popup = new SnackTopPopup(activity, ViewUtils.getString(R.string.network_offline));
                        popup.showAsDropDown(editDialog.getDilogHead());
                        closeLoadingDialog();
                    }
                });
            }
        });
        editDialog.show();
    }

    /**
     * No letter cap is set for this dialog, and the text is sent under the key "perfect_date".
     */
    private void doEditDateIdeas() {
        final EditDialog editDialog = new EditDialog(mContext);
        editDialog.setTitle(R.string.label_first_date_ideas);
        if (!"".equals(userProfileBean.getAbout().getFirstidea()) &&
                null != userProfileBean.getAbout().getFirstidea())
            editDialog.setContent(userProfileBean.getAbout().getFirstidea());
        editDialog.setHint(R.string.hint_first_date_ideas);
        editDialog.setOKOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ScreenUtils.hideSoftKeyboardIfShow(editDialog);
                // An empty entry puts the row's hint back right away; the empty string is still
                // sent to the server.
                if (TextUtils.isEmpty(editDialog.getContent())) {
                    beiFirstDateIdeas.setHint(R.string.hint_first_date_ideas);
                }
                openLoadingDialog();
                final String content = StringUtils.deleteUselessEnter(editDialog.getContent().trim());
                dateIdeasCall = RestClient.updateProfile("perfect_date", content);
                dateIdeasCall.enqueue(new CustomCallBack<UserProfileBean>() {
                    @Override
                    public void onSuccess(Call<UserProfileBean> call, UserProfileBean response) {
                        editDialog.cancel();
                        EventUtils.post(new ProfileBasicEvent(ProfileBasicEvent.ProfileBasicEnum.FirstIdeas, content));
                        closeLoadingDialog();
                    }

                    @Override
                    public void onError(BaseBean errorBean) {
                        ToastUtils.textToast(App.getInstance(), "\"First date ideas\" is incorrect.");
                        // Besides the fixed toast, the server's own message is shown when it has
                        // one.
                        if (!TextUtils.isEmpty(errorBean.getErrmsg()))
                            ToastUtils.textToast(mContext, errorBean.getErrmsg());
                        closeLoadingDialog();
                    }

                    @Override
                    public void onFailure(Call<UserProfileBean> call, Throwable t) {
                        super.onFailure(call, t);
                        ToolbarActivity activity = (ToolbarActivity) mContext;
                        SnackTopPopup popup = new SnackTopPopup(activity, ViewUtils.getString(R.string.network_offline));
                        popup.showAsDropDown(editDialog.getDilogHead());
                        closeLoadingDialog();
                    }
                });
            }
        });
        editDialog.show();
    }

    /**
     * Reads the current value from detail.other with full null checks, since experience is not
     * part of the about bean.
     */
    private void doEditExperience(){
        final EditDialog editDialog = new EditDialog(mContext);
        editDialog.setTitle(R.string.label_profile_experience);
        if(userProfileBean!=null && userProfileBean.getDetail()!=null && userProfileBean.getDetail().getOther()!=null && !TextUtils.isEmpty(userProfileBean.getDetail().getOther().getLearned_from_experience())){
            editDialog.setContent(userProfileBean.getDetail().getOther().getLearned_from_experience());
        }
        editDialog.setHint(R.string.hint_profile_experience);
        editDialog.setOKOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ScreenUtils.hideSoftKeyboardIfShow(editDialog);
                if (TextUtils.isEmpty(editDialog.getContent())) {
                    beiExperience.setHint(R.string.hint_profile_experience);
                }
                openLoadingDialog();
                final String content = StringUtils.deleteUselessEnter(editDialog.getContent().trim());
                // Experience is sent under the key "learned_from_experience".
                experienceCall = RestClient.updateProfile("learned_from_experience", content);
                experienceCall.enqueue(new CustomCallBack<UserProfileBean>() {
                    @Override
                    public void onSuccess(Call<UserProfileBean> call, UserProfileBean response) {
                        editDialog.cancel();
                        EventUtils.post(new ProfileBasicEvent(ProfileBasicEvent.ProfileBasicEnum.Experience, content));
                        closeLoadingDialog();
                    }

                    @Override
                    public void onError(BaseBean errorBean) {
                        ToastUtils.textToast(App.getInstance(), "\"Experience with my condition\" is incorrect.");
                        closeLoadingDialog();
                    }

                    @Override
                    public void onFailure(Call<UserProfileBean> call, Throwable t) {
                        super.onFailure(call, t);
                        ToolbarActivity activity = (ToolbarActivity) mContext;
                        SnackTopPopup popup = new SnackTopPopup(activity, ViewUtils.getString(R.string.network_offline));
                        popup.showAsDropDown(editDialog.getDilogHead());
                        closeLoadingDialog();
                    }
                });
            }
        });
        editDialog.show();
    }

    /**
     * Hobbies are sent under the key "my_hobby"; the hint is passed as a resolved string rather
     * than a resource id.
     */
    private void doEditHobbies() {
        final EditDialog editDialog = new EditDialog(mContext);
        editDialog.setTitle(R.string.label_hobbies);
        if (!TextUtils.isEmpty(userProfileBean.getAbout().getMy_hobby())) {
            editDialog.setContent(userProfileBean.getAbout().getMy_hobby());
        }
        editDialog.setHint(ViewUtils.getString(R.string.hint_profile_hobbies));
        editDialog.setOKOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ScreenUtils.hideSoftKeyboardIfShow(editDialog);
                // An empty entry clears the row's text before the request is sent, rather than
                // waiting for the success event.
                if (TextUtils.isEmpty(editDialog.getContent())) {
                    beiHobbies.setContent("");
                }
                openLoadingDialog();
                final String content = StringUtils.deleteUselessEnter(editDialog.getContent().trim());
                hobbiesCall = RestClient.updateProfile("my_hobby", content);
                hobbiesCall.enqueue(new CustomCallBack<UserProfileBean>() {
                    @Override
                    public void onSuccess(Call<UserProfileBean> call, UserProfileBean response) {
                        editDialog.cancel();
                        EventUtils.post(new ProfileBasicEvent(ProfileBasicEvent.ProfileBasicEnum.Hobbies, content));
                        closeLoadingDialog();
                    }

                    @Override
                    public void onError(BaseBean errorBean) {
                        // The toast names the field through the label_hobbies string, so it
                        // follows the app's wording for that label.
                        ToastUtils.textToast(App.getInstance(), "\"" + ViewUtils.getString(R.string.label_hobbies) + "\" is incorrect.");
                        if (!TextUtils.isEmpty(errorBean.getErrmsg()))
                            ToastUtils.textToast(mContext, errorBean.getErrmsg());
                        closeLoadingDialog();
                    }

                    @Override
                    public void onFailure(Call<UserProfileBean> call, Throwable t) {
                        super.onFailure(call, t);
                        ToolbarActivity activity = (ToolbarActivity) mContext;
                        SnackTopPopup popup = new SnackTopPopup(activity, ViewUtils.getString(R.string.network_offline));
                        popup.showAsDropDown(editDialog.getDilogHead());
                        closeLoadingDialog();
                    }
                });
            }
        });
        editDialog.show();
    }

    /**
     * A new dialog is created on each call through ProgressDialogUtil and kept in mLoadingDialog.
     */
    private void openLoadingDialog() {
        mLoadingDialog = ProgressDialogUtil.getCustomProgressDialog(mContext);
        mLoadingDialog.show();
    }

    private void closeLoadingDialog() {
        // The reference is dropped only after cancelling a showing dialog; a dialog that is no
        // longer showing keeps its reference.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.cancel();
            mLoadingDialog = null;
        }
    }

    /**
     * Stops event delivery for this layout and cancels each save request still held, so no
     * callback from a pending save keeps running against this layout after cancelEdit.
     */
    public void cancelEdit() {
        if (EventBus.getDefault().isRegistered(BasicLayout.this)) {
            EventBus.getDefault().unregister(BasicLayout.this);
        }
        if (headlineCall != null) {
            headlineCall.cancel();
        }
        if (aboutMeCall != null) {
            aboutMeCall.cancel();
        }
        if (myMatchCall != null) {
            myMatchCall.cancel();
        }
        if (dateIdeasCall != null) {
            dateIdeasCall.cancel();
        }
        if(experienceCall!=null){
            experienceCall.cancel();
        }
        if (hobbiesCall != null) {
            hobbiesCall.cancel();
        }

    }

    /**
     * Applies a saved edit to the view and the local bean. Other users' profiles are ignored. The
     * experience branch updates the bean only when detail and other exist.
     */
    public void EditMyProfile(ProfileBasicEvent event) {
        if (!isOwnProfile) return;
        // Every branch except Experience calls getAbout() without a check, so the bean and its
        // about part must be non-null when this runs.
        if (event.getBasicenum() == ProfileBasicEvent.ProfileBasicEnum.HeadLine) {
            beiHeadLine.setContent(event.getMessage());
            userProfileBean.getAbout().setHeadline(event.getMessage());
        } else if (event.getBasicenum() == ProfileBasicEvent.ProfileBasicEnum.AboutMe) {
            beiAboutMe.setContent(event.getMessage());
            userProfileBean.getAbout().setAbout_me(event.getMessage());
        } else if (event.getBasicenum() == ProfileBasicEvent.ProfileBasicEnum.AboutMatch) {
            beiAboutMatch.setContent(event.getMessage());
            userProfileBean.getAbout().setAbout_my_match(event.getMessage());
        } else if (event.getBasicenum() == ProfileBasicEvent.ProfileBasicEnum.FirstIdeas) {
            beiFirstDateIdeas.setContent(event.getMessage());
            userProfileBean.getAbout().setFirstidea(event.getMessage());
        } else if (event.getBasicenum() == ProfileBasicEvent.ProfileBasicEnum.Hobbies) {
            beiHobbies.setContent(event.getMessage());
            userProfileBean.getAbout().setMy_hobby(event.getMessage());
        }else if(event.getBasicenum()== ProfileBasicEvent.ProfileBasicEnum.Experience){
            beiExperience.setContent(event.getMessage());
            if (userProfileBean.getDetail() != null && userProfileBean.getDetail().getOther() != null) {
                userProfileBean.getDetail().getOther().setLearned_from_experience(event.getMessage());
            }
        }
    }

    /**
     * Reloads the full profile held by App.getUser_2() and redraws everything through initData.
     */
    @Subscribe
    public void completeProfile(CompletedProfileEvent event) {
        if (!isOwnProfile) return;
        userProfileBean = App.getUser_2().getComplete_profile_info();
        initData();
    }

    /**
     * Each action is compared separately against the toString of a QuestionManager.Question value,
     * so event.action must be non-null. Text actions patch both the row and the bean;
     * "looking_for" redraws the seeking row from the app-wide profile instead of the local bean.
     */
    public void updateMyProfile(UpdateMyProfileEvent event) {
        if (!isOwnProfile) return;
        if (event.action.equals(QuestionManager.Question.About.toString())) {
            beiAboutMe.setContent(event.content);
            userProfileBean.getAbout().setAbout_me(event.content);
        }
        if (event.action.equals(QuestionManager.Question.MatchAbout.toString())) {
            beiAboutMatch.setContent(event.content);
            userProfileBean.getAbout().setAbout_my_match(event.content);
        }
        if (event.action.equals(QuestionManager.Question.PerfectDate.toString())) {
            beiFirstDateIdeas.setContent(event.content);
            userProfileBean.getAbout().setFirstidea(event.content);
        }
        if (event.action.equals(QuestionManager.Question.Title.toString())) {
            beiHeadLine.setContent(event.content);
            userProfileBean.getAbout().setHeadline(event.content);
        }
        if (event.action.equals("looking_for")) {
            initSeekingData(App.getUser_2().getComplete_profile_info(), false);
        }

    }

    /**
     * Replaces the local bean with the one carried by the event, then redraws from it.
     */
    @Subscribe
    public void requestMyProfileSuccess(RequestMyProfileSucessEvent event) {
        if (!isOwnProfile) return;
        userProfileBean = event.userProfileBean;
        initData();
    }

    /**
     * Unlike the other handlers there is no own-profile check. true makes initSeekingData copy the
     * new seeking values into userProfileBean before the same "looking_for" event is posted.
     */
    @Subscribe
    public void updateLookingFor(UpdateLookForEvent event) {

        if (event != null && event.userProfileBean != null) {
            initSeekingData(event.userProfileBean, true);

            UpdateMyProfileEvent profileEvent = new UpdateMyProfileEvent("looking_for", "");
            EventUtils.post(profileEvent);
        }
    }

    /**
     * Builds the looking-for summary in the order gender, age, weight, looking-for, distance,
     * separated by ", ". With needChangeLocal true each value shown is also copied into
     * userProfileBean; with false only the text is built, although some branches still rewrite
     * fields of upb itself.
     */
    private void initSeekingData(UserProfileBean upb, boolean needChangeLocal) {
        StringBuilder strLookingFor = new StringBuilder();
        // A missing gender shows the No_preference text and stores "0" in the passed bean in any
        // case, and also in userProfileBean when needChangeLocal is true.
        if ((upb != null && upb.getAbout() != null && upb.getAbout().getMatch_gender() != null)) {
            if(needChangeLocal){
                userProfileBean.getAbout().setMatch_gender(upb.getAbout().getMatch_gender());
            }
            strLookingFor.append(mMustacheManager.getMatchGender().getData(upb.getAbout().getMatch_gender(), 1)).append(", ");
        } else {
            if(needChangeLocal){
                userProfileBean.getAbout().setMatch_gender("0");
            }
            strLookingFor.append(getResources().getString(R.string.No_preference)).append(", ");
            upb.getAbout().setMatch_gender("0");
        }
        // Both age bounds must be present; they are parsed as integers, so a non-numeric value
        // throws NumberFormatException.
        if (upb != null && upb.getAbout() != null && !TextUtils.isEmpty(upb.getAbout().getMatch_age_min())  && !TextUtils.isEmpty(upb.getAbout().getMatch_age_max())) {
            int min_age = Integer.parseInt(upb.getAbout().getMatch_age_min());
            int max_age = Integer.parseInt(upb.getAbout().getMatch_age_max());
            int defaultMinAge = getContext().getResources().getInteger(R.integer.age_picker_min_age);
            int defaultMaxAge = getContext().getResources().getInteger(R.integer.age_picker_max_age);
            // Out-of-range ages are clamped to the picker limits from resources; with limits of 18
            // and 70, stored "16" and "75" show as "age 18-70".
            if (min_age < defaultMinAge) {
                min_age = defaultMinAge;
            }
            if (max_age > defaultMaxAge) {
                max_age = defaultMaxAge;
            }
            if(needChangeLocal){
                userProfileBean.getAbout().setMatch_age_min(""+min_age);
                userProfileBean.getAbout().setMatch_age_max(""+max_age);
            }
            strLookingFor.append("age " + min_age);
            // Equal bounds print a single age, so 30 and 30 give "age 30".
            if (min_age < max_age) {
                strLookingFor.append("-");
                strLookingFor.append(max_age);
            }
        }
        // The weight part appears only when the app_support_weight flag is on and both weight
        // bounds are present, formatted by getWeightBeautifulText.
        if(getResources().getBoolean(R.bool.app_support_weight)){
            UserProfileAboutBean aboutBean = upb.getAbout();
            if(!TextUtils.isEmpty(aboutBean.getMatch_weight_max()) && !TextUtils.isEmpty(aboutBean.getMatch_weight_min())){
                if(needChangeLocal){
                    userProfileBean.getAbout().setMatch_weight_max(upb.getAbout().getMatch_weight_max());
                    userProfileBean.getAbout().setMatch_weight_min(upb.getAbout().getMatch_weight_min());
                }
                String maxWeight = aboutBean.getMatch_weight_max();
                String minWeight = aboutBean.getMatch_weight_min();
                if(!TextUtils.isEmpty(maxWeight) && !TextUtils.isEmpty(minWeight)){
                    strLookingFor.append(", weight "+ getWeightBeautifulText(Integer.parseInt(minWeight), Integer.parseInt(maxWeight)));
                }
            }
        }

        // Values null, "0" and "65312" are left out of the summary. "65535" is rewritten to "71"
        // in upb itself before the lookup, after the copy to the local bean has already taken the
        // original value.
        if (upb != null && upb.getAbout().getLooking_for() != null && !upb.getAbout().getLooking_for().equals("0") && !upb.getAbout().getLooking_for().equals("65312")) {
            if(needChangeLocal){
                userProfileBean.getAbout().setLooking_for(upb.getAbout().getLooking_for());
            }
            if(upb.getAbout().getLooking_for().equals("65535")){
                upb.getAbout().setLooking_for("71");
            }
            strLookingFor.append(", ").append(mMustacheManager.getLookingFor().getData(upb.getAbout().getLooking_for(), 1));
        }

        // The any-distance key gets a fixed sentence; any other key is looked up and skipped when
        // the lookup is empty or equals the mustache_data_default_value string.
        if (upb != null && upb.getAbout() != null && !TextUtils.isEmpty(upb.getAbout().getDistance())) {
            String distanceKey = upb.getAbout().getDistance();
            if (mMustacheManager.getDistance().isAnyDistance(distanceKey)) {
                // The separator is added only when text already precedes it; the gender step
                // appends text on both its branches.
                if (!TextUtils.isEmpty(strLookingFor)) {
                    strLookingFor.append(", ");
                }
                strLookingFor.append("Prefers match within any distance");
            } else {
                String distanceStr = mMustacheManager.getDistance().getData(distanceKey);
                String dataDefaultStr = ViewUtils.getString(R.string.mustache_data_default_value);
                if (!TextUtils.isEmpty(distanceStr) && !dataDefaultStr.equals(distanceStr)) {
                    if (!TextUtils.isEmpty(strLookingFor)) {
                        strLookingFor.append(", ");
                    }
                    strLookingFor.append("Prefers match within " + distanceStr.trim());
                }
            }
        }

        // The builder is turned into a String by the concatenation before it is shown under the
        // looking_for label.
        showBasicItem(beiLookingFor, R.string.label_looking_for, "" + strLookingFor);
    }

    /**
     * The picker limits from resources are doubled before comparing, so a weight equal to twice a
     * limit gets "or below" or "or above"; with a minimum limit of 50, minWeight 100 and maxWeight
     * 250 give "100 lb or below - 250 lb".
     */
    private String getWeightBeautifulText(int minWeight, int maxWeight){
        String minWeightStr = minWeight+" lb";
        String maxWeightStr = maxWeight+" lb";
        if(minWeight==getContext().getResources().getInteger(R.integer.weight_picker_min_weight)*2){
            minWeightStr = minWeight+" lb or below";
        }
        if(maxWeight==getContext().getResources().getInteger(R.integer.weight_picker_max_weight)*2){
            maxWeightStr = maxWeight+" lb or above";
        }

        return minWeightStr + " - " + maxWeightStr;
    }
}
