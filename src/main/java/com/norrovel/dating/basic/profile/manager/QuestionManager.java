package com.norrovel.dating.basic.profile.manager;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.norrovel.dating.basic.R;
import com.norrovel.dating.basic.profile.activity.DetailsEditActivity;
import com.norrovel.dating.basic.profile.activity.MyProfileEditActivity;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.baseenum.MainMenuItemEnum;
import com.norrovel.dating.lib.bean.QuestionBean;
import com.norrovel.dating.lib.dialog.CustomAlertDialog;
import com.norrovel.dating.lib.event.MainMenuItemClickEvent;
import com.norrovel.dating.lib.utils.ActivityUtils;
import com.norrovel.dating.lib.utils.EventUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Profile questions: the server names an empty part of the user's own profile (its action is a
 * Question name) and the app asks the user to fill it in, at most MAX_ASK_TIMES_PER_DAY times a
 * day. Answer opens the screen where that part is edited.
 */
public class QuestionManager {

    /**
     * The profile parts a question can be about; the names are the server's action values.
     */
    public enum Question {
        About, MatchAbout, PerfectDate, Title, Marital,
        Height, Ethnicity, Eyes, Hair, Body, Smoker, Drinker, HaveChildren, WantChildren, Pets,
        Language, Education, Occupation, Religion, PoliticalBeliefs, Distance, Income
    }

    /**
     * One ask per calendar day per user. The limit is checked by canAskQuestion and counted by
     * increaseAskTimes, not by showDialog.
     */
    private static final int MAX_ASK_TIMES_PER_DAY = 1;
    private static final String PREFS_NAME = "profile_question";
    private static final String KEY_ASK_DAY = "ask_day";
    private static final String KEY_ASK_TIMES = "ask_times";

    private final Context mContext;

    public QuestionManager(Context context) {
        mContext = context;
    }

    private SharedPreferences getPreferences(Context context) {
        // The counters are kept per user, so another account on the device has its own.
        String userId = App.getUser_2() == null ? "" : App.getUser_2().getUsr_id();
        return context.getSharedPreferences(PREFS_NAME + "_" + userId, Context.MODE_PRIVATE);
    }

    /**
     * The day key is eight digits: year, month, day, in the device's time zone. Locale.US keeps
     * the digits ASCII whatever the device language, so stored and fresh keys compare equal.
     */
    private static String today() {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    private int askedTimesToday(Context context) {
        SharedPreferences preferences = getPreferences(context);
        // A count stored under another day belongs to an earlier day and reads as 0. Nothing is
        // cleared here; the next increase overwrites both keys.
        if (!today().equals(preferences.getString(KEY_ASK_DAY, ""))) {
            return 0;
        }
        return preferences.getInt(KEY_ASK_TIMES, 0);
    }

    public boolean canAskQuestion(Context context) {
        // Without a logged-in user no question is asked.
        return App.getUser_2() != null && askedTimesToday(context) < MAX_ASK_TIMES_PER_DAY;
    }

    public void increaseAskTimes() {
        // Counting from askedTimesToday makes the first ask of a new day store 1 rather than the
        // old day's count plus one.
        int times = askedTimesToday(mContext) + 1;
        // apply() updates the in-memory preferences at once, so a canAskQuestion right after
        // already sees the new count.
        getPreferences(mContext).edit().putString(KEY_ASK_DAY, today()).putInt(KEY_ASK_TIMES, times).apply();
    }

    /**
     * True when the action names a known Question.
     */
    public boolean isMatched(String action) {
        return findQuestion(action) != null;
    }

    private static Question findQuestion(String action) {
        if (action == null) {
            return null;
        }
        for (Question question : Question.values()) {
            // The match ignores case, so "about" and "ABOUT" both give About.
            if (question.toString().equalsIgnoreCase(action)) {
                return question;
            }
        }
        return null;
    }

    public void showDialog(QuestionBean questionBean) {
        // A null or unknown action shows nothing.
        final Question question = findQuestion(questionBean.getAction());
        if (question == null) {
            return;
        }
        new CustomAlertDialog(mContext).builder()
                .setTitle(R.string.label_profile_question_title)
                .setMsg(R.string.tips_profile_question)
                .setNegativeButton(R.string.btn_profile_question_later, null)
                .setPositiveButton(R.string.btn_profile_question_answer, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openEditor(question);
                    }
                })
                .show();
    }

    /**
     * Marital status is edited with the basic info, the texts on the own profile page and the
     * rest with the details.
     */
    private void openEditor(Question question) {
        switch (question) {
            case Marital:
                ActivityUtils.getInstance().switchActivity(mContext, MyProfileEditActivity.class);
                break;
            case About:
            case MatchAbout:
            case PerfectDate:
            case Title:
                // The text parts are edited on the main menu's profile page. The event asks for
                // that page scrolled, and the current Activity, if mContext is one, is closed.
                EventUtils.post(new MainMenuItemClickEvent(MainMenuItemEnum.PROFILE_WITH_SCROLL));
                if (mContext instanceof Activity) {
                    ((Activity) mContext).finish();
                }
                break;
            default:
                // Without a user or its complete profile info, Answer opens nothing.
                if (App.getUser_2() != null && App.getUser_2().getComplete_profile_info() != null) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("user_profile", App.getUser_2().getComplete_profile_info());
                    ActivityUtils.getInstance().switchActivity(mContext, DetailsEditActivity.class, bundle);
                }
                break;
        }
    }
}
